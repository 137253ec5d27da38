package com.zendelix.sdk.api.sync;

/** A store of the user's own and foreign contents of one kind. */
public abstract class Repository<T> {

    public enum Type {
        TOURS, FOREIGN_TOURS, TRACKS, FOREIGN_TRACKS, POIS, FOREIGN_POIS, IMAGES, FOREIGN_IMAGES,
        CONDITIONS, FOREIGN_CONDITIONS, BASKETS, FOREIGN_BASKETS, STARRED_BASKETS, TASKS, FOREIGN_TASKS,
        FACILITIES, FOREIGN_FACILITIES, GASTRONOMIES, FOREIGN_GASTRONOMIES, PURCHASES, CHALLENGES,
        COMMENTS, USER_PROFILE
    }
}
