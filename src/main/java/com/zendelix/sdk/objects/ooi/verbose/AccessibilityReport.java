package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type AccessibilityReport. */
public class AccessibilityReport extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
