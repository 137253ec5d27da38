package com.zendelix.sdk.objects.ooi.verbose;

/** A content of the kind Gastronomy. */
public class Gastronomy extends OoiDetailed {

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends OoiDetailedBuilder<Gastronomy, Builder> {
        Builder(Gastronomy ooi) {
            super(ooi);
        }
    }
}
