package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zendelix.sdk.api.ObjectMappers;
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

    /** A builder of a changed copy of this content. */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /** A builder of a new snippet. */
    public static Builder builder() {
        return new OoiSnippet().newBuilder();
    }

    /** Builds a changed copy of a content from all its values; the content itself stays as it is. */
    public static class Builder {
        protected final ObjectNode values;
        private final Class<? extends OoiSnippet> contentClass;

        protected Builder(OoiSnippet from) {
            values = ObjectMappers.getSharedMapper().valueToTree(from);
            contentClass = from.getClass();
        }

        public Builder id(String id) {
            values.put("id", id);
            return this;
        }

        public Builder title(String title) {
            values.put("title", title);
            return this;
        }

        public Builder point(ApiLocation point) {
            values.set("point", ObjectMappers.getSharedMapper().valueToTree(point));
            return this;
        }

        public OoiSnippet build() {
            try {
                return ObjectMappers.getSharedMapper().treeToValue(values, contentClass);
            } catch (JsonProcessingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
