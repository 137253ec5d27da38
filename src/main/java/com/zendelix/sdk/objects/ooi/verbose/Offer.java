package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Offer. */
public class Offer extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
