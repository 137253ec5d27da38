/*
 * Shows badge images for a user's five most recent achievements in a centred, wrapping
 * FlexboxLayout, and raises an open-completed-challenges action when tapped. The profile bind and
 * the my-page bind both go through renderBadges. renderBadges hides the view when there are no
 * achievements or when the challenges__enabled boolean resource is false. Each screen stores its
 * own listener through its own setListener overload. A tap notifies whichever of the two listeners
 * are set.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Priority
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.zendelix.format.DataFormatter
import com.zendelix.framework.util.DimensionUtils
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.ooi.Achievement
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.community.mypage.MyPageAction
import com.zendelix.showcase.community.mypage.MyPageActionListener
import com.zendelix.showcase.community.mypage.MyPageSection
import com.zendelix.showcase.community.userprofile.ProfileAction
import com.zendelix.showcase.community.userprofile.ProfileActionListener
import com.zendelix.showcase.community.userprofile.ProfileSection
import com.zendelix.showcase.community.userprofile.ProfileSyncable

class UserProfileChallengesBadgesView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet)
    : FlexboxLayout(context, attrs), MyPageSection, ProfileSection, ProfileSyncable {

    /**
     * Set by the my-page setListener; profileListener comes from the profile overload, and a tap
     * calls both when both are present.
     */
    private var mypageListener: MyPageActionListener? = null
    private var profileListener: ProfileActionListener? = null

    init {
        // Badges wrap onto new rows when they exceed the width; each row is centred and its items
        // are aligned on their baselines.
        flexWrap = FlexWrap.WRAP
        flexDirection = FlexDirection.ROW
        justifyContent = JustifyContent.CENTER
        alignItems = AlignItems.BASELINE
    }

    /*
     * Profile section
     */

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?) {
        renderBadges(glideRequests, user)
    }

    override fun setListener(listener: ProfileActionListener?) {
        this.profileListener = listener
    }

    /*
     * MyPage section, Profile syncable
     */

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?, syncStatus: SyncStatus) {
        renderBadges(glideRequests, user)
    }

    override fun setListener(listener: MyPageActionListener?) {
        this.mypageListener = listener
    }

    /**
     * Get the last five challenge badges and display them.
     */
    private fun renderBadges(requests: GlideRequests, user: User?) {
        val achievements: List<Achievement>? = user?.achievements

        // On this branch the badge views from an earlier bind are not removed, only hidden, since
        // removeAllViews runs in the other branch.
        if (achievements.isNullOrEmpty() || !resources.getBoolean(R.bool.challenges__enabled)) {
            visibility = View.GONE
        } else {
            // Clears the badges of an earlier bind so that rebinding does not stack extra images.
            removeAllViews()
            visibility = View.VISIBLE

            // Sorting ascending by achievedAt and then reversing gives newest first; for example,
            // times 1, 3, 2 become 3, 2, 1. Null times sort first, so after the reverse they come
            // last.
            val sortedAchievements = achievements.sortedWith(AchievementDateComparator()).reversed()

            sortedAchievements.take(5).forEach {
                // Only the first image of each achievement is used. An achievement with no image,
                // or with an image lacking an id, adds no view, so fewer than five badges can show
                // even when five or more achievements exist.
                val image = it.achievement.images.firstOrNull()

                if (image != null && image.id != null) {
                    val imageView = ImageView(context)
                    // Each badge is a 36 dp square with a 12 dp right gap, converted to pixels for
                    // the current display density.
                    val lp = LayoutParams(DimensionUtils.dpToPx(imageView.context, 36f), DimensionUtils.dpToPx(imageView.context, 36f))
                    lp.rightMargin = DimensionUtils.dpToPx(imageView.context, 12f)
                    imageView.layoutParams = lp

                    addView(imageView)

                    // Loaded at low priority and circle-cropped, with the default badge drawable
                    // shown while loading and on failure.
                    requests.load(OAImage.builder(image.id).build())
                            .priority(Priority.LOW)
                            .placeholder(de.alpstein.alpregio.Trentino.R.drawable.ic_badge_default)
                            .error(de.alpstein.alpregio.Trentino.R.drawable.ic_badge_default)
                            .circleCrop()
                            .into(imageView)
                }
            }
        }

        // Open completed challenges on click
        setOnClickListener {
            // The listeners are read at click time, so a listener set after bind still receives
            // the tap. The click handler is also installed when the view is hidden.
            mypageListener?.onAction(MyPageAction.OPEN_COMPLETED_CHALLENGES)
            profileListener?.onAction(ProfileAction.OPEN_COMPLETED_CHALLENGES)
        }
    }

}
