package com.zendelix.sdk.objects.category;

import java.util.ArrayList;
import java.util.List;

/** A category with its subcategories; the root of a tree names the content type. */
public class CategoryTree {
    private String id;
    private String title;
    private String type;
    private List<CategoryTree> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<CategoryTree> getChildren() {
        return children;
    }
}
