package com.zendelix.sdk.api.socialshareimage;

import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OA;

/**
 * The image that shares a content on social media, as the API server's image service renders it:
 * {@code /img/socialshare/<content id>}, of the content's own image or of the given one, scaled to
 * fit the given size keeping its aspect. Glide loads it; its URL can be downloaded as well.
 */
public class SocialShareImage extends GlideUrl {

    private SocialShareImage(String url) {
        super(url);
    }

    public static Builder builder(String ooiId) {
        return new Builder(ooiId);
    }

    public static class Builder {
        private final String ooiId;
        private String imageId;
        private int width;
        private int height;

        Builder(String ooiId) {
            this.ooiId = ooiId;
        }

        /** The content's image to show; null: the content's own image. */
        public Builder imageId(String imageId) {
            this.imageId = imageId;
            return this;
        }

        public Builder maintainAspect(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public SocialShareImage build() {
            Configuration configuration = OA.getSharedConfiguration();
            Configuration.ApiServer server = configuration != null ? configuration.getApiServer() : Configuration.ApiServer.production();
            Uri.Builder url = new Uri.Builder().scheme(server.getScheme()).encodedAuthority(server.getValue())
                    .appendPath("img").appendPath("socialshare").appendPath(ooiId);
            if (imageId != null) {
                url.appendQueryParameter("image", imageId);
            }
            if (width > 0 && height > 0) {
                url.appendQueryParameter("width", String.valueOf(width)).appendQueryParameter("height", String.valueOf(height));
            }
            return new SocialShareImage(url.build().toString());
        }
    }
}
