/*
 * Static helpers over the GeoJSON model. length recurses from collections through features to
 * geometries and sums great-circle distances between consecutive positions of each LineString.
 * merge and normalize wrap features in a FeatureCollection.
 */
package com.zendelix.sdk.objects.geojson;

import com.zendelix.sdk.objects.ApiLocation;

import java.util.ArrayList;
import java.util.List;

/** Lengths and shapes of GeoJSON objects. */
public final class GeoJsonUtils {
    private static final double EARTH_RADIUS_METERS = 6371008.8;

    private GeoJsonUtils() {
    }

    /** The length in metres of the lines of a GeoJSON object; points have none. */
    public static double length(GeoJson geoJson) {
        if (geoJson instanceof GeoJsonFeatureCollection) {
            double length = 0.0;
            for (GeoJsonFeature feature : ((GeoJsonFeatureCollection) geoJson).getFeatures()) {
                length += length(feature);
            }
            return length;
        }
        if (geoJson instanceof GeoJsonFeature) {
            GeoJsonGeometry geometry = ((GeoJsonFeature) geoJson).getGeometry();
            return geometry == null ? 0.0 : length(geometry);
        }
        // Only LineStrings have a length. Points and multipoints return 0.
        if (geoJson.getType() != GeoJson.Type.LINE_STRING) {
            return 0.0;
        }
        List<ApiLocation> locations = geoJson.joinedCoordinates();
        double length = 0.0;
        // Summation starts at the second position, so fewer than two positions give 0, and three
        // positions add two legs.
        for (int i = 1; i < locations.size(); i++) {
            length += distance(locations.get(i - 1), locations.get(i));
        }
        return length;
    }

    /** The features in one collection. */
    public static GeoJson merge(List<GeoJsonFeature> features) {
        // The list is copied, so later changes to the caller's list don't reach the collection.
        return GeoJsonFeatureCollection.builder().features(new ArrayList<>(features)).build();
    }

    /** A GeoJSON object as a feature collection: a feature or geometry becomes its only feature. */
    public static GeoJsonFeatureCollection normalize(GeoJson geoJson) {
        // A collection is returned as it is, not copied.
        if (geoJson instanceof GeoJsonFeatureCollection) {
            return (GeoJsonFeatureCollection) geoJson;
        }
        // Anything that is neither a collection nor a feature is cast to GeoJsonGeometry and
        // wrapped by asFeature.
        GeoJsonFeature feature = geoJson instanceof GeoJsonFeature
                ? (GeoJsonFeature) geoJson
                : ((GeoJsonGeometry) geoJson).asFeature();
        List<GeoJsonFeature> features = new ArrayList<>();
        features.add(feature);
        return GeoJsonFeatureCollection.builder().features(features).build();
    }

    /** The great-circle distance in metres. */
    private static double distance(ApiLocation from, ApiLocation to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        // Haversine formula: a is the squared half-chord, and atan2 of sqrt(a) and sqrt(1-a) gives
        // half the central angle. For example, one degree of latitude along a meridian gives about
        // 111195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
