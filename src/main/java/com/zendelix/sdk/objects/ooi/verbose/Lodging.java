package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Lodging. */
public class Lodging extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
