package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonValue;

/** How difficult a slope or a tour is. */
public enum DifficultyLabel {
    EASY("easy"),
    MODERATE("moderate"),
    DIFFICULT("difficult"),
    UNKNOWN("unknown");

    @JsonValue
    public final String mRawValue;

    DifficultyLabel(String rawValue) {
        mRawValue = rawValue;
    }
}
