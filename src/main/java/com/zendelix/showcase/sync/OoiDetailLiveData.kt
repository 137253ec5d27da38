/*
 * Holds one detailed object, identified by ooiId, as the LiveData value. The parent
 * BroadcastLiveData receives intent filters built from that id. Both refresh and forceRefresh go
 * through load, which picks the caching options and the share or contents API, then stores the
 * asynchronous result with setValue. The filters cover two sync manager reset actions, repository
 * changes for any id and repository changes tied to this id.
 */
package com.zendelix.showcase.sync

import android.app.Application
import android.content.IntentFilter

import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * Provides an [OoiDetailed], loaded through the share API when a share token is given and through the contents API
 * otherwise. A forced refresh loads with [CachingOptions.Policy.UPDATE].
 *
 * @see androidx.lifecycle.LiveData
 */
class OoiDetailLiveData(
    application: Application,
    val ooiId: String,
    private val ooiType: OoiType? = null,
    private val shareToken: String? = null
) : BroadcastLiveData<OoiDetailed?>(application, filters = createFilters(ooiId)) {

    /**
     * Passes no caching options, so the request uses whatever caching the API applies when options
     * are null, not the UPDATE policy.
     */
    override fun refresh() {
        load(false)
    }

    override fun forceRefresh() {
        load(true)
    }

    // region Internal

    private fun load(networkIfPossible: Boolean) {
        // The only place that builds explicit CachingOptions; a plain refresh leaves options null.
        val options = if (networkIfPossible) {
            CachingOptions.builder()
                .policy(CachingOptions.Policy.UPDATE)
                .build()
        } else {
            null
        }

        // The share path is chosen whenever shareToken is non-null. ooiType may be null and is
        // passed unchanged to either call, together with the same options.
        val request = if (shareToken != null) {
            oax().communityX().share().load(ooiId, ooiType, shareToken, options)
        } else {
            oax().contents().loadOoi(ooiId, ooiType, options)
        }

        // The callback hands the loaded object straight to setValue. Because the value type is
        // nullable, a null result, if the request delivers one, replaces any earlier object.
        request.async { ooi ->
            setValue(ooi)
        }
    }

    // endregion

    companion object {
        /**
         * Lives in the companion object because the array is a superclass constructor argument,
         * and no instance member can be used before that constructor runs. The "*" entries match
         * user profile, comment and challenge broadcasts for any id; the other repository entries
         * are built for this id only.
         */
        private fun createFilters(id: String): Array<IntentFilter> {
            // Most repository types are paired with their FOREIGN_ counterpart, and each gets an
            // update filter and a delete filter for this id. PURCHASES has only an update filter,
            // and STARRED_BASKETS has create and delete filters instead of update and delete.
            return arrayOf(
                // Global
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),

                // User related
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.USER_PROFILE, "*"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.COMMENTS, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.COMMENTS, "*"),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.PURCHASES, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.BASKETS, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.BASKETS, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_BASKETS, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_BASKETS, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CONDITIONS, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CONDITIONS, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CHALLENGES, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CHALLENGES, "*"),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_CONDITIONS, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_CONDITIONS, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TOURS, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TOURS, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_TOURS, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_TOURS, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TRACKS, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TRACKS, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_TRACKS, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_TRACKS, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.POIS, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.POIS, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_POIS, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_POIS, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.GASTRONOMIES, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.GASTRONOMIES, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_GASTRONOMIES, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_GASTRONOMIES, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.IMAGES, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.IMAGES, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_IMAGES, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_IMAGES, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FACILITIES, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FACILITIES, id),

                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_FACILITIES, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_FACILITIES, id),

                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.STARRED_BASKETS, id),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.STARRED_BASKETS, id),

                IntentFilter()
                    .apply {
                        // Unlike the entries above, this filter is built from a plain action
                        // string rather than by Repository.Broadcast, so any broadcast carrying
                        // that action is matched as well.
                        addAction("com.zendelix.showcase.api.livedata.OFFLINE_MAPS_CHANGED")
                    }
            )
        }
    }
}
