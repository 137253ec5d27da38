/*
 * Shows a welcome dialog that closes when its lets-go button is tapped. The user is observed
 * through UserRepository, and each delivered user goes to showMembershipMessage, which switches
 * the background and the closing text only for Pro+ memberships.
 */
package com.zendelix.showcase.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.mapdata.UserRepository
import com.zendelix.showcase.framework.dialog.BaseDialogFragment
import com.zendelix.showcase.framework.extensions.MembershipChecks
import com.zendelix.showcase.framework.views.StandardButton
import de.alpstein.alpregio.Trentino.R

class ProWelcomeFragment : BaseDialogFragment() {

    companion object {

        /**
         * To show the pro welcome page create it with this function and use DialogFragment#show(FragmentManager).
         */
        @JvmStatic
        fun newInstance(): ProWelcomeFragment {
            val args = Bundle()
            // Same "start_expanded" flag that ProLandingDialogFragment sets.
            args.putBoolean("start_expanded", true)
            val fragment = ProWelcomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_pro_welcome, container, false)
        val letsGoButton = contentView.findViewById<StandardButton>(R.id.button_lets_go)
        letsGoButton.setOnClickListener(this::onLetsGoClicked)

        // Determine if we should change the colours/content displayed based upon membership.
        val user = UserRepository.userLiveData(this)
        user.observe(this@ProWelcomeFragment.safeViewLifecycleOwner) { u: User? -> showMembershipMessage(contentView, u) }
        return contentView
    }

    private fun onLetsGoClicked(v: View?) {
        dismiss()
    }

    private fun showMembershipMessage(view: View, user: User?) {
        val membership = user?.membership
        // A null user, a null membership or any membership that is not Pro+ leaves the layout's
        // own background and text untouched.
        if (membership != null && MembershipChecks.isProPlus(membership)) {
            // Show pro+ specific background and final words
            val contentContainer = view.findViewById<ConstraintLayout>(R.id.content_container)
            contentContainer.setBackgroundResource(R.drawable.pro_plus)
            view.findViewById<TextView>(R.id.final_words).text =
                getString(com.zendelix.navigation.R.string.purchase_membership_finalWords_pro_plus)
        }
    }
}
