/*
 * Gastronomy content, readable by class without a "type" field; apply calls handle(Gastronomy),
 * and newBuilder copies its values into a builder whose build returns a new Gastronomy.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** A content object of type Gastronomy. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Gastronomy extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends OoiDetailedBuilder<Gastronomy, Builder> {
        Builder(Gastronomy ooi) {
            super(ooi);
        }
    }
}
