package com.zendelix.sdk.objects.search;

import com.zendelix.sdk.objects.ApiLocation;

/** A search text read as coordinates: the point itself. */
public class CoordinateSuggestion extends Suggestion {
    public CoordinateSuggestion(String title, ApiLocation point) {
        super(title, point, null);
    }
}
