/*
 * Loads one ranking list, filtered by type id and period, for a refreshable page; the setters only
 * store their values, so a refresh() must follow before they take effect.
 */
package cn.melnoto.main.page.main.ranking

import com.welvovel.base.api.ApiService
import com.welvovel.base.bean.RankingBean
import com.welvovel.base.ui.BaseRefreshViewModel

class RankingFragmentViewModel : BaseRefreshViewModel<RankingBean>() {

    /**
     * Stays empty until setTypeId is called, and is sent as it is.
     */
    private var typeId = ""
    private var period = "week"

    fun setTypeId(typeId: String) {
        this.typeId = typeId
    }

    fun setPeriod(period: String) {
        this.period = period
    }

    /** One "ph_ad" slot row heads the list, so the top video stands at position 1. */
    override suspend fun loadData() = listOf(RankingBean(vod_name = "ph_ad")) + ApiService.api.ranking(typeId, period)
}
