/*
 * Landing page in full; readable by class without a "type" field, and apply calls
 * handle(LandingPage).
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** A content object of type LandingPage. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class LandingPage extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
