package com.zendelix.sdk.api.sync;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

    /** The broadcast that asks the sync to load the community's repositories (profile, purchases, challenges) anew. */
    public static final String ACTION_COMMUNITY_SYNC = "com.zendelix.sdk.sync.COMMUNITY_SYNC";

    private static RepositoryManager instance;

    private final Utils utils = new Utils();
    private final Context context;

    private RepositoryManager(Context context) {
        this.context = context;
    }

    public static synchronized RepositoryManager instance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RepositoryManager(context.getApplicationContext());
        }
        return instance;
    }

    public void requestCommunitySync() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_COMMUNITY_SYNC));
    }

    public Utils utils() {
        return utils;
    }
}
