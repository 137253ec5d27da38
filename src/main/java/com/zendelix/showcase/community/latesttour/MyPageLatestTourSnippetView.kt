/*
 * Shows the most recent tour or track, or an empty state inviting the user to plan or record one.
 * The constructor inflates the layout, wires default planner and recorder actions and builds a
 * date formatter. bind then picks the empty, done or planned presentation and rewires every
 * visible button, since the same view may be bound again. No navigation happens here: every click
 * ends in a SnippetAction, with or without the object, handed to the listener from setListener.
 */
package com.zendelix.showcase.community.latesttour

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.format.DataFormatter
import com.zendelix.format.DateFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.geojson.edit.InputType
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.showcase.content.snippet.views.OoiSnippetView
import com.zendelix.showcase.features.NavigationFeature
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.offline.downloads.DownloadedOois
import com.zendelix.text.LocalizedText
import de.alpstein.alpregio.Trentino.R
import com.zendelix.navigation.R as NavigationR

class MyPageLatestTourSnippetView : LinearLayout, SnippetBinder {

    /**
     * Set through setListener; until then every click handler does nothing.
     */
    private var listener: SnippetListener? = null

    private lateinit var snippetView: OoiSnippetView
    private lateinit var downloadedImage: ImageView
    private lateinit var lockImage: ImageView
    private lateinit var titleText: TextView
    private lateinit var subText: TextView
    private lateinit var helpText: TextView
    private lateinit var firstActionButton: StandardButton
    private lateinit var secondActionButton: StandardButton
    /**
     * Created once per view and reused for both the done and the planned date.
     */
    private lateinit var dateFormatter: DateFormatter

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        val root = inflate(context, R.layout.view_my_page_latest_tour_snippet, this)

        snippetView = root.findViewById(R.id.latest_tour_ooi_snippet)
        titleText = root.findViewById(R.id.latest_tour_title)
        subText = root.findViewById(R.id.latest_tour_sub)
        helpText = root.findViewById(R.id.latest_tour_help_text)
        firstActionButton = root.findViewById(R.id.latest_tour_first_button)
        secondActionButton = root.findViewById(R.id.latest_tour_second_button)
        lockImage = root.findViewById(R.id.latest_tour_ooi_snippet_lock_image)
        downloadedImage = root.findViewById(R.id.latest_tour_ooi_snippet_download_image)

        // These defaults match the empty presentation and are replaced by bind.
        firstActionButton.setOnClickListener { onPlanTourClicked(this, it) }
        // With the track recorder disabled in resources, the second button is hidden from the
        // start.
        if (resources.getBoolean(NavigationR.bool.track_recorder__enabled)) {
            secondActionButton.setOnClickListener { onRecordTrackClicked(this, it) }
        } else {
            secondActionButton.visibility = GONE
        }

        dateFormatter = DataFormatter.create(context).dateFormatter()
    }

    private fun onPlanTourClicked(latestTourSnippetView: MyPageLatestTourSnippetView, view: View) {
        latestTourSnippetView.listener?.onAction(SnippetAction.NAVIGATE_TO_TOUR_PLANNER, null)
    }

    private fun onRecordTrackClicked(latestTourSnippetView: MyPageLatestTourSnippetView, view: View) {
        latestTourSnippetView.listener?.onAction(SnippetAction.NAVIGATE_TO_TRACK_RECORDER, null)
    }

    override fun bind(
        oax: OAX,
        glideRequests: GlideRequests,
        dataFormatter: DataFormatter,
        detailed: OoiDetailed?
    ) {
        // Anything other than a TOUR or a TRACK, including null, falls back to the empty
        // presentation; the download marker keeps whatever visibility it had before.
        if (detailed == null || (detailed.type != OoiType.TOUR && detailed.type != OoiType.TRACK)) {
            // Empty presentation
            snippetView.visibility = GONE
            lockImage.visibility = GONE
            subText.visibility = GONE
            helpText.text = context.getText(NavigationR.string.latest_tour_empty_help_text)

            firstActionButton.text = context.getText(NavigationR.string.tourplanner)
            firstActionButton.visibility = VISIBLE
            firstActionButton.setOnClickListener {
                onEmptyPlanTourClicked(this, it)
            }

            secondActionButton.text = context.getText(NavigationR.string.alert_track_recorder_start_title)
            // The recorder flag is checked again because a previous bind may have made this button
            // visible.
            if (resources.getBoolean(NavigationR.bool.track_recorder__enabled)) {
                secondActionButton.visibility = VISIBLE
                secondActionButton.setOnClickListener {
                    onEmptyRecordTrackClicked(this, it)
                }
            } else {
                secondActionButton.visibility = GONE
            }
            return
        }

        snippetView.visibility = VISIBLE
        snippetView.bind(oax, glideRequests, dataFormatter, detailed)

        // tour is null for tracks and for any object that is not a Tour instance; the branches
        // below use that to choose track wording and actions.
        val tour = detailed as? Tour
        val meta = detailed.meta

        // Any workflow state other than PUBLISHED shows the lock icon.
        lockImage.visibility = if (meta.workflowState != Meta.WorkflowState.PUBLISHED) VISIBLE else GONE
        downloadedImage.visibility =
            if (DownloadedOois.isDownloaded(context, detailed.id)) VISIBLE else GONE
        subText.visibility = VISIBLE
        // In both branches below, the second button is shown regardless of the track recorder
        // flag, because it now carries share or start.
        secondActionButton.visibility = VISIBLE

        // Imported or recorded tours and tracks count as done
        if (tour?.path?.meta?.inputType == InputType.GPX || tour?.path?.meta?.inputType == InputType.RECORDED || detailed is Track) {
            subText.text = LocalizedText.create(context, NavigationR.string.done_on)
                .withArgument(
                    dateFormatter.forDate(meta.timestamp.createdAt)
                        .format(DateUtils.FORMAT_SHOW_DATE)
                ).build()
            // The content description gets the accessibility format of the same creation date
            // rather than the FORMAT_SHOW_DATE text.
            subText.contentDescription = LocalizedText.create(context, NavigationR.string.done_on)
                .withArgument(dateFormatter.forDate(meta.timestamp.createdAt).formatForAccessibility())
                .build()

            helpText.text =
                context.getText(if (tour != null) NavigationR.string.latest_tour_help_text_done else NavigationR.string.latest_track_help_text_done)
            firstActionButton.text = context.getText(if (tour != null) NavigationR.string.edit_tour else NavigationR.string.edit_track)
            secondActionButton.text = context.getText(NavigationR.string.share)

            // Every listener is reassigned here because the planned branch puts different handlers
            // on the same views.
            snippetView.setOnClickListener { openDetailed(this, detailed, it) }
            firstActionButton.setOnClickListener { editTour(this, tour, detailed, it) }
            secondActionButton.setOnClickListener { shareDetailed(this, detailed, it) }
        } else {
            // Both subText variants show meta.timestamp.createdAt; only the string resource
            // differs.
            subText.text = LocalizedText.create(context, NavigationR.string.planned_on)
                .withArgument(
                    dateFormatter.forDate(meta.timestamp.createdAt)
                        .format(DateUtils.FORMAT_SHOW_DATE)
                ).build()
            subText.contentDescription = LocalizedText.create(context, NavigationR.string.planned_on)
                .withArgument(dateFormatter.forDate(meta.timestamp.createdAt).formatForAccessibility())
                .build()

            helpText.text = context.getText(NavigationR.string.latest_tour_help_text)
            firstActionButton.text = context.getText(NavigationR.string.share)
            secondActionButton.text =
                context.getText(R.string.start)

            snippetView.setOnClickListener { openFromSnippet(this, detailed, it) }
            firstActionButton.setOnClickListener { shareFromSnippet(this, detailed, it) }
            secondActionButton.setOnClickListener { startOrUseTemplate(this, detailed, it) }
        }
    }

    /**
     * Called from the done branch. It sends the same action as openFromSnippet, with the object,
     * so the listener can open it.
     */
    private fun openDetailed(
        latestTourSnippetView: MyPageLatestTourSnippetView,
        detailed: OoiDetailed,
        view: View
    ) {
        latestTourSnippetView.listener?.onAction(SnippetAction.OPEN_OOI, detailed)
    }

    /**
     * tour is the cast result captured at bind time. Non-null gives EDIT_TOUR and null, as for a
     * Track, gives EDIT_TRACK; the uncast object is passed either way.
     */
    private fun editTour(
        latestTourSnippetView: MyPageLatestTourSnippetView,
        tour: Tour?,
        detailed: OoiDetailed,
        view: View
    ) {
        latestTourSnippetView.listener?.onAction(
            if (tour != null) SnippetAction.EDIT_TOUR else SnippetAction.EDIT_TRACK,
            detailed
        )
    }

    private fun shareDetailed(
        latestTourSnippetView: MyPageLatestTourSnippetView,
        detailed: OoiDetailed,
        view: View
    ) {
        latestTourSnippetView.listener?.onAction(SnippetAction.SHARE_OOI, detailed)
    }

    private fun openFromSnippet(
        latestTourSnippetView: MyPageLatestTourSnippetView,
        detailed: OoiDetailed,
        view: View
    ) {
        latestTourSnippetView.listener?.onAction(SnippetAction.OPEN_OOI, detailed)
    }

    private fun shareFromSnippet(
        latestTourSnippetView: MyPageLatestTourSnippetView,
        detailed: OoiDetailed,
        view: View
    ) {
        latestTourSnippetView.listener?.onAction(SnippetAction.SHARE_OOI, detailed)
    }

    /**
     * Decided at click time, not at bind: if NavigationFeature is enabled for the view's context
     * the listener gets START_NAVIGATION, otherwise USE_AS_TEMPLATE.
     */
    private fun startOrUseTemplate(
        latestTourSnippetView: MyPageLatestTourSnippetView,
        detailed: OoiDetailed,
        view: View
    ) {
        val action = if (NavigationFeature.isEnabled(latestTourSnippetView.context)) {
            SnippetAction.START_NAVIGATION
        } else {
            SnippetAction.USE_AS_TEMPLATE
        }

        latestTourSnippetView.listener?.onAction(action, detailed)
    }

    /**
     * Used by the empty presentation; it sends no object because there is none to act on.
     */
    private fun onEmptyPlanTourClicked(latestTourSnippetView: MyPageLatestTourSnippetView, view: View) {
        latestTourSnippetView.listener?.onAction(SnippetAction.NAVIGATE_TO_TOUR_PLANNER, null)
    }

    private fun onEmptyRecordTrackClicked(latestTourSnippetView: MyPageLatestTourSnippetView, view: View) {
        latestTourSnippetView.listener?.onAction(SnippetAction.NAVIGATE_TO_TRACK_RECORDER, null)
    }

    /**
     * Replaces any earlier listener. Handlers read the field at click time, so setting it after
     * bind still takes effect.
     */
    override fun setListener(listener: SnippetListener) {
        this.listener = listener
    }
}
