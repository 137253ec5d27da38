package com.zendelix.sdk.objects.ooi.verbose;

/** A content of the kind Condition. */
public class Condition extends OoiDetailed {

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends OoiDetailedBuilder<Condition, Builder> {
        Builder(Condition ooi) {
            super(ooi);
        }
    }
}
