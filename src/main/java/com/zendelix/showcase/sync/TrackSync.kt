/*
 * Supplies DetailLiveData with everything track-specific: the track and foreign-track
 * repositories, broadcast filters picked once from the optional id at construction, and editCopy,
 * which produces edited Tracks through a builder.
 */
package com.zendelix.showcase.sync

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.Track

/**
 * createFilters sits in the companion object because an argument to the superclass constructor
 * cannot call members of the instance still being built.
 */
class TrackSync(
    application: Application,
    ooiId: String?,
    initialArgs: Bundle?,
) : DetailLiveData<Track>(
    application,
    RepositoryManager.instance(application).tracks,
    RepositoryManager.instance(application).foreignTracks,
    ooiId,
    initialArgs,
    createFilters(ooiId)
) {
    /**
     * The block edits a builder started from data, and the Track returned is whatever that builder
     * builds.
     */
    override fun editCopy(data: Track, block: (builder: OoiDetailedBuilder<*, *>) -> Unit): Track {
        val builder = data.newBuilder()
        block(builder)
        return builder.build()
    }

    private companion object {
        // Without an id, listen for changes to any track ("*"); foreign tracks are only tracked per id.
        private fun createFilters(ooiId: String?) =
            if (ooiId != null) {
                // For an id such as "42" this yields six filters: the two reset actions, plus
                // update and delete for TRACKS and for FOREIGN_TRACKS, each scoped to "42".
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TRACKS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TRACKS, ooiId),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_TRACKS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_TRACKS, ooiId),
                )
            } else {
                // ooiId is always null in this branch, so each elvis yields "*". That gives four
                // filters: the same two resets, plus update and delete for any track.
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TRACKS, ooiId ?: "*"),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TRACKS, ooiId ?: "*"),
                )
            }
    }
}
