/*
 * A leaderboard block as the server sends it, whose ids are taken from its participants.
 */
package com.zendelix.sdk.api.community;

import com.zendelix.sdk.api.IdDataListResponse;
import com.zendelix.sdk.objects.ooi.ChallengeParticipant;

import java.util.ArrayList;
import java.util.List;

/** A block of a leaderboard: the participants, whose ids are the block's ids. */
public class LeaderboardIdDataListAnswer implements IdDataListResponse<ChallengeParticipant> {

    private List<ChallengeParticipant> data = new ArrayList<>();

    @Override
    public List<ChallengeParticipant> getData() {
        return data;
    }

    @Override
    public List<String> getIds() {
        // A new list on each call, in the order of data, so changes to it never reach data; an
        // empty block gives an empty list.
        List<String> ids = new ArrayList<>();
        for (ChallengeParticipant participant : data) {
            ids.add(participant.getId());
        }
        return ids;
    }
}
