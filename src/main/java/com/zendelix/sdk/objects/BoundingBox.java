package com.zendelix.sdk.objects;

/** A box between a south-west and a north-east corner. */
public class BoundingBox {
    private ApiLocation southWest;
    private ApiLocation northEast;

    public BoundingBox() {
    }

    public BoundingBox(double south, double west, double north, double east) {
        southWest = new ApiLocation(south, west);
        northEast = new ApiLocation(north, east);
    }

    public ApiLocation getSouthWest() {
        return southWest;
    }

    public ApiLocation getNorthEast() {
        return northEast;
    }
}
