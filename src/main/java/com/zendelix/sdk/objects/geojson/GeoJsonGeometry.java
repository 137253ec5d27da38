package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.databind.JsonNode;

/** A GeoJSON geometry: its type and coordinates. */
public class GeoJsonGeometry extends GeoJson {
    private Type type;
    private JsonNode coordinates;

    @Override
    public Type getType() {
        return type;
    }

    public JsonNode getCoordinates() {
        return coordinates;
    }
}
