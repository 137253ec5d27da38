package com.zendelix.sdk.objects.ooi.snippet;

/** A snippet of something on the map that is no content of the project, such as a buddy's beacon. */
public class OtherSnippet extends OoiSnippet {
    private final OtherSnippetData data;

    public OtherSnippet(String id, OtherSnippetData data) {
        this.id = id;
        this.data = data;
    }

    public OtherSnippetData getData() {
        return data;
    }
}
