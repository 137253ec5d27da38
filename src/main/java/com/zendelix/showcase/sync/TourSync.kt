/*
 * Supplies DetailLiveData with everything tour-specific: the tour and foreign-tour repositories,
 * broadcast filters picked once from the optional id at construction, and editCopy, which produces
 * edited Tours through a builder.
 */
package com.zendelix.showcase.sync

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.Tour

/**
 * createFilters sits in the companion object because an argument to the superclass constructor
 * cannot call members of the instance still being built.
 */
class TourSync(
    application: Application,
    ooiId: String?,
    initialArgs: Bundle?,
) : DetailLiveData<Tour>(
    application,
    RepositoryManager.instance(application).tours,
    RepositoryManager.instance(application).foreignTours,
    ooiId,
    initialArgs,
    createFilters(ooiId)
) {
    /**
     * The block edits a builder started from data, and the Tour returned is whatever that builder
     * builds.
     */
    override fun editCopy(data: Tour, block: (builder: OoiDetailedBuilder<*, *>) -> Unit): Tour {
        val builder = data.newBuilder()
        block(builder)
        return builder.build()
    }

    private companion object {
        // Without an id, listen for changes to any tour ("*"); foreign tours are only tracked per id.
        private fun createFilters(ooiId: String?) =
            if (ooiId != null) {
                // For an id such as "42" this yields six filters: the two reset actions, plus
                // update and delete for TOURS and for FOREIGN_TOURS, each scoped to "42".
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TOURS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TOURS, ooiId),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_TOURS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_TOURS, ooiId),
                )
            } else {
                // ooiId is always null in this branch, so each elvis yields "*". That gives four
                // filters: the same two resets, plus update and delete for any tour.
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TOURS, ooiId ?: "*"),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TOURS, ooiId ?: "*"),
                )
            }
    }
}
