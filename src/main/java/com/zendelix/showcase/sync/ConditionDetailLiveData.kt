/*
 * Supplies detail data for one Condition, or for conditions in general when no id is given. It
 * hands the base DetailLiveData the conditions and foreign-conditions repositories along with
 * broadcast filters chosen from the id. editCopy is the hook through which the base class gets an
 * edited copy of a Condition.
 */
package com.zendelix.showcase.sync

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

class ConditionDetailLiveData
(application: Application,
 ooiId: String?,
 initialData: Bundle?)
  : DetailLiveData<Condition>(
    application,
    RepositoryManager.instance(application).conditions,
    RepositoryManager.instance(application).foreignConditions,
    ooiId,
    initialData,
    filters(ooiId)) {

  // Runs block against a builder made from data and returns what build() yields, so the edits
  // reach the caller only through the returned object.
  override fun editCopy(data: Condition, block: (OoiDetailedBuilder<*, *>) -> Unit): Condition {
    val builder = data.newBuilder()
    block.invoke(builder)
    return builder.build()
  }

  companion object {

    /**
     * This is called while building the superclass constructor arguments, before the instance
     * exists, so it stays in the companion and takes ooiId as a parameter. An id yields six
     * filters: two resets plus update and delete filters for both local and foreign conditions.
     * With no id there are four, and foreign conditions get no filters.
     */
    private fun filters(ooiId: String?) = if (ooiId != null)
      arrayOf(
          // Sync manager reset
          IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
          IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
          // ooiId updates
          Repository.Broadcast.createUpdateIntentFilterFor(
              Repository.Type.CONDITIONS, ooiId),

          Repository.Broadcast.createDeleteIntentFilterFor(
              Repository.Type.CONDITIONS, ooiId),

          Repository.Broadcast.createUpdateIntentFilterFor(
              Repository.Type.FOREIGN_CONDITIONS, ooiId),

          Repository.Broadcast.createDeleteIntentFilterFor(
              Repository.Type.FOREIGN_CONDITIONS, ooiId)
      )
    else
      arrayOf(
          // Sync manager reset
          IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
          IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
          // updates for any ooi
          Repository.Broadcast.createUpdateIntentFilterFor(
              Repository.Type.CONDITIONS, "*"),

          Repository.Broadcast.createDeleteIntentFilterFor(
              Repository.Type.CONDITIONS, "*")
      )
  }
}
