/*
 * Holds the main page's video types and a network flag; loadVodTypes fetches the types from the
 * current API URL into vodTypes through the base view model's launch.
 */
package cn.melnoto.main.page.main

import androidx.lifecycle.MutableLiveData
import com.welvovel.base.api.ApiService
import com.welvovel.base.bean.TypeBean
import com.welvovel.base.ui.BaseViewModel

class MainViewModel : BaseViewModel() {

    //视频分类，未加载时为空
    val vodTypes = MutableLiveData<List<TypeBean>>(emptyList())

    //网络可用且没有分类时加载分类
    val networkState = MutableLiveData<Boolean>()

    fun loadVodTypes() = launch({ vodTypes.value = ApiService.api.types() })
}
