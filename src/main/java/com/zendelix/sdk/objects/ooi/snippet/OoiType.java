package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonValue;

/** The kind of a content object, as the server names it in "type". */
public enum OoiType {
    TOUR("tour"),
    TRACK("track"),
    POI("poi"),
    USER("user"),
    ORGANIZATION("organization");

    @JsonValue
    public final String mRawValue;

    OoiType(String rawValue) {
        mRawValue = rawValue;
    }
}
