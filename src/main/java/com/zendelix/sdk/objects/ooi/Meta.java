package com.zendelix.sdk.objects.ooi;

/** Bookkeeping of a content object: its timestamps and premium access. */
public class Meta {
    private Timestamp timestamp;
    private Premium premium;

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public Premium getPremium() {
        return premium;
    }

    /** ISO-8601 timestamps. */
    public static class Timestamp {
        private String createdAt;
        private String lastModifiedAt;
        private String firstPublishedAt;

        public String getCreatedAt() {
            return createdAt;
        }

        public String getLastModifiedAt() {
            return lastModifiedAt;
        }

        public String getFirstPublishedAt() {
            return firstPublishedAt;
        }
    }

    /** Whether the signed-in user may use premium content. */
    public static class Premium {
        private boolean userAccess;

        public boolean isUserAccess() {
            return userAccess;
        }
    }
}
