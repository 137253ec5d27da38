/*
 * Shows one OOI's reviews, questions or tasks by embedding a CommentsFragment built from the
 * fragment arguments, and adds controls for creating new entries on top. The companion factories
 * pack the type, the related OOI and a create flag into the arguments. onCreate reads and checks
 * them, and onCreateView builds the toolbar, a hidden FAB, an optional rating bar and the child
 * list. onActivityCreated then observes the current user and, for reviews, the user's own
 * assessment, and those values decide whether the FAB or the rating bar is shown. Task creation
 * goes through an action menu whose selection comes back through a local broadcast receiver that
 * is registered between onStart and onStop.
 */
package com.zendelix.showcase.modules

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.framework.views.LayoutBinder
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.mapdata.OoiAssessmentViewModel
import com.zendelix.showcase.architecture.viewmodel.SharedUserViewModel
import com.zendelix.showcase.content.EmptyState
import com.zendelix.showcase.content.comments.CommentsFragment
import com.zendelix.showcase.framework.ActionMenus
import com.zendelix.showcase.framework.BaseContentFragment
import com.zendelix.showcase.framework.animation.SharedElements
import com.zendelix.showcase.framework.navigation.FragmentNavigator
import com.zendelix.showcase.framework.util.FragmentAttachCheck
import com.zendelix.showcase.framework.util.toRelatedOoi
import com.zendelix.showcase.framework.views.RatingView
import de.alpstein.alpregio.Trentino.R

/**
 * This module shows a list of reviews, questions or tasks for one OOI ([relatedOoi]).
 */
class OoiContributionsModule : BaseContentFragment(), CommentsFragment.CommentsListener, SharedElements.SharedElementProvider {

    /**
     * Selects the related query type, the empty state, the title resource and what the FAB opens;
     * only REVIEWS adds the rating bar.
     */
    enum class ContributionType {
        REVIEWS, QUESTIONS, TASKS
    }

    /**
     * Latest value from the current user observer; while it is null, both the FAB and the rating
     * bar open the login screen instead of a form.
     */
    private var user: User? = null
    /**
     * The user's own assessment of this OOI, delivered only for REVIEWS; a non-null id hides the
     * FAB and is passed to the review form together with a new rating.
     */
    private var assessment: OoiAssessmentViewModel.Assessment? = null
    private lateinit var viewModel: SharedUserViewModel
    private lateinit var ooiAssessmentViewModel: OoiAssessmentViewModel
    private var fabView: View? = null
    private var ratingView: RatingView? = null

    /**
     * Reference to the source ooi
     */
    private lateinit var relatedOoi: RelatedOoi

    /**
     * [ContributionType]: If REVIEWS is used, we also send the user rating for a
     * new/modified review.
     */
    private lateinit var type: ContributionType

    /**
     * When false, onActivityCreated sets up no observers and onCreateView hides the rating layout,
     * so the FAB stays GONE; the flag is also forwarded to the list and to createOoi.
     */
    private var showCreateButton = true

    /**
     * Registered only between onStart and onStop, so action menu selections are handled only while
     * this fragment is started.
     */
    private var actionReceiver: ActionMenus.ActionReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionReceiver = object : ActionMenus.ActionReceiver() {
            override fun onActionSelected(id: Int) {
                when (id) {
                    // Both entries open OoiTaskFragment for this OOI with null as the first
                    // argument; only the boolean differs between a new task and a new inspection.
                    R.id.new_task -> navigator.navigate(OoiTaskFragment.create(null, false, relatedOoi), null)
                    R.id.new_inspection -> navigator.navigate(OoiTaskFragment.create(null, true, relatedOoi), null)
                }
            }
        }
        viewModel = ViewModelProvider(this).get(SharedUserViewModel::class.java)
        ooiAssessmentViewModel = ViewModelProvider(this).get(OoiAssessmentViewModel::class.java)
        // Missing arguments or an unreadable relatedOoi throw IllegalArgumentException at once,
        // and require adds the same failure when isValid is false.
        relatedOoi = arguments?.let { BundleUtils.getRelatedOoi(it, ARG_RELATED_OOI) }
            ?: throw IllegalArgumentException("Must not be started without relatedOoi argument")
        require(relatedOoi.isValid) { "Must not be started with invalid relatedOoi argument" }
        // The safe cast turns a missing or mistyped value into null, which also throws here.
        type = arguments?.getSerializable(ARG_TYPE) as? ContributionType
            ?: throw IllegalArgumentException("Must not be started without type argument")
        // The default true applies only when arguments is null; a bundle without the key yields
        // false from getBoolean.
        showCreateButton = arguments?.getBoolean(ARG_SHOW_CREATE_BUTTON) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val bound = LayoutBinder.inflate(R.layout.fragment_ooi_comments_and_tasks_module, inflater, container)
        setToolbar(bound.findViewById<Toolbar>(R.id.toolbar))
        fabView = bound.findViewById(R.id.fab_add)
        // The FAB stays hidden until onUserChanged runs while no assessment id is known.
        fabView?.visibility = View.GONE
        fabView?.setOnClickListener { onFabClicked(it) }
        val ratingLayout = bound.findViewById<View>(R.id.rating_layout)
        if (type == ContributionType.REVIEWS && showCreateButton) {
            ratingLayout?.visibility = View.VISIBLE
            ratingView = bound.findViewById(R.id.rating_view)
            // INVISIBLE keeps the bar's space in the layout until onAssessmentChanged reveals it.
            ratingView?.visibility = View.INVISIBLE
            ratingView?.setOnRatingChangedListener { onRatingChanged(it) }
        } else {
            ratingLayout?.visibility = View.GONE
        }
        // After a configuration change the child manager restores the existing list, so this check
        // prevents adding a second CommentsFragment.
        if (childFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            if (FragmentAttachCheck.isAttached(this)) {
                val emptyState = buildEmptyState(requireContext(), type)
                val relatedQuery = buildRelatedQuery(type)
                val commentsFragment = CommentsFragment.builder()
                    .query(relatedQuery)
                    .emptyState(emptyState)
                    .showCreateButton(showCreateButton)
                    .build()
                childFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, commentsFragment)
                    .commit()
            }
        }
        setContentView(bound.findViewById(R.id.fragment_container))

        return bound.root
    }

    private fun onFabClicked(view: View) {
        // A null user goes to login for every type. For TASKS the FAB opens an action menu, and
        // the chosen entry is handled by actionReceiver, not here.
        if (user != null) {
            when (type) {
                ContributionType.REVIEWS -> navigator.navigate(ContributionFormFragment.create(null, ContributionFormFragment.FormType.REVIEW, relatedOoi), getSharedElements())
                ContributionType.QUESTIONS -> navigator.navigate(ContributionFormFragment.create(null, ContributionFormFragment.FormType.QUESTION, relatedOoi), getSharedElements())
                ContributionType.TASKS -> navigator.navigate(ActionMenus.create(true, R.menu.new_task_menu, null, R.drawable.ic_clear_24dp, null, null, null))
            }
        } else {
            com.zendelix.showcase.framework.navigation.FragmentNavigator.showLogin(this)
        }
    }

    private fun onRatingChanged(rating: Double) {
        // Rating changes are ignored until a non-null assessment arrives, which can only happen
        // for REVIEWS with showCreateButton set.
        val currentAssessment = assessment ?: return
        if (user != null) {
            // Sends the assessment id together with the tapped value; for example, tapping four
            // stars passes 4.0 to the review form.
            val fragment = ContributionFormFragment.create(currentAssessment.id, ContributionFormFragment.FormType.REVIEW, relatedOoi, rating)
            navigator.navigate(fragment, getSharedElements())
        } else {
            com.zendelix.showcase.framework.navigation.FragmentNavigator.showLogin(this)
        }
        // Clears the stars to 0.0 after either branch, so the tapped value is not left on the bar
        // when the user returns.
        ratingView?.setRating(0.0, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With the flag off, user and assessment stay null and the FAB never appears.
        if (!showCreateButton) {
            return
        }
        // Observing with viewLifecycleOwner ties the observers to the current view, so they are
        // added again whenever the view is recreated.
        viewModel.currentUser().observe(viewLifecycleOwner, Observer { this.onUserChanged(it) })
        if (type == ContributionType.REVIEWS) {
            // assessment is only needed for the rating on reviews

            ooiAssessmentViewModel.assessmentFor(relatedOoi.id).observe(viewLifecycleOwner, Observer { this.onAssessmentChanged(it) })
        }
    }

    private fun onUserChanged(user: User?) {
        // Runs for every emission, including null, so the FAB also appears for a signed-out user
        // and a click then opens login.
        this.user = user
        // With an own review the rating view changes it, so the FAB stays hidden.
        if (assessment?.id == null) fabView?.visibility = View.VISIBLE
    }

    private fun onAssessmentChanged(assessment: OoiAssessmentViewModel.Assessment?) {
        this.assessment = assessment
        // A missing assessment shows 0.0 stars, and the bar is revealed whether or not an
        // assessment exists.
        ratingView?.setRating(assessment?.rating ?: 0.0, false)
        ratingView?.visibility = View.VISIBLE
        if (this.assessment?.id != null) {
            // we have a rating

            fabView?.visibility = View.GONE
        }
    }

    /**
     * Maps each type one-to-one onto a RelatedQuery type and lists entries for this OOI's id,
     * sorted by creation time.
     */
    private fun buildRelatedQuery(type: ContributionType): RelatedQuery {
        val relatedQueryType = when (type) {
            ContributionType.REVIEWS -> RelatedQuery.Type.REVIEWS
            ContributionType.QUESTIONS -> RelatedQuery.Type.QUESTIONS
            ContributionType.TASKS -> RelatedQuery.Type.TASKS
        }
        return RelatedQuery.builder()
            .id(relatedOoi.id)
            .type(relatedQueryType)
            .sortBy(RelatedQuery.SortBy.CREATED_AT)
            .build()
    }

    override fun onStart() {
        super.onStart()
        if (actionReceiver != null) {
            val broadcastManager = LocalBroadcastManager.getInstance(requireContext())
            // The !! is covered by the null check just above, because the field is only assigned
            // in onCreate.
            broadcastManager.registerReceiver(actionReceiver!!, ActionMenus.ActionReceiver.intentFilter())
        }
    }

    override fun onStop() {
        if (actionReceiver != null) {
            val broadcastManager = LocalBroadcastManager.getInstance(requireContext())
            // Unregistering before super.onStop pairs each stop with the registration made in
            // onStart.
            broadcastManager.unregisterReceiver(actionReceiver!!)
        }
        super.onStop()
    }

    /**
     * Each CommentsFragment callback is forwarded to FragmentNavigator with this fragment as host;
     * the author and edit views also pass the list's shared elements for the item.
     */
    override fun onAuthorClicked(commentsFragment: CommentsFragment, item: OoiDetailed, author: Author) {
        com.zendelix.showcase.framework.navigation.FragmentNavigator.showAuthor(this, author, item.id, commentsFragment.getSharedElements(item))
    }

    override fun onItemOpened(fragment: CommentsFragment, item: OoiDetailed) {
        com.zendelix.showcase.framework.navigation.FragmentNavigator.showOoi(this, item)
    }

    override fun onItemEditRequested(commentsFragment: CommentsFragment, item: OoiDetailed, position: Int) {
        com.zendelix.showcase.framework.navigation.FragmentNavigator.editOoi(this, item, position, commentsFragment.getSharedElements(item))
    }

    override fun onItemDeleteRequested(fragment: CommentsFragment, item: OoiDetailed) {
        com.zendelix.showcase.framework.navigation.FragmentNavigator.deleteOoi(this, item)
    }

    override fun onItemCreateRequested(fragment: CommentsFragment, item: OoiDetailed) {
        // Passes this module's showCreateButton flag along with the item.
        com.zendelix.showcase.framework.navigation.FragmentNavigator.createOoi(this, item, showCreateButton)
    }

    /**
     * Ignores extras and returns at most one pair: the rating bar's parent view with its
     * transition name. When there is no rating bar, as for QUESTIONS and TASKS, the list is empty.
     */
    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String?>> {
        val list = mutableListOf<Pair<View, String?>>()
        (ratingView?.parent as? View)?.let { ratingParent ->
            list.add(Pair.create(ratingParent, ViewCompat.getTransitionName(ratingParent)))
        }
        return list
    }

    companion object {

        private const val ARG_TYPE = "type"
        private const val ARG_RELATED_OOI = "relatedOoi"
        private const val ARG_SHOW_CREATE_BUTTON = "show_create_button"
        /**
         * Stores the title string resource that getModuleTitleRes picks for the type.
         */
        private const val MODULE_TITLE_ID_ARG = "module_title_id"

        /**
         * Create the fragment
         *
         * @param type    [ContributionType]
         * @param ooiSnippet     the OOI to load reviews, questions and tasks for
         * @return OoiContributionsModule
         */
        @JvmStatic
        fun create(type: ContributionType, ooiSnippet: OoiSnippet): OoiContributionsModule {
            // Without premium metadata, creation is allowed; otherwise isUserAccess decides the
            // create flag.
            return createWithRelatedOoi(type, ooiSnippet.toRelatedOoi(), ooiSnippet.meta.premium?.isUserAccess ?: true)
        }

        /**
         * Create the fragment
         *
         * @param type [ContributionType]
         * @param relatedOoi   the OOI to load reviews, questions and tasks for
         * @param showCreateButton   whether new contributions can be created
         * @return OoiContributionsModule
         */
        @JvmStatic
        fun createWithRelatedOoi(type: ContributionType, relatedOoi: RelatedOoi, showCreateButton: Boolean): OoiContributionsModule {
            // The type is stored as Serializable to match the getSerializable read in onCreate,
            // and the OOI uses the same key that onCreate reads through BundleUtils.
            val args = Bundle()
            args.putSerializable(ARG_TYPE, type)
            args.putInt(MODULE_TITLE_ID_ARG, getModuleTitleRes(type))
            BundleUtils.put(args, ARG_RELATED_OOI, relatedOoi)
            args.putBoolean(ARG_SHOW_CREATE_BUTTON, showCreateButton)

            return OoiContributionsModule().also { it.arguments = args }
        }

        private fun getModuleTitleRes(type: ContributionType): Int = when (type) {
            ContributionType.REVIEWS -> com.zendelix.navigation.R.string.contribution_reviews
            ContributionType.QUESTIONS -> com.zendelix.navigation.R.string.contribution_questions
            ContributionType.TASKS -> com.zendelix.navigation.R.string.tasks_and_inspections
        }

        /**
         * REVIEWS and QUESTIONS share the comments image and add a hint text, while TASKS uses its
         * own image and gives no hint.
         */
        fun buildEmptyState(context: Context, type: ContributionType): EmptyState {
            return when (type) {
                ContributionType.REVIEWS -> {
                    EmptyState.builder()
                        .imageRes(R.drawable.comments_empty)
                        .text(context.getString(com.zendelix.navigation.R.string.comments_firstReviewTitle))
                        .textHint(context.getString(com.zendelix.navigation.R.string.comments_firstReviewText))
                        .build()
                }
                ContributionType.QUESTIONS -> {
                    EmptyState.builder()
                        .imageRes(R.drawable.comments_empty)
                        .text(context.getString(com.zendelix.navigation.R.string.contribution_firstQuestion_title))
                        .textHint(context.getString(com.zendelix.navigation.R.string.contribution_firstQuestion_text))
                        .build()
                }
                ContributionType.TASKS -> {
                    EmptyState.builder()
                        .imageRes(R.drawable.tasks_empty)
                        .text(context.getString(com.zendelix.navigation.R.string.task_no_content))
                        .build()
                }
            }
        }
    }
}
