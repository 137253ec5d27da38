/*
 * Keeps the map's state in LiveData: overlay maps for snippets, segments and detailed OoIs, the
 * selected snippet, a focus event and a load state. The selection methods set the selected snippet
 * and focus right away. For OoI suggestions and contextual points they then refine that snippet
 * asynchronously and apply the result only if the selection's id still matches. overlayData merges
 * the four map sources and rebuilds a full OverlayData on every change. The mapData registry is
 * created and started on first read, and onCleared stops it and cancels pending oax work.
 */
package com.zendelix.showcase.mapdata

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.remote.CachingInterceptor
import com.zendelix.remote.RequestChain
import com.zendelix.remote.TimeoutInterceptor
import com.zendelix.remote.TimeoutSettings
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.sdk.utils.ConnectivityUtils
import com.zendelix.showcase.framework.SnippetFactory
import com.zendelix.showcase.framework.location.LatLngConverter
import com.zendelix.showcase.map.overlay.FocusFactory
import com.zendelix.showcase.map.overlay.MapData
import com.zendelix.showcase.map.overlay.MapOverlay
import com.zendelix.showcase.map.overlay.OverlayFactory
import com.zendelix.showcase.sync.ContentFilterRegistry
import com.zendelix.showcase.sync.SingleEvent

/**
 * This view model manages the snippets, segments and detailed OoIs shown on the map,
 * together with the selected snippet, the map focus and the load state.
 *
 * The overlays of the selected snippet are created here and added to the snippet overlays.
 */
open class MapDataViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Selection methods set BUSY before their asynchronous requests and IDLE from their callbacks,
     * so the state reflects the most recent callback to finish.
     */
    enum class LoadState {
        IDLE,
        BUSY,
        ERROR
    }

    /**
     * Exactly one of box and center is non-null, decided by which constructor was used.
     */
    class MapFocus {
        val box: BoundingBox?
        val center: ApiLocation?

        constructor(box: BoundingBox) {
            this.box = box
            center = null
        }

        constructor(center: ApiLocation) {
            box = null
            this.center = center
        }
    }

    /**
     * Snapshot emitted by overlayData; its snippetOverlays map always includes the selected
     * snippet when one exists.
     */
    class OverlayData(
        val snippetOverlays: Map<OoiSnippet, List<MapOverlay>?>?,
        val segmentOverlays: Map<Segment, List<MapOverlay>?>?,
        val detailedOverlays: Map<OoiDetailed, List<MapOverlay>?>?
    )

    /**
     * Protected so subclasses can issue their own requests; cancelled in onCleared.
     */
    protected val oax = OAX(application)

    /**
     * Interceptors run in the order added, timeout first and then caching; used only by the
     * point-based addContextualSnippet to query data for a location.
     */
    private val requestChain: RequestChain =
        RequestChain.builder()
            .addInterceptor(TimeoutInterceptor(Timeouts()))
            .addInterceptor(CachingInterceptor())

    internal val snippets = mutableSetOf<OoiSnippet>()

    /**
     * Stays null until mapData is first read, so onCleared stops a registry only if one was
     * created.
     */
    private var contentFilterRegistry: ContentFilterRegistry? = null

    /**
     * A null list for a snippet means no overlays were supplied; the setters that take lists store
     * every entry this way.
     */
    private val snippetOverlays = MutableLiveData<Map<OoiSnippet, List<MapOverlay>?>?>()
    private val selectedSnippetData = MutableLiveData<OoiSnippet?>()

    private val segmentOverlays = MutableLiveData<Map<Segment, List<MapOverlay>?>?>()

    private val detailedOverlays = MutableLiveData<Map<OoiDetailed, List<MapOverlay>?>?>()

    /**
     * Set by every selection method and by the map setters when their box applies.
     */
    internal val mutableFocus = SingleEvent<MapFocus>()
    /**
     * Starts at IDLE so observers receive a value before any request runs.
     */
    internal val mutableLoadState = MutableLiveData<LoadState>().apply { value = LoadState.IDLE }

    /**
     * @see LoadState
     */
    val loadState: LiveData<LoadState>
        get() = mutableLoadState

    /**
     * Read synchronously from the LiveData value; null after clearSelectedSnippet.
     */
    val selectedSnippet: OoiSnippet?
        get() = selectedSnippetData.value

    /**
     * Map data of a registry that is started on first access and stopped when the view model is cleared.
     */
    val mapData: LiveData<MapData>
        get() =
            contentFilterRegistry ?: ContentFilterRegistry
                .registryFor(getApplication())
                .also {
                    // Started before it is stored, so later reads return the stored registry
                    // without starting it again.
                    it.start()
                    contentFilterRegistry = it
                }

    /**
     * Positions on the map to focus.
     */
    val focus: LiveData<MapFocus>
        get() = mutableFocus

    /**
     * Must stay declared after the four MutableLiveData fields, because buildOverlays reads them
     * during this initializer and they would not exist yet if it came first.
     */
    val overlayData: LiveData<OverlayData> =
        MediatorLiveData<OverlayData>().apply {
            // At construction every source is empty, giving an empty snippet map and null segment
            // and detailed maps.
            value = buildOverlays()
            addSource(snippetOverlays) { value = buildOverlays() }
            addSource(selectedSnippetData) { value = buildOverlays() }
            addSource(segmentOverlays) { value = buildOverlays() }
            addSource(detailedOverlays) { value = buildOverlays() }
        }

    /*****************************************************************
     *                         Map Data
     ****************************************************************/
    fun selectCoordinateSuggestion(coordinateSuggestion: CoordinateSuggestion) {
        // No network request here: the snippet and focus both come straight from the suggestion.
        val snippet = SnippetFactory.fromSuggestion(coordinateSuggestion)

        selectedSnippetData.value = snippet
        mutableFocus.value = MapFocus(FocusFactory.focusFor(coordinateSuggestion))
    }

    fun selectLocationSuggestion(locationSuggestion: LocationSuggestion) {
        val snippet = SnippetFactory.fromSuggestion(locationSuggestion)

        selectedSnippetData.value = snippet
        // The cast selects the focusFor overload that takes a Suggestion.
        mutableFocus.value = MapFocus(FocusFactory.focusFor(locationSuggestion as Suggestion))
    }

    fun selectOoiSuggestion(ooiSuggestion: OoiSuggestion) {
        val snippet = SnippetFactory.fromSuggestion(ooiSuggestion)
        // Uses the suggestion's bounding box when present, otherwise a box built around its single
        // point.
        val box =
            ooiSuggestion.bbox ?: BoundingBox.builder()
                .points(CollectionUtils.wrap(ooiSuggestion.point))
                .build()

        selectedSnippetData.value = snippet
        mutableFocus.value = MapFocus(box)

        // Offline, the suggestion-derived snippet stays selected and the load state is left
        // unchanged.
        if (ConnectivityUtils.isNetworkAvailable(getApplication())) {
            mutableLoadState.value = LoadState.BUSY

            oax.contents()
                .loadOoiSnippet(ooiSuggestion.id).async { loadedSnippet ->
                    mutableLoadState.value = LoadState.IDLE

                    // Drops stale results: if A is selected, then B is selected before A's load
                    // returns, A's id no longer matches and B stays selected. IDLE is still set in
                    // that case.
                    if (loadedSnippet != null && selectedSnippetData.value?.id == loadedSnippet.id) {
                        selectedSnippetData.value = loadedSnippet
                        mutableFocus.value = MapFocus(FocusFactory.focusFor(loadedSnippet))
                    }
                }
        }
    }

    fun addContextualSnippet(
        point: ApiLocation,
        queryOther: Boolean = true,
        cached: Boolean = false
    ) {
        mutableLoadState.value = LoadState.BUSY

        // Stage one converts the point and always replaces the selection; stage two optionally
        // enriches it.
        oax.platformData()
            .convertCoordinate(point).async { conversions ->
                val snippet =
                    SnippetFactory.fromPoint(getApplication(), point, null, cached, conversions)

                selectedSnippetData.value = snippet
                mutableFocus.value = MapFocus(point)

                if (queryOther && ConnectivityUtils.isNetworkAvailable(getApplication())) {
                    // Wraps the blocking request chain call so its result is delivered through the
                    // same async callback style.
                    oax.util().block {
                        requestChain.execute(LatLngConverter.convert(snippet.point))
                    }.async { result ->
                        if (result != null) {
                            // Rebuilt from the same point and conversions plus the query result,
                            // keeping the original id so the check below can recognise it as the
                            // same selection.
                            val newSnippet =
                                SnippetFactory.fromPoint(
                                    getApplication(), snippet.point, result, cached, conversions
                                )
                                    .newBuilder()
                                    .id(snippet.id)
                                    .build()

                            // Applied only if the user has not selected something else while the
                            // query ran.
                            if (selectedSnippetData.value?.id == newSnippet.id) {
                                selectedSnippetData.value = newSnippet
                            }
                        }
                        // Reset even when the query returned null.
                        mutableLoadState.value = LoadState.IDLE
                    }
                } else {
                    // Reached when queryOther is false or no network is available, ending after
                    // stage one.
                    mutableLoadState.value = LoadState.IDLE
                }
            }
    }

    /**
     * Sets the selected snippet to [snippet] if it has a location position.
     */
    fun addContextualSnippet(
        snippet: OoiSnippet,
        moveFocus: Boolean = true
    ) {
        // A snippet without a point is ignored, and the current selection stays as it was.
        if (snippet.point != null) {
            selectedSnippetData.value = snippet

            if (moveFocus) {
                mutableFocus.value = MapFocus(snippet.point)
            }
        }
    }

    fun clearSelectedSnippet() {
        selectedSnippetData.value = null
    }

    val hasSelectedSnippet: Boolean
        get() = selectedSnippetData.value != null

    /*****************************************************************
     *                     Snippets on map
     ****************************************************************/

    /**
     * Replaces the snippets on the map. Moves the focus to [box] if no snippets were shown before.
     */
    fun setSnippetData(
        snippets: Map<OoiSnippet, List<MapOverlay>?>?,
        box: BoundingBox? = null
    ) {
        // Evaluated before assigning: null and empty both count. The first call with a box moves
        // the focus, while a second call with a box over a non-empty map does not.
        val wasEmpty = snippetOverlays.value.isNullOrEmpty()

        snippetOverlays.value = snippets

        if (box != null && wasEmpty) {
            mutableFocus.value = MapFocus(box)
        }
    }

    fun setSnippetList(
        snippets: List<OoiSnippet>?,
        box: BoundingBox?
    ) {
        // Duplicate snippets collapse to one key, and a null list stays null, which clears the
        // snippets.
        val snippetMap = snippets?.map { it to null }?.toMap()
        setSnippetData(snippetMap, box)
    }

    /**
     * Adds map overlays for an additional set of snippets.
     */
    fun addSnippets(snippets: Map<OoiSnippet, List<MapOverlay>?>) {
        // Works on a copy, and putAll replaces overlays for snippets that are already present.
        val currentSnippets = snippetOverlays.value?.toMutableMap() ?: mutableMapOf()
        currentSnippets.putAll(snippets)

        // No box is passed, so adding snippets never moves the focus.
        setSnippetData(currentSnippets)
    }

    fun addSnippetList(snippets: List<OoiSnippet>) {
        val snippetMap = snippets
            .map { it to null }
            .toMap()
        addSnippets(snippetMap)
    }

    fun clearSnippets() {
        snippetOverlays.value = null
    }

    /*****************************************************************
     *                     Segments on map
     ****************************************************************/

    /**
     * Replaces the segments on the map. Moves the focus to [box] if no segments were shown before.
     */
    fun setSegmentData(
        segments: Map<Segment, List<MapOverlay>?>?,
        box: BoundingBox? = null
    ) {
        // Same rule as for snippets: the focus moves only when the previous map was null or empty.
        val wasEmpty = segmentOverlays.value.isNullOrEmpty()

        segmentOverlays.value = segments

        if (box != null && wasEmpty) {
            mutableFocus.value = MapFocus(box)
        }
    }

    fun clearSegments() {
        segmentOverlays.value = null
    }

    /*****************************************************************
     *                     Detailed on map
     ****************************************************************/

    /**
     * Replaces the detailed OoIs on the map. Moves the focus to [box] if no detailed OoIs were
     * shown before.
     */
    fun setDetailedData(
        ooiDetailedMap: Map<OoiDetailed, List<MapOverlay>?>?,
        box: BoundingBox? = null
    ) {
        val wasEmpty = detailedOverlays.value.isNullOrEmpty()

        detailedOverlays.value = ooiDetailedMap

        if (box != null && wasEmpty) {
            mutableFocus.value = MapFocus(box)
        }
    }

    fun addDetailedList(list: List<OoiDetailed>) {
        // A null current map is treated as empty, and a listed OoI already present has its
        // overlays reset to null; the focus is never moved.
        setDetailedData(detailedOverlays.value.orEmpty() + list.map { it to null })
    }

    fun setDetailedData(
        ooiList: List<OoiDetailed>?,
        box: BoundingBox? = null
    ) {
        // A null list yields a null map, which clears the detailed OoIs.
        val detailedMap = ooiList?.map { it to null }?.toMap()
        setDetailedData(detailedMap, box)
    }

    fun clearDetailed() {
        detailedOverlays.value = null
    }


    /**
     * Leaves the selected snippet in place; its overlays are still built by buildOverlays.
     */
    fun clearAll() {
        clearSnippets()
        clearSegments()
        clearDetailed()
    }

    private fun buildOverlays(): OverlayData {
        val snippetAndOverlays = mutableMapOf<OoiSnippet, List<MapOverlay>?>()
        // Copies into a new map so the map held by snippetOverlays is not modified.
        snippetOverlays.value?.let { snippetAndOverlays.putAll(it) }

        // Creates the overlays of the selected snippet, replacing any entry it already has.
        selectedSnippetData.value?.let {
            // If the selected snippet equals a key already present, that entry's overlays are
            // replaced by freshly created ones.
            snippetAndOverlays[it] = OverlayFactory.createOverlays(getApplication(), null, it)
        }

        return OverlayData(snippetAndOverlays, segmentOverlays.value, detailedOverlays.value)
    }

    override fun onCleared() {
        super.onCleared()

        // Cancels pending oax requests so their callbacks do not touch LiveData after clearing,
        // then stops the registry if mapData was ever read.
        oax.cancel()
        contentFilterRegistry?.stop()
    }

    /*****************************************************************
     *                         Inner Classes
     ****************************************************************/
    /**
     * Timeouts of the request chain.
     */
    class Timeouts : TimeoutSettings {
        /**
         * Both values are 5000 and reach requests through the TimeoutInterceptor in requestChain.
         */
        override val connectTimeout: Int = 5000
        override val readTimeout: Int = 5000
    }
}
