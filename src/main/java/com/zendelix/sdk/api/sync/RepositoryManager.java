package com.zendelix.sdk.api.sync;

import android.content.Context;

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
}
