package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Basket. */
public class Basket extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
