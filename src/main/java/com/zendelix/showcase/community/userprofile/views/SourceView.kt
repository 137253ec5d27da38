package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.load.DecodeFormat
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.community.userprofile.ProfileAction
import com.zendelix.showcase.community.userprofile.ProfileActionListener
import com.zendelix.showcase.community.userprofile.ProfileSection

import de.alpstein.alpregio.Trentino.R

/** Display the user's source. */
class SourceView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?)
    : LinearLayout(context, attrs), View.OnClickListener, ProfileSection {

    private lateinit var imageSource: ImageView
    private lateinit var textSource: TextView

    private var listener: ProfileActionListener? = null

    init {
        initViews(context)
    }

    /**
     * Setup view, hide for now.
     */
    private fun initViews(context: Context) {
        inflate(context, R.layout.user_profile_source_view, this)

        imageSource = findViewById(R.id.image_source)
        textSource = findViewById(R.id.text_source)

        // Hidden until bind finds a named source. Edit mode skips this so the layout preview still
        // shows the section.
        if (!isInEditMode) {
            visibility = GONE
        }
    }

    /**
     * Binds necessary data to the view.
     *
     * @param oa OA object
     * @param glideRequests Glide requests
     * @param formatter data formatter
     * @param user user object or null
     */
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?) {
        val meta = user?.meta
        val source = if (meta != null) meta.source else null

        // A source without a name hides the whole section, even when it has a logo.
        if (source != null && source.name != null) {
            visibility = VISIBLE
            textSource.text = source.name

            val sourceLogoImageId = source.logo?.id

            if (sourceLogoImageId != null) {
                imageSource.visibility = VISIBLE

                glideRequests.load(OAImage.builder(sourceLogoImageId)
                        .alpha(true)
                        .build())
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .into(imageSource)
            } else {
                imageSource.visibility = GONE
            }

            // Name and logo both open the source. When the action is unavailable, this bind
            // clears the listeners of an earlier bind.
            if (ProfileAction.OPEN_SOURCE.isAvailable(context, user)) {
                textSource.setOnClickListener(this)
                imageSource.setOnClickListener(this)
            } else {
                textSource.setOnClickListener(null)
                imageSource.setOnClickListener(null)
            }
        } else {
            visibility = GONE
        }
    }

    /**
     * Set profile action listener.
     *
     * @param listener listener
     */
    override fun setListener(listener: ProfileActionListener?) {
        this.listener = listener
    }

    /** Forward to listener. */
    override fun onClick(view: View) {
        // The clicked view is ignored because both views trigger the same action. Nothing happens
        // until a listener is set.
        listener?.onAction(ProfileAction.OPEN_SOURCE)
    }

}
