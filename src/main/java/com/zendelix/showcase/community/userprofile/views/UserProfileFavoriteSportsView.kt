/*
 * Renders a profile section that lists a user's favored sports as coloured chips inside a tag
 * cloud. The layout is inflated once in init. After that, each bind call clears the cloud and
 * builds one chip per sport. setListener only stores the listener, and nothing in this view reads
 * it.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Priority
import com.zendelix.format.DataFormatter
import com.zendelix.framework.views.TagCloudView
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.community.userprofile.ProfileActionListener
import com.zendelix.showcase.community.userprofile.ProfileSection
import com.zendelix.showcase.framework.ColorUtils
import com.zendelix.showcase.framework.views.ChipView
import de.alpstein.alpregio.Trentino.R

/**
 * Shows the user's favored sports as chips and stays hidden until bind finds at least one
 * sport.
 */
class UserProfileFavoriteSportsView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs),
    ProfileSection {

    private lateinit var tagCloudView: TagCloudView

    private var listener: ProfileActionListener? = null

    init {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.user_profile_favorite_sports_view, this)
        orientation = VERTICAL

        tagCloudView = findViewById(R.id.user_profile_favorites_sports_view_tag_cloud)

        // Hidden at runtime until bind has content, but left visible in the layout preview so
        // the editor still shows it.
        if (!isInEditMode) {
            visibility = View.GONE
        }
    }

    override fun setListener(listener: ProfileActionListener?) {
        this.listener = listener
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?) {
        // Clearing first means a repeated bind replaces the chips instead of adding duplicates,
        // and a later user with no sports leaves the cloud empty.
        tagCloudView.removeAllViews()

        val favoredSports = user?.favoredSports

        // A null user, a null list and an empty list all end here and hide the whole section.
        if (favoredSports.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE

        favoredSports.forEach {
            val chipView = ChipView(context)
            chipView.text = it.title
            chipView.textColorRes = com.zendelix.navigation.R.color.oa_white
            // A sport without an icon passes null as the colour, and the accent colour is passed
            // as the default.
            chipView.color = ColorUtils.colorOrDefault(
                it.icon?.color,
                ContextCompat.getColor(chipView.context, com.zendelix.navigation.R.color.colorAccent),
            )
            // Only sports whose icon has an id get an image request. The chip is added either way,
            // and the image arrives later at low priority through CategoryChipTarget.
            it.icon?.id?.let { id ->
                val imageInfo = OAImage.builder(id).build()
                glideRequests.load(imageInfo)
                    .priority(Priority.LOW)
                    .into(CategoryChipTarget(chipView))
            }
            tagCloudView.addView(chipView)
        }
    }
}
