package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.zendelix.sdk.objects.ooi.Metrics;

import java.util.List;

/** A recorded track with its measured values and its points (longitude, latitude, altitude). */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Track extends OoiDetailed {
    private Metrics metrics;
    private List<List<Double>> geometry;

    public Metrics getMetrics() {
        return metrics;
    }

    public List<List<Double>> getGeometry() {
        return geometry;
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
