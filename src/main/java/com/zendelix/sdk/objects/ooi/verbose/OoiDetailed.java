package com.zendelix.sdk.objects.ooi.verbose;

import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

/** The full form of a content object; {@link #apply} hands it to the visitor's matching handle. */
public abstract class OoiDetailed extends OoiSnippet {
    private Texts texts;

    public Texts getTexts() {
        return texts;
    }

    public abstract void apply(OoiDetailedAction action);
}
