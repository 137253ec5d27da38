/*
 * A custom ConstraintLayout that shows a recorded track's statistics: an elevation profile, the
 * creation date and time, the highest and lowest points, distances with their uphill, downhill and
 * flat shares, durations and speeds. It starts hidden. bind stores the formatter and passes the
 * detailed object to its apply method, which calls back one of the handle overloads. Only
 * handle(Track) does any work and makes the view visible; every other handler is empty, so the
 * view stays gone for other content types. Each row is filled from the track's metrics, or its
 * layout is hidden when the value is missing or not positive.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zendelix.format.Static
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.AccessibilityReport
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.CustomPage
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.objects.ooi.verbose.Event
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import com.zendelix.sdk.objects.ooi.verbose.Guide
import com.zendelix.sdk.objects.ooi.verbose.Hut
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage
import com.zendelix.sdk.objects.ooi.verbose.LandingPage
import com.zendelix.sdk.objects.ooi.verbose.Literature
import com.zendelix.sdk.objects.ooi.verbose.Lodging
import com.zendelix.sdk.objects.ooi.verbose.Offer
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedAction
import com.zendelix.sdk.objects.ooi.verbose.Organization
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.sdk.objects.ooi.verbose.Region
import com.zendelix.sdk.objects.ooi.verbose.SkiResort
import com.zendelix.sdk.objects.ooi.verbose.Story
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.objects.ooi.verbose.Webcam
import com.zendelix.showcase.content.verbose.ContentSocialProfileListener
import com.zendelix.showcase.content.verbose.views.elevationprofile.ElevationProfileView
import de.alpstein.alpregio.Trentino.R

class TrackStatisticsView @JvmOverloads constructor(

        context: Context,
        attrs: AttributeSet

) : ConstraintLayout(context, attrs), OoiDetailedAction, ContentSocialProfilesBinder {

    private lateinit var verboseActionListener: ContentSocialProfileListener
    /**
     * Stays null until bind runs; handle(Track) returns early while it is null, so nothing is
     * shown before bind.
     */
    private var formatter: DataFormatter? = null

    /**
     * Receives the whole track in handle(Track) and the listener in setListener; it is bound in
     * initViews, so setListener works any time after construction.
     */
    private lateinit var elevationProfileView: ElevationProfileView

    // Statistics
    private lateinit var createdOnHeadline: TextView
    /**
     * The date and time rows and their headline are hidden together when the track has no creation
     * timestamp.
     */
    private lateinit var dateTextView: TextView
    private lateinit var dateLayout: ViewGroup
    private lateinit var timeTextView: TextView
    private lateinit var timeLayout: ViewGroup

    private lateinit var highestPointTextView: TextView
    private lateinit var lowestPointTextView: TextView
    private lateinit var totalDistanceTextView: TextView
    private lateinit var trackDistanceTextView: TextView
    /**
     * Made visible only when the track reports a separate track distance; this code never hides
     * it.
     */
    private lateinit var trackDistanceLayout: ViewGroup
    private lateinit var sectionUphillLayout: ViewGroup
    private lateinit var sectionDownhillLayout: ViewGroup
    private lateinit var sectionFlatLayout: ViewGroup
    private lateinit var sectionUphillTextView: TextView
    private lateinit var sectionDownhillTextView: TextView
    private lateinit var sectionFlatTextView: TextView

    private lateinit var averageSpeedLayout: ViewGroup
    private lateinit var maximumSpeedLayout: ViewGroup
    private lateinit var averageSpeedUphillLayout: ViewGroup
    private lateinit var averageSpeedDownhillLayout: ViewGroup
    private lateinit var averageSpeedFlatLayout: ViewGroup
    private lateinit var averageSpeedTextView: TextView
    private lateinit var maximumSpeedTextView: TextView
    private lateinit var averageSpeedUphillTextView: TextView
    private lateinit var averageSpeedDownhillTextView: TextView
    private lateinit var averageSpeedFlatTextView: TextView

    /**
     * Hidden only when all five durations are null; a zero or negative duration hides just its own
     * row and leaves the headline showing.
     */
    private lateinit var timesHeadline: TextView
    private lateinit var movingTimeLayout: ViewGroup
    private lateinit var trackingTimeLayout: ViewGroup
    private lateinit var upHillTimeLayout: ViewGroup
    private lateinit var downHillTimeLayout: ViewGroup
    private lateinit var flatTimeLayout: ViewGroup
    private lateinit var movingTimeTextView: TextView
    private lateinit var trackingTimeTextView: TextView
    private lateinit var upHillTimeTextView: TextView
    private lateinit var downHillTimeTextView: TextView
    private lateinit var flatTimeTextView: TextView

    /**
     * Runs initViews during construction, so every lateinit view is assigned before setListener,
     * bind or any handler can touch it.
     */
    init {
        initViews(context)
    }

    /**
     * Keeps the listener and forwards it to the elevation profile, the only child here that takes
     * it.
     */
    override fun setListener(listener: ContentSocialProfileListener) {
        this.verboseActionListener = listener
        elevationProfileView.setVerboseActionListener(listener)
    }

    /**
     * The formatter must be stored before apply is called, because handle(Track) reads it. oa and
     * glideRequests are not used by this view.
     */
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, detailed: OoiDetailed) {
        this.formatter = formatter
        detailed.apply(this)
    }

    /**
     * Inflates the module layout into this view and looks up each child by id. Every later handler
     * relies on these lookups having succeeded.
     */
    private fun initViews(context: Context) {
        inflate(context, R.layout.ooi_detailed_module_track_statistics, this)

        elevationProfileView = findViewById(R.id.track_statistics_elevation_profile)
        // Gives the elevation profile a transparent background so this module's own background
        // shows through it.
        elevationProfileView.setBackgroundColor(ContextCompat.getColor(context, com.zendelix.navigation.R.color.oa_transparent))

        // Statistics
        createdOnHeadline = findViewById(R.id.created_at_headline)
        dateTextView = findViewById(R.id.track_statistics_date)
        dateLayout = findViewById(R.id.date_layout)

        timeTextView = findViewById(R.id.track_statistics_time)
        timeLayout = findViewById(R.id.time_layout)

        highestPointTextView = findViewById(R.id.track_statistics_highest_point)
        totalDistanceTextView = findViewById(R.id.total_distance)
        trackDistanceTextView = findViewById(R.id.track_distance)
        trackDistanceLayout = findViewById(R.id.layout_track_distance)
        lowestPointTextView = findViewById(R.id.track_statistics_lowest_point)
        sectionUphillTextView = findViewById(R.id.track_statistics_section_uphill)
        sectionDownhillTextView = findViewById(R.id.track_statistics_section_downhill)
        sectionFlatTextView = findViewById(R.id.track_statistics_section_flat)
        sectionUphillLayout = findViewById(R.id.section_uphill_layout)
        sectionDownhillLayout = findViewById(R.id.section_downhill_layout)
        sectionFlatLayout = findViewById(R.id.section_flat_layout)

        averageSpeedLayout = findViewById(R.id.track_average_speed_layout)
        maximumSpeedLayout = findViewById(R.id.track_maximum_speed_layout)
        averageSpeedUphillLayout = findViewById(R.id.average_speed_uphill_layout)
        averageSpeedDownhillLayout = findViewById(R.id.average_speed_downhill_layout)
        averageSpeedFlatLayout = findViewById(R.id.average_speed_flat_layout)
        averageSpeedTextView = findViewById(R.id.track_statistics_average_speed)
        maximumSpeedTextView = findViewById(R.id.track_statistics_maximum_speed)
        averageSpeedUphillTextView = findViewById(R.id.track_statistics_average_speed_uphill)
        averageSpeedDownhillTextView = findViewById(R.id.track_statistics_average_speed_downhill)
        averageSpeedFlatTextView = findViewById(R.id.track_statistics_average_speed_flat)

        timesHeadline = findViewById(R.id.times)
        movingTimeLayout = findViewById(R.id.moving_time_layout)
        trackingTimeLayout = findViewById(R.id.track_tracking_time_layout)
        upHillTimeLayout = findViewById(R.id.uphill_time_layout)
        downHillTimeLayout = findViewById(R.id.downhill_time_layout)
        flatTimeLayout = findViewById(R.id.flat_time_layout)
        movingTimeTextView = findViewById(R.id.track_moving_time)
        trackingTimeTextView = findViewById(R.id.track_tracking_time)
        upHillTimeTextView = findViewById(R.id.track_time_upHill)
        downHillTimeTextView = findViewById(R.id.track_time_downHill)
        flatTimeTextView = findViewById(R.id.track_time_flat)

        // The view stays hidden until handle(Track) makes it visible, so content types with empty
        // handlers never show it.
        visibility = View.GONE
    }

    /**
     * Fills every row from track.metrics and track.meta. Rows with missing or non-positive values
     * are hidden and never made visible again, so hiding builds up if the same view handles more
     * than one track.
     */
    override fun handle(track: Track) {
        // Without a formatter from bind, the view returns early and stays hidden.
        val formatter = this.formatter ?: return

        visibility = View.VISIBLE

        elevationProfileView.setData(track)

        // Dash text shown in place of a missing highest or lowest altitude; those two rows are
        // never hidden.
        val empty = context.getString(com.zendelix.navigation.R.string.text_dash)

        highestPointTextView.text = track.metrics?.elevation?.maxAltitude?.let { String.format(formatter.altitudeFormatter().format(it)) } ?: empty
        lowestPointTextView.text = track.metrics?.elevation?.minAltitude?.let { String.format(formatter.altitudeFormatter().format(it)) } ?: empty

        // run on a non-null createdAt ends with an assignment, so the block yields Unit rather
        // than null. The elvis branch therefore runs only when createdAt itself is missing. The
        // date uses numeric date flags with the year; the time row shows only the time of day.
        track.meta?.timestamp?.createdAt?.run {
            val formattedTimestamp = formatter.dateFormatter().forDate(this)
            dateTextView.text = formattedTimestamp.format(DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE)
            timeTextView.text = formattedTimestamp.format(DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_NUMERIC_DATE)
        } ?: run {
            dateLayout.visibility = View.GONE
            timeLayout.visibility = View.GONE
            createdOnHeadline.visibility = View.GONE
        }

        // Falls back to the track length when no total distance is given
        (track.metrics?.distance?.total ?: track.metrics?.length)?.let {
            val doubleTotalDistance = it.toDouble()
            totalDistanceTextView.text = String.format(formatter.distanceFormatter().format(doubleTotalDistance), Static.DEFAULT_DISTANCE_UNIT)
            // This it is the track distance and shadows the outer total distance.
            track.metrics?.distance?.track?.let {
                trackDistanceLayout.visibility = View.VISIBLE
                trackDistanceTextView.text = String.format(formatter.distanceFormatter().format(it), Static.DEFAULT_DISTANCE_UNIT)
            }
            // A section's share is its distance divided by the total, times 100, capped at 100.
            // For example, 3000 uphill of 10000 total gives 30.0, while 12000 of 10000 gives 120,
            // which is capped to 100. With a total of 0, the division gives Infinity, which is
            // also capped to 100.
            val uphillDistance = track.metrics?.distance?.upHill
            if (uphillDistance != null && uphillDistance > 0) {
                sectionUphillTextView.text = formatter.percentageFormatter().format((uphillDistance / doubleTotalDistance * 100).coerceAtMost(100.0)).fullText()
            } else {
                sectionUphillLayout.visibility = View.GONE
            }
            // Same share calculation as uphill. A null, zero or negative downhill distance hides
            // the row.
            val downhillDistance = track.metrics?.distance?.downHill
            if (downhillDistance != null && downhillDistance > 0) {
                sectionDownhillTextView.text = formatter.percentageFormatter().format((downhillDistance / doubleTotalDistance * 100).coerceAtMost(100.0)).fullText()
            } else {
                sectionDownhillLayout.visibility = View.GONE
            }
            // Same share calculation for flat sections. The three shares are computed separately,
            // so they need not add up to 100.
            val flatDistance = track.metrics?.distance?.flat
            if (flatDistance != null && flatDistance > 0) {
                sectionFlatTextView.text = formatter.percentageFormatter().format((flatDistance / doubleTotalDistance * 100).coerceAtMost(100.0)).fullText()
            } else {
                sectionFlatLayout.visibility = View.GONE
            }
        }

        // Each duration row is shown only for a positive value and formatted by the duration
        // formatter; null, zero and negative values hide the row.
        val movingTime = track.metrics?.duration?.moving
        if (movingTime != null && movingTime > 0) {
            movingTimeTextView.text = formatter.durationFormatter().format(movingTime).fullText()
        } else {
            movingTimeLayout.visibility = View.GONE
        }

        // The tracking-time row is fed from the duration's minimal value, with the same
        // positive-only rule.
        val trackingTime = track.metrics?.duration?.minimal
        if (trackingTime != null && trackingTime > 0) {
            trackingTimeTextView.text = formatter.durationFormatter().format(trackingTime).fullText()
        } else {
            trackingTimeLayout.visibility = View.GONE
        }

        // Uphill, downhill and flat durations follow the same show-or-hide rule as moving time.
        val uphillDuration = track.metrics?.duration?.upHill
        if (uphillDuration != null && uphillDuration > 0) {
            upHillTimeTextView.text = formatter.durationFormatter().format(uphillDuration).fullText()
        } else {
            upHillTimeLayout.visibility = View.GONE
        }

        val downhillDuration = track.metrics?.duration?.downHill
        if (downhillDuration != null && downhillDuration > 0) {
            downHillTimeTextView.text = formatter.durationFormatter().format(downhillDuration).fullText()
        } else {
            downHillTimeLayout.visibility = View.GONE
        }

        val flatDuration = track.metrics?.duration?.flat
        if (flatDuration != null && flatDuration > 0) {
            flatTimeTextView.text = formatter.durationFormatter().format(flatDuration).fullText()
        } else {
            flatTimeLayout.visibility = View.GONE
        }

        // This checks for null, not for values above zero. If every duration is 0, all five rows
        // are hidden but the headline stays.
        if (movingTime == null && trackingTime == null && uphillDuration == null && downhillDuration == null && flatDuration == null) {
            timesHeadline.visibility = View.GONE
        }

        // Speed rows follow the same positive-only rule. They have no headline that depends on
        // whether any speed is present.
        val averageSpeed = track.metrics?.speed?.average
        if (averageSpeed != null && averageSpeed > 0) {
            averageSpeedTextView.text = formatter.speedFormatter().format(averageSpeed).fullText()
        } else {
            averageSpeedLayout.visibility = View.GONE
        }

        // Maximum speed is formatted with the same speed formatter as the averages.
        val maximumSpeed = track.metrics?.speed?.max
        if (maximumSpeed != null && maximumSpeed > 0) {
            maximumSpeedTextView.text = formatter.speedFormatter().format(maximumSpeed).fullText()
        } else {
            maximumSpeedLayout.visibility = View.GONE
        }

        // Uphill, downhill and flat speeds fill the per-section average speed rows.
        val uphillSpeed = track.metrics?.speed?.upHill
        if (uphillSpeed != null && uphillSpeed > 0) {
            averageSpeedUphillTextView.text = formatter.speedFormatter().format(uphillSpeed).fullText()
        } else {
            averageSpeedUphillLayout.visibility = View.GONE
        }

        val downhillSpeed = track.metrics?.speed?.downHill
        if (downhillSpeed != null && downhillSpeed > 0) {
            averageSpeedDownhillTextView.text = formatter.speedFormatter().format(downhillSpeed).fullText()
        } else {
            averageSpeedDownhillLayout.visibility = View.GONE
        }

        val flatSpeed = track.metrics?.speed?.flat
        if (flatSpeed != null && flatSpeed > 0) {
            averageSpeedFlatTextView.text = formatter.speedFormatter().format(flatSpeed).fullText()
        } else {
            averageSpeedFlatLayout.visibility = View.GONE
        }
    }

    /**
     * This and every handler below are empty, so bind with any of these types leaves the view
     * hidden.
     */
    override fun handle(facility: Facility) {}

    override fun handle(task: Task) {}

    override fun handle(tour: Tour) {}

    override fun handle(event: Event) {}

    override fun handle(region: Region) {}

    override fun handle(document: Document) {}

    override fun handle(knowledgePage: KnowledgePage) {}

    override fun handle(guide: Guide) {}

    override fun handle(image: Image) {}

    override fun handle(literature: Literature) {}

    override fun handle(condition: Condition) {}

    override fun handle(avalancheReport: AvalancheReport) {}

    override fun handle(basket: Basket) {}

    override fun handle(challenge: Challenge) {}

    override fun handle(comment: Comment) {}

    override fun handle(customPage: CustomPage) {}

    override fun handle(gastronomy: Gastronomy) {}

    override fun handle(hut: Hut) {}

    override fun handle(landingPage: LandingPage) {}

    override fun handle(lodging: Lodging) {}

    override fun handle(offer: Offer) {}

    override fun handle(organization: Organization) {}

    override fun handle(poi: Poi) {}

    override fun handle(skiResort: SkiResort) {}

    override fun handle(story: Story) {}

    override fun handle(user: User) {}

    override fun handle(webcam: Webcam) {}

    override fun handle(accessibilityReport: AccessibilityReport) {}
}
