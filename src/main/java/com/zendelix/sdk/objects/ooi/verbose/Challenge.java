package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Challenge. */
public class Challenge extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
