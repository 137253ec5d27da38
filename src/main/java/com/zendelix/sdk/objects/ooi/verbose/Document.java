package com.zendelix.sdk.objects.ooi.verbose;

import java.util.Objects;

/** A document (a file by its URI) of a content. */
public class Document {
    private String id;
    private String uri;
    private String ooiId;

    public Document() {
    }

    public Document(String id, String uri, String ooiId) {
        this.id = id;
        this.uri = uri;
        this.ooiId = ooiId;
    }

    public String getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getOoiId() {
        return ooiId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Document && Objects.equals(id, ((Document) o).id) && Objects.equals(uri, ((Document) o).uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, uri);
    }
}
