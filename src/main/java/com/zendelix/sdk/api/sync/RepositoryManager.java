package com.zendelix.sdk.api.sync;

import android.content.Context;
import android.content.SharedPreferences;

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

    /** The sync settings that are on or off. */
    public enum BoolSyncSetting { SYNC_IMAGES_WITH_MOBILE_DATA }

    private static RepositoryManager instance;

    private Context context;

    private final Utils utils = new Utils();

    public static synchronized RepositoryManager instance(Context context) {
        if (instance == null) {
            instance = new RepositoryManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public Utils utils() {
        return utils;
    }

    public void set(BoolSyncSetting setting, boolean value) {
        settings().edit().putBoolean(setting.name(), value).apply();
    }

    public boolean get(BoolSyncSetting setting) {
        return settings().getBoolean(setting.name(), false);
    }

    /** Forgets what has been synced, so that the next sync loads everything again. */
    public void safeReset() {
        context.getSharedPreferences("repository_sync_state", Context.MODE_PRIVATE).edit().clear().apply();
    }

    private SharedPreferences settings() {
        return context.getSharedPreferences("repository_settings", Context.MODE_PRIVATE);
    }
}
