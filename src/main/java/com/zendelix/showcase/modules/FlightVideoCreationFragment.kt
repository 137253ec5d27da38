/*
 * Sets up a flight video for one ooi and reports the server's answer. The layout is filled from
 * the arguments and the user's membership: pro members get the music button and both switches
 * enabled, while other users get greyed controls whose clicks uncheck a switch and show an
 * AudioSelectionDialog. The create button checks connectivity and the arguments, then hands the
 * values to the activity-scoped SharedFlightVideoCreationViewModel. Results come back through
 * creationResults, are shown in a MessageDialog tagged TAG, and closing that dialog finishes the
 * fragment.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.zendelix.framework.utils.NetworkUtils
import com.zendelix.framework.views.LayoutBinder
import com.zendelix.framework.views.SelectionButton
import com.zendelix.navigation.R as NavigationR
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.objects.project.FlightVideoCreationResponse
import com.zendelix.showcase.Analytics
import com.zendelix.showcase.architecture.FragmentListenerUtils
import com.zendelix.showcase.mapdata.SharedFlightVideoCreationViewModel
import com.zendelix.showcase.content.audioselection.AudioSelectionDialog
import com.zendelix.showcase.content.audioselection.AudioSelectionFragment
import com.zendelix.showcase.framework.BaseContentFragment
import com.zendelix.showcase.framework.dialog.MessageDialog
import com.zendelix.showcase.framework.extensions.MembershipChecks
import com.zendelix.showcase.framework.views.StandardButton
import de.alpstein.alpregio.Trentino.R

class FlightVideoCreationFragment : BaseContentFragment(),
    MessageDialog.ResultDialogListener {
    /**
     * The argument keys written here ("ooi_id", "ooi_type", "ooi_title") are the ones read back in
     * onCreateView and onCreateClicked, so renaming one side alone makes creation silently return.
     */
    companion object Factory {
        fun createInstance(
            ooiId: String,
            ooiType: OoiType,
            ooiName: String
        ): FlightVideoCreationFragment {
            val args = Bundle()
            args.putString("ooi_id", ooiId)
            args.putSerializable("ooi_type", ooiType)
            args.putString("ooi_title", ooiName)

            val fragment = FlightVideoCreationFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both result dialogs are shown with this tag and onVideoDialogResult finishes only on a
     * match, so the AudioSelectionDialog, shown with a null tag, never closes the fragment.
     */
    private val TAG = "video_creation_dialog"

    private lateinit var viewModel: SharedFlightVideoCreationViewModel
    private var titleEditText: EditText? = null
    private var videoSettingsProIcon: ImageView? = null
    private var communityProIcon: ImageView? = null
    private var oneMinuteSwitch: SwitchCompat? = null
    private var publishSwitch: SwitchCompat? = null
    private var musicButton: SelectionButton? = null
    private var createButton: StandardButton? = null
    private var cancelButton: StandardButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity rather than the fragment keeps one view model instance, with its
        // music selection and creation results, across all fragments of that activity.
        viewModel = ViewModelProvider(requireActivity())
            .get(SharedFlightVideoCreationViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        FragmentListenerUtils.observeEnabled(this) { onEnabledChanged(it) }
        // Creation results are observed from activity creation, independent of the enabled state
        // that gates the music observer.
        viewModel.creationResults().observe(lifecycleOwner()) { creationsLoaded(it) }
    }

    /**
     * The music selection is observed only after an enabled signal of true; a false signal returns
     * without touching the current observers.
     */
    private fun onEnabledChanged(enabled: Boolean) {
        if (!enabled) {
            return
        }
        viewModel.musicSelection().observe(lifecycleOwner()) { selection -> updateSubText(selection) }
    }

    /**
     * Only the first element of the pair is shown; the second is what onCreateClicked passes to
     * createVideo as the music value.
     */
    private fun updateSubText(selection: Pair<String?, String?>) {
        musicButton?.setSubText(selection.first)
    }

    /**
     * A null list means nothing is pending, so neither the dialog nor consumeCreationResults runs.
     */
    private fun creationsLoaded(creations: List<FlightVideoCreationResponse>?) {
        if (creations == null) {
            return
        }
        showCreationResult(creations)
        viewModel.consumeCreationResults()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Analytics.trackScreen(null, this)

        val layout = LayoutBinder.inflate(
            R.layout.fragment_flight_video_creation,
            inflater,
            container
        )

        val toolbar: Toolbar = layout.findViewById(R.id.toolbar)
        setToolbar(toolbar)
        toolbar.title = getString(NavigationR.string.videocreation_3dvideo_creation_button_text)

        titleEditText = layout.findViewById(R.id.ooi_title)
        // The title field starts with the ooi name from the arguments; onCreateClicked later
        // prefers whatever text the field holds.
        arguments?.let { titleEditText?.setText(it.getString("ooi_title")) }

        videoSettingsProIcon = layout.findViewById(R.id.image_video_settings_pro_icon)
        communityProIcon = layout.findViewById(R.id.image_community_pro_icon)
        oneMinuteSwitch = layout.findViewById(R.id.switch_one_minute_video)
        publishSwitch = layout.findViewById(R.id.switch_publish_to_youtube)
        musicButton = layout.findViewById(R.id.music_selection)
        // The music text is captured once here and handed through applyMembership to openModule,
        // so the audio selection screen receives this snapshot, not later selections.
        val musicText = viewModel.musicSelection().value?.first
        musicButton?.setSubText(musicText)
        createButton = layout.findViewById(R.id.button_create)

        // applyMembership is run from the user callback, so the look and listeners of the pro
        // controls follow the user that FragmentListenerUtils delivers.
        FragmentListenerUtils.observeUser(this) { user ->
            applyMembership(user, layout, musicText)
        }

        cancelButton = layout.findViewById(R.id.button_cancel)
        cancelButton?.setOnClickListener { onCancelClicked(it) }

        setContentView(layout.root)
        return layout.root
    }

    private fun applyMembership(user: User?, layout: LayoutBinder, musicText: String?) {
        // A missing user or membership counts as not pro, so logged-out users get the greyed
        // branch.
        val isPro = user?.membership?.let { MembershipChecks.isProMember(it) } == true
        if (isPro) {
            videoSettingsProIcon?.setImageResource(R.drawable.ic_pro_checked_black)
            communityProIcon?.setImageResource(R.drawable.ic_pro_checked_black)
            musicButton?.setEnabled(true)
            oneMinuteSwitch?.setEnabled(true)
            publishSwitch?.setEnabled(true)

            layout.findViewById<TextView>(R.id.text_video_settings).setTextColor(
                ContextCompat.getColor(requireContext(), NavigationR.color.customer_colors__group_b)
            )
            layout.findViewById<TextView>(R.id.text_community).setTextColor(
                ContextCompat.getColor(requireContext(), NavigationR.color.customer_colors__group_b)
            )
            musicButton?.setOnClickListener { openModule(it, musicText) }
        } else {
            val grey = ContextCompat.getColor(requireContext(), R.color.oa_gray_97)
            videoSettingsProIcon?.setImageResource(R.drawable.ic_pro_plus_black_24dp)
            videoSettingsProIcon?.setColorFilter(grey)
            videoSettingsProIcon?.setOnClickListener { onProIconClicked(it) }

            communityProIcon?.setImageResource(R.drawable.ic_pro_plus_black_24dp)
            communityProIcon?.setColorFilter(grey)
            communityProIcon?.setOnClickListener { onCommunityIconClicked(it) }

            // The literal "None" is what onCreateClicked compares valueText against to send no
            // music at all.
            musicButton?.setSubText("None")
            musicButton?.setDisabledClickableState(grey)
            musicButton?.setOnClickListener { onMusicButtonClicked(it) }

            oneMinuteSwitch?.setTextColor(grey)
            // For non-pro users, toggling either switch runs disableSwitch, which sets the switch
            // back to unchecked and shows the audio selection dialog.
            oneMinuteSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
                onOneMinuteToggled(
                    buttonView,
                    isChecked
                )
            }
            publishSwitch?.setTextColor(grey)
            publishSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
                onPublishToggled(
                    buttonView,
                    isChecked
                )
            }

            layout.findViewById<TextView>(R.id.text_video_settings).setTextColor(grey)
            layout.findViewById<TextView>(R.id.text_community).setTextColor(grey)
        }

        // The create listener is attached in both branches, so non-pro users can still create a
        // video, only with the pro options off.
        createButton?.setOnClickListener { onCreateClicked(it) }
    }

    private fun openModule(v: View, musicText: String?) {
        navigator.navigate(AudioSelectionFragment.newInstance(musicText), null)
    }

    private fun onProIconClicked(v: View) {
        // Icon and button clicks have no switch to reset, so null is passed and only the keyboard
        // and dialog steps run.
        disableSwitch(null)
    }

    private fun onCommunityIconClicked(v: View) {
        disableSwitch(null)
    }

    private fun onMusicButtonClicked(v: View) {
        disableSwitch(null)
    }

    private fun onOneMinuteToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        disableSwitch(oneMinuteSwitch)
    }

    private fun onPublishToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        disableSwitch(publishSwitch)
    }

    private fun onCreateClicked(v: View) {
        hideKeyboard()
        // When offline, a short toast is shown and no request is made.
        if (!NetworkUtils.isOnline(requireContext())) {
            Toast.makeText(
                requireContext(),
                NavigationR.string.alert_offline_text,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val args = arguments ?: return

        // Missing id or type in the arguments ends the click silently; the type is sent as its
        // mRawValue, not as the enum.
        val ooiIdValue = args.getString("ooi_id") ?: return
        val ooiTypeValue = (args.getSerializable("ooi_type") as? OoiType)?.mRawValue ?: return
        // An empty but present EditText text is used as is; the argument title is only a fallback
        // when the field's text is null.
        val title: CharSequence = (titleEditText?.text ?: args.getString("ooi_title")) ?: return

        if (oneMinuteSwitch?.isChecked == true) {
            Analytics.Events.trackOneMinuteVideo()
        }

        // Music is sent only when the button's valueText differs from "None"; for example, a
        // non-pro user sees "None", so null is sent, along with both switches, which stay
        // unchecked.
        viewModel.createVideo(
            ooiIdValue,
            ooiTypeValue,
            title.toString(),
            if (musicButton?.valueText != "None") viewModel.musicSelection().value?.second else null,
            oneMinuteSwitch?.isChecked ?: false,
            publishSwitch?.isChecked ?: false
        )
    }

    private fun onCancelClicked(v: View) {
        hideKeyboard()
        finish()
    }

    private fun showCreationResult(creations: List<FlightVideoCreationResponse>) {
        FragmentListenerUtils.withUser(this) { user ->
            if (creations.isNotEmpty()) {
                // The dialog title is chosen by override order: the default text, replaced for pro
                // members by the seven-day download text, replaced again when the first response
                // has a non-null status.
                var messageId =
                    NavigationR.string.videocreation_video_will_be_created_text

                if (user?.membership?.let { MembershipChecks.isProMember(it) } == true) {
                    messageId = NavigationR.string.videocreation_download_7days_text
                }

                if (creations[0].status != null) {
                    messageId = NavigationR.string.flightVideo_created1
                }

                // The success dialog is cancelable, while the error dialog below is not and must
                // be confirmed with OK.
                showDialog(
                    MessageDialog.create()
                        .title(requireContext().getString(messageId))
                        .message(requireContext().getString(NavigationR.string.flightVideo_created2))
                        .positiveButton(requireContext().getString(NavigationR.string.ok))
                        .setCancelable(true)
                        .build(), TAG
                )

                // Membership tracking runs only on success and only when the membership has a
                // title.
                user?.membership?.title?.let { levelName ->
                    Analytics.Events.trackMembership(levelName)
                }
            } else {
                showDialog(
                    MessageDialog.create()
                        .message(requireContext().getString(NavigationR.string.tourplanner_flightVideo_error))
                        .positiveButton(requireContext().getString(NavigationR.string.ok))
                        .setCancelable(false)
                        .build(), TAG
                )
            }
        }
    }

    private fun disableSwitch(switch: SwitchCompat?) {
        hideKeyboard()
        switch?.isChecked = false
        // A null tag keeps this dialog's result from matching TAG in onVideoDialogResult.
        showDialog(AudioSelectionDialog(), null)
    }

    override fun onVideoDialogResult(fragment: MessageDialog, resultCode: Int) {
        if (TAG == fragment.tag) {
            finish()
        }
    }
}
