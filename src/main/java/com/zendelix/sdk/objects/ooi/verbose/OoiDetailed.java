package com.zendelix.sdk.objects.ooi.verbose;

import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

/** The full form of a content. */
public class OoiDetailed extends OoiSnippet {
    protected String description;
    protected Texts texts;

    public String getDescription() {
        return description;
    }

    public Texts getTexts() {
        return texts;
    }

    /**
     * Hands this content to the visitor's handle for its type; a content of no known type is
     * handed to none.
     */
    public void apply(OoiDetailedAction action) {
    }
}
