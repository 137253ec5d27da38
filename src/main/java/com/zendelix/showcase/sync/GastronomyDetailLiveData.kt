/*
 * Supplies detail data for a Gastronomy by passing the gastronomies and foreign-gastronomies
 * repositories and id-based broadcast filters to DetailLiveData. This class only adds how to build
 * an edited copy.
 */
package com.zendelix.showcase.sync

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

class GastronomyDetailLiveData(
    application: Application,
    ooiId: String?,
    initialData: Bundle?
)
    : DetailLiveData<Gastronomy>(
    application,
    RepositoryManager.instance(application).gastronomies,
    RepositoryManager.instance(application).foreignGastronomies,
    ooiId,
    initialData,
    filters(ooiId)
) {

  /**
   * The block may change any builder field; the caller receives the object produced by build() in
   * place of data.
   */
  override fun editCopy(data: Gastronomy, block: (OoiDetailedBuilder<*, *>) -> Unit): Gastronomy {
    val builder = data.newBuilder()
    block.invoke(builder)
    return builder.build()
  }

  companion object {

    /**
     * Evaluated during construction, before the instance exists, so it takes ooiId as an argument.
     * An id yields six filters: two resets plus update and delete filters for local and foreign
     * gastronomies. No id yields four, with no foreign filters.
     */
    private fun filters(ooiId: String?) = if (ooiId != null)
      arrayOf(
          // Sync manager reset
          IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
          IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
          // ooiId updates
          Repository.Broadcast.createUpdateIntentFilterFor(
              Repository.Type.GASTRONOMIES, ooiId),

          Repository.Broadcast.createDeleteIntentFilterFor(
              Repository.Type.GASTRONOMIES, ooiId),

          Repository.Broadcast.createUpdateIntentFilterFor(
              Repository.Type.FOREIGN_GASTRONOMIES, ooiId),

          Repository.Broadcast.createDeleteIntentFilterFor(
              Repository.Type.FOREIGN_GASTRONOMIES, ooiId))
    else
      arrayOf(
          // Sync manager reset
          IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
          IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
          // updates for any ooi
          Repository.Broadcast.createUpdateIntentFilterFor(
              Repository.Type.GASTRONOMIES, "*"),

          Repository.Broadcast.createDeleteIntentFilterFor(
              Repository.Type.GASTRONOMIES, "*"))
  }
}
