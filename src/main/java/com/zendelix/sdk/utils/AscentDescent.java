package com.zendelix.sdk.utils;

import com.zendelix.sdk.objects.ApiLocation;

import java.util.List;

/** Ascent and descent along a line of locations. */
public final class AscentDescent {
    private AscentDescent() {
    }

    /** Metres climbed [0] and descended [1], counted between neighbouring locations that have an altitude. */
    public static double[] calculateFor(List<ApiLocation> locations) {
        double ascent = 0.0;
        double descent = 0.0;
        Double last = null;
        for (ApiLocation location : locations) {
            Double altitude = location.getAltitude();
            if (altitude == null) {
                continue;
            }
            if (last != null) {
                if (altitude > last) {
                    ascent += altitude - last;
                } else {
                    descent += last - altitude;
                }
            }
            last = altitude;
        }
        return new double[]{ascent, descent};
    }
}
