package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** A content object of type Task. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Task extends OoiDetailed {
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
