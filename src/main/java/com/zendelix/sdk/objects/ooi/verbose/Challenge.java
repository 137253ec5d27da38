package com.zendelix.sdk.objects.ooi.verbose;

import com.zendelix.sdk.objects.ooi.ChallengeParticipant;

/** A challenge in full. */
public class Challenge extends OoiDetailed {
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
