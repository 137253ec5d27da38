package com.zendelix.sdk.objects.geojson.edit;

/** How a segment of a tour path was made. */
public enum InputType {
    ROUTED, MANUAL, GPX, RECORDED
}
