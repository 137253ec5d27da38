package com.zendelix.sdk.objects.ooi.snippet;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.Meta;

/** The short form of a content: its id, type, title and category. */
public class OoiSnippet implements Identifiable {
    protected String id;
    protected OoiType type;
    protected String title;
    protected Category category;
    protected Meta meta;
    protected ApiLocation point;

    @Override
    public String getId() {
        return id;
    }

    public OoiType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Category getCategory() {
        return category;
    }

    public Meta getMeta() {
        return meta;
    }

    /** Where the content is, null when it has no single point. */
    public ApiLocation getPoint() {
        return point;
    }
}
