package com.zendelix.sdk.api.util;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.category.CategoryTree;
import com.zendelix.sdk.utils.AscentDescent;

import java.util.List;

/** Estimates the time a route takes on foot. */
public final class DurationCalculator {
    private static final double METERS_PER_HOUR = 4000.0;
    private static final double ASCENT_METERS_PER_HOUR = 300.0;
    private static final double DESCENT_METERS_PER_HOUR = 500.0;

    private DurationCalculator() {
    }

    /**
     * The walking time in seconds by the hiking-time rule (4 km/h, 300 m up and 500 m down an
     * hour; the larger of horizontal and vertical time plus half the smaller), or 0 when there
     * is no routing category tree or fewer than two locations.
     */
    public static double calculateDuration(List<ApiLocation> locations, CategoryTree categoryTree) {
        if (categoryTree == null || locations.size() < 2) {
            return 0.0;
        }
        double length = 0.0;
        for (int i = 1; i < locations.size(); i++) {
            float[] result = new float[1];
            android.location.Location.distanceBetween(locations.get(i - 1).getLatitude(), locations.get(i - 1).getLongitude(),
                    locations.get(i).getLatitude(), locations.get(i).getLongitude(), result);
            length += result[0];
        }
        double[] ascentDescent = AscentDescent.calculateFor(locations);
        double horizontal = length / METERS_PER_HOUR;
        double vertical = ascentDescent[0] / ASCENT_METERS_PER_HOUR + ascentDescent[1] / DESCENT_METERS_PER_HOUR;
        return (Math.max(horizontal, vertical) + Math.min(horizontal, vertical) / 2) * 3600.0;
    }
}
