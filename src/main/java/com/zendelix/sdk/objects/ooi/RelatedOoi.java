package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/** The content that a contribution (a review, a question, a task) is made to: its id and type. */
public class RelatedOoi {
    private String id;
    private OoiType type;

    public RelatedOoi() {
    }

    /** A content known by its id alone, as a contribution names it. */
    public RelatedOoi(String id) {
        this.id = id;
    }

    public RelatedOoi(String id, OoiType type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public OoiType getType() {
        return type;
    }

    /** Whether it names a content. */
    @JsonIgnore
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }
}
