/*
 * The refreshing flag stays true from refresh() until the newest job completes, whether it
 * succeeds, fails or is cancelled.
 */
package com.welvovel.base.ui

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job

/** A view model whose list is (re)loaded as a whole by refresh(); a new refresh cancels the last. */
abstract class BaseRefreshViewModel<T> : BaseViewModel() {

    val listData = MutableLiveData<List<T>>()
    val refreshing = MutableLiveData<Boolean>()
    private var refreshJob: Job? = null

    protected abstract suspend fun loadData(): List<T>

    fun refresh() {
        cancelJob(refreshJob)
        refreshing.value = true
        refreshJob = launch({ listData.value = loadData() }).apply {
            // Only the latest job clears the flag, so an older job that finishes after a newer
            // refresh cannot stop the spinner mid-load; postValue is used because completion
            // handlers may run off the main thread.
            invokeOnCompletion { if (refreshJob == this) refreshing.postValue(false) }
        }
    }
}
