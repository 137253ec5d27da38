package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zendelix.sdk.objects.ooi.Author;
import com.zendelix.sdk.objects.ooi.RelatedOoi;

/** A content object of type Comment: a review (with its rating) or a question about a content. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Comment extends OoiDetailed {
    private Double rating;
    private Author author;
    private RelatedOoi relatedOoi;

    /** The stars (0 to 5) of a review, null for a question. */
    public Double getRating() {
        return rating;
    }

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
}
