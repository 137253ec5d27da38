package com.zendelix.sdk.objects.ooi.verbose;

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

/** The full form of a content. */
public class OoiDetailed extends OoiSnippet {
    protected String description;

    public String getDescription() {
        return description;
    }
}
