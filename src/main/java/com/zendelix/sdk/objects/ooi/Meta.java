/*
 * Holds a content's state: workflow state, timestamps, premium access, author and source. Each
 * part is a nested value class or enum with getters only.
 */
package com.zendelix.sdk.objects.ooi;

import com.zendelix.sdk.objects.ooi.verbose.Image;

/** A content's workflow state and timestamps. */
public class Meta {

    public enum WorkflowState { PUBLISHED, COMPLETED, APPROVED, INCOMPLETE, DELETED, WASTE, REJECTED, NEW }

    /** ISO 8601 timestamps of the content's life. */
    public static class Timestamp {
        /**
         * Timestamps are kept as text, and nothing here parses them.
         */
        private String createdAt;
        private String firstPublishedAt;
        private String lastModifiedAt;

        public String getCreatedAt() {
            return createdAt;
        }

        public String getFirstPublishedAt() {
            return firstPublishedAt;
        }

        public String getLastModifiedAt() {
            return lastModifiedAt;
        }
    }

    /** Whether the signed-in user may use premium content. */
    public static class Premium {
        /**
         * A primitive field, so an absent value reads as false.
         */
        private boolean userAccess;

        public boolean isUserAccess() {
            return userAccess;
        }
    }

    /** Where a user's profile comes from: a partner's name, logo and website. */
    public static class Source {
        private String name;
        private Image logo;
        private String url;

        public String getName() {
            return name;
        }

        public Image getLogo() {
            return logo;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Any part left unset stays null, so callers check it before reading Timestamp, Premium,
     * Author or Source.
     */
    private WorkflowState workflowState;
    private Timestamp timestamp;
    private Premium premium;
    private Author author;
    private Source source;

    public WorkflowState getWorkflowState() {
        return workflowState;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public Premium getPremium() {
        return premium;
    }

    public Author getAuthor() {
        return author;
    }

    public Source getSource() {
        return source;
    }
}
