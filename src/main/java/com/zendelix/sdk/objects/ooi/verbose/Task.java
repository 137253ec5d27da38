package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zendelix.sdk.objects.ooi.Author;
import com.zendelix.sdk.objects.ooi.RelatedOoi;

/** A content object of type Task: a task or (category "inspection") an inspection about a content. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Task extends OoiDetailed {
    private Author author;
    private RelatedOoi relatedOoi;

    public Author getAuthor() {
        return author;
    }

    /** The content it is made to. */
    public RelatedOoi getRelatedOoi() {
        return relatedOoi;
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends OoiDetailedBuilder<Task, Builder> {
        Builder(Task ooi) {
            super(ooi);
        }
    }
}
