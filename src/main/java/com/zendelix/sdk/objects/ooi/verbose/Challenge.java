package com.zendelix.sdk.objects.ooi.verbose;

/** A challenge in full. */
public class Challenge extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
