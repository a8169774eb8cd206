/*
 * Shows one ranking list of videos for the type id passed in through the arguments. initData gives
 * the view model that type id and the period last stored in AppStore.rankPeriod, and
 * BaseRefreshFragment binds the loaded RankingBean rows through RankingListAdapter. Rows named
 * "ph_ad" become banner slots instead of video rows, and tapping a row passes its vod_id to
 * PlayerManager. Both loadRanking and becoming the visible page set the period before calling
 * refresh, so each reload uses the new period.
 */
package cn.melnoto.main.page.main.ranking

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import cn.talroro.PlayerManager
import cn.melnoto.main.R
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welvovel.base.AppStore
import com.welvovel.base.bean.RankingBean
import com.welvovel.base.ui.BaseRefreshFragment
import com.welvovel.base.util.ImageLoader
import java.util.HashMap

class RankingChildFragment : BaseRefreshFragment<RankingBean, RankingFragmentViewModel>() {

    /**
     * The same lazy instance is handed to the base class in initAdapter and used for item clicks
     * in initData, so both work on one data list.
     */
    private val adapter by lazy { RankingListAdapter() }

    companion object Factory {
        /**
         * The "typeId" key must match the one initData reads back from the arguments.
         */
        fun newInstance(typeId: String): RankingChildFragment {
            val fragment = RankingChildFragment()
            val bundle = Bundle()
            bundle.putString("typeId", typeId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun viewModelClass() = RankingFragmentViewModel::class.java

    /**
     * Called by RankingFragment.refreshRanking for the current page only; the period is set first
     * so that refresh loads with it.
     */
    fun loadRanking(type: String) {
        mViewModel.setPeriod(type)
        mViewModel.refresh()
    }

    class RankingListAdapter(private val spanCount: Int = 0) :
        BaseQuickAdapter<RankingBean, BaseViewHolder>(R.layout.aK) {
        /**
         * The container is hidden while the banner is built, then made visible right after loadAd,
         * before the load result arrives. A banner the container already holds is destroyed and
         * replaced. Closing the banner removes it and hides the container again.
         */
        fun addBannerAd(mContext: Context, container: ViewGroup, adId: String) {
            container.visibility = View.GONE
            (container.getChildAt(0) as? ATBannerView)?.destroy()
            container.removeAllViews()
            val bannerView = ATBannerView(mContext)
            bannerView.placementId = adId
            val widthPixels = mContext.resources.displayMetrics.widthPixels
            // The banner height is one sixth of the screen width, for example 1080 px wide gives
            // 180 px high; the width goes in as an Int and the height as a String.
            val heightPixels = widthPixels / 6
            val extras = HashMap<String, Any>()
            extras["key_width"] = widthPixels
            extras["key_height"] = heightPixels.toString()
            extras["gdtad_height"] = -2
            bannerView.setLocalExtra(extras)
            container.addView(bannerView)
            bannerView.loadAd()
            container.visibility = View.VISIBLE
            bannerView.setBannerAdListener(object : ATBannerListener {
                override fun onBannerLoaded() {}

                override fun onBannerFailed(adError: AdError) {}

                override fun onBannerClicked(entity: ATAdInfo) {}

                override fun onBannerShow(entity: ATAdInfo) {}

                override fun onBannerClose(entity: ATAdInfo) {
                    container.removeView(bannerView)
                    container.visibility = View.GONE
                }

                override fun onBannerAutoRefreshed(entity: ATAdInfo) {}

                override fun onBannerAutoRefreshFail(adError: AdError) {}
            })
        }
        /**
         * Each branch sets the visibility of both the ad container and the content, because
         * recycled holders keep the visibility left by an earlier item.
         */
        override fun convert(holder: BaseViewHolder, item: RankingBean) {
            val flAd = holder.getView<FrameLayout>(R.id.W)
            val clContent = holder.getView<ConstraintLayout>(R.id.p)

            // Items named "ph_ad" are ad slots rather than videos
            if (item.vod_name == "ph_ad") {
                // Without isLoginTypeZero an ad slot shows nothing at all, since its content is
                // hidden as well.
                if (AppStore.isLoginTypeZero) {
                    addBannerAd(context, flAd, "YOUR_RANKING_LIST_BANNER_PLACEMENT_ID")
                } else {
                    flAd.visibility = View.GONE
                }
                clContent.visibility = View.GONE
            } else {
                flAd.visibility = View.GONE
                clContent.visibility = View.VISIBLE
                val image = holder.getView<ImageView>(R.id.aa)
                ImageLoader.load(context, item.vod_pic, image, ImageLoader.placeholderOptions())
                holder.setText(R.id.dK, item.vod_name)
                holder.setText(
                    R.id.dL, item.vod_year + " | " +
                            item.vod_remarks + " | " +
                            item.vod_area
                )

                val rankNumTv = holder.getView<TextView>(R.id.dd)
                val rankIcon = holder.getView<ImageView>(R.id.at)
                // The rank comes from the holder's layout position, so ad slots earlier in the
                // list also count toward it. Position 1 shows only its icon, 2 and 3 show their
                // own icons with the number, and any other position, 0 included, shows the common
                // icon with its number, such as "7" at position 7.
                when (holder.layoutPosition) {
                    1 -> {
                        rankNumTv.visibility = View.GONE
                        rankIcon.setImageResource(R.mipmap.a)
                    }

                    2 -> {
                        rankNumTv.visibility = View.VISIBLE
                        rankIcon.setImageResource(R.mipmap.b)
                        rankNumTv.text = "2"
                    }

                    3 -> {
                        rankNumTv.visibility = View.VISIBLE
                        rankIcon.setImageResource(R.mipmap.c)
                        rankNumTv.text = "3"
                    }

                    else -> {
                        rankNumTv.visibility = View.VISIBLE
                        rankIcon.setImageResource(R.mipmap.e)
                        rankNumTv.text = holder.layoutPosition.toString()
                    }
                }
                holder.setText(R.id.dJ, item.vod_actor)
            }


        }
    }

    override fun needsLazyLoad(): Boolean {
        return false
    }

    override fun getLayoutId() = R.layout.ae

    override fun initAdapter() {
        // The adapter is assigned only while none is set, so calling this again keeps the existing
        // adapter.
        if (recyclerAdapter == null) {
            recyclerAdapter = adapter
        }
    }

    override fun initData() {
        setLayoutManager(LinearLayoutManager(mContext))
        // RankingFragment.refreshRanking writes AppStore.rankPeriod, so a page created later
        // starts with the period chosen last.
        mViewModel.setPeriod(AppStore.rankPeriod)
        // If the argument is missing, toString on the null result gives the text "null", and that
        // becomes the type id.
        mViewModel.setTypeId(arguments?.getString("typeId").toString())
        adapter.setOnItemClickListener { _, _, position ->
            PlayerManager.play(adapter.data[position].vod_id.toString())
        }
    }

    override fun afterInit() {
        super.afterInit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * When this page becomes the visible one, it reloads with the stored period, which picks up a
     * period change made while another page was showing.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        if (menuVisible) {
            mViewModel.setPeriod(AppStore.rankPeriod)
            mViewModel.refresh()
        }
    }
}
