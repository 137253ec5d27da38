package com.zendelix.sdk.objects.ooi.verbose;

/** An image content. */
public class Image extends OoiDetailed {

    public Image() {
    }

    public Image(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends OoiDetailedBuilder<Image, Builder> {
        Builder(Image ooi) {
            super(ooi);
        }
    }
}
