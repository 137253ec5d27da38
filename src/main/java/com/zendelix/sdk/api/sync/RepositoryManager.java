/*
 * Creates, for one application, a pair of repositories for each content kind: an own one and a
 * foreign one that loads missing contents from the server. It also creates the challenges
 * repository, and getters hand all of them out. The instance is kept statically and rebuilt when a
 * different application context asks for it. Boolean sync settings live in a preferences file of
 * their own, which safeReset leaves alone while it clears each repository in its list. sync and
 * requestCommunitySync load nothing themselves: they send local broadcasts that listeners
 * registered through Repository.Broadcast filters or ACTION_COMMUNITY_SYNC act on.
 */
package com.zendelix.sdk.api.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendelix.sdk.OAX;
import com.zendelix.sdk.objects.ooi.Author;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.api.ResultRequest;

import com.zendelix.sdk.objects.ooi.verbose.Basket;
import com.zendelix.sdk.objects.ooi.verbose.Condition;
import com.zendelix.sdk.objects.ooi.verbose.Facility;
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy;
import com.zendelix.sdk.objects.ooi.verbose.Image;
import com.zendelix.sdk.objects.ooi.verbose.Poi;
import com.zendelix.sdk.objects.ooi.verbose.Task;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Track;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** The repositories of the user's own and foreign contents, and their sync settings. */
public class RepositoryManager {

    /**
     * Sent after safeReset has cleared all listed repositories, so listeners can drop what they
     * show.
     */
    public static final String ACTION_SAFE_RESET = "com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET";

    /**
     * Each setting is stored under its enum name, e.g. "SYNC_IMAGES_WITH_MOBILE_DATA"; an unset
     * one reads as false.
     */
    public enum BoolSyncSetting { SYNC_IMAGES_WITH_MOBILE_DATA }

    /** What the repository types are. */
    public static class Utils {
        /**
         * These nine types are the own-content ones; every FOREIGN_ type, STARRED_BASKETS,
         * PURCHASES, CHALLENGES, COMMENTS and USER_PROFILE are not in the set.
         */
        private static final Set<Repository.Type> OWN_CONTENT = EnumSet.of(Repository.Type.TOURS, Repository.Type.TRACKS,
            Repository.Type.POIS, Repository.Type.IMAGES, Repository.Type.CONDITIONS, Repository.Type.BASKETS,
            Repository.Type.TASKS, Repository.Type.FACILITIES, Repository.Type.GASTRONOMIES);

        /**
         * Only used to reach the signed-in community user.
         */
        private final Context context;

        Utils(Context context) {
            this.context = context;
        }

        /** Whether the signed-in community user is the content's author. */
        public boolean isOwnedContent(OoiDetailed content) {
            // Content without meta or without an author never counts as owned.
            Author author = content.getMeta() != null ? content.getMeta().getAuthor() : null;
            // A new OAX is made on each call, so the user name is read afresh every time.
            String userName = new OAX(context).communityX().user().getUserName();
            // The names are compared exactly, so "Hiker" and "hiker" do not match; a null user
            // name gives false.
            return author != null && userName != null && userName.equals(author.getUsername());
        }

        /** Whether the repository holds contents the user made. */
        public boolean isOwnContentRepositoryType(Repository.Type type) {
            // E.g. TOURS gives true, FOREIGN_TOURS false.
            return OWN_CONTENT.contains(type);
        }
    }

    /** The broadcast that asks the sync to load the community's repositories (profile, purchases, challenges) anew. */
    public static final String ACTION_COMMUNITY_SYNC = "com.zendelix.sdk.sync.COMMUNITY_SYNC";

    /**
     * Written only inside the synchronized instance method.
     */
    private static RepositoryManager instance;

    /**
     * The application context, also compared by identity in instance.
     */
    private final Context context;
    private final Utils utils;
    /**
     * Not part of the list that safeReset clears, so the challenges it holds in memory survive a
     * reset.
     */
    private final ChallengesRepository challenges;
    /**
     * Kept apart from the repositories' own files, so a reset does not touch the settings.
     */
    private final SharedPreferences settings;

    private final Repository<Basket> baskets;
    private final Repository<Basket> foreignBaskets;
    private final Repository<Task> tasks;
    private final Repository<Task> foreignTasks;
    private final Repository<Tour> tours;
    private final Repository<Tour> foreignTours;
    private final Repository<Track> tracks;
    private final Repository<Track> foreignTracks;
    private final Repository<Condition> conditions;
    private final Repository<Condition> foreignConditions;
    private final Repository<Gastronomy> gastronomies;
    private final Repository<Gastronomy> foreignGastronomies;
    private final Repository<Poi> pois;
    private final Repository<Poi> foreignPois;
    private final Repository<Facility> facilities;
    private final Repository<Facility> foreignFacilities;
    private final Repository<Image> images;
    private final Repository<Image> foreignImages;
    /**
     * The eighteen repositories that safeReset clears, in this order; a repository added to the
     * manager must also be added here to be wiped.
     */
    private final List<Repository<?>> all;


    /**
     * Each repository opens its own preferences file named after its type, e.g.
     * "repository_foreign_tours".
     */
    private RepositoryManager(Context context) {
        this.context = context;
        utils = new Utils(context);
        challenges = new ChallengesRepository(context);
        settings = context.getSharedPreferences("repository_settings", Context.MODE_PRIVATE);
        baskets = new Repository<>(context, Repository.Type.BASKETS, Basket.class, false);
        foreignBaskets = new Repository<>(context, Repository.Type.FOREIGN_BASKETS, Basket.class, true);
        tasks = new Repository<>(context, Repository.Type.TASKS, Task.class, false);
        foreignTasks = new Repository<>(context, Repository.Type.FOREIGN_TASKS, Task.class, true);
        tours = new Repository<>(context, Repository.Type.TOURS, Tour.class, false);
        foreignTours = new Repository<>(context, Repository.Type.FOREIGN_TOURS, Tour.class, true);
        tracks = new Repository<>(context, Repository.Type.TRACKS, Track.class, false);
        foreignTracks = new Repository<>(context, Repository.Type.FOREIGN_TRACKS, Track.class, true);
        conditions = new Repository<>(context, Repository.Type.CONDITIONS, Condition.class, false);
        foreignConditions = new Repository<>(context, Repository.Type.FOREIGN_CONDITIONS, Condition.class, true);
        gastronomies = new Repository<>(context, Repository.Type.GASTRONOMIES, Gastronomy.class, false);
        foreignGastronomies = new Repository<>(context, Repository.Type.FOREIGN_GASTRONOMIES, Gastronomy.class, true);
        pois = new Repository<>(context, Repository.Type.POIS, Poi.class, false);
        foreignPois = new Repository<>(context, Repository.Type.FOREIGN_POIS, Poi.class, true);
        facilities = new Repository<>(context, Repository.Type.FACILITIES, Facility.class, false);
        foreignFacilities = new Repository<>(context, Repository.Type.FOREIGN_FACILITIES, Facility.class, true);
        images = new Repository<>(context, Repository.Type.IMAGES, Image.class, false);
        foreignImages = new Repository<>(context, Repository.Type.FOREIGN_IMAGES, Image.class, true);
        // Arrays.asList gives a fixed-size list: repositories cannot be added to it later.
        all = Arrays.asList(baskets, foreignBaskets, tasks, foreignTasks, tours, foreignTours, tracks, foreignTracks,
            conditions, foreignConditions, gastronomies, foreignGastronomies, pois, foreignPois, facilities,
            foreignFacilities, images, foreignImages);
    }

    /** The one manager of the application (a new application, as in tests, gets its own). */
    public static synchronized RepositoryManager instance(Context context) {
        // Keying on the application context keeps an activity from being held by the static
        // instance.
        Context application = context.getApplicationContext();
        // A different application object (by reference) replaces the manager, and with it the
        // in-memory challenges list.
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
        // The error is always null here: the only work is the "*" broadcast, which
        // Repository.Broadcast sends once because the id is already "*".
        return new ResultRequest<Throwable>(() -> {
            Repository.Broadcast.sendUpdate(context, type, "*");
            return null;
        });
    }

    /**
     * Only broadcasts; whoever listens for ACTION_COMMUNITY_SYNC does the loading.
     */
    public void requestCommunitySync() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_COMMUNITY_SYNC));
    }

    public Utils utils() {
        return utils;
    }

    public void set(BoolSyncSetting setting, boolean value) {
        // apply updates the in-memory preferences at once and writes to disk later.
        settings.edit().putBoolean(setting.name(), value).apply();
    }

    public boolean get(BoolSyncSetting setting) {
        // False when the setting was never set.
        return settings.getBoolean(setting.name(), false);
    }

    /** Wipes the contents of all repositories, keeps the settings, and broadcasts the reset. */
    public void safeReset() {
        // Each clear updates the in-memory preferences at once, so listeners woken by the
        // broadcast below already find the repositories empty.
        for (Repository<?> repository : all) {
            repository.clear();
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SAFE_RESET));
    }

    /**
     * The user's own baskets; they are only read from the device.
     */
    public Repository<Basket> getBaskets() {
        return baskets;
    }

    /**
     * Foreign baskets: load asks the server for any not held on the device.
     */
    public Repository<Basket> getForeignBaskets() {
        return foreignBaskets;
    }

    public Repository<Task> getTasks() {
        return tasks;
    }

    public Repository<Task> getForeignTasks() {
        return foreignTasks;
    }

    public Repository<Tour> getTours() {
        return tours;
    }

    public Repository<Tour> getForeignTours() {
        return foreignTours;
    }

    public Repository<Track> getTracks() {
        return tracks;
    }

    public Repository<Track> getForeignTracks() {
        return foreignTracks;
    }

    public Repository<Condition> getConditions() {
        return conditions;
    }

    public Repository<Condition> getForeignConditions() {
        return foreignConditions;
    }

    public Repository<Gastronomy> getGastronomies() {
        return gastronomies;
    }

    public Repository<Gastronomy> getForeignGastronomies() {
        return foreignGastronomies;
    }

    public Repository<Poi> getPois() {
        return pois;
    }

    public Repository<Poi> getForeignPois() {
        return foreignPois;
    }

    public Repository<Facility> getFacilities() {
        return facilities;
    }

    public Repository<Facility> getForeignFacilities() {
        return foreignFacilities;
    }

    public Repository<Image> getImages() {
        return images;
    }

    /**
     * Like the other foreign repositories, loading an image it does not hold asks the server and
     * stores the answer.
     */
    public Repository<Image> getForeignImages() {
        return foreignImages;
    }
}
