/*
 * Holds the membership level constants and a value class. The full constructor derives proUser
 * from the level, so level 1 or 2 is pro and 0 is not.
 */
package com.zendelix.sdk.objects.ooi;

import java.util.Collections;
import java.util.List;

/** A user's membership: its level (0 none, 1 Pro, 2 Pro Plus), its name and the subscriptions behind it. */
public class Membership {
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_PRO = 1;
    public static final int LEVEL_PRO_PLUS = 2;

    private boolean proUser;
    /**
     * Boxed, so it stays null when the no-argument constructor is used and nothing else sets it.
     */
    private Integer level;
    private String title;
    private List<Subscription> subscriptions;

    public Membership() {
    }

    public Membership(int level, String title, List<Subscription> subscriptions) {
        this.proUser = level >= LEVEL_PRO;
        this.level = level;
        this.title = title;
        this.subscriptions = subscriptions;
    }

    public boolean isProUser() {
        return proUser;
    }

    public Integer getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public List<Subscription> getSubscriptions() {
        // Null subscriptions read as an empty immutable list, never null.
        return subscriptions != null ? subscriptions : Collections.emptyList();
    }
}
