/*
 * Hosts a two-page pro landing slider in a dialog, with dots linked to the pager, and picks the
 * first page shown. A start page of 0 or 1 passed to newInstance wins. Otherwise a page saved in
 * the instance state is restored, and on a fresh start the page is chosen from the loaded user's
 * membership. currentPage follows page selections so onSaveInstanceState can store it, and the
 * dialog dismisses itself when a child page reports a purchase.
 */
package com.zendelix.showcase.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.LiveData
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.Analytics
import com.zendelix.showcase.mapdata.UserRepository
import com.zendelix.showcase.framework.DebugLog
import com.zendelix.showcase.framework.dialog.BaseDialogFragment
import com.zendelix.showcase.framework.extensions.LiveDataObserver
import de.alpstein.alpregio.Trentino.R

class ProLandingDialogFragment : BaseDialogFragment(), ProLandingFragment.OnPurchasedListener {

    companion object {

        /**
         * To launch the OA pro landing page
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(startPage: Int? = null): ProLandingDialogFragment {
            val args = Bundle()
            args.putBoolean("start_expanded", true)
            // Out-of-range or missing values are only logged, and no "current_page" is stored, so
            // onCreateView reads its -1 default. For example, newInstance(2) gives the same
            // arguments as newInstance().
            if (startPage != null && startPage in 0..1) {
                // start page index
                args.putInt("current_page", startPage)
            } else {
                DebugLog.log(ProLandingDialogFragment::class.java.name, "Start page is not within possible page index.")
            }
            val fragment = ProLandingDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var pager: ViewPager? = null
    private var dots: TabLayout? = null

    private var currentPage = 0
    private var pagerAdapter: ProLandingPagesAdapter? = null

    private fun setCurrentPage(page: Int) {
        this.currentPage = page
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Analytics.trackScreen(null, this)
        val view = inflater.inflate(R.layout.fragment_pro_landing_slider, container, false)

        // add slider
        pager = view.findViewById(R.id.pro_landing_view_pager)
        pagerAdapter = ProLandingPagesAdapter(childFragmentManager)
        pager?.adapter = pagerAdapter
        dots = view.findViewById(R.id.pro_landing_view_pager_dots)
        dots?.setupWithViewPager(pager, true)

        // check if there is start page set
        currentPage = arguments?.getInt("current_page", -1) ?: -1
        // -1 means no start page was passed. A start page in the arguments is used even when a
        // saved page exists.
        if (currentPage == -1) {
            if (savedInstanceState != null) {
                currentPage = savedInstanceState.getInt("current_page", 0)
                pager?.setCurrentItem(currentPage)
            } else {
                // decide where to start based on current membership status or default if not logged in
                val userLiveData: LiveData<User?> = UserRepository.userLiveData(this)
                // The page is only chosen once the user arrives, in onUserLoaded; until then the
                // pager stays on its first page.
                LiveDataObserver.observe(userLiveData, safeViewLifecycleOwner) { user: User? -> onUserLoaded(user) }
            }
        } else {
            pager?.setCurrentItem(currentPage)
        }

        // remember changes in the slider so they survive a state restore
        pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Keeps currentPage in step with every page the pager selects after this listener is
            // added, so onSaveInstanceState stores the page on screen.
            override fun onPageSelected(position: Int) {
                setCurrentPage(position)
            }
        })
        return view
    }

    private fun onUserLoaded(user: User?) {
        // decide where to start based on current membership status or default if not logged in
        val marketingInfo = user?.membership;
        // Pro members start on page 1, and everyone else, including a null user when no one is
        // logged in, starts on page 0.
        currentPage = if (marketingInfo != null && marketingInfo.isProUser) 1 else 0
        pager?.setCurrentItem(currentPage)
    }

    // close the dialog when pro is purchased
    override fun onPurchased() {
        dismiss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("current_page", currentPage)
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page's fragment reach the
     * resumed state.
     */
    class ProLandingPagesAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Each page is a new ProLandingFragment that gets its index through "pro_landing_page".
         * The pager asks for a page only when that page's fragment is not already in the child
         * fragment manager.
         */
        override fun getItem(position: Int): Fragment {
            val bundle = Bundle()
            bundle.putInt("pro_landing_page", position)
            return ProLandingFragment.newInstance(bundle)
        }

        override fun getCount(): Int {
            return 2
        }
    }
}
