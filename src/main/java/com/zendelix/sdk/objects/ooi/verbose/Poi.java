package com.zendelix.sdk.objects.ooi.verbose;

/** A content of the kind Poi. */
public class Poi extends OoiDetailed {

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends OoiDetailedBuilder<Poi, Builder> {
        Builder(Poi ooi) {
            super(ooi);
        }
    }
}
