package com.zendelix.sdk.objects.ooi;

/** A user's paid membership: its level (0 none, 1 Pro, 2 Pro Plus) and name. */
public class Membership {
    private boolean proUser;
    private int level;
    private String title;

    public boolean isProUser() {
        return proUser;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }
}
