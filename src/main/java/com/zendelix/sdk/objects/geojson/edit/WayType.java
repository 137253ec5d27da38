package com.zendelix.sdk.objects.geojson.edit;

import java.util.Locale;

/** The kind of way (surface) of a stretch of a tour path. */
public enum WayType {
    UNKNOWN, ASPHALT, WAY, PATH, GRAVEL, WITHOUT_WAY, CARRY, STREET, FERRY, LIFT, FERRATA, MOUNTAINEERING, CHAIN;

    /** The way type of a raw value such as "asphalt" or "without_way"; null for an unknown one. */
    public static WayType from(String rawValue) {
        if (rawValue == null) {
            return null;
        }
        try {
            return valueOf(rawValue.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
