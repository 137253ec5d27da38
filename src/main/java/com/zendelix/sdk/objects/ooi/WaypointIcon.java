package com.zendelix.sdk.objects.ooi;

/** The icon of a waypoint that the user sets on a track. */
public enum WaypointIcon {
    DEFAULT("default"), VIEWPOINT("viewpoint"), DANGER("danger"), WATER("water"), SHELTER("shelter");

    public final String mRawValue;

    WaypointIcon(String rawValue) {
        mRawValue = rawValue;
    }
}
