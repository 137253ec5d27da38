package com.zendelix.showcase.framework.navigation

import android.view.View
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.community.ProLandingFragment2
import com.zendelix.showcase.content.snippet.SnippetConfig
import com.zendelix.showcase.content.verbose.NavigationRequest
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.BaseFragment

/** Opens the app's pages from any fragment, through the navigator of the screen that hosts it. */
object FragmentNavigator {

    /** The pages that can be opened by name; each is made from its fragment class. */
    enum class Page(val fragmentClass: String) {
        COMMUNITY("com.zendelix.showcase.community.login.LoginFragment"),
        BUDDYBEACON_SEND("com.zendelix.showcase.buddybeacon.adapter.BuddyBeaconSendingFragment"),
        BUDDYBEACON_VIEW("com.zendelix.showcase.buddybeacon.adapter.FollowListFragment");

        fun create(fragmentManager: FragmentManager): Fragment = createFragment(fragmentManager, fragmentClass)
    }

    @JvmStatic
    fun createFragment(fragmentManager: FragmentManager, className: String): Fragment =
        fragmentManager.fragmentFactory.instantiate(Page::class.java.classLoader!!, className)

    @JvmStatic
    fun navigate(from: Fragment, page: Page) {
        BaseFragment.findNavigator(from)?.navigate(page.create(from.parentFragmentManager))
    }

    /** Opens the target's page; in [NavigationRequest.Mode.BECOME_PRO] the Pro offer in its place. */
    @JvmStatic
    fun navigate(from: Fragment, target: NavigationRequest.Target) {
        if (target.mode == NavigationRequest.Mode.BECOME_PRO) {
            ProLandingFragment2.newInstance().show(from.parentFragmentManager, PRO_OFFER_TAG)
        } else {
            navigate(from, target.page)
        }
    }

    const val PRO_OFFER_TAG = "pro_landing"

    private val opened = MutableLiveData<OoiSnippet?>()

    /** The snippet last opened from a list, for the map to show. */
    @JvmStatic
    val openedSnippet: LiveData<OoiSnippet?> get() = opened

    /** Opens a snippet of the list that [config] describes on the map. */
    @JvmStatic
    fun openSnippet(config: SnippetConfig, snippet: OoiSnippet?) {
        opened.value = snippet
    }

    @JvmStatic
    fun showLogin(from: Fragment) = navigate(from, Page.COMMUNITY)

    /** Opens the content's page. */
    @JvmStatic
    fun showOoi(from: Fragment, ooi: OoiDetailed) = showOoi(from, ooi.id)

    /** The author of the content [ooiId] is shown on its page, where it is also edited, deleted or answered. */
    @JvmStatic
    fun showAuthor(from: Fragment, author: Author, ooiId: String, sharedElements: List<Pair<View, String?>>) = showOoi(from, ooiId)

    @JvmStatic
    fun editOoi(from: Fragment, ooi: OoiDetailed, position: Int, sharedElements: List<Pair<View, String?>>) = showOoi(from, ooi.id)

    @JvmStatic
    fun deleteOoi(from: Fragment, ooi: OoiDetailed) = showOoi(from, ooi.id)

    @JvmStatic
    fun createOoi(from: Fragment, ooi: OoiDetailed, showCreateButton: Boolean) = showOoi(from, ooi.id)

    private fun showOoi(from: Fragment, ooiId: String) = from.startActivity(IntentFactory.ooiDetailsIntent(from.requireContext(), ooiId))

    /** Closes the dialog or the back-stack entry that is known by the tag. */
    @JvmStatic
    fun popBackStack(from: Fragment, tag: String) {
        val manager = from.parentFragmentManager
        val dialog = manager.findFragmentByTag(tag) as? DialogFragment
        if (dialog != null) dialog.dismiss() else manager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
