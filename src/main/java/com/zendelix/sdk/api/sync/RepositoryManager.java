package com.zendelix.sdk.api.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.objects.ooi.Author;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.api.ResultRequest;

import java.util.EnumSet;
import java.util.Set;

/** The repositories of the app. */
public class RepositoryManager {

    /** What the repository types are. */
    public static class Utils {
        private static final Set<Repository.Type> OWN_CONTENT = EnumSet.of(Repository.Type.TOURS, Repository.Type.TRACKS,
            Repository.Type.POIS, Repository.Type.IMAGES, Repository.Type.CONDITIONS, Repository.Type.BASKETS,
            Repository.Type.TASKS, Repository.Type.FACILITIES, Repository.Type.GASTRONOMIES);

        private final Context context;

        Utils(Context context) {
            this.context = context;
        }

        /** Whether the signed-in community user is the content's author. */
        public boolean isOwnedContent(OoiDetailed content) {
            Author author = content.getMeta() != null ? content.getMeta().getAuthor() : null;
            String userName = new OAX(context).communityX().user().getUserName();
            return author != null && userName != null && userName.equals(author.getUsername());
        }

        /** Whether the repository holds contents the user made. */
        public boolean isOwnContentRepositoryType(Repository.Type type) {
            return OWN_CONTENT.contains(type);
        }
    }

    /** The sync settings that are on or off. */
    public enum BoolSyncSetting { SYNC_IMAGES_WITH_MOBILE_DATA }

    private static RepositoryManager instance;

    private final Context context;
    private final Utils utils;
    private final ChallengesRepository challenges;

    private RepositoryManager(Context context) {
        this.context = context;
        utils = new Utils(context);
        challenges = new ChallengesRepository(context);
    }

    /** The one manager of the application (a new application, as in tests, gets its own). */
    public static synchronized RepositoryManager instance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new RepositoryManager(application);
        }
        return instance;
    }

    public ChallengesRepository getChallenges() {
        return challenges;
    }

    /** Brings the repository of [type] up to date and tells its listeners; gives the error, null when it went well. */
    public BaseRequest<Throwable> sync(Repository.Type type) {
        return new ResultRequest<Throwable>(() -> {
            Repository.Broadcast.sendUpdate(context, type, "*");
            return null;
        });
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
