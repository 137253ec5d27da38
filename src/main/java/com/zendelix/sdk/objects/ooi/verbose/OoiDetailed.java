package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

/**
 * The full form of a content. The server's "type" picks the subclass; {@link #apply} hands the
 * object to the visitor's handle of that type.
 * A subclass asked for by name needs no "type" (its own annotation switches the lookup off).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = OoiDetailed.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = Tour.class, name = "tour"),
        @JsonSubTypes.Type(value = Track.class, name = "track"),
        @JsonSubTypes.Type(value = Poi.class, name = "poi"),
        @JsonSubTypes.Type(value = Challenge.class, name = "challenge"),
        @JsonSubTypes.Type(value = AvalancheReport.class, name = "avalancheReport"),
        @JsonSubTypes.Type(value = User.class, name = "user"),
        @JsonSubTypes.Type(value = Organization.class, name = "organization"),
        @JsonSubTypes.Type(value = Image.class, name = "image"),
        @JsonSubTypes.Type(value = Comment.class, name = "comment"),
        @JsonSubTypes.Type(value = Task.class, name = "task")
})
public class OoiDetailed extends OoiSnippet {
    protected String description;
    protected Texts texts;

    public String getDescription() {
        return description;
    }

    public Texts getTexts() {
        return texts;
    }

    /** A content of a type without a handle of its own is handed to no one. */
    public void apply(OoiDetailedAction action) {
    }
}
