package com.zendelix.sdk.objects.ooi.verbose;

/** A content of the kind Basket. */
public class Basket extends OoiDetailed {

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends OoiDetailedBuilder<Basket, Builder> {
        Builder(Basket ooi) {
            super(ooi);
        }
    }
}
