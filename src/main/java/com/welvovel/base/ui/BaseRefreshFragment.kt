/*
 * Binds a refreshable view model to a SwipeRefreshLayout and a RecyclerView in initView. The first
 * load then starts either right there through afterInit or on the first onResume, as needsLazyLoad
 * decides.
 */
package com.welvovel.base.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.melnoto.main.R
import com.chad.library.adapter.base.BaseQuickAdapter

/** A pull-to-refresh list page (layout with refreshLayout and recyclerView). */
abstract class BaseRefreshFragment<T, VM : BaseRefreshViewModel<T>> : BaseVmFragment<VM>() {

    var recyclerAdapter: BaseQuickAdapter<T, *>? = null
    /**
     * Set on the first onResume and never cleared, so a lazy page loads once per fragment
     * instance, not on every return to it.
     */
    private var loaded = false

    abstract fun initAdapter()

    open fun initData() {}

    /** Loads at once, unless the page waits for its first resume. */
    open fun afterInit() {
        if (!needsLazyLoad()) mViewModel.refresh()
    }

    open fun needsLazyLoad() = true

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
    }

    override fun initView() {
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener { mViewModel.refresh() }
        // initAdapter must set recyclerAdapter before it is attached below; if it stays null, the
        // list has no adapter and listData updates go nowhere.
        initAdapter()
        initData()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = recyclerAdapter
        // Each new list replaces the whole adapter content, so there is no paging or appending.
        mViewModel.listData.observe(viewLifecycleOwner) { recyclerAdapter?.setList(it) }
        mViewModel.refreshing.observe(viewLifecycleOwner) { refreshLayout.isRefreshing = it }
        afterInit()
    }

    override fun onResume() {
        super.onResume()
        if (needsLazyLoad() && !loaded) mViewModel.refresh()
        loaded = true
    }
}
