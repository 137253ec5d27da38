package com.zendelix.sdk.objects.ooi.snippet;

import com.zendelix.sdk.objects.ooi.Meta;

/** The short form of a content object (tour, track, POI, user, ...). */
public class OoiSnippet {
    private String id;
    private String title;
    private OoiType type;
    private Meta meta;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public OoiType getType() {
        return type;
    }

    public Meta getMeta() {
        return meta;
    }
}
