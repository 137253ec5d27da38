/*
 * A geometry keeps its type and its coordinates as a raw JSON node. Subclasses set the type, and
 * their builders fill the coordinates with toPosition or toPositions, while joinedCoordinates
 * reads them back as ApiLocation values. Positions follow GeoJSON order: longitude, then latitude,
 * then an optional altitude.
 */
package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.zendelix.sdk.objects.ApiLocation;

import java.util.ArrayList;
import java.util.List;

/** A GeoJSON geometry: its type and coordinates. */
public class GeoJsonGeometry extends GeoJson {
    protected Type type;
    protected JsonNode coordinates;

    @Override
    public Type getType() {
        return type;
    }

    public JsonNode getCoordinates() {
        return coordinates;
    }

    /** This geometry in a feature without properties. */
    public GeoJsonFeature asFeature() {
        return new GeoJsonFeature.Builder().geometry(this).build();
    }

    @Override
    public List<ApiLocation> joinedCoordinates() {
        List<ApiLocation> locations = new ArrayList<>();
        // A geometry with no coordinates yields an empty list.
        if (coordinates == null) {
            return locations;
        }
        // A Point's coordinates are a single position. Every other type is read as an array of
        // positions, so [[8.0,47.0],[8.1,47.1]] gives two locations.
        if (type == Type.POINT) {
            locations.add(toLocation(coordinates));
        } else {
            for (JsonNode position : coordinates) {
                locations.add(toLocation(position));
            }
        }
        return locations;
    }

    private static ApiLocation toLocation(JsonNode position) {
        // A third element becomes the altitude, and a two-element position leaves it null. Index 1
        // (latitude) is passed before index 0 (longitude), mirroring toPosition.
        Double altitude = position.size() > 2 ? position.get(2).asDouble() : null;
        return new ApiLocation(position.get(1).asDouble(), position.get(0).asDouble(), altitude);
    }

    /** A GeoJSON position: longitude, latitude and the altitude if known. */
    static ArrayNode toPosition(ApiLocation location) {
        ArrayNode position = JsonNodeFactory.instance.arrayNode();
        position.add(location.getLongitude()).add(location.getLatitude());
        // Altitude is written only when known, so positions have two or three elements.
        if (location.getAltitude() != null) {
            position.add(location.getAltitude());
        }
        return position;
    }

    static ArrayNode toPositions(List<ApiLocation> locations) {
        ArrayNode positions = JsonNodeFactory.instance.arrayNode();
        for (ApiLocation location : locations) {
            positions.add(toPosition(location));
        }
        return positions;
    }
}
