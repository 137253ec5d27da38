package com.zendelix.sdk.objects.geojson.edit;

import java.util.ArrayList;
import java.util.List;

/** The path of a tour, segment by segment. */
public class TourPath {
    private List<Segment> segments = new ArrayList<>();

    public List<Segment> getSegments() {
        return segments;
    }
}
