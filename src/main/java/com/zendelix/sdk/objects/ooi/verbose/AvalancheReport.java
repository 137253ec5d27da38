/*
 * Avalanche report in full; readable by class without a "type" field, and apply calls
 * handle(AvalancheReport).
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** An avalanche report in full. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class AvalancheReport extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
