package com.zendelix.sdk.objects.search;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;

/** A content found by a search, by its id; its snippet is loaded on selection. */
public class OoiSuggestion extends Suggestion {
    private final String id;

    public OoiSuggestion(String id, String title, ApiLocation point, BoundingBox bbox) {
        super(title, point, bbox);
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
