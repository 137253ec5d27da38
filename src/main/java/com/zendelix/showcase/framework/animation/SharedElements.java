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

    /** The transition name of a shared view: its name, with the suffix when there is one. */
    public static String transitionName(String name, String suffix) {
        return suffix == null ? String.valueOf(name) : name == null ? suffix : name + "_" + suffix;
    }
}
