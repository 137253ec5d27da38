package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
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
import com.zendelix.showcase.content.verbose.ContentSocialProfileAction
import com.zendelix.showcase.content.verbose.ContentSocialProfileListener
import com.zendelix.showcase.framework.views.StandardButton
import de.alpstein.alpregio.Trentino.R

/**
 * This handles the track-to-route conversion module. bind hands the object to the matching handle
 * overload through detailed.apply(this). Only handle(track) can show the view; every other type
 * leaves it as it is.
 */
class OoiConvertTrackToRouteView(context: Context, attrs: AttributeSet) : ConstraintLayout(
    context, attrs
), OoiDetailedAction, ContentSocialProfilesBinder {

    private lateinit var button: StandardButton

    private var listener: ContentSocialProfileListener? = null

    init {
        initViews(context)
    }

    override fun setListener(listener: ContentSocialProfileListener) {
        this.listener = listener
    }

    /**
     * This dispatches on the runtime type of detailed.
     */
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, detailed: OoiDetailed) {
        detailed.apply(this)
    }

    private fun initViews(context: Context) {
        inflate(context, R.layout.ooi_detailed_module_convert_track_to_route, this)

        button = findViewById(R.id.ooi_detailed_create_route_btn)

        // The view is hidden until a suitable track is bound.
        visibility = GONE
    }

    override fun handle(track: Track) {
        val utils = RepositoryManager.instance(context).utils()

        // Tracks that are not owned content return here. No click listener is set and visibility
        // is left unchanged.
        if (!utils.isOwnedContent(track)) return

        // The click listener is set before the availability check, so it is present whenever the
        // button is visible.
        button.setOnClickListener {
            onButtonClick(this)
        }

        // The view is shown only when the conversion action is available for this context and
        // track.
        visibility = if (ContentSocialProfileAction.CONVERT_TRACK_TO_ROUTE.isAvailableFor(
                context, track
            )
        ) VISIBLE else GONE
    }

    private fun onButtonClick(view: OoiConvertTrackToRouteView) {
        // A click only asks the listener to convert. Without a listener the click is ignored.
        view.listener?.onProfileAction(ContentSocialProfileAction.REQUEST_CONVERT_TRACK_TO_ROUTE)
    }

    /**
     * Other object types have no conversion, so these handlers keep the view in its current,
     * normally hidden, state.
     */
    override fun handle(accessibilityReport: AccessibilityReport) {
        // Nothing to do here
    }

    /**
     * This is the only handler with a nullable argument. Ignoring it avoids any null handling.
     */
    override fun handle(avalancheReport: AvalancheReport?) {
        // Nothing to do here
    }

    override fun handle(basket: Basket) {
        // Nothing to do here
    }

    override fun handle(challenge: Challenge) {
        // Nothing to do here
    }

    override fun handle(comment: Comment) {
        // Nothing to do here
    }

    override fun handle(condition: Condition) {
        // Nothing to do here
    }

    override fun handle(customPage: CustomPage) {
        // Nothing to do here
    }

    override fun handle(document: Document) {
        // Nothing to do here
    }

    override fun handle(event: Event) {
        // Nothing to do here
    }

    override fun handle(facility: Facility) {
        // Nothing to do here
    }

    override fun handle(gastronomy: Gastronomy) {
        // Nothing to do here
    }

    override fun handle(guide: Guide) {
        // Nothing to do here
    }

    override fun handle(hut: Hut) {
        // Nothing to do here
    }

    override fun handle(image: Image) {
        // Nothing to do here
    }

    override fun handle(knowledgePage: KnowledgePage) {
        // Nothing to do here
    }

    override fun handle(landingPage: LandingPage) {
        // Nothing to do here
    }

    override fun handle(literature: Literature) {
        // Nothing to do here
    }

    override fun handle(lodging: Lodging) {
        // Nothing to do here
    }

    override fun handle(offer: Offer) {
        // Nothing to do here
    }

    override fun handle(organization: Organization) {
        // Nothing to do here
    }

    override fun handle(poi: Poi) {
        // Nothing to do here
    }

    override fun handle(region: Region) {
        // Nothing to do here
    }

    override fun handle(skiResort: SkiResort) {
        // Nothing to do here
    }

    override fun handle(story: Story) {
        // Nothing to do here
    }

    override fun handle(task: Task) {
        // Nothing to do here
    }

    override fun handle(tour: Tour) {
        // Nothing to do here
    }

    override fun handle(user: User) {
        // Nothing to do here
    }

    override fun handle(webcam: Webcam) {
        // Nothing to do here
    }
}
