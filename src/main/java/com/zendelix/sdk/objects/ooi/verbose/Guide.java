package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Guide. */
public class Guide extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
