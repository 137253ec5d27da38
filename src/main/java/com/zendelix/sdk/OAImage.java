/*
 * Builds an image URL from an id and its options and wraps it as a GlideUrl. Glide loads it and by
 * default caches it by the URL string, so each server, width and alpha choice is cached
 * separately.
 */
package com.zendelix.sdk;

import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * An image of the API server's image service, by id, as Glide loads it: {@code /img/<id>}, with
 * the alpha channel kept or not and scaled to a width keeping its aspect.
 */
public class OAImage extends GlideUrl {

    private final String id;

    private OAImage(String url, String id) {
        super(url);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public static class Builder {
        private final String id;
        private boolean alpha;
        private Integer width;

        Builder(String id) {
            this.id = id;
        }

        public Builder alpha(boolean alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder maintainAspectWidth(int width) {
            this.width = width;
            return this;
        }

        public OAImage build() {
            // Read when build() runs: the configuration of the last OA made, or production before
            // any exists. The server's getValue() keeps a non-default port in the authority.
            Configuration configuration = OA.getSharedConfiguration();
            Configuration.ApiServer server = configuration != null ? configuration.getApiServer() : Configuration.ApiServer.production();
            Uri.Builder url = new Uri.Builder().scheme(server.getScheme()).encodedAuthority(server.getValue())
                    .appendPath("img").appendPath(id == null ? "" : id);
            if (alpha) {
                url.appendQueryParameter("alpha", "true");
            }
            // When the width is left unset, none is sent. For example,
            // builder("abc").alpha(true).maintainAspectWidth(200) gives the path /img/abc with
            // alpha=true&width=200.
            if (width != null) {
                url.appendQueryParameter("width", String.valueOf(width));
            }
            return new OAImage(url.build().toString(), id);
        }
    }
}
