/*
 * Lets the user pick a background music track for a flight video from a list held by a view model
 * shared across the activity, and plays a preview of each track they tap. onCreate gets the view
 * model and one MediaPlayer whose prepared callback is this fragment. onCreateView builds the list
 * and routes each tap to selectMusic and then startPreview. onActivityCreated fills the list from
 * musicList with an extra "None" row and switches the loading state. Each preview resets the
 * player, prepares it asynchronously and starts it in onPrepared; onDestroy releases it.
 */
package com.zendelix.showcase.content.audioselection

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.framework.views.LayoutBinder
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.MediaValue
import com.zendelix.showcase.mapdata.SharedFlightVideoCreationViewModel
import com.zendelix.showcase.framework.BaseContentFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.skyline.R as SkylineR
import de.alpstein.alpregio.Trentino.R as AppR

class AudioSelectionFragment : BaseContentFragment(), MediaPlayer.OnPreparedListener {

    /**
     * Scoped to the activity, so a track chosen here is visible to other fragments of the same
     * activity that use this view model.
     */
    private lateinit var viewModel: SharedFlightVideoCreationViewModel

    private var recyclerView: RecyclerView? = null
    private var adapter: MusicAdapter? = null
    private var loadingStateView: LoadingStateView? = null

    private var mediaPlayer: MediaPlayer? = null

    companion object {
        private const val ARG_MUSIC_TITLE = "text"

        /**
         * A null title is stored as "None", the same title as the row appended in
         * onActivityCreated, so that row shows the checkmark when no music was chosen before.
         */
        fun newInstance(musicTitle: String?): AudioSelectionFragment {
            val args = Bundle().apply {
                putString(ARG_MUSIC_TITLE, musicTitle ?: "None")
            }

            return AudioSelectionFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(requireActivity()).get(SharedFlightVideoCreationViewModel::class.java)

        // Created once per fragment instance, not per view, so it lives through view recreation
        // until onDestroy.
        mediaPlayer = MediaPlayer().apply {
            setOnPreparedListener(this@AudioSelectionFragment)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binder = LayoutBinder.inflate(AppR.layout.fragment_flight_video_audio_selection, inflater, container)

        val toolbar = binder.findViewById<Toolbar>(AppR.id.toolbar)
        setToolbar(toolbar)
        toolbar.title = getString(R.string.videocreation_music_heading)

        recyclerView = binder.findViewById<RecyclerView>(SkylineR.id.recycler_view)
        adapter = MusicAdapter().apply {
            // The selection is recorded in the view model before the preview starts, so a failing
            // preview does not undo the choice.
            setCallback { item ->
                viewModel.selectMusic(item.title, item.name)
                startPreview(item)
            }
        }

        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        loadingStateView = binder.findViewById(AppR.id.loading_state)

        return binder.root.also(::setContentView)
    }

    /**
     * Resetting first returns the player to its idle state, where setDataSource is accepted, and
     * stops any running preview. The "None" row has an empty url, so choosing it only stops
     * playback. prepareAsync returns at once; playback begins in onPrepared. Exceptions from
     * setting the source or preparing are shown as a short error toast.
     */
    private fun startPreview(music: MediaValue?) {
        mediaPlayer?.reset()

        if (music != null && !music.url.isNullOrEmpty()) {
            try {
                mediaPlayer?.setDataSource(music.url)
                mediaPlayer?.prepareAsync()
            } catch (ex: Exception) {
                ex.printStackTrace()
                Toast.makeText(requireContext(), getString(R.string.error_unknown), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The list stays hidden until the observer below delivers a result.
        setLoadingState(LoadingStateView.LoadingState.BUSY)

        // Bound to the view lifecycle, so the observer detaches when the view is destroyed.
        viewModel.musicList.observe(viewLifecycleOwner, Observer<List<MediaValue>> { musicList ->
            if (!musicList.isNullOrEmpty()) {
                val selectedTitle = arguments?.getString(ARG_MUSIC_TITLE)
                // An empty url makes startPreview skip playback for this row.
                val noMusic = MediaValue.builder().title("None").url("").build()

                // plus builds a new list, so the view model's list is not changed, and "None" is
                // always the last row.
                adapter?.setMusic(musicList.plus(noMusic), selectedTitle)
                setLoadingState(LoadingStateView.LoadingState.IDLE)
            } else {
                // A null or empty list shows the error state, whose reload button calls
                // reloadMusic; the new list then arrives through this same observer.
                setLoadingState(LoadingStateView.LoadingState.ERRONEOUS)
            }
        })
    }

    private class MusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(SkylineR.id.image)
        val textView: TextView = itemView.findViewById(SkylineR.id.text)
    }

    private class MusicAdapter : RecyclerView.Adapter<MusicViewHolder>() {

        private val listOfMusic = ArrayList<MediaValue>()
        private var callback: ((item: MediaValue) -> Unit)? = null
        /**
         * Holds a title, not a position: every row whose title equals it is checked.
         */
        private var selectedItem: String? = null

        fun setCallback(callback: (item: MediaValue) -> Unit) {
            this.callback = callback
        }

        fun setMusic(musicList: List<MediaValue>, selectedTitle: String?) {
            listOfMusic.clear()
            listOfMusic.addAll(musicList)
            selectedItem = selectedTitle
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(AppR.layout.list_item_generic_items_module, parent, false)
            return MusicViewHolder(view)
        }

        override fun onBindViewHolder(holder: MusicViewHolder, position: Int) {
            val music = listOfMusic[position]

            holder.textView.text = music.title
            // Every row gets the checkmark image; only its visibility marks the selection, and
            // INVISIBLE keeps the space so titles stay aligned.
            holder.imageView.setImageResource(AppR.drawable.ic_checkmark_24dp)

            when (selectedItem) {
                music.title -> holder.imageView.visibility = View.VISIBLE
                else        -> holder.imageView.visibility = View.INVISIBLE
            }

            // The listener captures the item bound at this moment. Redrawing all rows hides the
            // old checkmark before the callback runs.
            holder.itemView.setOnClickListener {
                selectedItem = music.title
                notifyDataSetChanged()

                callback?.invoke(music)
            }
        }

        override fun getItemCount(): Int {
            return listOfMusic.size
        }
    }

    private fun onReloadClicked(view: View) {
        viewModel.reloadMusic()
    }

    /**
     * Only the error states attach the reload listener; idle states show the list and busy states
     * hide it.
     */
    private fun setLoadingState(state: LoadingStateView.LoadingState) {
        when (state) {
            LoadingStateView.LoadingState.IDLE,
            LoadingStateView.LoadingState.IDLE_MESSAGE      -> {
                loadingStateView?.setState(state)
                recyclerView?.visibility = View.VISIBLE
            }
            LoadingStateView.LoadingState.BUSY,
            LoadingStateView.LoadingState.BUSY_MESSAGE      -> {
                loadingStateView?.setState(state)
                recyclerView?.visibility = View.GONE
            }
            LoadingStateView.LoadingState.ERRONEOUS,
            LoadingStateView.LoadingState.ERRONEOUS_MESSAGE -> {
                loadingStateView?.setState(state)
                recyclerView?.visibility = View.GONE
                loadingStateView?.setOnReloadClickListener { onReloadClicked(it) }
            }
            else                                            -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        mediaPlayer?.release()
    }

    /**
     * Only the player built in onCreate registers this fragment as its listener.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        // Starts the player passed in.
        mp?.start()
    }
}
