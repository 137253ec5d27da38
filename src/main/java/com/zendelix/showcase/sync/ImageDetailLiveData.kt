/*
 * Supplies an Image for display, either through the images repositories like the other detail
 * classes or directly from an Image passed in. When an image is given it takes precedence over
 * ooiId. No broadcast filters are set up, load only queues the callback and signals completion,
 * and reload posts the given image instead of going to the repository.
 */
package com.zendelix.showcase.sync

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

class ImageDetailLiveData
(application: Application,
 ooiId: String?,
 private val image: Image?,
 initialData: Bundle?)
  : DetailLiveData<Image>(
    application,
    RepositoryManager.instance(application).images,
    RepositoryManager.instance(application).foreignImages,
    ooiId,
    initialData,
    filters(image, ooiId)) {

  // With a given image, the loaded state comes from hasLoaded() and the superclass rule is
  // bypassed.
  override fun isLoaded() = if (image != null) hasLoaded() else super.isLoaded()

  // andWait and force are ignored when an image is given. The callback is queued in loadCallbacks
  // before notifyLoaded is called.
  override fun load(andWait: Boolean, force: Boolean, callback: (() -> Unit)?) {
    if (image != null) {
      callback?.let { loadCallbacks().add(it) }
      notifyLoaded()
    } else
      super.load(andWait, force, callback)
  }

  override fun reload() {
    // postValue hands the image to observers asynchronously on the main thread, so this can be
    // called from any thread.
    if (image != null) postValue(image) else super.reload()
  }

  override fun editCopy(data: Image, block: (OoiDetailedBuilder<*, *>) -> Unit): Image {
    val builder = data.newBuilder()
    block.invoke(builder)
    return builder.build()
  }

  companion object {

    /**
     * Checks image first, so a given image yields an empty array even when ooiId is also set.
     */
    private fun filters(image: Image?, ooiId: String?) = when {

      image != null -> {
        emptyArray<IntentFilter>()
      }

      ooiId != null -> {
        arrayOf(
            // Sync manager reset
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            // ooiId updates
            Repository.Broadcast.createUpdateIntentFilterFor(
                Repository.Type.IMAGES, ooiId),

            Repository.Broadcast.createDeleteIntentFilterFor(
                Repository.Type.IMAGES, ooiId),

            Repository.Broadcast.createUpdateIntentFilterFor(
                Repository.Type.FOREIGN_IMAGES, ooiId),

            Repository.Broadcast.createDeleteIntentFilterFor(
                Repository.Type.FOREIGN_IMAGES, ooiId))
      }
      else -> {
        arrayOf(
            // Sync manager reset
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            // updates for any ooi
            Repository.Broadcast.createUpdateIntentFilterFor(
                Repository.Type.IMAGES, "*"),

            Repository.Broadcast.createDeleteIntentFilterFor(
                Repository.Type.IMAGES, "*"))
      }
    }
  }
}
