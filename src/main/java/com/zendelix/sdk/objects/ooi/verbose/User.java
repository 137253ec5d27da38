package com.zendelix.sdk.objects.ooi.verbose;

import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/** A content object of type User. */
public class User extends OoiDetailed {

    protected AccountSettings accountSettings;

    public User() {
    }

    /** A signed-in user known from the session: the id, the name and the account's settings. */
    public User(String id, String title, AccountSettings accountSettings) {
        this.id = id;
        this.type = OoiType.USER;
        this.title = title;
        this.accountSettings = accountSettings;
    }

    public AccountSettings getAccountSettings() {
        return accountSettings;
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
