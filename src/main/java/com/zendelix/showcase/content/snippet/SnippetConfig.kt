package com.zendelix.showcase.content.snippet

import androidx.annotation.MenuRes
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.architecture.data.SnippetsResult
import com.zendelix.showcase.content.EmptyState
import java.io.Serializable

/**
 * What a [SnippetFragment] lists: the query it loads, what it shows while empty, whether it can be
 * filtered and sorted, and the action menus of its items. The fragment's parent hears of a
 * selected item ([SelectionListener]) and of each load ([LoadListener]).
 */
class SnippetConfig private constructor(
    val query: Serializable?,
    val emptyState: EmptyState?,
    val isFilterEnabled: Boolean,
    val isSortable: Boolean,
    @MenuRes val menus: IntArray,
) : Serializable {

    interface SelectionListener {
        fun onBuddySnippetSelected(snippetConfig: SnippetConfig?, snippet: OoiSnippet?)
    }

    interface LoadListener {
        fun onSnippetsLoaded(snippetConfig: SnippetConfig?, snippetsResult: SnippetsResult<OoiSnippet>?)
    }

    class Builder internal constructor() {
        private var query: Serializable? = null
        private var emptyState: EmptyState? = null
        private var filterEnabled = true
        private var sortable = true
        private var menus = IntArray(0)

        fun setQuery(query: Serializable?) = apply { this.query = query }
        fun setEmptyState(emptyState: EmptyState?) = apply { this.emptyState = emptyState }
        fun setFilterEnabled(filterEnabled: Boolean) = apply { this.filterEnabled = filterEnabled }
        fun setSortable(sortable: Boolean) = apply { this.sortable = sortable }
        fun setMenus(@MenuRes vararg menus: Int) = apply { this.menus = menus }
        fun build() = SnippetConfig(query, emptyState, filterEnabled, sortable, menus)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
