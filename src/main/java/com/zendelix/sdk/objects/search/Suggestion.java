package com.zendelix.sdk.objects.search;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;

/** A match of a search: its title, its point and, where it covers an area, its box. */
public class Suggestion {
    private final String title;
    private final ApiLocation point;
    private final BoundingBox bbox;

    public Suggestion(String title, ApiLocation point, BoundingBox bbox) {
        this.title = title;
        this.point = point;
        this.bbox = bbox;
    }

    public String getTitle() {
        return title;
    }

    public ApiLocation getPoint() {
        return point;
    }

    /** The area the match covers; null for a single point. */
    public BoundingBox getBbox() {
        return bbox;
    }
}
