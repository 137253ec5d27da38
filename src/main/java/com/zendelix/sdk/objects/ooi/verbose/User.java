package com.zendelix.sdk.objects.ooi.verbose;

import com.zendelix.sdk.objects.ooi.Membership;

/** A content object of type User: a community user and the membership they hold. */
public class User extends OoiDetailed {
    private Membership membership;

    public User() {
    }

    public User(String id, String title, Membership membership) {
        this.id = id;
        this.title = title;
        this.membership = membership;
    }

    public Membership getMembership() {
        return membership;
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
