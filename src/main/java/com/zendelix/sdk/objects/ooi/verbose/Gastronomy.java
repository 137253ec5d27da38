package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Gastronomy. */
public class Gastronomy extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
