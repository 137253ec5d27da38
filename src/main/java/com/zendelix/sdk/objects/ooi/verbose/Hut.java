package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Hut. */
public class Hut extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
