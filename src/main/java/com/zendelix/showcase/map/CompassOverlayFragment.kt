/*
 * Shows a full-screen compass overlay where the sensor's heading turns a dial and a red ring, tick
 * rings are sized from the needle image, and location details from the view model are displayed
 * and can be copied to the clipboard. onCreate builds the sensor, formatters and view model,
 * onCreateView binds and styles the views, and onActivityCreated starts observing location state.
 * onStart and onStop register and unregister the sensor, so heading callbacks only arrive between
 * them. View fields stay null until onCreateView and are read with safe calls, so a callback that
 * comes without views does nothing.
 */
package com.zendelix.showcase.map

import android.graphics.DashPathEffect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.zendelix.format.AltitudeFormatter
import com.zendelix.format.CoordinateFormatter
import com.zendelix.format.DataFormatter
import com.zendelix.format.DirectionFormatter
import com.zendelix.format.DistanceFormatter
import com.zendelix.framework.FragmentHelper
import com.zendelix.framework.sensor.CompassSensor
import com.zendelix.framework.views.LayoutBinder
import com.zendelix.navigation.R as NavigationR
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.Analytics
import com.zendelix.showcase.architecture.FragmentListenerUtils
import com.zendelix.showcase.mapdata.CompassOverlayViewModel
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.util.ClipboardUtil
import com.zendelix.showcase.framework.util.ItemTextFormatter
import com.zendelix.showcase.framework.views.CircleView
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.text.CoordinateSystem
import com.zendelix.text.LabelStyle
import com.zendelix.text.LocalizedText
import de.alpstein.alpregio.Trentino.R
import java.util.Locale
import kotlin.math.PI

class CompassOverlayFragment : BaseFragment(), CompassSensor.CompassListener {

    companion object {
        @JvmStatic
        fun create(): CompassOverlayFragment {
            return CompassOverlayFragment()
        }
    }

    /**
     * Set in onCreate; because they are lateinit, reading them before that throws.
     */
    private lateinit var compassSensor: CompassSensor
    private lateinit var directionFormatter: DirectionFormatter
    private lateinit var coordinateFormatter: CoordinateFormatter
    private lateinit var altitudeFormatter: AltitudeFormatter
    private lateinit var lengthFormatter: DistanceFormatter

    private lateinit var viewModel: CompassOverlayViewModel

    /**
     * View references filled in onCreateView; every use goes through a safe call.
     */
    private var rotateLayout: ConstraintLayout? = null
    private var redCircle: CircleView? = null
    /**
     * Cardinal letters and degree marks that onOrientationChanged turns the opposite way to
     * rotateLayout.
     */
    private var directionViews: List<View>? = null
    private var degreeLabel: TextView? = null
    private var altitudeLabel: TextView? = null
    private var addressLabel: TextView? = null
    private var accuracyLabel: TextView? = null
    private var coordinatesLabel: TextView? = null
    private var copyButton: StandardButton? = null
    private var closeButton: ImageButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        compassSensor = CompassSensor.create(activity)

        val dataFormatter = DataFormatter.create(requireContext())
        directionFormatter = dataFormatter.directionFormatter()
        altitudeFormatter = dataFormatter.altitudeFormatter()
        lengthFormatter = dataFormatter.distanceFormatter()

        // The coordinate formatter is built with Locale.US, unlike the other formatters, which are
        // created without a locale. Its output only feeds the coordinates label's content
        // description.
        coordinateFormatter = DataFormatter.create(requireContext(), Locale.US).coordinateFormatter()

        viewModel = ViewModelProvider(this).get(CompassOverlayViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val layoutBinder = LayoutBinder.inflate(R.layout.fragment_compass_overlay, inflater, container)

        rotateLayout = layoutBinder.findViewById(R.id.compass_rotate_layout)
        val needle: ImageView = layoutBinder.findViewById(R.id.compass_needle)
        redCircle = layoutBinder.findViewById(R.id.compass_circle_red)

        // Circle radii and dash lengths are derived from the needle's drawable height
        val needleHeight = needle.drawable.intrinsicHeight.toFloat()
        // Ticks are drawn as dashes, where each ring's gap is its circumference divided by the
        // tick count, minus the tick length, so one dash plus one gap repeats that many times.
        // With a needle height of 90, tickLength is 2 and smallRadius is 92.7, so the small ring's
        // gap is about 92.7·2π/40 − 2 ≈ 12.6 for 40 ticks. The middle ring gets 8 ticks, and the
        // big ring, at radius 90, gets 4.
        val tickLength = needleHeight / 45
        val smallRadius = 1.03f * needleHeight
        val middleRadius = 1.015f * needleHeight
        redCircle?.let {
            it.setColor(255, 255, 27, 27)
            it.setCircleRadius(smallRadius)
            // The red ring's start is fixed here, while its end follows the heading in
            // onOrientationChanged.
            it.setCircleStart(270f)
            it.setStrokeWidth(needleHeight / 16)
        }
        val smallGap = (smallRadius * 2 * PI / 40 - tickLength).toFloat()
        val small: CircleView = layoutBinder.findViewById(R.id.compass_circle_small)
        small.setColor(255, 200, 200, 200)
        small.setCircleRadius(smallRadius)
        small.setStrokeWidth(needleHeight / 16)
        small.setDash(DashPathEffect(floatArrayOf(tickLength, smallGap), 0f))

        val middleGap = (middleRadius * 2 * PI / 8 - tickLength).toFloat()
        val middle: CircleView = layoutBinder.findViewById(R.id.compass_circle_middle)
        middle.setColor(255, 255, 255, 255)
        middle.setCircleRadius(middleRadius)
        middle.setStrokeWidth(needleHeight / 11)
        middle.setDash(DashPathEffect(floatArrayOf(tickLength, middleGap), 0f))

        val bigGap = (needleHeight * 2 * PI / 4 - tickLength).toFloat()
        val big: CircleView = layoutBinder.findViewById(R.id.compass_circle_big)
        big.setColor(255, 255, 255, 255)
        big.setCircleRadius(needleHeight)
        big.setStrokeWidth(needleHeight / 8)
        big.setDash(DashPathEffect(floatArrayOf(tickLength, bigGap), 0f))

        degreeLabel = layoutBinder.findViewById(R.id.compass_degree_label)

        altitudeLabel = layoutBinder.findViewById(R.id.location_altitude)
        addressLabel = layoutBinder.findViewById(R.id.location_address)
        accuracyLabel = layoutBinder.findViewById(R.id.location_accuracy)
        coordinatesLabel = layoutBinder.findViewById(R.id.location_coordinates)
        copyButton = layoutBinder.findViewById(R.id.location_btn_copy)

        directionViews = listOf(
            layoutBinder.findViewById(R.id.compass_north),
            layoutBinder.findViewById(R.id.compass_east),
            layoutBinder.findViewById(R.id.compass_south),
            layoutBinder.findViewById(R.id.compass_west),
            layoutBinder.findViewById(R.id.compass_degree_0),
            layoutBinder.findViewById(R.id.compass_degree_45),
            layoutBinder.findViewById(R.id.compass_degree_90),
            layoutBinder.findViewById(R.id.compass_degree_135),
            layoutBinder.findViewById(R.id.compass_degree_180),
            layoutBinder.findViewById(R.id.compass_degree_225),
            layoutBinder.findViewById(R.id.compass_degree_270),
            layoutBinder.findViewById(R.id.compass_degree_315)
        )

        // Returning true consumes every touch on this view, so touches don't pass through the
        // overlay to views underneath.
        layoutBinder.findViewById<View>(R.id.view_touch_guard)
            .setOnTouchListener { _, _ -> true }

        closeButton = layoutBinder.findViewById<ImageButton>(R.id.button_close)?.also {
            it.setOnClickListener { backHandler().onBackPressed() }
        }

        return layoutBinder.root
    }

    /**
     * Delegates to backHandler and reports the press as handled.
     */
    override fun onBackPressed(): Boolean {
        backHandler().onBackPressed()
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        FragmentHelper.initialize(this)

        // Runs for each new location state while the lifecycle owner is active. Null states are
        // skipped and leave the labels as they were.
        viewModel.locationState.observe(lifecycleOwner()) { locationState ->
            if (locationState == null) return@observe
            val location = locationState.location

            // Shows a dash instead of a height when the location has no altitude.
            altitudeLabel?.text = LocalizedText.create(requireContext(), NavigationR.string.my_position)
                .withArgument(
                    if (location.hasAltitude())
                        LocalizedText.create(requireContext(), NavigationR.string.meter_above_sealevel)
                            .withArgument(altitudeFormatter.format(location.altitude))
                            .build()
                    else getString(NavigationR.string.text_dash))
                .build()
            accuracyLabel?.text = LocalizedText.create(requireContext(), NavigationR.string.gps_accuracy_info)
                .withArgument(String.format(lengthFormatter.format(location.accuracy.toDouble())))
                .build()
            val coordinatesText = locationState.coordinatesItems.joinToString(separator = "\n") { "${it.title} ${it.value}" }
            coordinatesLabel?.text = coordinatesText
            coordinatesLabel?.contentDescription = coordinateFormatter.format(location.latitude, location.longitude)
                .inSystem(CoordinateSystem.GEOGRAPHIC)
                .resolve()
            // The address label is hidden first and shown again only when the formatted item text
            // isn't blank, so an old address doesn't remain after a state without one. INVISIBLE
            // keeps its layout space.
            addressLabel?.visibility = View.INVISIBLE
            val addressText = locationState.ooiItem
                ?.let { ItemTextFormatter.format(it, includeTemporal = true, includeTitle = true) }
                ?.let { it + "\n" }
            if (!addressText.isNullOrBlank()) {
                addressLabel?.run {
                    visibility = View.VISIBLE
                    text = addressText
                }
            }
            // Called on every location emission, not only the first.
            FragmentListenerUtils.withUser(this, MembershipLevelSetter)

            // The listener is replaced on each emission, so a click copies the texts of the latest
            // state. A null address contributes nothing to the copied text.
            copyButton?.setOnClickListener {
                val text = (addressText ?: "") + coordinatesText
                requireContext().run { ClipboardUtil.copy(text, this) }
                FragmentListenerUtils.withUser(this, MembershipLevelClearer)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop before super, so the sensor isn't left
        // reporting to a stopped fragment.
        compassSensor.register(this)
    }

    override fun onStop() {
        compassSensor.unregister(this)
        super.onStop()
    }

    override fun onOrientationChanged(degrees: Int, pitch: Float, roll: Float, accuracy: Int) {
        // The dial turns by the negative heading while the direction views turn by the positive
        // one, which cancels the dial's turn for views placed inside it. A heading of 90 gives −90
        // for the dial and +90 for the views.
        rotateLayout?.rotation = -degrees.toFloat()
        directionViews?.forEach { it.rotation = degrees.toFloat() }
        // The visible text and the accessibility description come from the same heading in two
        // label styles.
        degreeLabel?.text = directionFormatter.format(degrees).resolve()
        degreeLabel?.contentDescription = directionFormatter.format(degrees).resolve(LabelStyle.ACCESSIBILITY_LABEL)

        // invalidate is needed so the red ring redraws with its new end angle.
        redCircle?.setCircleEnd(degrees.toFloat())
        redCircle?.invalidate()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        FragmentHelper.handlePermissionsResult(requireContext(), requestCode, permissions, grantResults)
    }

    /**
     * A stateless function object given to FragmentListenerUtils.withUser. It passes the user's
     * membership level to Analytics, or null when the user or membership is missing.
     */
    private object MembershipLevelSetter : (User?) -> Unit {
        override fun invoke(user: User?) {
            val membershipLevel = user?.membership?.level
            Analytics.setMembershipLevel(membershipLevel)
        }
    }

    /**
     * Does the same lookup as MembershipLevelSetter but resets the level in Analytics instead; it
     * runs after each copy click.
     */
    private object MembershipLevelClearer : (User?) -> Unit {
        override fun invoke(user: User?) {
            val membershipLevel = user?.membership?.level
            Analytics.resetMembershipLevel(membershipLevel)
        }
    }

}
