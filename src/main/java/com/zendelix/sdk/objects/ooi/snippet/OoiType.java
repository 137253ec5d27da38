/*
 * Maps each content kind to the string the server uses for it, both ways in JSON.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/** The kinds of contents, with their names in the server's API. */
public enum OoiType {
    TOUR("tour"),
    TRACK("track"),
    POI("poi"),
    CHALLENGE("challenge"),
    AVALANCHE_REPORT("avalancheReport"),
    USER("user"),
    ORGANIZATION("organization");

    @JsonValue
    public final String mRawValue;

    OoiType(String rawValue) {
        mRawValue = rawValue;
    }

    @JsonCreator
    public static OoiType fromRawValue(String rawValue) {
        // Case-sensitive scan; "Tour" or null matches nothing and returns null rather than
        // throwing.
        for (OoiType type : values()) {
            if (type.mRawValue.equals(rawValue)) {
                return type;
            }
        }
        return null;
    }
}
