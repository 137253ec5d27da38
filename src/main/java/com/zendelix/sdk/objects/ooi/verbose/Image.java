/*
 * Image content, readable by class without a "type" field; apply calls handle(Image), and
 * newBuilder copies its values into a builder whose build returns a new Image.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** A content object of type Image. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Image extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public Image() {
    }

    /**
     * Sets only id and title; every other field stays null.
     */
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
