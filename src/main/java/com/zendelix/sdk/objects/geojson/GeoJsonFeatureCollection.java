package com.zendelix.sdk.objects.geojson;

import java.util.ArrayList;
import java.util.List;

/** A GeoJSON feature collection. */
public class GeoJsonFeatureCollection extends GeoJson {
    private List<GeoJsonFeature> features = new ArrayList<>();

    @Override
    public Type getType() {
        return Type.FEATURE_COLLECTION;
    }

    public List<GeoJsonFeature> getFeatures() {
        return features;
    }
}
