/*
 * A content screen for data kept offline, of one kind given at creation. newInstance picks the
 * title for that kind and stores both the title and the kind in the arguments.
 */
package com.zendelix.showcase.modules

import android.content.Context
import androidx.core.os.bundleOf
import com.zendelix.showcase.framework.BaseContentFragment
import com.zendelix.showcase.offline.OfflineContentType

/** The content or the maps kept on the device for use offline. */
class OfflineContentModule : BaseContentFragment() {

    /**
     * Fails when the screen was made without newInstance's arguments, because then there is no
     * kind to cast.
     */
    val kind: OfflineContentType.Kind
        get() = requireArguments().getSerializable(KIND) as OfflineContentType.Kind

    companion object {
        private const val KIND = "kind"

        @JvmStatic
        fun newInstance(context: Context, kind: OfflineContentType.Kind): BaseContentFragment = OfflineContentModule().apply {
            // MAP gets the offline-maps title; OOI gets the offline-content title.
            val title = if (kind == OfflineContentType.Kind.MAP) com.zendelix.navigation.R.string.offline_maps
                else com.zendelix.navigation.R.string.offline_content
            arguments = bundleOf(MODULE_TITLE_ID to title, KIND to kind)
        }
    }
}
