package com.zendelix.sdk.objects.ooi.snippet;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.Identifiable;
import com.zendelix.sdk.objects.ooi.Meta;
import com.zendelix.sdk.objects.ooi.verbose.Image;

/** The short form of a content: its id, type, title and category. */
public class OoiSnippet implements Identifiable {
    protected String id;
    protected OoiType type;
    protected String title;
    protected String category;
    protected Meta meta;
    protected ApiLocation point;
    protected Image primaryImage;

    @Override
    public String getId() {
        return id;
    }

    public OoiType getType() {
        return type;
    }

    /** The content's main image, null when it has none. */
    public Image getPrimaryImage() {
        return primaryImage;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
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
