package com.zendelix.sdk.objects.ooi;

import com.zendelix.sdk.objects.category.Category;

/** A kind of content that the map can show (a category), which the user switches on and off. */
public class MapContentOption {
    private String id;
    private Category category;

    public String getId() {
        return id;
    }

    public Category getCategory() {
        return category;
    }
}
