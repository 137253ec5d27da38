package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type Webcam. */
public class Webcam extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
