package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Organization. */
public class Organization extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
