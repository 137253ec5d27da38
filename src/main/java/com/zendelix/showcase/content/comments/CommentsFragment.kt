/*
 * Builder collects the query, empty state and answer-button flag into the arguments, and
 * onCreateView reads them back. onCreateView starts an asynchronous load of related content, and
 * the load's callback builds one row per item. The rows map links each item id to its row view.
 * show fills it, the deleted-content observer removes from it, and getSharedElements reads from
 * it. onDestroyView cancels the pending load and empties the map, so neither a late result nor a
 * stale row outlives the view.
 */
package com.zendelix.showcase.content.comments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import com.zendelix.framework.views.LayoutBinder
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.showcase.content.EmptyState
import com.zendelix.showcase.framework.BaseFragment
import de.alpstein.alpregio.Trentino.R

/**
 * The reviews, questions or tasks of a content, as the query asks for them from the server, or
 * the empty state when there are none. A tap on an item, on its author, or on its buttons (edit
 * and delete the user's own, answer when contributions may be made) goes to the parent fragment
 * that is a [CommentsListener]; a deleted item leaves the list.
 */
class CommentsFragment : BaseFragment() {

    /**
     * Every call comes from a tap on a row that show built; the position passed to the edit call
     * is the item's index in the loaded list.
     */
    interface CommentsListener {
        fun onAuthorClicked(commentsFragment: CommentsFragment, item: OoiDetailed, author: Author)
        fun onItemOpened(fragment: CommentsFragment, item: OoiDetailed)
        fun onItemEditRequested(commentsFragment: CommentsFragment, item: OoiDetailed, position: Int)
        fun onItemDeleteRequested(fragment: CommentsFragment, item: OoiDetailed)
        fun onItemCreateRequested(fragment: CommentsFragment, item: OoiDetailed)
    }

    /**
     * onCreateView casts the query argument without a null check, so query must be called before
     * the built fragment is shown; the empty state and the flag may be left out.
     */
    class Builder internal constructor() {
        private val args = Bundle()

        fun query(query: RelatedQuery) = apply { args.putSerializable(QUERY, query) }
        fun emptyState(emptyState: EmptyState) = apply { args.putSerializable(EMPTY_STATE, emptyState) }
        fun showCreateButton(show: Boolean) = apply { args.putBoolean(SHOW_CREATE_BUTTON, show) }
        fun build() = CommentsFragment().also { it.arguments = args }
    }

    /**
     * Kept so that onDestroyView can cancel a load that has not answered yet.
     */
    private var request: BaseRequest<List<OoiDetailed>>? = null
    /**
     * Keyed by item id, so a later item with the same id replaces the earlier row here while both
     * rows stay in the list.
     */
    private val rows = HashMap<String, View>()

    /**
     * Looked up on every tap, so it follows the current parent; when the parent is not a
     * CommentsListener, taps do nothing.
     */
    private val listener: CommentsListener? get() = parentFragment as? CommentsListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LayoutBinder.inflate(R.layout.fragment_comments, inflater, container)
        val query = requireArguments().getSerializable(QUERY) as RelatedQuery
        // A null result counts as an empty list, which shows the empty state when one was given.
        request = OAX(requireContext()).contents().loadRelated(query).also {
            it.async { items -> show(layout, items.orEmpty()) }
        }
        // Observed with the view's lifecycle owner, so it stops with the view; an id without a row
        // here is ignored.
        com.zendelix.showcase.framework.navigation.FragmentNavigator.deletedOoi.observe(viewLifecycleOwner) { id ->
            rows.remove(id)?.let { layout.findViewById<LinearLayout>(R.id.comments_list).removeView(it) }
        }
        return layout.root
    }

    override fun onDestroyView() {
        request?.cancel()
        rows.clear()
        super.onDestroyView()
    }

    private fun show(layout: LayoutBinder, items: List<OoiDetailed>) {
        val list = layout.findViewById<LinearLayout>(R.id.comments_list)
        // Null without an active session; then edit, delete and answer stay hidden for every row.
        val userName = OAX(requireContext()).communityX().user().activeSession?.username
        for ((position, item) in items.withIndex()) {
            val row = LayoutInflater.from(list.context).inflate(R.layout.list_item_comment, list, false)
            row.findViewById<TextView>(R.id.comment_title).text = item.title
            row.findViewById<TextView>(R.id.comment_text).text = item.description
            // Only comments and tasks have an author; for other items the author line is empty and
            // tapping it does nothing.
            val author = (item as? Comment)?.author ?: (item as? Task)?.author
            row.findViewById<TextView>(R.id.comment_author).apply {
                text = author?.username
                setOnClickListener { author?.let { listener?.onAuthorClicked(this@CommentsFragment, item, it) } }
            }
            // Both names must be present and equal, so a missing author never counts as the user's
            // own.
            val own = userName != null && author?.username == userName
            button(row, R.id.comment_edit, own) { listener?.onItemEditRequested(this, item, position) }
            button(row, R.id.comment_delete, own) { listener?.onItemDeleteRequested(this, item) }
            // Answering needs a signed-in user and the builder's showCreateButton flag.
            button(row, R.id.comment_answer, userName != null && requireArguments().getBoolean(SHOW_CREATE_BUTTON)) { listener?.onItemCreateRequested(this, item) }
            // getSharedElements reads this name back from the row.
            ViewCompat.setTransitionName(row, "comment_" + item.id)
            row.setOnClickListener { listener?.onItemOpened(this, item) }
            rows[item.id] = row
            list.addView(row)
        }
        // The empty view shows only for an empty list with a given state, but its texts are filled
        // whenever a state is given.
        val emptyState = requireArguments().getSerializable(EMPTY_STATE) as EmptyState?
        val empty = layout.findViewById<View>(R.id.empty_state)
        empty.visibility = if (items.isEmpty() && emptyState != null) View.VISIBLE else View.GONE
        if (emptyState != null) {
            layout.findViewById<ImageView>(R.id.empty_image).setImageResource(emptyState.imageRes)
            layout.findViewById<TextView>(R.id.empty_text).text = emptyState.text
            layout.findViewById<TextView>(R.id.empty_hint).text = emptyState.textHint
        }
    }

    /**
     * Sets visibility and click together, so a hidden button still carries its handler.
     */
    private fun button(row: View, id: Int, shown: Boolean, onClick: () -> Unit) = row.findViewById<View>(id).apply {
        visibility = if (shown) View.VISIBLE else View.GONE
        setOnClickListener { onClick() }
    }

    /** The item's row, to share with the screen that opens from it. */
    fun getSharedElements(item: OoiDetailed): List<Pair<View, String?>> =
        listOfNotNull(rows[item.id]?.let { Pair.create(it, ViewCompat.getTransitionName(it)) })

    /**
     * Argument keys shared by Builder and the fragment's reads.
     */
    companion object {
        private const val QUERY = "query"
        private const val EMPTY_STATE = "empty_state"
        private const val SHOW_CREATE_BUTTON = "show_create_button"

        @JvmStatic
        fun builder() = Builder()
    }
}
