/*
 * Holds a Facility for display and editing and adds document handling on top of DetailLiveData.
 * Documents are attached or removed by rebuilding the loaded Facility through its builder and
 * passing the result to update. createDocument first asks the facilities repository to create the
 * document, and attaches it only once the asynchronous request hands back a non-null result. Each
 * document method needs a loaded value and reports false or null when there is none.
 */
package com.zendelix.showcase.sync

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

class FacilityDetailLiveData(
    application: Application,
    ooiId: String?,
    initialData: Bundle?
)
    : DetailLiveData<Facility>(
    application,
    RepositoryManager.instance(application).facilities,
    RepositoryManager.instance(application).foreignFacilities,
    ooiId,
    initialData,
    filters(ooiId)
) {

  /**
   * Returns false and changes nothing while no value is loaded; otherwise the rebuilt Facility
   * goes through update.
   */
  fun addDocument(document: Document): Boolean {
    val ooi = value ?: return false

    update(ooi.newBuilder().addDocument(document, true).build())

    return true
  }

  /**
   * True means only that the request was started, since the document is attached later in
   * onDocumentCreated. False comes back when nothing is loaded or when the repository returns no
   * request.
   */
  fun createDocument(document: Document): Boolean {
    value ?: return false

    val request = repository().createDocument(document) ?: return false
    request.async {
      onDocumentCreated(document = it)
    }

    return true
  }

  /**
   * A null result is dropped silently. If value has become null by now, addDocument returns false
   * and the created document is not attached.
   */
  private fun onDocumentCreated(document: Document?) {
    document ?: return

    addDocument(document = document)
  }

  /**
   * Same contract as addDocument: false and no change while nothing is loaded.
   */
  fun removeDocument(document: Document): Boolean {
    val ooi = value
    return if (ooi != null) {
      update(ooi.newBuilder().removeDocument(document).build())
      true
    } else false
  }

  /**
   * Yields null while nothing is loaded or the loaded Facility has no id; otherwise it returns the
   * repository's result for uri and that id.
   */
  fun newDocument(uri: String)
      = if (value?.id != null) repository().newDocument(uri, value?.id)
  else null

  override fun editCopy(data: Facility, block: (OoiDetailedBuilder<*, *>) -> Unit): Facility {
    val builder = data.newBuilder()
    block.invoke(builder)
    return builder.build()
  }

  companion object {

    /**
     * Built with the same layout as the other detail classes but using the facility types. With no
     * id, only the two reset filters and the local facility filters are produced, so foreign
     * facilities get none.
     */
    private fun filters(ooiId: String?) = if (ooiId != null)
      arrayOf(
          // Sync manager reset
          IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
          IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
          // ooiId updates
          Repository.Broadcast.createUpdateIntentFilterFor(
              Repository.Type.FACILITIES, ooiId),

          Repository.Broadcast.createDeleteIntentFilterFor(
              Repository.Type.FACILITIES, ooiId),

          Repository.Broadcast.createUpdateIntentFilterFor(
              Repository.Type.FOREIGN_FACILITIES, ooiId),

          Repository.Broadcast.createDeleteIntentFilterFor(
              Repository.Type.FOREIGN_FACILITIES, ooiId))
    else
      arrayOf(
          // Sync manager reset
          IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
          IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
          // updates for any ooi
          Repository.Broadcast.createUpdateIntentFilterFor(
              Repository.Type.FACILITIES, "*"),

          Repository.Broadcast.createDeleteIntentFilterFor(
              Repository.Type.FACILITIES, "*"))
  }
}
