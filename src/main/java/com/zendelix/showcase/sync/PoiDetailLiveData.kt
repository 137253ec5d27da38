/*
 * Binds DetailLiveData to POIs by giving it the POI and foreign POI repositories from
 * RepositoryManager, plus broadcast filters chosen by whether an id is given. editCopy produces
 * edited POIs through the builder.
 */
package com.zendelix.showcase.sync

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle

import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.Poi

class PoiDetailLiveData(
    application: Application,
    ooiId: String?,
    args: Bundle?
) : DetailLiveData<Poi>(
        application,
        RepositoryManager.instance(application).pois,
        RepositoryManager.instance(application).foreignPois,
        ooiId,
        args,
        filters = createFilters(ooiId)
    ) {

    /**
     * Runs the block on a builder obtained from data and returns what that builder builds, so
     * callers must use the returned Poi.
     */
    override fun editCopy(data: Poi, block: (OoiDetailedBuilder<*, *>) -> Unit): Poi {
        return data.newBuilder().also { block.invoke(it) }.build()
    }

    companion object {
        /**
         * Also a companion function, because it runs as an argument of the superclass constructor.
         */
        private fun createFilters(ooiId: String?): Array<IntentFilter> {
            // With an id, only update and delete broadcasts for that id in both POIS and
            // FOREIGN_POIS match. Without an id, the "*" filters match any POI, and FOREIGN_POIS
            // is not covered.
            return if (ooiId != null) {
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),

                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.POIS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.POIS, ooiId),

                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_POIS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_POIS, ooiId)
                )
            } else {
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),

                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.POIS, "*"),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.POIS, "*")
                )
            }
        }
    }
}
