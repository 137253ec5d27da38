/*
 * Shows the people the current user follows by placing a SnippetFragment into its container. That
 * SnippetFragment is configured with a buddy beacon query, an empty-state text and two menus. When
 * a snippet is selected, the buddy's position decides the outcome: a position outside the project
 * region gives a toast, and anything else opens the snippet page. The load and data-change
 * callbacks do nothing.
 */
package com.zendelix.showcase.buddybeacon.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.zendelix.sdk.api.sync.query.BuddyBeaconRepositoryQuery
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.Analytics
import com.zendelix.showcase.architecture.data.SnippetsResult
import com.zendelix.showcase.content.EmptyState
import com.zendelix.showcase.content.snippet.SnippetConfig
import com.zendelix.showcase.content.snippet.SnippetFragment
import com.zendelix.showcase.framework.BaseContentFragment
// Under another name: the nested BaseFragment.FragmentNavigator would hide this one here.
import com.zendelix.showcase.framework.navigation.FragmentNavigator as PageNavigator
import com.zendelix.showcase.geo.GeoUtils
import com.zendelix.showcase.map.overlay.FocusFactory
import com.zendelix.framework.views.LayoutBinder

import de.alpstein.alpregio.Trentino.R

/**
 * Fragment used to display a list of users followed by current logged user.
 */
class FollowListFragment : BaseContentFragment(), Observer<BuddyBeaconSnippetData>,
    SnippetConfig.SelectionListener, SnippetConfig.LoadListener {

    /**
     * Set only when this fragment creates the child itself. If a restored child already fills the
     * container, this stays unset.
     */
    private lateinit var ooiSnippetsFragment: SnippetFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Analytics.trackScreen(null, this)

        val binder = LayoutBinder.inflate(
            R.layout.fragment_buddybeacon_ifollow_list,
            inflater, container
        )

        val view = binder.root

        // The toolbar is registered first and then given the watch-list heading.
        binder.findViewById<Toolbar>(R.id.toolbar)
            .let { toolbar ->
                setToolbar(toolbar)

                toolbar.title = getString(R.string.buddybeacon_watch_heading)
            }

        // After recreation the child fragment manager restores the existing SnippetFragment. A new
        // one is added only when the container is empty, which avoids a second copy.
        if (childFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            val snippetsFragment = SnippetFragment.builder()
                .setConfig(
                    SnippetConfig.builder()
                        .setQuery(BuddyBeaconRepositoryQuery.builder().build())
                        .setEmptyState(
                            EmptyState.builder()
                                .text(getString(R.string.buddybeacon_empty_watch_list_state))
                                .build()
                        )
                        .setMenus(R.menu.delete_menu, R.menu.buddy_beacon_menu)
                )
                .build()

            this.ooiSnippetsFragment = snippetsFragment

            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, snippetsFragment)
                .commit()
        }

        setContentView(view)

        return view
    }

    /**
     * Nothing to do when the data changes. The method exists only to satisfy
     * LoadListener.
     */
    override fun onSnippetsLoaded(snippetConfig: SnippetConfig?, data: SnippetsResult<OoiSnippet>?) {}

    override fun onBuddySnippetSelected(snippetConfig: SnippetConfig?, ooiSnippet: OoiSnippet?) {
        // A missing config or snippet leaves nothing to focus on or open, so the selection is
        // ignored.
        if (snippetConfig == null || ooiSnippet == null) {
            return
        }
        // The box the map would focus on decides whether the buddy lies inside the project region.
        val boundingBox: BoundingBox = FocusFactory.focusFor(ooiSnippet)
        if (GeoUtils.isOutsideProjectRegion(context, boundingBox)) {
            // A buddy outside the region is reported with a long toast instead of being opened.
            Toast.makeText(
                context,
                R.string.buddybeacon_alert_buddy_outside_project_region,
                Toast.LENGTH_LONG
            )
                .show()
        } else {
            PageNavigator.openSnippet(snippetConfig, ooiSnippet)
        }
    }

    /**
     * This Observer callback has no effect, because data changes need no handling here.
     */
    override fun onChanged(data: BuddyBeaconSnippetData) {}

    companion object
}
