package com.zendelix.showcase.framework.animation;

import android.view.View;

import androidx.core.util.Pair;

import java.util.List;

/** The views that a screen shares with the next one in a transition, and their names. */
public final class SharedElements {

    private SharedElements() {
    }

    /** A screen or view that hands over the views it shares, with their transition names. */
    public interface SharedElementProvider {
        List<Pair<View, String>> getSharedElements(Object... extras);
    }

    /** The transition name of a shared view: its name, with the suffix when there is one. */
    public static String transitionName(String name, String suffix) {
        return suffix == null ? String.valueOf(name) : name == null ? suffix : name + "_" + suffix;
    }
}
