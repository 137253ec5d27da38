/*
 * Supplies DetailLiveData with everything basket-specific: the basket and foreign-basket
 * repositories, broadcast filters picked once from the optional id at construction, and editCopy,
 * which produces edited Baskets through a builder.
 */
package com.zendelix.showcase.sync

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

/**
 * createFilters sits in the companion object because an argument to the superclass constructor
 * cannot call members of the instance still being built.
 */
class BasketSync(
    application: Application,
    ooiId: String?,
    initialArgs: Bundle?,
) : DetailLiveData<Basket>(
    application,
    RepositoryManager.instance(application).baskets,
    RepositoryManager.instance(application).foreignBaskets,
    ooiId,
    initialArgs,
    createFilters(ooiId)
) {
    /**
     * The block edits a builder started from data, and the Basket returned is whatever that
     * builder builds.
     */
    override fun editCopy(data: Basket, block: (builder: OoiDetailedBuilder<*, *>) -> Unit): Basket {
        val builder = data.newBuilder()
        block(builder)
        return builder.build()
    }

    private companion object {
        // Without an id, listen for changes to any basket ("*"); foreign baskets are only tracked per id.
        private fun createFilters(ooiId: String?) =
            if (ooiId != null) {
                // For an id such as "42" this yields six filters: the two reset actions, plus
                // update and delete for BASKETS and for FOREIGN_BASKETS, each scoped to "42".
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.BASKETS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.BASKETS, ooiId),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_BASKETS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_BASKETS, ooiId),
                )
            } else {
                // ooiId is always null in this branch, so each elvis yields "*". That gives four
                // filters: the same two resets, plus update and delete for any basket.
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.BASKETS, ooiId ?: "*"),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.BASKETS, ooiId ?: "*"),
                )
            }
    }
}
