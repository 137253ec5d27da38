package com.zendelix.stubs;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.storage.FileSource;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Stand-in for the native part of Mapbox's OfflineManager, which cannot run under Robolectric: it
 * holds the ambient cache (the map resources kept while the map is used) as files in the folder
 * "ambient-cache" of FileSource's resources cache path, and clearing the ambient cache deletes
 * them and then reports to the callback, as the native offline manager does.
 */
@Implements(OfflineManager.class)
public class ShadowOfflineManager {

    public static final String AMBIENT_CACHE = "ambient-cache";

    @Implementation
    protected void nativeClearAmbientCache(OfflineManager.FileSourceCallback callback) {
        File[] files = new File(FileSource.getResourcesCachePath(RuntimeEnvironment.getApplication()), AMBIENT_CACHE).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (!file.delete()) {
                callback.onError("Cannot delete " + file);
                return;
            }
        }
        callback.onSuccess();
    }

    /** Each test's application gets its own offline manager. */
    @Resetter
    public static void reset() {
        ReflectionHelpers.setStaticField(OfflineManager.class, "instance", null);
    }
}
