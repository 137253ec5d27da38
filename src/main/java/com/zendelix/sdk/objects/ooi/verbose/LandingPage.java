package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type LandingPage. */
public class LandingPage extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
