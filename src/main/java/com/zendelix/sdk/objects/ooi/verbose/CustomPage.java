package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type CustomPage. */
public class CustomPage extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
