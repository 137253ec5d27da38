package com.zendelix.sdk.objects.ooi;

import com.zendelix.sdk.objects.Identifiable;

/** A user on a challenge's leaderboard: rank and points. */
public class ChallengeParticipant implements Identifiable {
    private String id;
    private String name;
    private int rank;
    private int points;

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public int getPoints() {
        return points;
    }
}
