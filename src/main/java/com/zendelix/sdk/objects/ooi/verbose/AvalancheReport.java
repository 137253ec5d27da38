package com.zendelix.sdk.objects.ooi.verbose;

/** An avalanche report in full. */
public class AvalancheReport extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
