package com.zendelix.sdk.api.sync;

/** Where the synchronisation of the user's contents stands. */
public enum SyncStatus {
    IDLE,
    SYNCING,
    FAILED
}
