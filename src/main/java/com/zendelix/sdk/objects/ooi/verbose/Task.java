package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Task. */
public class Task extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
