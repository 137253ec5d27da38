package com.zendelix.sdk.objects.ooi;

import com.zendelix.sdk.objects.ooi.verbose.Challenge;

/** A challenge that a user completed, and when (ISO 8601). */
public class Achievement {
    private String achievedAt;
    private Challenge achievement;

    public String getAchievedAt() {
        return achievedAt;
    }

    public Challenge getAchievement() {
        return achievement;
    }
}
