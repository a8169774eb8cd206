/*
 * Hosts the ranking screen: a tab row over a ViewPager2 with one RankingChildFragment per video
 * type from MainViewModel, three period buttons, a search button, a no-network overlay and a
 * banner. If the type list is an empty list, setting networkState to true makes its observer call
 * loadVodTypes, and the vodTypes observer then builds the pages and their tabs once. A period
 * click changes rankType, and refreshRanking reloads only the current page and stores the period
 * in AppStore.rankPeriod, which the other pages read when they become visible. The banner is
 * rebuilt on each resume and released in onStop.
 */
package cn.melnoto.main.page.main.ranking

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.melnoto.main.R
import cn.melnoto.main.page.main.MainViewModel
import cn.melnoto.main.page.search.SearchActivity
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.welvovel.base.AppStore
import com.welvovel.base.ui.BaseVmFragment
import com.welvovel.base.util.bus.BusEvents
import java.util.ArrayList

class RankingFragment : BaseVmFragment<MainViewModel>() {

    /**
     * Recreated on every resume, destroyed and removed in onStop; null until the first resume with
     * isLoginTypeZero.
     */
    var bannerView: ATBannerView? = null
        private set
    /**
     * Set once, when the vodTypes observer builds the pages.
     */
    private var pagerAdapter: FragmentStateAdapter? = null

    override fun viewModelClass() = MainViewModel::class.java

    /**
     * Holds "week", "month" or "all"; only the three period buttons change it, and each change
     * goes through refreshRanking.
     */
    private var rankType = "week"
    private val tabColors =
        arrayOf(
            R.color.f,
            R.color.g,
            R.color.h,
            R.color.i,
            R.color.j,
            R.color.k,
        )

    /**
     * Filled once, in the same order as the types, so a pager position indexes its page directly.
     */
    val childFragments = ArrayList<RankingChildFragment>()

    /**
     * Each call builds a new banner spanning the full screen width with wrap-content height, adds
     * it to the container and replaces the bannerView reference.
     */
    private fun showBannerAd() {
        bannerView = ATBannerView(requireContext()).apply {
            placementId = "YOUR_RANKING_BANNER_PLACEMENT_ID"
        }
        val widthPixels = resources.displayMetrics.widthPixels
        // 直接设置 bannerView 的布局参数
        bannerView?.layoutParams = FrameLayout.LayoutParams(
            widthPixels,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        requireView().findViewById<FrameLayout>(R.id.c).addView(bannerView)
        bannerView?.loadAd()
        bannerView?.setBannerAdListener(object : ATBannerListener {
            override fun onBannerLoaded() {}

            override fun onBannerFailed(adError: AdError) {}

            override fun onBannerClicked(entity: ATAdInfo) {}

            override fun onBannerShow(entity: ATAdInfo) {}

            override fun onBannerClose(entity: ATAdInfo) {
                // Closing removes the banner from whatever parent holds it, so the check avoids a
                // cast on a banner that was already detached.
                if (bannerView?.parent != null) {
                    (bannerView?.parent as ViewGroup).removeView(bannerView)
                }
            }

            override fun onBannerAutoRefreshed(entity: ATAdInfo) {}

            override fun onBannerAutoRefreshFail(adError: AdError) {}
        })
    }

    /**
     * Styles a tab's custom view, blue and bold when selected, grey and normal otherwise, and
     * copies tab.text into it each time. Tabs without a custom view are left as they are.
     */
    class RankingTabListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            if (tab.customView != null) {
                val textView = tab.customView!!.findViewById<TextView>(R.id.ds)
                textView?.let {
                    it.text = tab.text
                    it.setTextColor(0xFF0085FF.toInt())
                    it.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                }
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            if (tab.customView != null) {
                val textView = tab.customView!!.findViewById<TextView>(R.id.ds)
                textView?.let {
                    it.text = tab.text
                    it.setTextColor(0xFF666666.toInt())
                    it.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                }
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }
    }

    /**
     * The size check skips the reload before the pages exist; the index is the pager's current
     * item.
     */
    fun refreshRanking() {
        if (childFragments.size != 0) {
            childFragments[requireView().findViewById<ViewPager2>(R.id.dU).currentItem]
                .loadRanking(rankType)
        }
        // The period is stored after the current page reloads, and loadRanking takes rankType
        // directly, so that reload does not depend on this store.
        AppStore.rankPeriod = rankType
        // Exactly one button is highlighted with drawable d and white text, and the other two get
        // drawable e and grey text; for example "month" highlights only the second button.
        if (rankType == "week") {
            requireView().findViewById<LinearLayout>(R.id.bb).setBackgroundResource(R.drawable.d)
            requireView().findViewById<TextView>(R.id.dz).setTextColor(0xFFFFFFFF.toInt())
        } else {
            requireView().findViewById<LinearLayout>(R.id.bb).setBackgroundResource(R.drawable.e)
            requireView().findViewById<TextView>(R.id.dz).setTextColor(0xFF999999.toInt())
        }
        if (rankType == "month") {
            requireView().findViewById<LinearLayout>(R.id.bc).setBackgroundResource(R.drawable.d)
            requireView().findViewById<TextView>(R.id.dA).setTextColor(0xFFFFFFFF.toInt())
        } else {
            requireView().findViewById<LinearLayout>(R.id.bc).setBackgroundResource(R.drawable.e)
            requireView().findViewById<TextView>(R.id.dA).setTextColor(0xFF999999.toInt())
        }
        if (rankType == "all") {
            requireView().findViewById<LinearLayout>(R.id.bd).setBackgroundResource(R.drawable.d)
            requireView().findViewById<TextView>(R.id.dB).setTextColor(0xFFFFFFFF.toInt())
        } else {
            requireView().findViewById<LinearLayout>(R.id.bd).setBackgroundResource(R.drawable.e)
            requireView().findViewById<TextView>(R.id.dB).setTextColor(0xFF999999.toInt())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ad
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.bb).setOnClickListener {
            // Tapping the period that is already selected returns early, so it does not cause a
            // reload.
            if (rankType == "week") {
                return@setOnClickListener
            }
            rankType = "week"
            refreshRanking()
        }
        requireView().findViewById<LinearLayout>(R.id.bc).setOnClickListener {
            if (rankType == "month") {
                return@setOnClickListener
            }
            rankType = "month"
            refreshRanking()
        }
        requireView().findViewById<LinearLayout>(R.id.bd).setOnClickListener {
            if (rankType == "all") {
                return@setOnClickListener
            }
            rankType = "all"
            refreshRanking()
        }
        requireView().findViewById<ImageView>(R.id.ax).setOnClickListener {
            SearchActivity.start(mContext, SearchActivity.defaultKeyword())
        }
        requireView().findViewById<TabLayout>(R.id.bV).setSelectedTabIndicatorHeight(0)
        requireView().findViewById<TabLayout>(R.id.bV)
            .addOnTabSelectedListener(RankingTabListener())

        // This is true only when the type list is an empty list, not null; the networkState
        // observer then loads the types.
        if (mViewModel.vodTypes.value?.isEmpty() == true) {
            mViewModel.networkState.value = true
        }
        // The overlay starts visible only when auto play is off and the type list is an empty
        // list.
        requireView().findViewById<RelativeLayout>(R.id.bI).visibility =
            if (!AppStore.isAutoPlay && mViewModel.vodTypes.value?.isEmpty() == true) View.VISIBLE else View.GONE
        BusEvents.network.observe(
            this@RankingFragment,
            { isNetworkOK ->
                if (isNetworkOK || (mViewModel.vodTypes.value?.isEmpty() != true)) {
                    requireView().findViewById<RelativeLayout>(R.id.bI).visibility = View.GONE
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.bI).visibility =
                        View.VISIBLE
                }
            })
        requireView().findViewById<RelativeLayout>(R.id.bI).setOnClickListener {
            if (!AppStore.isAutoPlay) {
                // The message is passed through the view model's toastStr rather than shown here.
                mViewModel.toastStr.value = "无网络"
            }
        }
    }

    override fun observe() {
        // The early return builds the pages and tabs only once, so later type lists do not change
        // them.
        mViewModel.vodTypes.observe(this) { types ->
            if (childFragments.isNotEmpty()) {
                return@observe
            }
            types.forEach { type ->
                childFragments.add(RankingChildFragment.newInstance(type.type_id))
            }
            pagerAdapter = object : FragmentStateAdapter(this@RankingFragment) {
                override fun getItemCount(): Int = types.size

                // Returns the stored instances, so childFragments and the pager refer to the same
                // page objects.
                override fun createFragment(position: Int): Fragment = childFragments[position]
            }
            requireView().findViewById<ViewPager2>(R.id.dU).adapter =
                pagerAdapter

            // 关联TabLayout和ViewPager2
            TabLayoutMediator(
                requireView().findViewById<TabLayout>(R.id.bV),
                requireView().findViewById<ViewPager2>(R.id.dU)
            ) { tab, position ->

                tab.text = types[position].type_name
            }.attach()
            // Custom views are inflated after attach so every tab gets one. The listener from
            // initView already ran for tab 0 while it had no custom view, which is why tab 0 is
            // styled as selected by hand here.
            for (i in 0 until requireView().findViewById<TabLayout>(R.id.bV).tabCount) {
                requireView().findViewById<TabLayout>(R.id.bV).getTabAt(i)?.customView =
                    layoutInflater.inflate(R.layout.J, null)
                val tab = requireView().findViewById<TabLayout>(R.id.bV).getTabAt(i)
                if (tab?.customView != null) {
                    val textView = tab.customView!!.findViewById<TextView>(R.id.ds)
                    textView.text = tab.text
                    if (i == 0) {
                        textView.setTextColor(0xFF0085FF.toInt())
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                    }
                }
            }
        }
        // Unlike the checks in initView and onHiddenChanged, a null type list also triggers a load
        // here.
        mViewModel.networkState.observe(this) { isNetworkOK ->
            if (isNetworkOK && (mViewModel.vodTypes.value.isNullOrEmpty())) {
                mViewModel.loadVodTypes()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each time the fragment is shown again with an empty type list, networkState is set to true,
     * which triggers a new type load.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (mViewModel.vodTypes.value?.isEmpty() == true) {
                mViewModel.networkState.value = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A new banner is built and attached on every resume in which isLoginTypeZero is true.
        // onStop destroys the current one and removes it from its container.
        if (AppStore.isLoginTypeZero) {
            showBannerAd()
        }
    }

    /**
     * The banner is destroyed, then detached; the bannerView reference stays set until the next
     * resume replaces it.
     */
    override fun onStop() {
        super.onStop()
        bannerView?.destroy()
        (bannerView?.parent as? ViewGroup)?.removeView(bannerView)
    }
}
