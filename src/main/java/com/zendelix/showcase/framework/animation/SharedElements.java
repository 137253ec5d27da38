package com.zendelix.showcase.framework.animation;

import android.view.View;

import androidx.core.util.Pair;

import java.util.List;

/** The views that a screen shares with the next one in the transition between them. */
public final class SharedElements {

    private SharedElements() {
    }

    /** Gives its views with their transition names. */
    public interface SharedElementProvider {
        List<Pair<View, String>> getSharedElements(Object... extras);
    }
}
