package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Story. */
public class Story extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
