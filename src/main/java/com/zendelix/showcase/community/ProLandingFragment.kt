/*
 * Shows a full-screen offer for one of two subscriptions, PRO or PRO PLUS, chosen by the
 * "pro_landing_page" argument, and drives its purchase button from billing state and the signed-in
 * user. onCreateView inflates the layout for that page. Each user emission from UserRepository
 * then fills in links, advantages and price, and starts observing the product state in the billing
 * view model. Each state emission updates the price text, the benefits button and the purchase
 * button. A click leads to a login prompt, a new purchase, an in-app upgrade or an explanatory
 * dialog, depending on the user's existing subscription.
 */
package com.zendelix.showcase.community

import android.content.DialogInterface
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.zendelix.text.LocalizedText
import com.zendelix.framework.util.DimensionUtils
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ProjectModuleX
import com.zendelix.sdk.objects.ooi.Subscription
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.BillingViewModel
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.RemoteStrings
import com.zendelix.showcase.framework.views.ViewUtils
import com.zendelix.showcase.framework.dialog.ConfirmDialogs
import com.zendelix.showcase.framework.extensions.LiveDataObserver
import com.zendelix.showcase.framework.extensions.MembershipChecks
import com.zendelix.showcase.framework.navigation.FragmentNavigator.showLogin
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.mapdata.UserRepository
import com.zendelix.showcase.modules.BaseModuleFragment
import com.zendelix.showcase.purchase.BillingManager
import com.zendelix.showcase.purchase.BillingManager.ProductAvailability
import com.zendelix.showcase.purchase.BillingManager.ProductState
import com.zendelix.showcase.purchase.ProductType
import com.zendelix.showcase.purchase.PurchaseProduct

import de.alpstein.alpregio.Trentino.R

/**
 * This fragment is a landing page for purchasing PRO or PRO PLUS
 */
class ProLandingFragment : BaseFragment(), ConfirmDialogs.ResultDialogListener {

    /**
     * Set once in onCreateView. Every setup method looks views up through it with ?., so a view
     * missing from the inflated layout just skips that step.
     */
    private var rootView: View? = null
    private var user: User? = null
    /**
     * 0 selects the PRO page and 1 the PRO PLUS page. onCreateView overwrites it from the
     * arguments, and onUserLoaded only sets up the screen for these two values.
     */
    private var landingPage: Int? = 0
    /**
     * lateinit: assigned in onCreate, which runs before any user emission can reach onUserLoaded
     * and use it.
     */
    private lateinit var billingViewModel : BillingManager
    // The product state that the button follows; a new user emission lets go of the previous one.
    private var productState: LiveData<ProductState?>? = null

    /**
     * Called right after a purchase or upgrade flow is launched. When it is null, nothing is
     * notified.
     */
    @Injected
    private var listener: OnPurchasedListener? = null

    /**
     * Receives a single callback from purchaseProduct or upgradeSubscription once billing has been
     * asked to start.
     */
    interface OnPurchasedListener {
        fun onPurchased()
    }

    companion object Factory {

        @JvmStatic
        fun newInstance(arguments: Bundle): ProLandingFragment {
            return ProLandingFragment().apply {
                this.arguments = arguments
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the same billing instance and its product states are shared
        // with anything else that asks the activity for it.
        billingViewModel = ViewModelProvider(requireActivity())[BillingViewModel::class.java]
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing only starts after onCreateView has run, so rootView is already inflated when
        // onUserLoaded looks up views. The user can be emitted again on login or logout, and each
        // emission rebuilds the page.
        LiveDataObserver.observe(UserRepository.userLiveData(this), safeViewLifecycleOwner) { user ->
            onUserLoaded(user)
        }
    }

    /**
     * Stores the user for showPurchaseOptions, then sets up the page chosen by landingPage. Both
     * branches do the same steps with different views, strings and products: the PRO branch uses
     * SUBSCRIPTION_PRO and button_pro, the PRO PLUS branch uses SUBSCRIPTION_PRO_PLUS and
     * button_pro_plus.
     */
    private fun onUserLoaded(user: User?) {
        this.user = user
        // Without this, every user emission would add another observer. An older observer would
        // keep updating the button using the user captured in its own lambda.
        productState?.removeObservers(safeViewLifecycleOwner)
        if (landingPage == 0) {
            applyProImageTint()
            setupLegalLinks()
            ViewUtils.setLinkText(rootView?.findViewById(R.id.landing_pro_claim),
                    resources.getString(R.string.landingpage_pro_box2_footer))
            addAdvantages(rootView?.findViewById(R.id.landing_pro_advantages), false)
            val priceTextView = rootView?.findViewById<TextView>(R.id.price_text)
            val purchaseProduct = ProductType.SUBSCRIPTION_PRO
            val button = rootView?.findViewById<StandardButton>(R.id.button_pro)

            // The returned LiveData is kept in productState so the next user emission can detach
            // it. Each state it emits redraws the button with the user from this call.
            billingViewModel.observeProductState(purchaseProduct.label(requireContext()), purchaseProduct.price(requireContext()))
                .also { productState = it }.observe(safeViewLifecycleOwner) { state ->
                    updateProButton(user, priceTextView, button, state)
                }

        } else if (landingPage == 1) {
            applyProImageTint()
            setupLegalLinks()
            ViewUtils.setLinkText(rootView?.findViewById(R.id.landing_pro_plus_claim),
                    resources.getString(R.string.landingpage_pro_box3_footer))
            addAdvantages(rootView?.findViewById(R.id.landing_pro_plus_advantages), true)
            val priceTextView = rootView?.findViewById<TextView>(R.id.price_text)
            val purchaseProduct = ProductType.SUBSCRIPTION_PRO_PLUS
            val button = rootView?.findViewById<StandardButton>(R.id.button_pro_plus)

            billingViewModel.observeProductState(purchaseProduct.label(requireContext()), purchaseProduct.price(requireContext()))
                    .also { productState = it }.observe(safeViewLifecycleOwner) { state ->
                        updateProPlusButton(user, priceTextView, button, state)
                    }
        }
    }

    /**
     * Sets up of the Pro button and text based on the current user.
     *
     * @param user the current User
     */
    private fun updateProButton(user: User?, priceTextView: TextView?, button: StandardButton?, state: ProductState?) {
        // Runs on every state emission, so the benefits click listener always carries the latest
        // availability.
        setupBenefitsButton(user, state?.availability)
        priceTextView?.text = state?.label

        // A current PRO member gets a disabled "your membership" button, whatever the billing
        // availability. The click listener is not cleared here, but a disabled button does not
        // receive clicks.
        if (user?.membership?.isProUser == true) {
            button?.text = getString(R.string.landingpage_pro_button_yourMembership)
            button?.isEnabled = false
        } else {
            // A null state counts as CURRENTLY_NOT_AVAILABLE, so the button stays disabled with
            // the price error text until billing reports something.
            when (state?.availability ?: ProductAvailability.CURRENTLY_NOT_AVAILABLE) {
                ProductAvailability.CURRENTLY_NOT_AVAILABLE,
                ProductAvailability.NOT_SUPPORTED -> {
                    button?.text = getString(R.string.error_price)
                    button?.setOnClickListener(null)
                    button?.isEnabled = false
                }
                // USER_NOT_LOGGED_IN still enables the button. The click reaches
                // showPurchaseOptions, which shows the login dialog when the user is null.
                // Availabilities not listed here leave the button as it was after the previous
                // emission.
                ProductAvailability.USER_NOT_LOGGED_IN,
                ProductAvailability.AVAILABLE -> {
                    button?.text = getString(R.string.purchase_proMember_none)
                    button?.isEnabled = true
                    button?.setOnClickListener {
                        onProButtonClicked(user, it)
                    }
                }
                else -> {
                    // NO-OP for the other cases
                }
            }
        }
    }

    private fun onProButtonClicked(user: User?, view: View) {
        showPurchaseOptions(user)
    }

    /**
     * Same flow as updateProButton, but membership is checked with MembershipChecks.isProPlus. A
     * PRO member who is not PRO PLUS therefore gets an enabled button, and the click leads to the
     * upgrade path.
     */
    private fun updateProPlusButton(user: User?, priceTextView: TextView?, button: StandardButton?, state: ProductState?) {
        setupBenefitsButton(user, state?.availability)
        priceTextView?.text = state?.label

        if (user?.membership?.let { MembershipChecks.isProPlus(it) } == true) {
            button?.text = getString(R.string.landingpage_pro_button_yourMembership)
            button?.isEnabled = false
        } else {
            when (state?.availability ?: ProductAvailability.CURRENTLY_NOT_AVAILABLE) {
                ProductAvailability.CURRENTLY_NOT_AVAILABLE,
                ProductAvailability.NOT_SUPPORTED -> {
                    button?.text = getString(R.string.error_price)
                    button?.setOnClickListener(null)
                    button?.isEnabled = false
                }
                ProductAvailability.USER_NOT_LOGGED_IN,
                ProductAvailability.AVAILABLE -> {
                    button?.text = getString(R.string.purchase_proMemberPlus_none)
                    button?.isEnabled = true
                    button?.setOnClickListener {
                        onProPlusButtonClicked(user, it)
                    }
                }
                else -> {
                    // NO-OP for the other cases
                }
            }
        }
    }

    private fun onProPlusButtonClicked(user: User?, view: View) {
        showPurchaseOptions(user, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // A null bundle leaves this null. Any value other than 0 inflates the PRO PLUS layout
        // below.
        landingPage = arguments?.getInt("pro_landing_page")

        rootView = if (landingPage == 0) {
            inflater.inflate(R.layout.fragment_pro_landing_bottom_sheet_dialog_pro, container, false)
        } else {
            inflater.inflate(R.layout.fragment_pro_landing_bottom_sheet_dialog_pro_plus, container, false)
        }

        // The background image follows the same 0-or-other split as the layout: R.drawable.pro for
        // 0, otherwise R.drawable.pro_plus.
        rootView?.findViewById<ImageView>(R.id.image_background)?.let {
            OAGlide.with(this)
                    .load(if (landingPage == 0) R.drawable.pro else R.drawable.pro_plus)
                    .into(it)
        }

        return rootView
    }

    /**
     * Rebuilds the advantage rows in the given layout, one white-text row with a checkmark per
     * non-blank string. The PRO page adds two local strings and may add two remote ones. The PRO
     * PLUS page uses two local strings only.
     */
    private fun addAdvantages(layout: LinearLayout?, isPlus: Boolean) {
        // onUserLoaded can run several times, so the old rows are cleared first to avoid
        // duplicates.
        layout?.removeAllViews()

        val advantages = arrayListOf<String>()

        if (isPlus) {

            advantages.add(resources.getString(R.string.community_pro_plus_message_one))
            advantages.add(resources.getString(R.string.community_pro_plus_message_two))

        } else {

            advantages.add(resources.getString(R.string.community_pro_message_one))
            advantages.add(resources.getString(R.string.community_pro_message_two))

            // The loop below reads the list once. Only remote texts added to it before the loop
            // runs become rows, and a null text adds nothing.
            RemoteStrings.fetch(requireContext(), "community_pro_message_three") {
                addAdvantageIfPresent(advantages, it)
            }

            RemoteStrings.fetch(requireContext(), "community_pro_message_four") {
                addAdvantageIfPresentSecond(advantages, it)
            }
        }

        // One drawable instance, tinted white, is shared by every row. A null drawable gives rows
        // without an icon.
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_checkmark_24dp)
        if (drawable != null) {
            // BlendModeColorFilter exists only from API 29 (Q), so older versions use the
            // PorterDuff overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.colorFilter = BlendModeColorFilter(Color.WHITE, BlendMode.SRC_ATOP)
            } else {
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            }
        }

        for (advantage in advantages) {

            // Blank strings, including an empty remote value, are skipped rather than shown as
            // empty rows.
            if (advantage.isNotBlank()) {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                params.marginStart = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
                // Each row gets 23dp above it, converted to pixels for this device, plus the
                // standard horizontal margin on both sides.
                params.topMargin = DimensionUtils.dpToPx(requireContext(), 23f)
                params.marginEnd = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)

                val advantageTextView = TextView(context)
                advantageTextView.text = advantage
                advantageTextView.compoundDrawablePadding = DimensionUtils.dpToPx(requireContext(), 5f)
                advantageTextView.layoutParams = params
                advantageTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.oa_white))
                advantageTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)

                //Add it to the layout (if there is a layout around)
                layout?.addView(advantageTextView)
            }
        }
    }

    private fun addAdvantageIfPresent(advantages: ArrayList<String>, text: String?) {
        text?.let { advantages.add(it) }
    }

    private fun addAdvantageIfPresentSecond(advantages: ArrayList<String>, text: String?) {
        text?.let { advantages.add(it) }
    }

    /**
     * Routes a purchase click. With no user it shows the login prompt. Otherwise the stored user's
     * isProUser decides between upgrading and buying. Example: a PRO member tapping the PRO PLUS
     * button reaches upgradeSubscription(SUBSCRIPTION_PRO_PLUS, SUBSCRIPTION_PRO).
     */
    private fun showPurchaseOptions(user: User?, isForProPlus: Boolean = false) {

        if (user == null) {
            showLoginDialog(isForProPlus)
            return
        }

        // Read from the field set by onUserLoaded, not from the parameter. A missing membership
        // counts as not PRO.
        val isProUser = this.user?.membership?.isProUser ?: false

        if (isForProPlus) {
            if (isProUser) upgradeSubscription(ProductType.SUBSCRIPTION_PRO_PLUS, ProductType.SUBSCRIPTION_PRO) else purchaseProduct(ProductType.SUBSCRIPTION_PRO_PLUS)

        } else {
            if (isProUser) upgradeSubscription(ProductType.SUBSCRIPTION_PRO, ProductType.SUBSCRIPTION_PRO_PLUS) else purchaseProduct(ProductType.SUBSCRIPTION_PRO)
        }
    }

    /**
     * Returns without doing anything when the product type has no PurchaseProduct or the fragment
     * is detached from its activity.
     */
    fun purchaseProduct(purchaseProductId: ProductType) {
        val purchaseProduct = purchaseProductId.purchaseProduct() ?: return
        val localActivity = activity ?: return

        billingViewModel.launchPurchase(localActivity, purchaseProductId.label(localActivity), purchaseProductId.price(localActivity), purchaseProduct.id)
        // The listener is called as soon as launchPurchase returns, not from a purchase result.
        listener?.onPurchased()
    }

    /**
     * Picks the first subscription whose content id is PRO or PRO PLUS and whose status is ACTIVE
     * or CANCELLED. Only a Google Play purchase made for this project id can be upgraded in-app.
     * For anything else the user gets a one-button dialog naming the store or place they bought
     * from.
     */
    private fun upgradeSubscription(upgradingToProductId: ProductType, existingSubscriptionProductId: ProductType) {
        // Find an existing PRO or PRO+ subscription that has a status of active or cancelled
        val subscription = user?.membership?.subscriptions?.firstOrNull { subscription ->
            (subscription.payedContentId == PurchaseProduct.PRO_PLUS.id ||
                    subscription.payedContentId == PurchaseProduct.PRO.id)
                    && (subscription.status == Subscription.Status.ACTIVE || subscription.status == Subscription.Status.CANCELLED)
        }

        // If the user doesn't have such a PRO or PRO+ subscription, then there's
        // nothing to upgrade from
        if (subscription == null) return

        // Example: platform GOOGLE_PLAY_BILLING with buyPlace equal to app__project_id launches
        // the upgrade. The same platform with another buyPlace falls to the next branch, which
        // shows the Android dialog.
        if (subscription.platform == Subscription.Platform.GOOGLE_PLAY_BILLING && subscription.buyPlace == resources.getString(R.string.app__project_id)) {
            // The subscription was purchased in google play for this app, so it can be
            // upgraded directly
            val purchaseProduct = upgradingToProductId.purchaseProduct() ?: return
            val localActivity = activity ?: return

            billingViewModel.launchUpgrade(localActivity, upgradingToProductId.label(localActivity),
                    existingSubscriptionProductId.label(localActivity),
                    upgradingToProductId.price(localActivity), purchaseProduct.id)
            listener?.onPurchased()

        } else if (subscription.platform == Subscription.Platform.GOOGLE_PLAY_BILLING) {
            val confirmDialog = ConfirmDialogs.builder()
                    .message(LocalizedText.create(requireContext(), R.string.alert_upgrade_sub_text_android).withArgument(subscription.buyPlaceDisplayName).build())
                    .positiveButton(getString(R.string.ok))
                    .build()
            showDialog(confirmDialog, ConfirmDialogs::class.java.name)
            // The subscription was originally purchased in google play, but for a different app,
            // so we can't upgrade it
        } else if (subscription.platform == Subscription.Platform.APPLE_STORE) {
            // Apple purchases get the iOS wording. Every other platform falls to the web wording
            // in the last branch. All three dialogs use the ConfirmDialogs class name as tag, so
            // onDialogResult does nothing for them.
            val confirmDialog = ConfirmDialogs.builder()
                    .message(LocalizedText.create(requireContext(), R.string.alert_upgrade_sub_text_ios).withArgument(subscription.buyPlaceDisplayName).build())
                    .positiveButton(getString(R.string.ok))
                    .build()
            showDialog(confirmDialog, ConfirmDialogs::class.java.name)
        } else {
            val confirmDialog = ConfirmDialogs.builder()
                    .message(LocalizedText.create(requireContext(), R.string.alert_upgrade_sub_text_web).withArgument(subscription.buyPlaceDisplayName).build())
                    .positiveButton(getString(R.string.ok))
                    .build()
            showDialog(confirmDialog, ConfirmDialogs::class.java.name)
        }
    }

    /**
     * Tints the pro image white with SRC_ATOP, so the image keeps its shape but shows only in
     * white.
     */
    private fun applyProImageTint() {
        // Ensure that the pro image will be white
        rootView?.findViewById<ImageView>(R.id.pro_image)?.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * The first link opens the privacy page and the second the terms page. Both load a portal URL
     * in a BaseModuleFragment.
     */
    private fun setupLegalLinks() {
        rootView?.findViewById<TextView>(R.id.first_link)?.apply { setOnClickListener(this@ProLandingFragment::openPrivacyPage) }
        rootView?.findViewById<TextView>(R.id.second_link)?.apply { setOnClickListener(this@ProLandingFragment::openTermsPage) }
    }

    private fun openTermsPage(v: View) {
        val portalPageUrl = OAX(requireContext()).projectX().portalPageUrl(ProjectModuleX.PortalPage.TERMS_AND_CONDITIONS)
        fragmentNavigator().navigate(BaseModuleFragment.newInstance(portalPageUrl), null)
    }

    private fun openPrivacyPage(v: View) {
        val portalPageUrl = OAX(requireContext()).projectX().portalPageUrl(ProjectModuleX.PortalPage.PRIVACY)
        fragmentNavigator().navigate(BaseModuleFragment.newInstance(portalPageUrl), null)
    }

    /**
     * Replaces the benefits click listener each time it is called. The availability captured here
     * decides the link when the button is clicked.
     */
    private fun setupBenefitsButton(user: User?, availability: ProductAvailability?) {
        rootView?.findViewById<StandardButton>(R.id.see_all_benefits)
                ?.setOnClickListener {
                    openBenefitsPage(availability, user, it)
                }
    }

    /**
     * When billing is unknown or unusable, the plain PRO portal page opens. Otherwise a userLevel
     * query parameter is appended. Example: with no signed-in user, level 0 gives "…?userLevel=0",
     * or "&userLevel=0" if the URL already has a query.
     */
    private fun openBenefitsPage(availability: ProductAvailability?, user: User?, view: View) {
        val portalPageUrl = OAX(requireContext()).projectX().portalPageUrl(ProjectModuleX.PortalPage.PRO)
        if (availability == null || availability == ProductAvailability.CURRENTLY_NOT_AVAILABLE ||
                availability == ProductAvailability.NOT_SUPPORTED) {
            fragmentNavigator().navigate(BaseModuleFragment.newInstance(portalPageUrl), null)
        } else {
            val membershipLevel = user?.membership?.level ?: 0
            val uri = Uri.parse(portalPageUrl).buildUpon().appendQueryParameter("userLevel", membershipLevel.toString()).build()

            fragmentNavigator()
                    .navigate(BaseModuleFragment.newInstance(uri.toString()), null)
        }
    }

    /**
     * Title and message follow the product: PRO PLUS uses the PRO PLUS purchase title and login
     * text, PRO uses the PRO ones. Both versions offer OK and Cancel.
     */
    private fun showLoginDialog(isForProPlus: Boolean) {
        val title: String?
        val positiveButton: String?
        val negativeButton: String?
        val message: String?
        if (isForProPlus) {
            title = getString(R.string.purchase_proMemberPlus_none)
            message = getString(R.string.alert_login_pro_plus_text)
            positiveButton = getString(R.string.ok)
            negativeButton = getString(R.string.cancel)
        } else {
            title = getString(R.string.purchase_proMember_none)
            message = getString(R.string.alert_login_pro_text)
            positiveButton = getString(R.string.ok)
            negativeButton = getString(R.string.cancel)
        }

        val loginDialog = ConfirmDialogs.builder()
                .title(title)
                .message(message)
                .positiveButton(positiveButton)
                .negativeButton(negativeButton)
                .build()
        // This tag is what onDialogResult matches on, so the two must stay identical.
        showDialog(loginDialog, "ask_to_login_dialog")
    }

    /**
     * Only the login prompt is handled here. It is dismissed, and a positive answer opens the
     * login screen. Results from dialogs with any other tag are ignored.
     */
    override fun onDialogResult(dialog: ConfirmDialogs, result: Int) {
        if ("ask_to_login_dialog" == dialog.tag) {
            dialog.dismiss()
            if (result == DialogInterface.BUTTON_POSITIVE) {
                showLogin(this)
            }
        }
    }
}
