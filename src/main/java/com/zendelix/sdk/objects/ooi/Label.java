package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonValue;

/** A label of a content object. */
public enum Label {
    PLAN("plan"),
    PREMIUM("premium");

    @JsonValue
    public final String mRawValue;

    Label(String rawValue) {
        mRawValue = rawValue;
    }
}
