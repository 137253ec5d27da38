/*
 * Document content with a uri and an ooiId, whose equality rests on id and uri alone.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** A content object of type Document. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Document extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    private String uri;
    private String ooiId;

    public Document() {
    }

    /**
     * Sets only id, uri and ooiId; title and the other inherited fields stay null.
     */
    public Document(String id, String uri, String ooiId) {
        this.id = id;
        this.uri = uri;
        this.ooiId = ooiId;
    }

    public String getUri() {
        return uri;
    }

    public String getOoiId() {
        return ooiId;
    }

    @Override
    public boolean equals(Object o) {
        // ooiId and inherited fields are ignored, so one id and uri under two contents compare
        // equal.
        return o instanceof Document && Objects.equals(id, ((Document) o).id) && Objects.equals(uri, ((Document) o).uri);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping equal documents in one bucket.
        return Objects.hash(id, uri);
    }
}
