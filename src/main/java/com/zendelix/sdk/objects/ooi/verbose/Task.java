package com.zendelix.sdk.objects.ooi.verbose;

/** A content of the kind Task. */
public class Task extends OoiDetailed {

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends OoiDetailedBuilder<Task, Builder> {
        Builder(Task ooi) {
            super(ooi);
        }
    }
}
