package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Image. */
public class Image extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
