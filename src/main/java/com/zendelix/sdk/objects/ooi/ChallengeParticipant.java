package com.zendelix.sdk.objects.ooi;

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

import java.util.ArrayList;
import java.util.List;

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

    /** What the participant is to do: the points of interest to collect. */
    public static class Goal {
        private List<OoiSnippet> collectingPois = new ArrayList<>();

        public List<OoiSnippet> getCollectingPois() {
            return collectingPois;
        }
    }

    /** How far the participant got: the ids of the points of interest checked in at. */
    public static class Progress {
        private List<String> collectedPoiIds = new ArrayList<>();

        public List<String> getCollectedPoiIds() {
            return collectedPoiIds;
        }
    }

    private Goal goal;
    private Progress progress = new Progress();

    public Goal getGoal() {
        return goal;
    }

    public Progress getProgress() {
        return progress;
    }
}
