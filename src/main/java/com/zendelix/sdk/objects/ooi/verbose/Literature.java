/*
 * Literature content; readable by class without a "type" field, and apply calls
 * handle(Literature).
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** A content object of type Literature. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Literature extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
