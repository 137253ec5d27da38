package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** A content object of type Guide. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Guide extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
