package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zendelix.sdk.api.ObjectMappers;

/**
 * Builds a changed copy of a content: starts from all the values of the content {@code T} and
 * builds a new {@code T} with the changes; the content itself stays as it is.
 */
public class OoiDetailedBuilder<T extends OoiDetailed, B extends OoiDetailedBuilder<T, B>> {

    protected final ObjectNode values;
    private final Class<T> type;

    @SuppressWarnings("unchecked")
    protected OoiDetailedBuilder(T ooi) {
        this.values = ObjectMappers.getSharedMapper().valueToTree(ooi);
        this.type = (Class<T>) ooi.getClass();
    }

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

    public T build() {
        try {
            return ObjectMappers.getSharedMapper().treeToValue(values, type);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
