package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.databind.JsonNode;

/** A GeoJSON feature: a geometry and its properties. */
public class GeoJsonFeature extends GeoJson {
    private GeoJsonGeometry geometry;
    private JsonNode properties;

    @Override
    public Type getType() {
        return Type.FEATURE;
    }

    public GeoJsonGeometry getGeometry() {
        return geometry;
    }

    public JsonNode getProperties() {
        return properties;
    }
}
