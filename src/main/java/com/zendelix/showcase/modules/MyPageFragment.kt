/*
 * Shows the signed-in user's own page. onViewCreated wires three header sections, the latest-tour
 * card and the incentive banner. Each change of the user from UserRepository rebinds the sections
 * and picks, from the local tour and track repositories, the newest item for the card. The card's
 * taps come back through onAction, which opens, edits or shares the content, and a banner link
 * opens as a web module. The "page" argument marks this screen as "community", so
 * ModuleNavigator.isOpen can find it.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.ShareOoiDialogFragment
import com.zendelix.showcase.community.incentives.ButtonListener
import com.zendelix.showcase.community.incentives.ViewRangerIncentivesBannerView
import com.zendelix.showcase.community.latesttour.MyPageLatestTourSnippetView
import com.zendelix.showcase.community.latesttour.SnippetAction
import com.zendelix.showcase.community.latesttour.SnippetListener
import com.zendelix.showcase.community.mypage.MyPageSection
import com.zendelix.showcase.framework.BaseContentFragment
import com.zendelix.showcase.framework.navigation.FragmentNavigator as PageNavigator
import com.zendelix.showcase.mapdata.UserRepository
import de.alpstein.alpregio.Trentino.R

/**
 * The signed-in user's own page in the community (the app page "community"): the profile header
 * and sections, the newest own tour or track (or the shortcuts when there is none) and the
 * incentive banner.
 */
class MyPageFragment : BaseContentFragment(), SnippetListener {

    /**
     * create tags the screen with the PAGE argument "community".
     */
    object FACTORY {
        @JvmStatic
        fun create(): MyPageFragment = MyPageFragment().apply {
            arguments = Bundle().apply { putString(BaseModuleFragment.PAGE, "community") }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_my_page, container, false)
        setToolbar(view.findViewById<Toolbar>(R.id.toolbar).apply { setTitle(R.string.my_page) })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val oax = OAX(requireContext())
        val glide = OAGlide.with(this)
        val formatter = DataFormatter.create(requireContext())
        // All three sections get the same bind call on each user update.
        val sections = listOf<MyPageSection>(view.findViewById(R.id.my_page_primary_image),
            view.findViewById(R.id.my_page_name_caption), view.findViewById(R.id.my_page_badges))
        val latestTour = view.findViewById<MyPageLatestTourSnippetView>(R.id.my_page_latest_tour).apply { setListener(this@MyPageFragment) }
        view.findViewById<ViewRangerIncentivesBannerView>(R.id.my_page_incentive_banner).setListener(object : ButtonListener {
            // A banner link opens as a new web module of that url, pushed through the fragment's
            // navigator.
            override fun onUrlClicked(url: String) = navigator.navigate(BaseModuleFragment.newInstance(url))
        })
        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed and the
        // views found above are never touched after that.
        UserRepository.userLiveData(this).observe(viewLifecycleOwner) { user ->
            sections.forEach { it.bind(oax, glide, formatter, user) }
            val repositories = RepositoryManager.instance(requireContext())
            // The newest item is chosen by its creation timestamp, compared as text. An item
            // without a timestamp counts as an empty string and so ranks lowest. The value is null
            // when both repositories are empty.
            latestTour.bind(oax, glide, formatter,
                (repositories.tours.all + repositories.tracks.all).maxByOrNull { it.meta?.timestamp?.createdAt.orEmpty() })
        }
    }

    /** The latest tour card's actions that have a screen in the app. */
    override fun onAction(action: SnippetAction, detailed: OoiDetailed?) {
        // The three handled actions need a non-null detailed. Any other action does nothing.
        when (action) {
            SnippetAction.OPEN_OOI -> PageNavigator.showOoi(this, detailed!!)
            SnippetAction.EDIT_TOUR, SnippetAction.EDIT_TRACK -> PageNavigator.editOoi(this, detailed!!, 0, emptyList())
            SnippetAction.SHARE_OOI -> ShareOoiDialogFragment.newInstance(detailed!!, listOfNotNull(detailed.primaryImage))
                .show(childFragmentManager, "share")
            else -> Unit
        }
    }
}
