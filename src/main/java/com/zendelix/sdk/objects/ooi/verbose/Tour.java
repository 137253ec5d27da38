package com.zendelix.sdk.objects.ooi.verbose;

import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.geojson.edit.TourPath;

/** A tour: its path of segments and the box around it. */
public class Tour extends OoiDetailed {
    private TourPath path;
    private BoundingBox bbox;

    public TourPath getPath() {
        return path;
    }

    public BoundingBox getBbox() {
        return bbox;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends OoiDetailedBuilder<Tour, Builder> {
        Builder(Tour ooi) {
            super(ooi);
        }
    }
}
