package com.zendelix.showcase.framework.navigation

import android.view.View
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.community.ProLandingDialogFragment
import com.zendelix.showcase.content.snippet.SnippetConfig
import com.zendelix.showcase.content.verbose.NavigationRequest
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.modules.ContributionFormFragment
import com.zendelix.showcase.modules.OoiTaskFragment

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
            ProLandingDialogFragment.newInstance().show(from.parentFragmentManager, PRO_OFFER_TAG)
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

    /** The author of the content [ooiId] is shown on its page. */
    @JvmStatic
    fun showAuthor(from: Fragment, author: Author, ooiId: String, sharedElements: List<Pair<View, String?>>) = showOoi(from, ooiId)

    /** Opens the form of the contribution (a review, a question, a task or an inspection) to change it. */
    @JvmStatic
    fun editOoi(from: Fragment, ooi: OoiDetailed, position: Int, sharedElements: List<Pair<View, String?>>) {
        val form = when (ooi) {
            is Comment -> ContributionFormFragment.create(ooi.id, if (isQuestion(ooi)) ContributionFormFragment.FormType.QUESTION else ContributionFormFragment.FormType.REVIEW, ooi.relatedOoi)
            is Task -> OoiTaskFragment.create(ooi.id, ooi.category?.id == "inspection", ooi.relatedOoi)
            else -> return
        }
        BaseFragment.findNavigator(from)?.navigate(form, sharedElements)
    }

    private val deleted = MutableLiveData<String?>()

    /** The id of the contribution deleted last, for the lists that show it to drop it. */
    @JvmStatic
    val deletedOoi: LiveData<String?> get() = deleted

    /** Deletes the contribution on the server. */
    @JvmStatic
    fun deleteOoi(from: Fragment, ooi: OoiDetailed) {
        val (relatedOoi, type) = when (ooi) {
            is Comment -> ooi.relatedOoi to if (isQuestion(ooi)) RelatedQuery.Type.QUESTIONS else RelatedQuery.Type.REVIEWS
            is Task -> ooi.relatedOoi to RelatedQuery.Type.TASKS
            else -> return
        }
        OAX(from.requireContext()).contents().sendRelated(RelatedQuery.builder().id(relatedOoi.id).type(type).build(),
            ObjectMappers.getSharedMapper().createObjectNode().put("id", ooi.id).put("deleted", true))
            .async { if (it != null) deleted.value = ooi.id }
    }

    private fun isQuestion(comment: Comment) = comment.category?.id == "question"

    /** Opens the form for an answer to the contribution, when contributions may be made. */
    @JvmStatic
    fun createOoi(from: Fragment, ooi: OoiDetailed, showCreateButton: Boolean) {
        if (showCreateButton) {
            BaseFragment.findNavigator(from)?.navigate(ContributionFormFragment.create(null, ContributionFormFragment.FormType.QUESTION, RelatedOoi(ooi.id, ooi.type)))
        }
    }

    private fun showOoi(from: Fragment, ooiId: String) = from.startActivity(IntentFactory.ooiDetailsIntent(from.requireContext(), ooiId))

    /** Closes the dialog or the back-stack entry that is known by the tag. */
    @JvmStatic
    fun popBackStack(from: Fragment, tag: String) {
        val manager = from.parentFragmentManager
        val dialog = manager.findFragmentByTag(tag) as? DialogFragment
        if (dialog != null) dialog.dismiss() else manager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
