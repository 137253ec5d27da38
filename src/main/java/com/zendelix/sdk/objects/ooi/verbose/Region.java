package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Region. */
public class Region extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
