/*
 * Caches one point-of-interest detail LiveData and one buddy-beacon message LiveData, each keyed
 * by the ids it was built for. A getter returns its cached source while that source is valid and
 * its ids match. Otherwise it releases the old source and builds, retains and caches a new one, so
 * each cached source carries one retain from this model. observeSnippet detaches a lifecycle
 * owner's observers and drops any source that no longer matches the selected snippet. onCleared
 * releases whatever is still cached.
 */
package com.zendelix.showcase.mapdata

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.architecture.sync.BuddyBeaconLiveData
import com.zendelix.showcase.sync.OoiDetailLiveData

class BuddyBeaconViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the single retained detail source. It is only replaced or set to null right after its
     * release, which keeps retain and release paired.
     */
    private var detailSource: OoiDetailLiveData? = null

    private var buddyBeaconSource: BuddyBeaconLiveData? = null

    fun getOoiDetails(id: String, type: OoiType?): LiveData<OoiDetailed?> {
        var dataSource = detailSource
        // All three checks are needed for reuse, so a source that has become invalid, or was built
        // for another id, is never handed out again.
        if (dataSource != null && dataSource.isValid() && dataSource.ooiId == id) {
            return dataSource
        }

        if (dataSource != null) {
            // Releasing before replacing undoes this model's retain on the old source; skipping it
            // would leave that source retained.
            dataSource.release()
        }

        dataSource = OoiDetailLiveData(getApplication(), id, type)
        dataSource.retain()

        detailSource = dataSource
        return dataSource
    }

    fun getBuddyBeaconMessages(beaconId: String, buddyId: String): LiveData<BuddyBeaconMessage?> {
        var dataSource = buddyBeaconSource

        // Both ids must match. For example, the same beacon with a different buddy id still builds
        // a new source.
        if (dataSource != null && dataSource.isValid() && dataSource.getBeaconId() == beaconId && dataSource.getBuddyId() == buddyId) {
            return dataSource
        }

        if (dataSource != null) {
            dataSource.release()
        }

        dataSource = BuddyBeaconLiveData(getApplication(), beaconId, buddyId)
        dataSource.retain()

        buddyBeaconSource = dataSource
        return dataSource
    }

    override fun onCleared() {
        super.onCleared()

        if (detailSource != null) {
            detailSource!!.release()
        }

        if (buddyBeaconSource != null) {
            buddyBeaconSource!!.release()
        }
    }

    fun observeSnippet(lifecycleOwner: LifecycleOwner, ooiSnippet: OoiSnippet?) {
        // Observers registered for this owner are removed first, so a source that gets released
        // below no longer delivers to the owner.
        if (detailSource != null) {
            // Make sure to remove previous observers
            detailSource!!.removeObservers(lifecycleOwner)
        }
        if (buddyBeaconSource != null) {
            // Make sure to remove previous observers
            buddyBeaconSource!!.removeObservers(lifecycleOwner)
        }

        // A null snippet or a different id releases the detail source and drops the field, so it
        // is not released again.
        if (ooiSnippet == null || ooiSnippet.id != detailSource?.ooiId) {
            if (detailSource != null) {
                detailSource!!.release()
                detailSource = null
            }
        }

        // The safe casts turn any snippet that is not an other-snippet with buddy-beacon data into
        // null ids.
        val otherSnippet: OtherSnippet? = ooiSnippet as? OtherSnippet
        val snippetData: OtherSnippetData? = otherSnippet?.data
        val buddyBeaconSnippet: BuddyBeaconSnippetData? = snippetData as? BuddyBeaconSnippetData
        val beaconId: String? = buddyBeaconSnippet?.buddyBeacon?.getId()
        val buddyId: String? = buddyBeaconSnippet?.buddyBeacon?.message?.buddy?.id

        // With nothing cached, both getters yield null, so a snippet without a beacon leaves the
        // cache empty. A cached source whose ids differ from the snippet's, including when the
        // snippet's ids are null, is released and dropped.
        if (ooiSnippet == null || buddyBeaconSource?.getBeaconId() != beaconId
                || buddyBeaconSource?.getBuddyId() != buddyId) {
            if (buddyBeaconSource != null) {
                buddyBeaconSource!!.release()
                buddyBeaconSource = null
            }
        }
    }
}
