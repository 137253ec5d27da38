package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.zendelix.sdk.objects.ooi.Label;

import java.util.Collections;
import java.util.List;

/** A tour. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Tour extends OoiDetailed {
    private List<Label> labels;

    public List<Label> getLabels() {
        return labels != null ? labels : Collections.emptyList();
    }

    public boolean hasLabel(Label label) {
        return getLabels().contains(label);
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
