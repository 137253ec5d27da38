/*
 * An immutable media item that Jackson reads through its Builder. @JsonDeserialize names the
 * builder, and withPrefix "" maps the JSON keys title, name and url to the same-named builder
 * methods, after which build creates the value.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/** A media item (a music track for flight videos): its title, its name for the server, and its stream URL. */
@JsonDeserialize(builder = MediaValue.Builder.class)
public class MediaValue {
    private final String mTitle;
    private final String mName;
    private final String mUrl;

    /**
     * Copies the builder's fields once, so later builder calls don't change a built value. Each
     * build gives a new instance.
     */
    private MediaValue(Builder builder) {
        mTitle = builder.mTitle;
        mName = builder.mName;
        mUrl = builder.mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        private String mTitle;
        private String mName;
        private String mUrl;

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public MediaValue build() {
            return new MediaValue(this);
        }
    }
}
