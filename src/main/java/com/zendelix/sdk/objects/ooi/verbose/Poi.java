package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Poi. */
public class Poi extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
