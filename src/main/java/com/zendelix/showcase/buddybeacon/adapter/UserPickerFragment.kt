/*
 * Lets the user search for people, pick several, hand the chosen ids to a PickListener and close.
 * A search runs through viewModel.search whenever the user types in the expanded SearchToolbar or
 * a voice result is written into it. The ViewModel's results, follower ids and loading flag are
 * observed and pushed into the adapter and the toolbar's progress indicator. The adapter and views
 * are created in onCreateView, before onActivityCreated registers the observers that use them.
 * Pressing done reads the adapter's selection, reports it and finishes.
 */
package com.zendelix.showcase.buddybeacon.adapter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.zendelix.showcase.Analytics
import com.zendelix.showcase.framework.BaseContentFragment
import com.zendelix.showcase.framework.views.SearchToolbar
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.mapdata.viewmodel.UserPickerViewModel
import com.zendelix.framework.views.LayoutBinder

import de.alpstein.alpregio.Trentino.R

/**
 * Fragment to pick suggested users from the API.
 */
class UserPickerFragment : BaseContentFragment(), SearchToolbar.Listener {

    private lateinit var searchView: SearchToolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var doneBtn: StandardButton
    /**
     * Kept so the previous header decoration can be removed before a new one is added.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    private lateinit var viewModel: UserPickerViewModel
    private var adapter: UserPickerAdapter? = null
    /**
     * Set from outside through setListener. If it is never set, done still finishes without
     * reporting anything.
     */
    private var listener: PickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so its state survives configuration changes.
        viewModel = ViewModelProvider(this).get(UserPickerViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Analytics.trackScreen(null, this)

        val binder = LayoutBinder.inflate(R.layout.fragment_user_picker, inflater, container)
        val content = binder.root

        searchView = binder.findViewById(R.id.search_view)
        searchView.setListener(this)
        // The search starts open with only a back arrow.
        searchView.setArrowOnly(true)
        searchView.expand()

        doneBtn = binder.findViewById(R.id.done_button)
        doneBtn.setOnClickListener {
            // Ids are read at the moment of the click, and a null adapter reports null.
            listener?.onBuddiesPicked(adapter?.getSelectedIds())
            finish()
        }

        recyclerView = binder.findViewById(R.id.suggestion_list)
        adapter = UserPickerAdapter(this)
        recyclerView.adapter = adapter

        setContentView(content)

        return content
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A null result clears the list. Otherwise the list and its query go to the adapter, and
        // the headers are rebuilt to match.
        viewModel.searchResults().observe(lifecycleOwner()) { buddyResult ->
            if (buddyResult == null) {
                adapter?.clear()
            } else {
                adapter?.updateData(buddyResult.data.list, buddyResult.data.query)
            }

            updateItemDecoration()
        }

        viewModel.followerIds().observe(lifecycleOwner()) { list ->
            adapter?.setFollowerIds(list)
        }

        viewModel.loading().observe(lifecycleOwner()) { show ->
            searchView.setProgressVisible(show)
        }
    }

    fun setListener(listener: PickListener) {
        this.listener = listener
    }

    private fun updateItemDecoration() {
        val itemDecoration = itemDecoration
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration)
        }

        // If the adapter returns no decoration, the list is left without headers while the field
        // still holds the removed one.
        adapter?.createHeaderDecoration(requireContext())
            ?.let { newItemDecoration ->
                this.itemDecoration = newItemDecoration
                recyclerView.addItemDecoration(newItemDecoration)
            }
    }

    override fun onBackClicked() {
        finish()
    }

    override fun onVoiceSearchClicked() {
        // start voice capture
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            putExtra(RecognizerIntent.EXTRA_PROMPT, requireContext().resources.getString(R.string.talk_now))
            // Only the best recognition match is requested.
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        }

        // Request code 20 must match the check in onActivityResult.
        startActivityForResult(intent, 20)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 20 && resultCode == Activity.RESULT_OK && data != null) {
            data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                ?.let { texts ->
                    if (texts.firstOrNull()?.takeIf { !it.isNullOrBlank() } != null) {
                        // The query is posted through uiHandler() rather than set directly while
                        // the result is being delivered.
                        uiHandler().post {
                            searchView.setQuery(texts.first(), true)
                        }
                    }
                }
        }
    }

    override fun onMenuItemClicked(menuItem: MenuItem): Boolean {
        // Returning false reports that the menu item was not handled.
        return false
    }

    override fun onSearchClosed() {
        // Closing the search finishes the screen only while it is resumed.
        if (isResumed) {
            finish()
        }
    }

    override fun onQueryChanged(rawQuery: String?) {
        // Null queries are ignored, and every other change, including an empty string, starts a
        // search.
        rawQuery?.let { query -> viewModel.search(query) }
    }

    override fun onFilterClicked() {
        // noop
    }

    override fun onQuerySubmitted(query: String?) {
        // noop
    }

    override fun onFocusChanged(hasFocus: Boolean) {
        // noop
    }

    interface PickListener {

        fun onBuddiesPicked(buddyIds: List<String>?)
    }

    companion object {

        /**
         * Return a new [UserPickerFragment].
         *
         * @return A new instance of fragment [UserPickerFragment].
         */
        @JvmStatic
        fun newInstance(): UserPickerFragment {
            val args = Bundle().apply {
                // Passes the picker heading as a string resource id under module_title_id.
                putInt("module_title_id", R.string.buddybeacon_people_picker_heading)
            }

            return UserPickerFragment()
                .apply { arguments = args }
        }
    }
}
