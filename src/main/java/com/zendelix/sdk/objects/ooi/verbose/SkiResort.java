package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type SkiResort. */
public class SkiResort extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
