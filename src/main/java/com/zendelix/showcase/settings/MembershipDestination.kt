package com.zendelix.showcase.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zendelix.showcase.community.ProLandingDialogFragment
import com.zendelix.showcase.framework.BaseContentFragment
import de.alpstein.alpregio.Trentino.R

/** The membership page: the user's Pro membership and the offers to upgrade it. */
class MembershipDestination : BaseContentFragment() {

    /** The Pro offer pages of ProLandingDialogFragment (PRO and PRO_PLUS, an owned one shown as owned) under the toolbar. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_pro_landing_slider, container, false) as LinearLayout
        view.addView(Toolbar(inflater.context).also { setToolbar(it) }, 0)
        val pager = view.findViewById<ViewPager>(R.id.pro_landing_view_pager)
        pager.adapter = ProLandingDialogFragment.ProLandingPagesAdapter(childFragmentManager)
        view.findViewById<TabLayout>(R.id.pro_landing_view_pager_dots).setupWithViewPager(pager, true)
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(): BaseContentFragment = MembershipDestination().apply {
            arguments = bundleOf(MODULE_TITLE_ID to com.zendelix.navigation.R.string.membership)
        }
    }
}
