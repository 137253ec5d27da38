/*
 * Shows a user's display name with a pro or ProPlus icon beside it. The view starts hidden outside
 * the layout editor and appears once bind receives a non-null user. Both bind overloads render the
 * same way: the variant that takes a sync status ignores it and delegates to the profile bind. The
 * follow row is looked up at inflation, but bind always hides it. setListener keeps nothing, so
 * this section raises no actions.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.community.mypage.MyPageActionListener
import com.zendelix.showcase.community.mypage.MyPageSection
import com.zendelix.showcase.community.userprofile.ProfileSyncable
import com.zendelix.showcase.framework.extensions.MembershipChecks

import de.alpstein.alpregio.Trentino.R

/** Display name and user name. */
class UserNameCaptionView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?)
    : LinearLayout(context, attrs), MyPageSection, ProfileSyncable {

    private lateinit var textName: TextView
    private lateinit var layoutFollow: ViewGroup
    private lateinit var textFollowers: TextView
    private lateinit var textFollowing: TextView

    init {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.user_profile_user_name_caption_view, this)

        textName = findViewById(R.id.text_name)
        layoutFollow = findViewById(R.id.layout_follow)
        textFollowers = findViewById(R.id.text_followers)
        textFollowing = findViewById(R.id.text_following)

        // In the layout editor the view stays visible for previews; at runtime nothing shows until
        // bind sees a user.
        if (!isInEditMode) {
            visibility = GONE
        }
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?) {
        // A null user hides the whole section and returns before any child view is touched.
        if (user == null) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }

        textName.visibility = VISIBLE
        // Falls back to empty text when no display name is found, so a rebind never leaves the
        // previous user's name in place.
        textName.text = MembershipChecks.getDisplayName(user) ?: ""

        // Show the membership icon next to the name
        if (user.membership?.let { MembershipChecks.isProPlus(it) } == true) {
            // ProPlus is checked before the plain pro flag, so a member matching both gets only
            // the ProPlus icon. A null membership fails both checks and reaches the clearing
            // branch. The icon sits on the end side, which is the right in left-to-right layouts.
            textName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_proplus, 0)
        } else if (user.membership?.isProUser == true) {
            textName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_pro, 0)
        } else {
            // Clearing the drawable matters when the same view is rebound from a member to a
            // non-member.
            textName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }

        // Hidden on every bind, whatever the user holds.
        layoutFollow.visibility = View.GONE
    }

    /**
     * The sync status plays no part; output matches the four-argument bind.
     */
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?, syncStatus: SyncStatus) {
        bind(oa, glideRequests, formatter, user)
    }

    /**
     * Intentionally empty; this section reports no my-page actions.
     */
    override fun setListener(listener: MyPageActionListener?) {
    }

}
