package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.zendelix.sdk.objects.ooi.ChallengeParticipant;
import java.util.Collections;
import java.util.List;

/** A challenge in full. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Challenge extends OoiDetailed {
    private List<Image> images;

    /** The challenge's pictures; the first is its badge. */
    public List<Image> getImages() {
        return images != null ? images : Collections.emptyList();
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    private ChallengeParticipant challengeParticipant;

    /** The signed-in user's part in the challenge: the goal and how far they got; null when not taking part. */
    public ChallengeParticipant getChallengeParticipant() {
        return challengeParticipant;
    }
}
