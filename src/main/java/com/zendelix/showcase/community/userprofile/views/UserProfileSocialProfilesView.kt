/*
 * Shows a row of social-network icons for a user or organization profile, and reports taps on
 * those icons to a listener. Each icon is visible only when the matching web-profile link exists.
 * Binding goes through bind, which passes this view to the detailed object as an OoiDetailedAction
 * so that one of the handle overloads runs; only User and Organization lead to bindWebProfile, and
 * every other type is ignored. bindWebProfile shows or hides each icon through bindLink, then
 * hides the whole view when no icon is left. Taps go to the profile action listener when one is
 * set, otherwise to the content listener, with each icon mapped to its own action constant.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.zendelix.format.DataFormatter
import com.zendelix.framework.views.TagCloudView
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.WebProfile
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
import com.zendelix.showcase.community.userprofile.ProfileAction
import com.zendelix.showcase.community.userprofile.ProfileActionListener
import com.zendelix.showcase.community.userprofile.ProfileSection
import com.zendelix.showcase.content.verbose.ContentSocialProfileAction
import com.zendelix.showcase.content.verbose.ContentSocialProfileListener
import com.zendelix.showcase.content.verbose.views.ContentSocialProfilesBinder
import de.alpstein.alpregio.Trentino.R

class UserProfileSocialProfilesView
    constructor(context: Context, attrs: AttributeSet?) : TagCloudView(context, attrs), View.OnClickListener, OoiDetailedAction, ProfileSection, ContentSocialProfilesBinder {

    // Each icon is shown or hidden by bindLink and is compared by identity in onClick to pick its
    // action.
    private lateinit var imageYoutube: ImageView
    private lateinit var imageFacebook: ImageView
    private lateinit var imageInstagram: ImageView
    private lateinit var imageTwitter: ImageView
    private lateinit var imageGoogle: ImageView
    private lateinit var imageLinkedIn: ImageView
    private lateinit var imageXing: ImageView

    // Either listener may receive taps; a non-null actionListener takes precedence over
    // contentListener in onClick.
    private var actionListener: ProfileActionListener? = null
    private var contentListener: ContentSocialProfileListener? = null

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        inflate(context, R.layout.user_profile_social_profiles_view, this)
        imageYoutube = findViewById(R.id.image_youtube)
        imageFacebook = findViewById(R.id.image_facebook)
        imageInstagram = findViewById(R.id.image_instagram)
        imageTwitter = findViewById(R.id.image_twitter)
        imageGoogle = findViewById(R.id.image_google)
        imageLinkedIn = findViewById(R.id.image_linkedin)
        imageXing = findViewById(R.id.image_xing)

        // Outside the layout editor the view starts hidden and only becomes visible once
        // bindWebProfile finds at least one link, so an unbound or empty profile takes no space.
        if (isInEditMode == false) {
            this.visibility = View.GONE
        }
    }

    // Passing null here clears the action listener, which lets taps fall through to the content
    // listener if one is set.
    override fun setListener(listener: ProfileActionListener?) {
        actionListener = listener
    }

    // Reuses the OoiDetailed path: the safe cast turns a null user into null, which that overload
    // ignores.
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?) {
        bind(oa, glideRequests, formatter, user as? OoiDetailed)
    }

    // Returns true when the link exists, so the caller can tell whether any icon ended up visible;
    // only whether the string is present is checked, so an empty link still shows its icon.
    private fun bindLink(view: ImageView, link: String?): Boolean {
        if (link != null) {
            view.visibility = View.VISIBLE
            // A hidden icon keeps any listener set on an earlier bind, but while it is GONE it
            // cannot be tapped.
            view.setOnClickListener(this)
        } else {
            view.visibility = View.GONE
        }
        return link != null
    }

    // A tap on anything other than the seven icons matches no branch and is dropped.
    override fun onClick(v: View) {
        actionListener?.let {
            when {
                v === imageYoutube -> it.onAction(ProfileAction.OPEN_SOCIAL_PROFILE_YOUTUBE)
                v === imageFacebook -> it.onAction(ProfileAction.OPEN_SOCIAL_PROFILE_FACEBOOK)
                v === imageInstagram -> it.onAction(ProfileAction.OPEN_SOCIAL_PROFILE_INSTAGRAM)
                v === imageTwitter -> it.onAction(ProfileAction.OPEN_SOCIAL_PROFILE_TWITTER)
                v === imageGoogle -> it.onAction(ProfileAction.OPEN_SOCIAL_PROFILE_GOOGLE)
                v === imageLinkedIn -> it.onAction(ProfileAction.OPEN_SOCIAL_PROFILE_LINKED_IN)
                v === imageXing -> it.onAction(ProfileAction.OPEN_SOCIAL_PROFILE_XING)
            }

            // Returning here keeps a tap from also reaching the content listener when both
            // listeners are set.
            return
        }

        contentListener?.let {
            when {
                v === imageYoutube -> it.onProfileAction(ContentSocialProfileAction.OPEN_SOCIAL_PROFILE_YOUTUBE)
                v === imageFacebook -> it.onProfileAction(ContentSocialProfileAction.OPEN_SOCIAL_PROFILE_FACEBOOK)
                v === imageInstagram -> it.onProfileAction(ContentSocialProfileAction.OPEN_SOCIAL_PROFILE_INSTAGRAM)
                v === imageTwitter -> it.onProfileAction(ContentSocialProfileAction.OPEN_SOCIAL_PROFILE_TWITTER)
                v === imageGoogle -> it.onProfileAction(ContentSocialProfileAction.OPEN_SOCIAL_PROFILE_GOOGLE)
                v === imageLinkedIn -> it.onProfileAction(ContentSocialProfileAction.OPEN_SOCIAL_PROFILE_LINKED_IN)
                v === imageXing -> it.onProfileAction(ContentSocialProfileAction.OPEN_SOCIAL_PROFILE_XING)
            }
        }
    }

    // Unlike the profile overload, this one takes a non-null listener, so the content listener can
    // be replaced but not cleared through it.
    override fun setListener(listener: ContentSocialProfileListener) {
        contentListener = listener
    }

    // A null ooi leaves the view exactly as it was, including icons from a previous bind;
    // otherwise apply hands this view to the object as an OoiDetailedAction, reaching one of the
    // handle overloads below.
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, ooi: OoiDetailed?) {
        if (ooi != null) {
            ooi.apply(this)
        }
    }

    // Users and organizations both carry a webProfile, which is the only data this view shows.
    override fun handle(user: User) {
        bindWebProfile(user.webProfile)
    }

    override fun handle(organization: Organization) {
        bindWebProfile(organization.webProfile)
    }

    // Worked case: a profile with only instagram set makes Instagram VISIBLE and the other six
    // icons GONE, so anyLinkShown is true and the section is VISIBLE. A null webProfile makes
    // every link null, which hides all seven icons and then the whole section.
    private fun bindWebProfile(webProfile: WebProfile?) {
        var anyLinkShown: Boolean

        // bindLink must stay on the left of each ||. Written as anyLinkShown || bindLink(...), the
        // call would be skipped once anyLinkShown is true, leaving later icons with stale
        // visibility and listeners. For example, YouTube present and Facebook absent would keep an
        // old Facebook icon visible.
        anyLinkShown = bindLink(imageYoutube, webProfile?.youtube)
        anyLinkShown = bindLink(imageFacebook, webProfile?.facebook) || anyLinkShown
        anyLinkShown = bindLink(imageInstagram, webProfile?.instagram) || anyLinkShown
        anyLinkShown = bindLink(imageTwitter, webProfile?.twitter) || anyLinkShown
        anyLinkShown = bindLink(imageGoogle, webProfile?.google) || anyLinkShown
        anyLinkShown = bindLink(imageLinkedIn, webProfile?.linkedIn) || anyLinkShown
        anyLinkShown = bindLink(imageXing, webProfile?.xing) || anyLinkShown

        if (anyLinkShown) {
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }

    // All other detailed types are ignored, so binding one of them leaves the view's visibility
    // and icons as they were before.
    override fun handle(accessibilityReport: AccessibilityReport) {}
    override fun handle(avalancheReport: AvalancheReport) {
    }

    override fun handle(basket: Basket) {
    }

    override fun handle(challenge: Challenge) {
    }

    override fun handle(comment: Comment) {
    }

    override fun handle(condition: Condition) {
    }

    override fun handle(customPage: CustomPage) {
    }

    override fun handle(document: Document) {
    }

    override fun handle(event: Event) {
    }

    override fun handle(facility: Facility) {
    }

    override fun handle(gastronomy: Gastronomy) {
    }

    override fun handle(guide: Guide) {
    }

    override fun handle(hut: Hut) {
    }

    override fun handle(image: Image) {
    }

    override fun handle(knowledgePage: KnowledgePage) {
    }

    override fun handle(landingPage: LandingPage) {
    }

    override fun handle(literature: Literature) {
    }

    override fun handle(lodging: Lodging) {
    }

    override fun handle(offer: Offer) {
    }

    override fun handle(poi: Poi) {
    }

    override fun handle(region: Region) {
    }

    override fun handle(skiResort: SkiResort) {
    }

    override fun handle(story: Story) {
    }

    override fun handle(task: Task) {
    }

    override fun handle(tour: Tour) {
    }

    override fun handle(track: Track) {
    }

    // Webcams fall under the same rule as the other ignored types, with no change to icons or
    // visibility.
    override fun handle(webcam: Webcam) {
    }
}
