package com.zendelix.sdk.objects.ooi.verbose;

/** A recorded track. */
public class Track extends OoiDetailed {

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends OoiDetailedBuilder<Track, Builder> {
        Builder(Track ooi) {
            super(ooi);
        }
    }
}
