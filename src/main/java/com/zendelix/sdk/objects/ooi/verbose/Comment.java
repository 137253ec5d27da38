package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Comment. */
public class Comment extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
