package com.zendelix.sdk.objects.ooi.verbose;

import java.util.Collections;
import java.util.List;

/** A content object of type Challenge. */
public class Challenge extends OoiDetailed {
    private List<Image> images;

    /** The challenge's pictures; the first is its badge. */
    public List<Image> getImages() {
        return images != null ? images : Collections.emptyList();
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
