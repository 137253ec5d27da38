package com.zendelix.sdk.objects.ooi.verbose;

/** A content object of type KnowledgePage. */
public class KnowledgePage extends OoiDetailed {
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
