package com.zendelix.sdk.objects.ooi.verbose;

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

/**
 * Builds a changed copy of a content: starts from all the values of the content {@code T} and
 * builds a new {@code T} with the changes; the content itself stays as it is.
 */
public class OoiDetailedBuilder<T extends OoiDetailed, B extends OoiDetailedBuilder<T, B>> extends OoiSnippet.Builder {

    protected OoiDetailedBuilder(T ooi) {
        super(ooi);
    }

    @Override
    @SuppressWarnings("unchecked")
    public B title(String title) {
        values.put("title", title);
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B description(String description) {
        values.put("description", description);
        return (B) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T build() {
        return (T) super.build();
    }
}
