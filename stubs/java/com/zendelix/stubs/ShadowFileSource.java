package com.zendelix.stubs;

import android.content.Context;

import com.mapbox.mapboxsdk.constants.MapboxConstants;
import com.mapbox.mapboxsdk.storage.FileSource;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Stand-in for the native part of Mapbox's FileSource, which cannot run under Robolectric: moving
 * the map's resource cache checks that the folder is writable and stores the new path where
 * FileSource reads it, as the native file source does once it has moved its database.
 */
@Implements(FileSource.class)
public class ShadowFileSource {

    @Implementation
    public static void setResourcesCachePath(String path, FileSource.ResourcesCachePathChangeCallback callback) {
        File folder = new File(path);
        if (path.isEmpty() || !folder.isDirectory() || !folder.canWrite()) {
            callback.onError("Path is not writable: " + path);
            return;
        }
        RuntimeEnvironment.getApplication()
            .getSharedPreferences(MapboxConstants.MAPBOX_SHARED_PREFERENCES, Context.MODE_PRIVATE)
            .edit().putString("fileSourceResourcesCachePath", path).apply();
        ReflectionHelpers.setStaticField(FileSource.class, "resourcesCachePath", path);
        callback.onSuccess(path);
    }

    @Resetter
    public static void reset() {
        ReflectionHelpers.setStaticField(FileSource.class, "resourcesCachePath", null);
    }
}
