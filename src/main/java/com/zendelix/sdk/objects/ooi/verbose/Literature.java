package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Literature. */
public class Literature extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
