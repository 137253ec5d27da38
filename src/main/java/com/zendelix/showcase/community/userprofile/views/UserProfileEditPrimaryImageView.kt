/*
 * Adds two white camera floating action buttons to the inherited primary image view. One sits
 * bottom-centred, lifted by half the profile image's height; the other sits in the top end corner.
 * Both buttons are created invisible and become visible only in bind, after the parent's bind has
 * run. setListeners gives one click listener to both buttons and sets distinct tags on them, so
 * the shared listener can tell them apart by tag.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.community.userprofile.ProfileActionListener
import com.zendelix.showcase.community.userprofile.ProfileSection

import de.alpstein.alpregio.Trentino.R

import kotlin.math.roundToInt

/**
 * Extends [UserProfilePrimaryImageView] with camera buttons for the primary and the profile image.
 */
class UserProfileEditPrimaryImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet)
    : UserProfilePrimaryImageView(context, attrs), ProfileSection {

    companion object

    private lateinit var primaryFab: FloatingActionButton
    private lateinit var profileFab: FloatingActionButton

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet) {
        val margin = context.resources.getDimensionPixelSize(R.dimen.fab_margin)

        profileFab = FloatingActionButton(context)
        profileFab.setImageResource(R.drawable.ic_camera)
        profileFab.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, com.zendelix.navigation.R.color.oa_white))

        var lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        // The profile image must already be a FrameLayout child with a pixel height in its layout
        // params, or the cast fails. A WRAP_CONTENT height of -2 would give a bottom margin of -1.
        val imageLP = imageProfile.layoutParams as FrameLayout.LayoutParams
        // For example, a 120 px profile image gives a 60 px bottom margin; the other sides use
        // fab_margin.
        lp.setMargins(margin, margin, margin, (imageLP.height / 2f).roundToInt())
        addView(profileFab, lp)
        // INVISIBLE rather than GONE keeps the button in layout, so the global layout callback
        // sees a measured height.
        profileFab.visibility = View.INVISIBLE

        /*
        The fab is translated by half of its height in Y axis.
        FAB height value is available only after layout inflation.
         */
        profileFab.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Unregistering at once means the callback runs only after the first layout, when
                // the height is known.
                profileFab.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Shifts the button down by half its own height; for example, a 56 px button moves
                // 28 px.
                profileFab.translationY = profileFab.height / 2f
            }
        })

        primaryFab = FloatingActionButton(context)
        primaryFab.setPadding(margin, margin, margin, margin)
        primaryFab.setImageResource(R.drawable.ic_camera)
        primaryFab.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, com.zendelix.navigation.R.color.oa_white))
        // END follows the layout direction, so this corner flips in right-to-left layouts.
        lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END)
        lp.setMargins(margin, margin, margin, margin)
        addView(primaryFab, lp)
        primaryFab.visibility = View.INVISIBLE
    }

    /** Sets the same listener for primary and profile image button. */
    fun setListeners(listener: OnClickListener) {
        primaryFab.setOnClickListener(listener)
        // The tag values carry no meaning here beyond being different for the two buttons.
        primaryFab.tag = 871
        profileFab.setOnClickListener(listener)
        profileFab.tag = 872
    }

    /**
     * Profile actions are ignored; camera clicks reach callers only through setListeners.
     */
    override fun setListener(listener: ProfileActionListener?) {
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?) {
        // The buttons are shown on every bind, including when user is null.
        super.bind(oa, glideRequests, formatter, user)

        profileFab.visibility = View.VISIBLE
        primaryFab.visibility = View.VISIBLE
    }

}
