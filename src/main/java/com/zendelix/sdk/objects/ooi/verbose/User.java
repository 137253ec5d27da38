package com.zendelix.sdk.objects.ooi.verbose;

import com.zendelix.sdk.objects.ooi.Membership;

/** A community user: who the signed-in person is and the membership they hold. */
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
}
