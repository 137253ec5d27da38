package com.zendelix.sdk.api.sync;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

/** The repositories of the app. */
public class RepositoryManager {

    /** What the repository types are. */
    public static class Utils {
        private static final Set<Repository.Type> OWN_CONTENT = EnumSet.of(Repository.Type.TOURS, Repository.Type.TRACKS,
            Repository.Type.POIS, Repository.Type.IMAGES, Repository.Type.CONDITIONS, Repository.Type.BASKETS,
            Repository.Type.TASKS, Repository.Type.FACILITIES, Repository.Type.GASTRONOMIES);

        /** Whether the repository holds contents the user made. */
        public boolean isOwnContentRepositoryType(Repository.Type type) {
            return OWN_CONTENT.contains(type);
        }
    }

    private static RepositoryManager instance;

    private final Utils utils = new Utils();

    public static synchronized RepositoryManager instance(Context context) {
        if (instance == null) {
            instance = new RepositoryManager();
        }
        return instance;
    }

    public Utils utils() {
        return utils;
    }
}
