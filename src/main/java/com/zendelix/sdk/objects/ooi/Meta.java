package com.zendelix.sdk.objects.ooi;

/** A content's workflow state and timestamps. */
public class Meta {

    public enum WorkflowState { PUBLISHED, COMPLETED, APPROVED, INCOMPLETE, DELETED, WASTE, REJECTED, NEW }

    /** ISO 8601 timestamps of the content's life. */
    public static class Timestamp {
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
        private boolean userAccess;

        public boolean isUserAccess() {
            return userAccess;
        }
    }

    private WorkflowState workflowState;
    private Timestamp timestamp;
    private Premium premium;
    private Author author;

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
}
