package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Event. */
public class Event extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
