/*
 * Runs coroutine work for view models, retrying it across a list of server base URLs kept in
 * AppStore, and turns failures into LiveData toasts or dialog flags. launch first fills an empty
 * URL list from fetchServerUrls. It then calls the block once per URL, switching URL after
 * network-type failures, and falls back to AppStore's default URLs when every URL fails that way.
 * Errors that are not retried go to onFailure, which defaults to onError. onError maps exception
 * types to toast text or to the login-invalid handling.
 */
package com.welvovel.base.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.welvovel.base.AppStore
import com.welvovel.base.bean.ApiException
import com.welvovel.base.util.bus.BusEvents
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.internal.http2.StreamResetException
import retrofit2.HttpException

open class BaseViewModel : ViewModel() {

    //登录失效的错误码
    open var login_invalid_code = 199

    open val submitting = MutableLiveData<Boolean>()
    /**
     * Written with .value, which works because viewModelScope runs on the main dispatcher by
     * default.
     */
    open val toastStr = MutableLiveData<String>()
    /**
     * Set true only when every fallback URL fails or the launched work is cancelled; nothing here
     * sets it back to false.
     */
    val _showDialog = MutableLiveData<Boolean>()
    /**
     * One client per view model, used only by fetchServerUrls.
     */
    private val client = okhttp3.OkHttpClient() // 初始化 OkHttpClient


    /**
     * Returns the Job. Passing null for onFailure means failures are dropped with no toast.
     */
    protected fun launch(
        block: suspend () -> Unit,
        onFailure: ((Exception) -> Unit)? = ::onError,
        onCancelled: ((CancellationException) -> Unit)? = null
    ) = viewModelScope.launch {
        try {
            // 尝试从服务器获取域名
            if (AppStore.getUrlList().isEmpty()) {
                try {
                    // On any failure fetchServerUrls resets the list to the defaults and returns
                    // empty, so after this the list holds either the server's URLs or the
                    // defaults.
                    val serverUrls = fetchServerUrls()
                    // 成功获取，更新域名列表
                    if(serverUrls.isNotEmpty()){
                        AppStore.setUrlList(serverUrls)
                    }
                } catch (e: Exception) {
                    // 获取失败时沿用当前域名列表
                }

            }

            // 尝试自定义域名
            var customUrlSuccess = false
            var customUrlsFailed = false
            // Counts attempts, not indexes. block gets no URL as an argument, so a switch reaches
            // it only through AppStore state. With an empty list the loop never runs and block is
            // not called.
            var i = 0
            // Each retryable failure switches to the next URL and uses up one slot; when the last
            // slot fails so, customUrlsFailed is set. Any other failure ends the attempts and goes
            // to onFailure.
            while (i < AppStore.getUrlList().size && !customUrlSuccess) {
                try {
                    block()  // 调用传入的业务逻辑
                    customUrlSuccess = true
                } catch (e: Exception) {
                    // Example: with three URLs and a ConnectException on each try, i becomes 1, 2,
                    // then 3. At 3 it equals the size, so customUrlsFailed is set and the loop
                    // stops.
                    val retryableExceptions = listOf(
                        HttpException::class.java,
                        UnknownHostException::class.java,
                        ConnectException::class.java,
                        SocketTimeoutException::class.java
                    )

                    if (retryableExceptions.any { it.isInstance(e) } || e is SSLHandshakeException) {
                        AppStore.switchToNextUrl()
                        i++
                        if (i == AppStore.getUrlList().size) {
                            customUrlsFailed = true
                        }
                    } else {
                        // A cancellation counts as an attempt and keeps the current URL.
                        if (e !is CancellationException) throw e
                        i++
                    }
                }
            }

            // Only set when every attempt failed with a retryable error.
            if (customUrlsFailed) {
                // 自定义域名全部失败，切换为备用域名
                AppStore.setUrlList(AppStore.getDefaultUrls())

                // 尝试使用备用域名
                var defaultSuccess = false
                var j = 0
                // The list was just replaced with the defaults, so switchToNextUrl now steps
                // through them, and there is one attempt per default URL.
                while (!defaultSuccess && j < AppStore.getDefaultUrls().size) {
                    try {
                        block()  // 调用传入的业务逻辑
                        defaultSuccess = true
                    } catch (e: Exception) {
                        val retryableExceptions = listOf(
                            HttpException::class.java,
                            UnknownHostException::class.java,
                            ConnectException::class.java,
                            SocketTimeoutException::class.java
                        )

                        if (retryableExceptions.any { it.isInstance(e) } || e is SSLHandshakeException) {
                            AppStore.switchToNextUrl()
                            j++
                            if (j == AppStore.getDefaultUrls().size) {
                                // The dialog flag and a generic exception are sent before
                                // return@launch. Returning here skips the outer catch blocks, so
                                // onFailure runs only once.
                                _showDialog.value = true
                                onFailure?.invoke(Exception("所有兜底域名都失败"))
                                return@launch
                            }
                        } else {
                            if (e !is CancellationException) throw e
                            j++
                        }
                    }
                }
            }
        } catch (e: CancellationException) {
            // Reached only when a cancellation escapes the retry loops, which catch their own.
            // Here onCancelled runs before the dialog flag is set.
            onCancelled?.invoke(e)
            _showDialog.value = true
        } catch (e: Exception) {
            // Receives the non-retryable exceptions rethrown from either loop, and any other error
            // raised outside block.
            onFailure?.invoke(e)
        }
    }


    /**
     * No URL switching and no onError; failures reach the caller through await.
     */
    protected fun <T> async(block: suspend () -> T): Deferred<T> =
        viewModelScope.async { block() }

    //登录失效
    protected fun onLoginInvalid() {
        //可自行处理本地存储清空
        AppStore.clearUserInfo()
    }

    /**
     * Runs on the IO dispatcher because execute() blocks. An empty result tells launch to keep the
     * current list.
     */
    suspend fun fetchServerUrls(): List<String> = withContext(Dispatchers.IO) {
        try {
            val request = okhttp3.Request.Builder()
                .url(AppStore.serverListUrl)
                .get()
                .build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                // The body must be a JSON array of strings. A parse error falls to the catch
                // below.
                Gson().fromJson(
                    response.body?.string(),
                    Array<String>::class.java
                )
                    .asList()
            } else {
                response.close()
                // A non-success status discards the list and restores the defaults.
                AppStore.setUrlList(AppStore.getDefaultUrls()) //重置域名
                emptyList()
            }
        } catch (e: Exception) {
            AppStore.setUrlList(AppStore.getDefaultUrls())
            emptyList()
        }
    }


    /**
     * Default failure handler for launch. Socket, stream reset, SSL and other I/O errors end with
     * no toast.
     */
    private fun onError(e: Exception) {

        // ConnectException, SocketTimeoutException and UnknownHostException must stay above the
        // SocketException and IOException branches they subclass, or their toasts would be lost.
        when (e) {
            is ApiException -> {
                // login_invalid_code is open, so subclasses can choose which API code means the
                // login expired.
                if (e.code == login_invalid_code) {
                    onLoginInvalid()
                    //发送登录失效通知
                    BusEvents.userLoginState.post(false)
                } else {
                    toastStr.value = e.message
                }
            }

            is ConnectException -> {
                toastStr.value = "连接失败"
            }

            is SocketTimeoutException -> {
                toastStr.value = "连接超时"
            }

            is JsonParseException -> {
                toastStr.value = "数据解析错误"
            }

            is UnknownHostException -> {
                toastStr.value = "网络错误"
            }

            is InterruptedException -> Thread.currentThread().interrupt()
            is StreamResetException -> {}
            is SocketException -> {}
            is IOException -> {}
            is SSLHandshakeException -> {}
            is SSLException -> {}

            else -> {
                // Unknown errors are logged, printed and shown with their raw message, which may
                // be null.
                com.blankj.utilcode.util.LogUtils.e(e.message)
                e.printStackTrace()
                toastStr.value = e.message
            }
        }
    }


    protected fun cancelJob(job: Job?) {
        // A null, finished or already cancelled job is left alone.
        if (job != null && job.isActive && !job.isCancelled && !job.isCompleted) {
            job.cancel()
        }
    }
}
