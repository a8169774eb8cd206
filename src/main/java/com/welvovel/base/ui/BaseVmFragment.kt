/*
 * Base for fragments with a view model. The context is kept on attach, the view model is made in
 * onCreate, and the layout comes from getLayoutId(). After the view exists, initView and observe
 * run, then the view model's toast and dialog LiveData are shown on screen.
 */
package com.welvovel.base.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

abstract class BaseVmFragment<VM : BaseViewModel> : Fragment() {

    protected lateinit var mViewModel: VM
    protected lateinit var mContext: Context

    abstract fun viewModelClass(): Class<VM>

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun observe() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so it survives configuration changes but is not shared with the
        // activity or with sibling fragments.
        mViewModel = ViewModelProvider(this).get(viewModelClass())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        observe()
        // Observed with viewLifecycleOwner, so each new view gets its own observers and the old
        // ones stop along with the old view.
        mViewModel.toastStr.observe(viewLifecycleOwner) { Toast.makeText(mContext, it, Toast.LENGTH_SHORT).show() }
        mViewModel._showDialog.observe(viewLifecycleOwner) { show ->
            if (show) AlertDialog.Builder(mContext).setMessage("网络连接失败，请稍后重试").setPositiveButton("确定", null).show()
        }
    }
}
