/*
 * Draws a profile header from two images: a large primary image through PrimaryImageView and a
 * circular avatar loaded with Glide. It implements both section interfaces, so it serves the
 * profile and the my-page screens, and the five-argument bind just delegates to the four-argument
 * one. Each image id is kept in a field so that repeated binds with the same id skip reloading.
 * The avatar's transition name is set when it loads, so getSharedElements can hand both views to a
 * shared-element transition.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.Target
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.community.mypage.MyPageAction
import com.zendelix.showcase.community.mypage.MyPageActionListener
import com.zendelix.showcase.community.mypage.MyPageSection
import com.zendelix.showcase.community.userprofile.ProfileAction
import com.zendelix.showcase.community.userprofile.ProfileActionListener
import com.zendelix.showcase.community.userprofile.ProfileSection
import com.zendelix.showcase.content.PrimaryImageView
import com.zendelix.showcase.content.verbose.VerboseOoiMapper
import com.zendelix.showcase.framework.animation.SharedElements
import com.zendelix.showcase.framework.animation.SharedElements.SharedElementProvider
import com.zendelix.showcase.framework.extensions.MembershipChecks
import de.alpstein.alpregio.Trentino.R

/**
 * The avatar has a protected getter and a private setter, so subclasses can read the ImageView but
 * not replace it.
 */
open class UserProfilePrimaryImageView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs),
    View.OnClickListener,
    MyPageSection,
    ProfileSection, SharedElementProvider {

    private lateinit var primaryImageView: PrimaryImageView
    protected lateinit var imageProfile: ImageView
        private set

    private var userListener: ProfileActionListener? = null

    private var mypageListener: MyPageActionListener? = null

    // The ids of the primary image and the profile avatar (see bind())
    private var thumbnailId: String? = "none"
    /**
     * "none" differs from any real id and from null, so the first bind always loads the
     * primary image, even when the user has none.
     */
    private var primaryImageId: String? = "none"

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.user_profile_primary_image_view, this)

        primaryImageView = findViewById(R.id.primary_image)
        primaryImageView.setErrorImageResId(R.drawable.user_profile_background_default)
        primaryImageView.setOverlayEnabled(false)
        primaryImageView.setZoomEnabled(false)

        imageProfile = findViewById(R.id.image_profile)

        // Forces the first loadProfileImage() call to load, even for a null id
        thumbnailId = null
    }

    /**
     * Only loads the avatar. It shares the id check with bind, so a later bind with the same
     * id won't reload it.
     */
    fun loadImages(glideRequests: GlideRequests, imageId: String?, transitionSuffix: String?) {
        loadProfileImage(glideRequests, imageId, transitionSuffix)
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?) {

        // The result is null when there is no user or no primary image. Null is still compared
        // with the cached id, so the first bind without an image still calls loadImage.
        val primaryImageId = user?.let { MembershipChecks.primaryImage(it)?.id }

        if (primaryImageId != this.primaryImageId) {
            // Pass the image id as transition suffix
            primaryImageView.loadImage(
                glideRequests,
                SharedElements.transitionName(null, primaryImageId),
                null,
                null,
                primaryImageId,
                VerboseOoiMapper.map(user),
            )

            this.primaryImageId = primaryImageId
        }

        val profileImageId = user?.let { MembershipChecks.profileImage(it)?.id }
        // This uses the same id cache as loadImages, so the request is skipped if loadImages
        // already loaded this non-null id.
        loadProfileImage(glideRequests, profileImageId, null)

        // Clicks are wired when the gallery action is available, or when a my-page listener is set
        // and a user exists. Click listeners set by earlier binds stay in place.
        if (ProfileAction.OPEN_GALLERY.isAvailable(context, user)) {
            primaryImageView.setOnClickListener(this)
            imageProfile.setOnClickListener(this)
        }

        if (mypageListener != null && user != null) {
            primaryImageView.setOnClickListener(this)
            imageProfile.setOnClickListener(this)
        }
    }

    /**
     * The sync status is ignored here.
     */
    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: DataFormatter,
        user: User?,
        syncStatus: SyncStatus,
    ) {
        bind(oa, glideRequests, formatter, user)
    }

    private fun loadProfileImage(glideRequests: GlideRequests, imageId: String?, transitionSuffix: String?) {
        // Ensures only a single request is done
        if (thumbnailId == null || thumbnailId != imageId) {
            thumbnailId = imageId
            // Falls back to a default transition name when there is no image
            ViewCompat.setTransitionName(
                imageProfile,
                SharedElements.transitionName(imageId ?: "user_default", transitionSuffix),
            )

            // thumbSize is the width of the smaller thumbnail request, which is shown until the
            // full-size request completes. The default avatar drawable covers both the wait and
            // any failure of the main request.
            val thumbSize = context.resources.getDimensionPixelSize(R.dimen.user_image_preview_size)

            glideRequests.load(OAImage.builder(imageId).build())
                .thumbnail(
                    glideRequests.load(OAImage.builder(imageId).maintainAspectWidth(thumbSize).build())
                        .priority(Priority.LOW)
                        .circleCrop()
                        // Avoid resizing of the (already scaled) thumbnail
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                )
                .priority(Priority.LOW)
                .placeholder(R.drawable.user_profile_image_default)
                .error(R.drawable.user_profile_image_default)
                .circleCrop()
                .into(imageProfile)
        }
    }

    override fun setListener(listener: ProfileActionListener?) {
        userListener = listener
    }

    override fun setListener(listener: MyPageActionListener?) {
        mypageListener = listener
    }

    /**
     * Both listeners receive the click, so a view with both set emits OPEN_GALLERY and
     * OPEN_PROFILE for a single tap.
     */
    override fun onClick(view: View) {
        userListener?.onAction(ProfileAction.OPEN_GALLERY)
        mypageListener?.onAction(MyPageAction.OPEN_PROFILE)
    }

    /**
     * The avatar comes first and is included only once a transition name has been set, which means
     * after at least one avatar load. The primary image's own pairs follow.
     */
    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
        return mutableListOf<Pair<View, String>>().apply {
            ViewCompat.getTransitionName(imageProfile)?.let { add(Pair(imageProfile, it)) }
            addAll(primaryImageView.getSharedElements(*extras))
        }
    }
}
