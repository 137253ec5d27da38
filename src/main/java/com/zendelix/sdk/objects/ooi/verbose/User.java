package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type User. */
public class User extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
