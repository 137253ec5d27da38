package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type AvalancheReport. */
public class AvalancheReport extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
