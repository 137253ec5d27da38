package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Document. */
public class Document extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
