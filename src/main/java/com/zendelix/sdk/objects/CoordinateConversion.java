package com.zendelix.sdk.objects;

/** A point written in one coordinate system, as the platform converts it. */
public class CoordinateConversion {
    private String system;
    private String value;

    /** The coordinate system's name, e.g. "WGS84" or "DMS". */
    public String getSystem() {
        return system;
    }

    /** The point in that system. */
    public String getValue() {
        return value;
    }
}
