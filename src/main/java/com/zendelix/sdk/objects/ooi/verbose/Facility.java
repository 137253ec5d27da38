/*
 * Facility content with a list of Document entries. Its Builder edits the documents array inside a
 * JSON copy of the facility's values, and build makes a new Facility from that tree, leaving the
 * original unchanged.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.zendelix.sdk.api.ObjectMappers;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** A content object of type Facility. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Facility extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    /**
     * Starts empty, so getDocuments is not null for a facility made by the constructor.
     */
    private List<Document> documents = new ArrayList<>();

    public List<Document> getDocuments() {
        return documents;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends OoiDetailedBuilder<Facility, Builder> {
        Builder(Facility ooi) {
            super(ooi);
        }

        /** Adds the document; with replace, a document of the same id is taken out first. */
        public Builder addDocument(Document document, boolean replace) {
            // A null id matches no entry, so with replace the document is simply appended.
            if (replace) {
                remove(document, true);
            }
            documents().add(ObjectMappers.getSharedMapper().valueToTree(document));
            return this;
        }

        public Builder removeDocument(Document document) {
            remove(document, false);
            return this;
        }

        private void remove(Document document, boolean byId) {
            ArrayNode documents = documents();
            JsonNode wanted = ObjectMappers.getSharedMapper().valueToTree(document);
            // Walks backwards so a removal does not shift entries still to be visited: in [a, b,
            // a], removing a drops index 2, then 0.
            for (int i = documents.size() - 1; i >= 0; i--) {
                JsonNode present = documents.get(i);
                // asText(null) gives null for an entry without id, so such entries never match by
                // id.
                boolean sameId = document.getId() != null && document.getId().equals(present.path("id").asText(null));
                // Without byId the whole JSON tree must be equal, which is stricter than
                // Document.equals.
                if (byId ? sameId : present.equals(wanted)) {
                    documents.remove(i);
                }
            }
        }

        private ArrayNode documents() {
            // withArray returns the existing "documents" array or adds an empty one.
            return values.withArray("documents");
        }
    }
}
