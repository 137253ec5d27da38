package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;

/** The descriptions of a content object: short, long and the author's tip. */
public class Texts {
    @JsonProperty("short") private String shortText;
    @JsonProperty("long") private String longText;
    private String tip;

    public String getShort() {
        return shortText;
    }

    public String getLong() {
        return longText;
    }

    public String getTip() {
        return tip;
    }
}
