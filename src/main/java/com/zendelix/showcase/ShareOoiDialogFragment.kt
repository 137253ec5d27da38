/*
 * Shows a dialog where the user pages through preview images of a snippet and shares the chosen
 * one to Instagram, Facebook or a text share dialog. onCreate reads the images and snippet from
 * the arguments that newInstance writes, and it fixes one square image size. onCreateView builds
 * the pager and the buttons. A tap on a share button reads the pager's current page and asks the
 * view model to share. The observed share state then logs the share and starts an intent. In the
 * pager's id list, the snippet id comes first and each image id follows, so page 0 requests an
 * image with no image id.
 */
package com.zendelix.showcase

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zendelix.framework.util.DimensionUtils
import com.zendelix.framework.util.ScreenUtils
import com.zendelix.framework.views.LayoutBinder
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.api.socialshareimage.SocialShareImage
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.dialog.BaseDialogFragment
import androidx.fragment.app.Fragment
import com.zendelix.showcase.framework.views.HeightWrapViewPager
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.framework.views.LoadingStateView.LoadingState
import com.zendelix.showcase.framework.DarkModeUtils
import com.zendelix.showcase.mapdata.ShareOoiViewModel
import com.zendelix.showcase.mapdata.ShareOoiViewModel.State.Status
import de.alpstein.alpregio.Trentino.R as AppR
import java.util.Locale
import kotlin.math.min

/**
 * Extends BaseDialogFragment. Arguments must come from newInstance, or onCreate throws.
 */
class ShareOoiDialogFragment : BaseDialogFragment() {

    // -------------------------------------------------------------------------------------------------
    // region UI

    private var viewPager: HeightWrapViewPager? = null
    private var instagramButton: Button? = null
    private var facebookButton: Button? = null
    private var othersButton: Button? = null
    private var buttonsView: LinearLayout? = null

    // endregion UI
    // -------------------------------------------------------------------------------------------------

    private var images: List<Image> = mutableListOf()
    /**
     * Set in onCreate. Any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var snippet: OoiSnippet

    private lateinit var viewModel: ShareOoiViewModel

    /**
     * Side length in pixels, used both for loading the previews and for the share request, so both
     * ask for the same size.
     */
    private var imageSize = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(ShareOoiViewModel::class.java)

        // Both arguments are required. A missing key fails fast here instead of later in
        // onCreateView.
        images = BundleUtils.getImages(arguments, "images") ?: throw IllegalArgumentException("Must not be started without images argument")
        snippet = BundleUtils.getOoiSnippet(arguments, "ooi_snippet") ?: throw IllegalArgumentException("Must not be started without snippet argument")

        // Takes three quarters of the shorter screen side, multiplying before dividing as
        // integers. For example, a 1080x1920 screen gives 1080 * 3 / 4 = 810.
        imageSize = min(ScreenUtils.get(requireContext()).width, ScreenUtils.get(requireContext()).height) * 3 / 4
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observing with viewLifecycleOwner ties updates to the view created in onCreateView,
        // which has run by this point.
        viewModel.shareState().observe(viewLifecycleOwner, { onShareStateChanged(it) })
    }

    private fun onShareStateChanged(state: ShareOoiViewModel.State) {
        when (state.status) {
            // Only ERROR and SUCCESS react. Any other status is ignored by the else branch.
            Status.ERROR -> Toast.makeText(requireContext(), getString(R.string.error_unknown), Toast.LENGTH_SHORT).show()
            Status.SUCCESS -> {
                val appType = state.appType
                val shareData = state.shareData
                // Both fields must be present. If either is null, the share is neither logged nor
                // started.
                if (shareData != null && appType != null) {
                    Analytics.logShare(snippet.id, snippet.title, snippet.type.mRawValue, snippet.category?.id, appType.name.lowercase(Locale.ENGLISH))
                    // createIntent may return null, in which case no activity is started.
                    IntentFactory.createIntent(requireContext(), appType, shareData)
                            ?.let(::startActivity)
                }
            }
            else -> Unit
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutBinder = LayoutBinder.inflate(AppR.layout.fragment_share_ooi_stories_dialog, inflater, container)

        val toolbar = layoutBinder.findViewById<Toolbar>(AppR.id.toolbar)

        toolbar.setNavigationIcon(AppR.drawable.ic_arrow_back_24dp)
        toolbar.setNavigationContentDescription(R.string.back)
        toolbar.setTitle(R.string.share)
        toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.customer_colors__app_bar_text))
        toolbar.setNavigationOnClickListener { dismiss() }


        val sidePadding: Int
        val imageMargin: Int
        // Takes the tablet branch only when not in dark mode. That branch hides the toolbar and
        // uses a fixed 40dp padding with half of it as the page margin.
        if (DarkModeUtils.isTablet(requireContext()) && !DarkModeUtils.isDarkMode(requireActivity())) {
            toolbar.visibility = View.GONE
            sidePadding = DimensionUtils.dpToPx(requireContext(), 40f)
            imageMargin = sidePadding / 2
        } else {
            toolbar.visibility = View.VISIBLE
            // A tenth of the screen width, with an eighth of that as the margin. For example, a
            // width of 1080 gives 108 padding and 108 / 8 = 13 margin.
            sidePadding = ScreenUtils.get(requireContext()).width * 1 / 10
            imageMargin = sidePadding / 8
        }

        buttonsView = layoutBinder.findViewById(AppR.id.buttons_view)

        // Index i in this list equals pager position i. shareTo and the adapter both rely on that
        // order.
        val imageIds: MutableList<String> = mutableListOf()
        imageIds.add(snippet.id)
        imageIds.addAll(images.map { it.id })

        viewPager = layoutBinder.findViewById(AppR.id.view_pager)
        // Keeps two pages alive on each side of the current one, so neighbouring previews are not
        // reloaded when the user swipes.
        viewPager?.offscreenPageLimit = 2
        // Together with the side padding, this lets the neighbouring pages show at the edges.
        viewPager?.clipToPadding = false
        viewPager?.setPadding(sidePadding, 0, sidePadding, 0)
        viewPager?.pageMargin = imageMargin
        viewPager?.adapter = ImagePagerAdapter(this, imageIds)

        instagramButton = layoutBinder.findViewById(AppR.id.instagram)
        // The button is shown only when the app is reported as installed. Otherwise it stays gone
        // and has no click listener.
        if (IntentFactory.socialAppInstalled(context, ShareableAppType.INSTAGRAM)) {
            instagramButton?.visibility = View.VISIBLE
            instagramButton?.setOnClickListener {
                shareTo(ShareableAppType.INSTAGRAM, imageIds)
            }
        } else {
            instagramButton?.visibility = View.GONE
        }

        facebookButton = layoutBinder.findViewById(AppR.id.facebook)
        if (IntentFactory.socialAppInstalled(context, ShareableAppType.FACEBOOK)) {
            facebookButton?.visibility = View.VISIBLE
            facebookButton?.setOnClickListener {
                shareTo(ShareableAppType.FACEBOOK, imageIds)
            }
        } else {
            facebookButton?.visibility = View.GONE
        }

        othersButton = layoutBinder.findViewById(AppR.id.others)
        othersButton?.setOnClickListener {
            // Builds share text from the snippet id and title, then shows it as a dialog tagged
            // with the builder's class name.
            ShareTextBuilder
                .build(snippet.id, snippet.title)
                .let {
                    showDialog(it, ShareTextBuilder::class.java.name)
                }
        }

        return layoutBinder.root
    }

    private fun shareTo(appType: ShareableAppType, imageIds: List<String>) {
        // Position 0 maps to a null image id, just as in instantiateItem. If viewPager is null,
        // imageId is null too.
        val imageId = viewPager?.currentItem?.let {
            when (it) {
                0 -> null
                else -> imageIds[it]
            }
        }
        viewModel.share(
                requireContext(),
                snippet.id,
                imageId,
                imageSize,
                appType,
        )
    }

    /**
     * Back cancels the dialog, but a touch outside it does not.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Makes one page per id. Glide requests are created with this fragment.
     */
    private inner class ImagePagerAdapter(fragment: Fragment, private val ids: List<String>) : PagerAdapter() {
        private val glideRequests: GlideRequests = OAGlide.with(fragment)

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(context)
            // Inflates without attaching, then adds the page to the container by hand further
            // down.
            val viewGroup = inflater.inflate(AppR.layout.list_item_social_sharing_image, container, false) as ViewGroup

            val loadingState = viewGroup.findViewById<LoadingStateView>(AppR.id.loading_state)
            // Stays BUSY until ImageRequestListener switches it to IDLE or ERRONEOUS.
            loadingState.setState(LoadingState.BUSY)
            val imageView = viewGroup.findViewById<ImageView>(AppR.id.page_image)

            val id = ids[position]

            glideRequests.asDrawable()
                .load(SocialShareImage
                    .builder(snippet.id)
                    .imageId(
                        when (position) {
                            // The first page asks for the snippet image without an image id. Every
                            // other page passes its own id.
                            0 -> null
                            else -> id
                        }
                    )
                    .maintainAspect(imageSize, imageSize)
                    .build())
                .placeholder(AppR.drawable.ic_image_snippet_fg_48dp)
                .error(AppR.drawable.ic_image_snippet_fg_48dp)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .listener(ImageRequestListener(loadingState, this))
                .into(imageView)

            container.addView(viewGroup)
            // The page view itself is the key object, which is why isViewFromObject compares by
            // equality.
            return viewGroup
        }

        override fun getCount(): Int =
            ids.size

        /** Each page is made anew on notifyDataSetChanged, so reload asks for a failed preview again. */
        override fun getItemPosition(item: Any): Int = POSITION_NONE

        override fun isViewFromObject(view: View, item: Any): Boolean =
            view == item

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        /**
         * Updates one page's loading state from the outcome of its Glide request.
         */
        inner class ImageRequestListener(private val loadingState: LoadingStateView, private val adapter: ImagePagerAdapter) : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                loadingState.setState(LoadingState.ERRONEOUS)
                // A reload tap refreshes the whole adapter. With POSITION_NONE, every page is
                // rebuilt and reloaded, not just the failed one.
                loadingState.setOnReloadClickListener { adapter.notifyDataSetChanged() }
                // Returning false lets Glide still put the error drawable into the view.
                return false
            }

            override fun onResourceReady(drawable: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                // Returning false lets Glide place the drawable in the ImageView as usual.
                loadingState.setState(LoadingState.IDLE)
                return false
            }
        }
    }

    /**
     * rawValue holds the Android package name of each target app.
     */
    enum class ShareableAppType(val rawValue: String) {
        INSTAGRAM("com.instagram.android"),
        FACEBOOK("com.facebook.katana")
    }

    companion object {
        /**
         * Static constructor
         *
         * @param ooiSnippet the [OoiSnippet] to share
         *
         */
        @JvmStatic
        fun newInstance(ooiSnippet: OoiSnippet, images: List<Image>): ShareOoiDialogFragment {
            // The keys must match the ones read in onCreate. start_expanded is not read in this
            // class.
            val args = Bundle().also {
                BundleUtils.put(it, "images", images)
                BundleUtils.put(it, "ooi_snippet", ooiSnippet)
                it.putBoolean("start_expanded", true)
            }
            // Create instances through this factory, because onCreate throws without these
            // arguments.
            return ShareOoiDialogFragment().also { it.arguments = args }
        }
    }
}
