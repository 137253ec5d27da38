package com.zendelix.sdk.objects.ooi.snippet;

import com.zendelix.sdk.objects.ApiLocation;

/** A snippet of something on the map that is no content of the project, such as a buddy's beacon. */
public class OtherSnippet extends OoiSnippet {
    private final OtherSnippetData data;

    public OtherSnippet(String id, OtherSnippetData data) {
        this.id = id;
        this.data = data;
    }

    /** One at a point on the map. */
    public OtherSnippet(String id, OtherSnippetData data, ApiLocation point) {
        this(id, data);
        this.point = point;
    }

    public OtherSnippetData getData() {
        return data;
    }
}
