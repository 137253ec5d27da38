/*
 * Shows the location-sending setup screen: a switch that starts or stops a foreground beacon
 * service, a choice of how long sending lasts, a grid of followers, a follow link to share, and a
 * watchlist of others who send. onCreateView builds the views, and a pro check then shows or hides
 * the link, duration and follower sections. The ViewModel's followers and link LiveData drive the
 * grid and the link rows. Between onStart and onStop a preference listener and a bound service
 * connection keep the UI and beaconService current. Switch changes run through onCheckedChanged
 * and toggleBeacon, which either starts or stops the service or shows a confirmation dialog that
 * onDialogResult handles by its tag.
 */
package com.zendelix.showcase.buddybeacon.adapter

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.datacollector.DataCollector
import com.zendelix.framework.FragmentHelper
import com.zendelix.framework.views.LayoutBinder
import com.zendelix.sdk.api.sync.query.BuddyBeaconRepositoryQuery
import com.zendelix.sdk.objects.buddybeacon.Buddy
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.Analytics
import com.zendelix.showcase.AppLog
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.architecture.FragmentListenerUtils
import com.zendelix.showcase.architecture.data.SnippetsResult
import com.zendelix.showcase.sync.ContentFilterRegistry
import com.zendelix.showcase.architecture.viewmodel.BeaconSendingSetupViewModel
import com.zendelix.showcase.buddybeacon.BuddyBeaconService
import com.zendelix.showcase.buddybeacon.BuddyBeaconState
import com.zendelix.showcase.content.EmptyState
import com.zendelix.showcase.content.snippet.SnippetConfig
import com.zendelix.showcase.content.snippet.SnippetFragment
import com.zendelix.showcase.content.verbose.NavigationRequest
import com.zendelix.showcase.framework.BaseContentFragment
import com.zendelix.showcase.framework.dialog.ConfirmDialogs
// Under another name: the nested BaseFragment.FragmentNavigator would hide this one here.
import com.zendelix.showcase.framework.navigation.FragmentNavigator as PageNavigator
import com.zendelix.showcase.framework.extensions.MembershipChecks
import com.zendelix.showcase.geo.GeoUtils
import com.zendelix.showcase.map.FeatureStatusBannerView
import com.zendelix.showcase.map.overlay.FocusFactory
import com.zendelix.showcase.settings.SettingsResetter
import com.zendelix.showcase.trackrecorder.TrackingSettings
import com.zendelix.framework.util.DimensionUtils
import com.zendelix.text.LocalizedText
import de.alpstein.alpregio.Trentino.R

/**
 * BuddyBeacon sending fragment: lets users send their location to their followers (buddies).
 *
 * Links, sending durations and followers are only shown to pro users.
 */
class BuddyBeaconSendingFragment : BaseContentFragment(),
    CompoundButton.OnCheckedChangeListener,
    BuddyListAdapter.ItemListener,
    UserPickerFragment.PickListener,
    SnippetConfig.SelectionListener,
    SnippetConfig.LoadListener,
    ConfirmDialogs.ResultDialogListener {

    /**
     * Created from the context in onCreate, so it is ready before onCreateView reads it. Nearly
     * every decision here reads its durationType and isBeaconActive. The stepper handlers only
     * change it; the duration rows are redrawn by populateDurationTypes, which the preference
     * listener runs when a duration key changes.
     */
    private lateinit var buddyBeaconSettings: BuddyBeaconState

    // Views
    private var contentContainer: ViewGroup? = null
    /**
     * All view fields are nullable because they are set in onCreateView, and every use goes
     * through ?. so calls made while there is no view do nothing.
     */
    private var durationContainer: ViewGroup? = null
    private var durationTypeList: ViewGroup? = null
    private var followersContainer: ViewGroup? = null
    private var followerList: RecyclerView? = null
    /**
     * The follower grid adapter; this fragment is its listener for the add tile and for a tile's
     * remove button.
     */
    private var followerAdapter: BuddyListAdapter? = null
    private var linkContainer: ViewGroup? = null
    /**
     * Shown only while there is no link; onLinkChanged switches between it and the follow-link
     * row.
     */
    private var getLinkView: TextView? = null
    private var followLinkContainer: ViewGroup? = null
    private var followLinkView: TextView? = null
    private var shareLinkButton: ImageButton? = null
    private var revokeLinkView: TextView? = null
    private var shareLocationView: TextView? = null
    /**
     * Its checked state is on when the beacon is active or the type is AUTO. Each programmatic
     * change detaches the listener first, so that only user taps reach onCheckedChanged.
     */
    private var shareLocationSwitch: SwitchCompat? = null
    /**
     * Mirrors the map's show-buddies setting in ContentFilterRegistry.MapSettings.
     */
    private var showBuddiesSwitch: SwitchCompat? = null
    private var watchlistTitle: TextView? = null

    // Banner showing the status of the pro feature
    private var featureStatusBanner: FeatureStatusBannerView? = null

    /**
     * Copy of the id list from the fragment arguments, read once in onCreate.
     */
    private var ooiIds: ArrayList<String>? = null

    /**
     * Source of the followers and link LiveData, and the target of the link and follower actions.
     */
    private lateinit var viewModel: BeaconSendingSetupViewModel

    /**
     * Non-null only between onServiceConnected and unbind or disconnect. Every call through it
     * uses ?., and toggleBeacon treats null as not running.
     */
    private var beaconService: BuddyBeaconService? = null

    // Marks the desired DurationType while awaiting confirmation dialog
    private var pendingDurationType: BuddyBeaconState.DurationType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the same ViewModel and its LiveData survive a configuration
        // change.
        viewModel = ViewModelProvider(this).get(BeaconSendingSetupViewModel::class.java)

        buddyBeaconSettings = BuddyBeaconState(requireContext())

        // Null when newInstance received no list, because the key is then never put.
        ooiIds = arguments?.getStringArrayList(ARG_OOI_ID_LIST)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Analytics.trackScreen(null, this)

        // Inflates the layout; every findViewById below reads from this binder.
        val binder = LayoutBinder.inflate(R.layout.fragment_buddybeacon_sending_module, inflater, container)

        val toolbar = binder.findViewById<Toolbar>(R.id.toolbar)
        setToolbar(toolbar)
        toolbar.title = (getString(R.string.buddybeacon_heading))

        featureStatusBanner = binder.findViewById(R.id.feature_status_banner_view)

        contentContainer = binder.findViewById(R.id.content_container)
        durationContainer = binder.findViewById(R.id.duration_content)
        durationTypeList = binder.findViewById(R.id.duration_type_list)
        // Needs durationTypeList to be set just above and buddyBeaconSettings from onCreate.
        populateDurationTypes()

        followersContainer = binder.findViewById(R.id.followers_content)
        // Display follow list
        followerList = binder.findViewById(R.id.follower_list)
        // The column count comes from the screen width at creation; see calculateColumnCount.
        val layoutManager = GridLayoutManager(context, calculateColumnCount())
        followerList?.layoutManager = layoutManager

        followerAdapter = BuddyListAdapter(this)
        followerAdapter?.setListener(this)
        followerList?.adapter = followerAdapter

        linkContainer = binder.findViewById(R.id.link_content)

        getLinkView = binder.findViewById(R.id.get_link)
        getLinkView?.setOnClickListener { view -> requestLink(view) }

        followLinkContainer = binder.findViewById(R.id.follow_link_content)
        followLinkView = binder.findViewById(R.id.follow_link)

        shareLinkButton = binder.findViewById(R.id.share_link_btn)
        shareLinkButton?.setOnClickListener { view -> onShareLinkClicked(view) }

        revokeLinkView = binder.findViewById(R.id.revoke_link)
        revokeLinkView?.setOnClickListener { view -> onRevokeLinkClicked(view) }

        shareLocationView = binder.findViewById(R.id.share_location)
        shareLocationView?.setOnClickListener { view -> onShareLocationClicked(view) }

        shareLocationSwitch = binder.findViewById(R.id.switch_share_location)
        // AUTO counts as on even when nothing is sending yet. Example: type AUTO with the beacon
        // inactive gives a checked switch.
        shareLocationSwitch?.isChecked = when {
            buddyBeaconSettings.isBeaconActive -> true
            buddyBeaconSettings.durationType == BuddyBeaconState.DurationType.AUTO -> true
            else -> false
        }
        // Attached after the initial isChecked, so setting the starting value does not trigger a
        // toggle.
        shareLocationSwitch?.setOnCheckedChangeListener(this)

        // The pro check answers in a callback and may change the switch and the sections after the
        // views are built.
        FragmentListenerUtils.checkBuddyBeaconPro(this) { buddyBeaconPro ->
            if (buddyBeaconPro) {
                shareLocationView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.oa_black))
                contentContainer?.setPadding(0, DimensionUtils.dpToPx(requireContext(), 24f), 0, 0)
                featureStatusBanner?.visibility = View.VISIBLE
                linkContainer?.visibility = View.VISIBLE
                durationContainer?.visibility = View.VISIBLE
                followersContainer?.visibility = View.VISIBLE
            } else {
                shareLocationView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.oa_gray_7b))

                // Clears the switch with the listener detached, so this forced off does not count
                // as a user stop.
                shareLocationSwitch?.setOnCheckedChangeListener(null)
                shareLocationSwitch?.isChecked = false
                shareLocationSwitch?.setOnCheckedChangeListener(this)

                // Non-pro users are left with manual sending only, so a stored AUTO or INTERVAL
                // type is reset.
                buddyBeaconSettings.durationType = BuddyBeaconState.DurationType.MANUAL

                // Hide the parts of the module that need pro
                contentContainer?.setPadding(0, 0, 0, 0)
                featureStatusBanner?.visibility = View.GONE
                linkContainer?.visibility = View.GONE
                durationContainer?.visibility = View.GONE
                followersContainer?.visibility = View.GONE
            }
        }

        showBuddiesSwitch = binder.findViewById(R.id.switch_show_buddies_on_map)
        // Falls back to false when there is no activity or application.
        showBuddiesSwitch?.isChecked = activity?.application?.let {
            ContentFilterRegistry.MapSettings[it].isShowBuddies
        } ?: false
        showBuddiesSwitch?.setOnCheckedChangeListener(this)

        watchlistTitle = binder.findViewById(R.id.watchlist_title)
        watchlistTitle?.setOnClickListener { onWatchlistClicked(it) }

        // After recreation the child fragment manager restores the watchlist itself. The tag check
        // keeps a second copy from being added.
        if (childFragmentManager.findFragmentByTag(WATCHLIST_TAG) == null) {
            // Lists the watchlist with filter, sort and selection turned off, and with the delete
            // and buddy menus.
            val snippetFragment = SnippetFragment.builder()
                .setConfig(
                    SnippetConfig.builder()
                        .setQuery(BuddyBeaconRepositoryQuery.builder().build())
                        .setEmptyState(
                            EmptyState.builder()
                                .text(getString(R.string.buddybeacon_empty_watch_list_state))
                                .build()
                        )
                        .setFilterEnabled(false)
                        .setSortable(false)
                        .setMenus(R.menu.delete_menu, R.menu.buddy_beacon_menu)
                )
                .setSelectable(false)
                .setMultiSelect(false)
                .build()

            childFragmentManager.beginTransaction()
                .add(R.id.watchlist_container, snippetFragment, WATCHLIST_TAG)
                .commit()
        }

        val view = binder.root
        // The view is handed to the base class and also returned, as onCreateView requires.
        setContentView(view)

        return view
    }

    //region Link UI callbacks
    private fun requestLink(view: View?) {
        // The new link comes back through the link LiveData to onLinkChanged, not as a return
        // value.
        viewModel.generateLink()
    }

    private fun onShareLinkClicked(view: View?) {
        // The warning dialog appears until the user has confirmed it once. It is not cancelable
        // and has only a positive button, so the share goes on only through onDialogResult.
        val settingsResetter = SettingsResetter(requireContext())
        if (settingsResetter.shouldShow(PREF_SHOW_SHARE_LINK_WARNING_DIALOG)) {
            showDialog(
                ConfirmDialogs.builder()
                    .title(getString(R.string.buddybeacon_get_link_heading))
                    .message(getString(R.string.buddybeacon_get_link_body))
                    .positiveButton(getString(R.string.ok))
                    .cancelable(false)
                    .build(),
                TAG_SHARE_LINK_WARNING_DIALOG
            )
        } else {
            shareViaEmail()
        }
    }

    private fun onRevokeLinkClicked(view: View?) {
        // After a revoke the LiveData is expected to emit null, which brings back the get-link
        // row.
        viewModel.revokeLink()
    }
    //endregion

    //region Share Location UI callbacks
    private fun onShareLocationClicked(view: View?) {
        // Tapping the label, not the switch, opens the pro upgrade page for this screen.
        PageNavigator.navigate(
            this,
            NavigationRequest.Target(PageNavigator.Page.BUDDYBEACON_SEND, NavigationRequest.Mode.BECOME_PRO)
        )
    }
    //endregion

    //region Watchlist UI callbacks
    private fun onWatchlistClicked(view: View?) {
        // Opens the full watchlist page.
        PageNavigator.navigate(this, NavigationRequest.Target(PageNavigator.Page.BUDDYBEACON_VIEW))
    }
    //endregion

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both observers are bound to the fragment's lifecycle owner, so emissions stop when it is
        // destroyed.
        viewModel.followers.observe(lifecycleOwner(), Observer { buddies -> onFollowersChanged(buddies) })
        viewModel.link.observe(lifecycleOwner(), Observer { link -> onLinkChanged(link) })
    }

    private fun onFollowersChanged(buddies: List<Buddy>?) {
        // The grid is refreshed on every emission, including null.
        followerAdapter?.setBuddies(buddies)

        // Reads the bundle again rather than the ooiIds field, because the key is removed after
        // its first use.
        val idsInBundle = arguments?.getStringArrayList(ARG_OOI_ID_LIST)

        // Persist followers when arguments are present
        if (!idsInBundle.isNullOrEmpty()) {
            // The key is removed before adding, so the passed ids are added once, on the first
            // follower update. Example: newInstance(["a","b"]) leads to one
            // addFollowers(["a","b"]), and later emissions find no key.
            arguments?.remove(ARG_OOI_ID_LIST)
            onBuddiesPicked(idsInBundle)
        }
    }

    private fun onLinkChanged(link: String?) {
        // Only null means there is no link; an empty string still shows the follow-link row.
        val hasLink = link != null
        if (hasLink) {
            followLinkView?.text = link
            getLinkView?.visibility = View.GONE
            followLinkContainer?.visibility = View.VISIBLE
            revokeLinkView?.visibility = View.VISIBLE
        } else {
            getLinkView?.visibility = View.VISIBLE
            followLinkContainer?.visibility = View.GONE
            revokeLinkView?.visibility = View.GONE
        }
    }

    private fun populateDurationTypes() {
        // Clears the old rows, so the preference listener can call this again without duplicating
        // them.
        durationTypeList?.removeAllViews()

        // One row per enum value, in declaration order.
        val values = BuddyBeaconState.DurationType.values()
        for (durationType in values) {
            val wrapper = LayoutInflater.from(requireContext())
                .inflate(R.layout.list_item_buddybeacon_duration, null)

            val checkbox = wrapper.findViewById<ImageView>(R.id.checkbox)
            val nameView = wrapper.findViewById<TextView>(R.id.duration_type_name)
            val descView = wrapper.findViewById<TextView>(R.id.duration_type_desc)
            val stepper = wrapper.findViewById<ViewGroup>(R.id.stepperView)
            val stepperUp = wrapper.findViewById<ImageView>(R.id.stepper_increment)
            val stepperDown = wrapper.findViewById<ImageView>(R.id.stepper_decrement)
            val bottomDivider = wrapper.findViewById<View>(R.id.divider)

            // Hides the divider under the last row. Example: with three values, the row with
            // ordinal 2 equals size 3 minus 1, so it has no divider.
            bottomDivider.visibility = if (durationType.ordinal == values.size - 1) View.GONE else View.VISIBLE
            // INVISIBLE rather than GONE keeps the checkmark's space, so the row text lines up
            // whether or not the row is selected.
            checkbox.visibility = if (buddyBeaconSettings.durationType == durationType) View.VISIBLE else View.INVISIBLE
            when (durationType) {
                BuddyBeaconState.DurationType.INTERVAL -> {
                    // The INTERVAL row's text comes from the current interval option, and only
                    // this row shows the stepper.
                    nameView.text = buddyBeaconSettings.intervalOptions.label(requireContext())
                    descView.text = buddyBeaconSettings.intervalOptions.detail(requireContext())
                    stepper.visibility = View.VISIBLE
                    stepperDown.setOnClickListener { view -> onStepperDecrement(view) }
                    stepperUp.setOnClickListener { view -> onStepperIncrement(view) }
                }
                BuddyBeaconState.DurationType.AUTO -> {
                    nameView.text = getString(R.string.buddybeacon_share_during_tracking_heading)
                    descView.text = getString(R.string.buddybeacon_share_during_tracking_body)
                    stepper.visibility = View.GONE
                }
                BuddyBeaconState.DurationType.MANUAL -> {
                    nameView.text = getString(R.string.buddybeacon_share_manually_heading)
                    descView.text = getString(R.string.buddybeacon_share_manually_body)
                    stepper.visibility = View.GONE
                }
            }

            // Each row's click captures its own durationType.
            wrapper.setOnClickListener { view -> onDurationTypeClicked(durationType, view) }

            durationTypeList?.addView(wrapper)
        }
    }

    private fun onStepperDecrement(view: View?) {
        // Only the stored minutes change here; the row text updates through the preference
        // listener.
        buddyBeaconSettings.intervalMinutes = buddyBeaconSettings.intervalOptions.previous()
    }

    private fun onStepperIncrement(view: View?) {
        buddyBeaconSettings.intervalMinutes = buddyBeaconSettings.intervalOptions.next()
    }

    /**
     * A different type while sending needs the confirm dialog and returns early. Otherwise the
     * type is stored at once, even when it equals the current one.
     */
    private fun onDurationTypeClicked(durationType: BuddyBeaconState.DurationType, view: View?) {
        // Changing the type while sending needs the user's confirmation
        if (buddyBeaconSettings.isBeaconActive && buddyBeaconSettings.durationType != durationType) {
            confirmDurationChange(durationType)
            return
        } else {
            buddyBeaconSettings.durationType = durationType
        }

        // Enable switch for AUTO sending
        if (durationType == BuddyBeaconState.DurationType.AUTO && !buddyBeaconSettings.isBeaconActive) {
            shareLocationSwitch?.isChecked = true
        }
        // Other types while not sending clear the switch silently, because only AUTO counts as on
        // without an active beacon.
        if (durationType != BuddyBeaconState.DurationType.AUTO && !buddyBeaconSettings.isBeaconActive) {
            shareLocationSwitch?.setOnCheckedChangeListener(null)
            shareLocationSwitch?.isChecked = false
            shareLocationSwitch?.setOnCheckedChangeListener(this)
        }
    }

    private fun shareViaEmail() {
        // The user arrives in a callback and may be null, in which case the display name becomes
        // an empty string.
        FragmentListenerUtils.withUser(this) { user ->
            val body = LocalizedText.create(requireContext(), R.string.buddybeacon_share_email_body)
                .withArgument(user?.let { MembershipChecks.getDisplayName(it) } ?: "")
                .withArgument(followLinkView?.text.toString())
                .build()

            // The chooser opens only when the user has a non-null title, which fills the subject;
            // otherwise the tap does nothing.
            user?.title?.also {
                val chooser = IntentFactory.createChooser(
                    requireContext(),
                    body,
                    LocalizedText.create(requireContext(), R.string.buddybeacon_share_email_subject)
                        .withArgument(it).build()
                )
                startActivity(chooser)
            }
        }
    }

    override fun onAddClicked() {
        // Picked ids come back through onBuddiesPicked because this fragment is set as the
        // picker's listener.
        val fragment = UserPickerFragment.newInstance()
        fragment.setListener(this)

        navigator.navigate(fragment, null)
    }

    /** The tile's remove button: the buddy stops following. */
    override fun onBuddyClicked(buddyId: String?) {
        // Null or empty ids are ignored.
        buddyId?.let {
            if (it.isNotEmpty()) {
                // Sends the whole new list: the current follower ids minus this id. Example:
                // [a,b,c] minus b gives [a,c]. With no LiveData value the list starts empty.
                viewModel.setFollowers(viewModel.followers.value.orEmpty().map { buddy -> buddy.id } - it)
            }
        }
    }

    override fun onBuddiesPicked(buddyIds: List<String>?) {
        // Null or empty picks are ignored, so the ViewModel is never asked to add nothing.
        if (buddyIds.isNullOrEmpty()) {
            return
        }

        viewModel.addFollowers(buddyIds)
    }

    /**
     * Kept as a field, so the same instance is registered in onStart and unregistered in onStop.
     * The keys are matched as raw strings.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            "buddybeacon_pref_sending_duration",
            "buddybeacon_pref_sending_duration_until_interval" -> populateDurationTypes()
            "buddybeacon_status_active" -> updateShareSwitch(buddyBeaconSettings.isBeaconActive)
        }
    }

    /**
     * Listener and service binding begin here and end in onStop, so they are active only while the
     * fragment is started.
     */
    override fun onStart() {
        super.onStart()

        BuddyBeaconState.registerOnSharedPreferenceChangeListener(requireContext(), preferenceListener)

        bindBeaconService()
    }

    override fun onStop() {
        super.onStop()

        // Unbinds before unregistering, in the reverse order of onStart.
        unbindBeaconService()

        BuddyBeaconState.unregisterOnSharedPreferenceChangeListener(requireContext(), preferenceListener)
    }

    private fun bindBeaconService() {
        // Without an activity no binding is made, and beaconService stays null.
        val context = activity ?: return
        val serviceIntent = Intent(context, BuddyBeaconService::class.java)
        // BIND_AUTO_CREATE creates the service if needed; beaconService is set later, in
        // onServiceConnected.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun unbindBeaconService() {
        activity?.unbindService(serviceConnection)
        // Android does not call onServiceDisconnected for a voluntary unbind, so the reference is
        // cleared here.
        beaconService = null
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast expects the service's LocalBinder, which means the service runs in the same
            // process.
            val binder = service as BuddyBeaconService.LocalBinder
            beaconService = binder.getService()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            beaconService = null
        }
    }

    /**
     * Decides on running and isSharing: running and sharing asks for confirmation; running and not
     * sharing stops. When not running, a sharing state with tracking not STARTED shows a message
     * and closes the screen. Every other not-running case goes through permission and location
     * checks and then starts.
     */
    private fun toggleBeacon() {
        // An unbound service counts as not running.
        val isRunning = beaconService?.isRunning() ?: false

        if (isRunning && buddyBeaconSettings.isSharing) {
            confirmStopWhileTracking()
            return
        }
        if (isRunning && !buddyBeaconSettings.isSharing) {
            stopBeacon()
            return
        }
        if (!isRunning && buddyBeaconSettings.isSharing) {
            // Since isSharing is true here, this passes exactly when the track recorder's state is
            // not STARTED.
            if (!buddyBeaconSettings.isSharing ||
                buddyBeaconSettings.isSharing && TrackingSettings(requireContext()).getState() != DataCollector.State.STARTED
            ) {
                Toast.makeText(requireContext(), getString(R.string.buddybeacon_message_start_sending), Toast.LENGTH_LONG)
                    .show()
                finish()
                return
            }
        }
        if (!isRunning) {
            // When permissions are missing, starting is left to onRequestPermissionsResult, which
            // repeats the location check and then starts.
            if (FragmentHelper.checkPermissions(this)) {
                // With location services off it returns without starting, and the switch stays as
                // the user left it.
                if (!FragmentHelper.isLocationEnabled(requireContext())) {
                    return
                }
                startBeacon()
            }
        }
    }

    /**
     * Recomputes the switch the same way as onCreateView, with the listener detached, so a
     * preference change does not trigger a toggle.
     */
    private fun updateShareSwitch(sending: Boolean) {
        // Update the share switch to reflect internal state
        shareLocationSwitch?.setOnCheckedChangeListener(null)
        shareLocationSwitch?.isChecked = if (buddyBeaconSettings.isBeaconActive) {
            true
        } else buddyBeaconSettings.durationType == BuddyBeaconState.DurationType.AUTO
        shareLocationSwitch?.setOnCheckedChangeListener(this)
    }

    //region Confirmation dialogs
    private fun startBeacon() {
        AppLog.log("service started by user")
        val serviceIntent = Intent(activity, BuddyBeaconService::class.java)
        // The service tells start from stop only by this action string.
        serviceIntent.action = "action_beacon_start"
        // A foreground start is needed so the service may keep running after the app leaves the
        // foreground.
        ContextCompat.startForegroundService(requireContext(), serviceIntent)
        // The screen closes after each start or stop request.
        finish()
    }

    private fun stopBeacon() {
        AppLog.log("service stopped by user")
        val serviceIntent = Intent(activity, BuddyBeaconService::class.java)
        serviceIntent.action = "action_beacon_stop"
        ContextCompat.startForegroundService(requireContext(), serviceIntent)
        finish()
    }

    private fun confirmStopWhileTracking() {
        // Not cancelable, so only the positive or negative result reaches onDialogResult under
        // this tag.
        ConfirmDialogs.builder()
            .title(getString(R.string.buddybeacon_stop_sending_while_tracking_alert_title))
            .message(getString(R.string.buddybeacon_stop_sending_while_tracking_alert_message))
            .positiveButton(getString(R.string.buddybeacon_stop_sending_while_tracking_alert_button))
            .negativeButton(getString(R.string.cancel))
            .cancelable(false)
            .build()
            .show(childFragmentManager, TAG_STOP_SENDING_CONFIRMATION_DIALOG)
    }

    override fun onDialogResult(dialogFragment: ConfirmDialogs, which: Int) {
        // Applies a confirmed duration change. pendingDurationType was set in
        // confirmDurationChange, and a negative answer leaves the stored type unchanged.
        if (TAG_RESTART_SENDING_CONFIRMATION_DIALOG == dialogFragment.tag && DialogInterface.BUTTON_POSITIVE == which && pendingDurationType != null) {
            buddyBeaconSettings.durationType = pendingDurationType!!
            // The service is adjusted only if sending is still active.
            if (buddyBeaconSettings.isBeaconActive) {
                when (buddyBeaconSettings.durationType) {
                    // MANUAL removes any scheduled stop and refreshes the notification with the
                    // last send time.
                    BuddyBeaconState.DurationType.MANUAL -> {
                        beaconService?.cancelStopAlarm()
                        beaconService?.updateNotification(buddyBeaconSettings.lastSentTime)
                    }
                    BuddyBeaconState.DurationType.AUTO -> {
                        // With a track recording active, sending goes on without a stop time;
                        // otherwise the service is sent the stop action.
                        if (TrackingSettings(requireContext()).isTrackingActive) {
                            beaconService?.cancelStopAlarm()
                            beaconService?.updateNotification(buddyBeaconSettings.lastSentTime)
                        } else {
                            AppLog.log("service stopped during DURATION type change")
                            val serviceIntent = Intent(requireContext(), BuddyBeaconService::class.java)
                            serviceIntent.action = "action_beacon_stop"
                            ContextCompat.startForegroundService(requireContext(), serviceIntent)
                        }
                    }
                    BuddyBeaconState.DurationType.INTERVAL -> {
                        val minuteInterval = buddyBeaconSettings.intervalMinutes
                        // Only a positive minute count schedules a stop; zero or less leaves the
                        // service as it is.
                        if (minuteInterval > 0) {
                            beaconService?.scheduleStop(minuteInterval)
                            beaconService?.updateNotification(buddyBeaconSettings.lastSentTime)
                        }
                    }
                }
            }
        } else if (TAG_STOP_SENDING_CONFIRMATION_DIALOG == dialogFragment.tag) {
            // A confirmed stop also sets the type to MANUAL, so the switch will not count as on
            // through AUTO afterwards.
            if (DialogInterface.BUTTON_POSITIVE == which) {
                AppLog.log("service stopped during track recording")
                stopBeacon()
                buddyBeaconSettings.durationType = BuddyBeaconState.DurationType.MANUAL
            } else {
                // Keep location sharing on when the user cancels
                shareLocationSwitch?.setOnCheckedChangeListener(null)
                // The user's tap had turned the switch off, so a cancel turns it back on silently.
                shareLocationSwitch?.isChecked = true
                shareLocationSwitch?.setOnCheckedChangeListener(this)
            }
        } else if (TAG_SHARE_LINK_WARNING_DIALOG == dialogFragment.tag && DialogInterface.BUTTON_POSITIVE == which) {
            val settingsResetter = SettingsResetter(requireContext())
            // Marks the warning as shown, so later share taps go straight to shareViaEmail.
            settingsResetter.markShown(PREF_SHOW_SHARE_LINK_WARNING_DIALOG)

            shareViaEmail()
        }
    }

    private fun confirmDurationChange(durationType: BuddyBeaconState.DurationType) {
        // Stored before the dialog opens, so onDialogResult knows which type to apply.
        pendingDurationType = durationType

        ConfirmDialogs.builder()
            .message(getString(R.string.buddybeacon_message_change_duration_type))
            .positiveButton(getString(R.string.ok))
            .negativeButton(getString(R.string.cancel))
            .cancelable(false)
            .build()
            .show(childFragmentManager, TAG_RESTART_SENDING_CONFIRMATION_DIALOG)
    }
    //endregion

    //region Permission callback
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Once permissions are granted it runs the same location check as toggleBeacon and then
        // starts.
        if (FragmentHelper.handlePermissionsResult(requireContext(), requestCode, permissions, grantResults)) {
            if (!FragmentHelper.isLocationEnabled(requireContext())) {
                return
            }
            startBeacon()
        }
    }
    //endregion


    //region SnippetConfig listeners (show other beacon senders' locations)
    override fun onBuddySnippetSelected(snippetConfig: SnippetConfig?, snippet: OoiSnippet?) {
        // Null configs or snippets are ignored.
        if (snippetConfig == null || snippet == null) {
            return
        }

        // Turn on map's buddy filter if it is not already on
        if (showBuddiesSwitch?.isChecked == false) {
            activity?.application?.let {
                ContentFilterRegistry.MapSettings[it].setShowBuddies(true)
            }
        }

        // The area to focus on the map decides whether the buddy lies inside the project region.
        val boundingBox = FocusFactory.focusFor(snippet)
        if (GeoUtils.isOutsideProjectRegion(context, boundingBox)) {
            // Outside the region a message is shown and the snippet is not opened.
            Toast.makeText(context, R.string.buddybeacon_alert_buddy_outside_project_region, Toast.LENGTH_LONG).show()
        } else {
            PageNavigator.openSnippet(snippetConfig, snippet)
        }
    }

    override fun onSnippetsLoaded(snippetConfig: SnippetConfig?, snippetsResult: SnippetsResult<OoiSnippet>?) {}
    //endregion

    //region CompoundButton.OnCheckedChangeListener callback
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The same listener serves both switches, so it branches on the view id.
        val buttonId = buttonView.id

        when (buttonId) {
            R.id.switch_show_buddies_on_map ->
                activity?.application?.let {
                    ContentFilterRegistry.MapSettings[it].setShowBuddies(isChecked)
                }

            R.id.switch_share_location -> {
                // Turning the switch off while AUTO waits for a recording only resets the type to
                // MANUAL. No service is stopped, because none is running for AUTO without
                // tracking.
                if (!isChecked &&
                    buddyBeaconSettings.durationType == BuddyBeaconState.DurationType.AUTO &&
                    !TrackingSettings(requireContext()).isTrackingActive
                ) {
                    buddyBeaconSettings.durationType = BuddyBeaconState.DurationType.MANUAL
                    return
                }

                // Sending is toggled only for pro users; otherwise the switch is silently cleared
                // and the upgrade page opens.
                FragmentListenerUtils.checkBuddyBeaconPro(this) { buddyBeaconPro ->
                    if (buddyBeaconPro) {
                        toggleBeacon()
                    } else {
                        shareLocationSwitch?.setOnCheckedChangeListener(null)
                        shareLocationSwitch?.isChecked = false
                        shareLocationSwitch?.setOnCheckedChangeListener(this)
                        PageNavigator.navigate(
                            this,
                            NavigationRequest.Target(PageNavigator.Page.BUDDYBEACON_SEND, NavigationRequest.Mode.BECOME_PRO)
                        )
                    }
                }
            }
        }
    }
    //endregion

    //region Helper
    /** The number of columns that are required in the "followers" list.  */
    private fun calculateColumnCount(): Int {
        // Integer division of the full screen width by the minimum column width. Example: 1080 px
        // divided by 320 px gives 3 columns.
        val minColumnWidth = resources.getDimensionPixelSize(de.alpstein.alpregio.Trentino.R.dimen.snippet_mode_list_large_image_width)
        val contentWidth = resources.displayMetrics.widthPixels
        return contentWidth / minColumnWidth
    }
    //endregion

    companion object {
        /**
         * Argument key for the ids to add as followers.
         */
        private const val ARG_OOI_ID_LIST = "ooi_id_list"

        // Key for persistent dialog settings
        private const val PREF_SHOW_SHARE_LINK_WARNING_DIALOG = "buddybeacon_share_link_warning_dialog"

        /**
         * Lets onCreateView find an existing watchlist fragment instead of adding another.
         */
        private const val WATCHLIST_TAG = "buddy_watchlist_fragment"

        // Tag of dialog for user confirmation to restart sending
        private const val TAG_RESTART_SENDING_CONFIRMATION_DIALOG = "restart_sending_confirmation_dialog"

        // Tag of dialog for user confirmation when stopping sending
        private const val TAG_STOP_SENDING_CONFIRMATION_DIALOG = "stop_sending_confirmation_dialog"

        // Tag of dialog for user confirmation of sharing link via email
        private const val TAG_SHARE_LINK_WARNING_DIALOG = "share_link_warning_dialog"

        /**
         * A null list puts no key in the bundle, so no followers are added. The list is copied
         * into an ArrayList because Bundle stores that type.
         */
        @JvmStatic
        fun newInstance(ooiIds: List<String>?): BuddyBeaconSendingFragment {
            val args = Bundle().apply {
                ooiIds?.let { putStringArrayList(ARG_OOI_ID_LIST, ArrayList(it)) }
            }

            return BuddyBeaconSendingFragment().apply {
                arguments = args
            }
        }
    }
}
