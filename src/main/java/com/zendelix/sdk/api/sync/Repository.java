package com.zendelix.sdk.api.sync;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.api.ResultRequest;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.verbose.Document;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A store on the device of the user's own or foreign contents of one kind, by id. Each change is
 * broadcast (see {@link Broadcast}); a foreign repository loads the contents it does not hold
 * from the server.
 */
public class Repository<T extends OoiDetailed> {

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

    private final Context context;
    private final Type type;
    private final Class<T> contentClass;
    private final boolean foreign;
    private final SharedPreferences store;

    Repository(Context context, Type type, Class<T> contentClass, boolean foreign) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.type = type;
        this.contentClass = contentClass;
        this.foreign = foreign;
        this.store = this.context.getSharedPreferences("repository_" + type.name().toLowerCase(), Context.MODE_PRIVATE);
    }

    public Type getType() {
        return type;
    }

    /** The content as held on the device, null if it is not. */
    public T get(String id) {
        String json = store.getString(id, null);
        if (json == null) {
            return null;
        }
        try {
            return ObjectMappers.getSharedMapper().readValue(json, contentClass);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    /** All contents held on the device. */
    public List<T> getAll() {
        List<T> contents = new ArrayList<>();
        for (String id : store.getAll().keySet()) {
            T content = get(id);
            if (content != null) {
                contents.add(content);
            }
        }
        return contents;
    }

    /**
     * The content by id: from the device; a foreign repository asks the server for what it does
     * not hold, and with force always, and keeps the answer. Runs on the calling thread.
     */
    public T load(String id, boolean force) {
        T held = get(id);
        if (!foreign || (held != null && !force)) {
            return held;
        }
        CachingOptions options = force ? CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build() : null;
        OoiDetailed loaded = new OAX(context).contents().loadOoi(id, null, options).sync();
        if (loaded == null) {
            return held;
        }
        T content = ObjectMappers.getSharedMapper().convertValue(loaded, contentClass);
        put(content);
        return content;
    }

    /** Stores the content and broadcasts its update. */
    public void update(T content) {
        put(content);
        Broadcast.sendUpdate(context, type, content.getId());
    }

    private void put(T content) {
        try {
            store.edit().putString(content.getId(), ObjectMappers.getSharedMapper().writeValueAsString(content)).apply();
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets all contents. */
    void clear() {
        store.edit().clear().apply();
    }

    /** A new document of the file at uri, for the content ooiId; not stored yet. */
    public Document newDocument(String uri, String ooiId) {
        return new Document(null, uri, ooiId);
    }

    /** Creates the document: it gets its id. */
    public BaseRequest<Document> createDocument(Document document) {
        return new ResultRequest<>(() -> new Document(UUID.randomUUID().toString(), document.getUri(), document.getOoiId()));
    }
}
