package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Condition. */
public class Condition extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
