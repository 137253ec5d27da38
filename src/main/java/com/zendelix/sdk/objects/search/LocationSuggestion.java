package com.zendelix.sdk.objects.search;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;

/** A place found by a search (a town, a valley, a peak). */
public class LocationSuggestion extends Suggestion {
    public LocationSuggestion(String title, ApiLocation point, BoundingBox bbox) {
        super(title, point, bbox);
    }
}
