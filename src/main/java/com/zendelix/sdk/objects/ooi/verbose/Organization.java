/*
 * Organization profile with a WebProfile that is null when absent; readable by class without a
 * "type" field, and apply calls handle(Organization).
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.zendelix.sdk.objects.ooi.WebProfile;

/** An organization's profile. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Organization extends OoiDetailed {
    private WebProfile webProfile;

    public WebProfile getWebProfile() {
        return webProfile;
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
