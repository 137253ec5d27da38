/*
 * The config is read from the arguments on each access, and onCreateView keeps a vertical layout
 * in list. onViewCreated loads the snippets, then hands them to show and the parent's LoadListener
 * in that order. onDestroyView drops the layout, so a result that arrives later draws nothing. A
 * parent that is also a SelectionListener hears each tap on a row.
 */
package com.zendelix.showcase.content.snippet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.buddybeacon.BuddyBeaconApi
import com.zendelix.sdk.api.sync.query.BuddyBeaconRepositoryQuery
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.showcase.architecture.data.SnippetsResult
import com.zendelix.showcase.framework.BaseFragment

/**
 * A list of the snippets that its [SnippetConfig]'s query loads from the server, one row each, or
 * the config's empty state. A tapped row goes to the parent fragment as a [SnippetConfig.SelectionListener],
 * each load as a [SnippetConfig.LoadListener].
 */
class SnippetFragment : BaseFragment() {

    /**
     * Deserialized on every access; null when no config was given, which makes load report no
     * snippets.
     */
    private val config: SnippetConfig? get() = arguments?.getSerializable(ARG_CONFIG) as? SnippetConfig
    private var list: LinearLayout? = null

    /**
     * setConfig builds the given config builder at once, so later changes to that builder do not
     * reach the fragment.
     */
    class Builder internal constructor() {
        private var config: SnippetConfig? = null
        private var selectable = false
        private var multiSelect = false

        fun setConfig(config: SnippetConfig.Builder) = apply { this.config = config.build() }
        fun setSelectable(selectable: Boolean) = apply { this.selectable = selectable }
        fun setMultiSelect(multiSelect: Boolean) = apply { this.multiSelect = multiSelect }
        fun build(): SnippetFragment {
            val args = bundleOf(ARG_CONFIG to config, ARG_SELECTABLE to selectable, ARG_MULTI_SELECT to multiSelect)
            return SnippetFragment().apply { arguments = args }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }.also { list = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The parent hears of the load even after the view is gone, since only show checks for the
        // layout; a null result still reaches it, wrapped in a SnippetsResult.
        load { snippets ->
            show(snippets.orEmpty())
            (parentFragment as? SnippetConfig.LoadListener)?.onSnippetsLoaded(config, SnippetsResult(snippets))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        list = null
    }

    /**
     * Only a buddy-beacon query loads anything; any other query, or none, reports null at once.
     */
    private fun load(done: (List<OoiSnippet>?) -> Unit) {
        when (config?.query) {
            is BuddyBeaconRepositoryQuery -> {
                val oax = OAX(requireContext())
                // Each beacon becomes a snippet whose id is its buddy's id when the message names
                // a buddy, else the beacon's own id; a null result reports null.
                BuddyBeaconApi(oax, oax.configuration).beacons().async { result ->
                    done(result?.data?.map { OtherSnippet(it.message?.buddy?.id ?: it.id, BuddyBeaconSnippetData(it), it.message?.point) })
                }
            }
            else -> done(null)
        }
    }

    private fun show(snippets: List<OoiSnippet>) {
        val list = list ?: return
        // Cleared first so a repeated load replaces the rows instead of adding to them.
        list.removeAllViews()
        // The empty state shows only its text, and shows nothing when the config has no empty
        // state.
        if (snippets.isEmpty()) {
            list.addView(TextView(list.context).apply { text = config?.emptyState?.text })
        }
        for (snippet in snippets) {
            list.addView(TextView(list.context).apply {
                text = titleOf(snippet)
                setOnClickListener { (parentFragment as? SnippetConfig.SelectionListener)?.onBuddySnippetSelected(config, snippet) }
            })
        }
    }

    /** The snippet's title; a buddy's beacon shows the buddy's name. */
    private fun titleOf(snippet: OoiSnippet): String? {
        val buddy = ((snippet as? OtherSnippet)?.data as? BuddyBeaconSnippetData)?.buddyBeacon?.message?.buddy
        // Falls back to the buddy's non-blank names joined by a space, e.g. first name "Ann" with
        // a blank last name gives "Ann"; without a title or a buddy the result is an empty title.
        return snippet.title ?: listOfNotNull(buddy?.firstName, buddy?.lastName).filter { it.isNotBlank() }.joinToString(" ")
    }

    companion object {
        private const val ARG_CONFIG = "snippet_config"
        private const val ARG_SELECTABLE = "selectable"
        private const val ARG_MULTI_SELECT = "multi_select"

        @JvmStatic
        fun builder() = Builder()
    }
}
