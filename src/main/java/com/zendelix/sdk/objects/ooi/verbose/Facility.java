package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Facility. */
public class Facility extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
