package com.zendelix.sdk.api.sync;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** A store of the user's own and foreign contents of one kind. */
public abstract class Repository<T> {

    public enum Type {
        TOURS, FOREIGN_TOURS, TRACKS, FOREIGN_TRACKS, POIS, FOREIGN_POIS, IMAGES, FOREIGN_IMAGES,
        CONDITIONS, FOREIGN_CONDITIONS, BASKETS, FOREIGN_BASKETS, STARRED_BASKETS, TASKS, FOREIGN_TASKS,
        FACILITIES, FOREIGN_FACILITIES, GASTRONOMIES, FOREIGN_GASTRONOMIES, PURCHASES, CHALLENGES,
        COMMENTS, USER_PROFILE
    }

    /** The local broadcasts about changed contents of a repository: for one content id, or "*" for all of a type. */
    public static class Broadcast {
        public static IntentFilter createUpdateIntentFilterFor(Type type, String id) {
            return new IntentFilter(action("update", type, id));
        }

        public static IntentFilter createCreateIntentFilterFor(Type type, String id) {
            return new IntentFilter(action("create", type, id));
        }

        public static IntentFilter createDeleteIntentFilterFor(Type type, String id) {
            return new IntentFilter(action("delete", type, id));
        }

        /** Tells the listeners of content [id] of [type], and those of all its type, that it was updated. */
        public static void sendUpdate(Context context, Type type, String id) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.sendBroadcast(new Intent(action("update", type, id)));
            if (!"*".equals(id)) {
                manager.sendBroadcast(new Intent(action("update", type, "*")));
            }
        }

        private static String action(String change, Type type, String id) {
            return "com.zendelix.sdk.sync." + change + "." + type + "." + id;
        }
    }
}
