package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** An image; nested in other contents, it comes without a type. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Image extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
