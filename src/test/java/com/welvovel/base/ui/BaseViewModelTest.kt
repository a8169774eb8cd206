/*
 * Tests the base view model's request handling through MainViewModel.loadVodTypes: moving along
 * the URL list, trying the defaults, filling an empty list from the server list, and reporting
 * failures by toast and dialog.
 */
package com.welvovel.base.ui

import cn.melnoto.main.AppTest
import cn.melnoto.main.page.main.MainViewModel
import cn.melnoto.main.waitUntil
import com.welvovel.base.AppStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class BaseViewModelTest : AppTest() {

    private fun loadTypes() = MainViewModel().apply {
        loadVodTypes()
        // The stub serves two types, so a size of 2 means a request got through.
        waitUntil { vodTypes.value!!.size == 2 }
    }

    @Test
    fun retryableFailuresSwitchToTheNextUrl() {
        // A refused connection, then an HTTP error status, then a live server
        AppStore.setUrlList(listOf(dead, server.baseUrl + "missing/", server.baseUrl))
        loadTypes()
        // currentUrl stays on the URL that worked, so later requests start from it.
        assertEquals(server.baseUrl, AppStore.currentUrl)
    }

    @Test
    fun whenTheLastUrlFailsTheDefaultsAreTriedInTurn() {
        AppStore.setUrlList(listOf(dead))
        AppStore.defaultApiUrls = listOf(dead, server.baseUrl)
        loadTypes()
        assertEquals(server.baseUrl, AppStore.currentUrl)
    }

    @Test
    fun anEmptyListIsFilledFromTheServerList() {
        AppStore.defaultApiUrls = listOf(dead)
        loadTypes()
        // The stub's servers.json names its own base URL, so that URL becomes the whole list.
        assertEquals(listOf(server.baseUrl), AppStore.getUrlList())
    }

    @Test
    fun whenEveryUrlFailsADialogAndAToastShow() {
        AppStore.setUrlList(listOf(dead))
        AppStore.defaultApiUrls = listOf(dead)
        // The full activity is launched because fragments are needed to turn the view model's
        // dialog and toast values into UI.
        launchMain()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("所有兜底域名都失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherFailuresInTheUrlLoopAreReported() {
        // The parser line answers an object where types are a list, so reading it fails
        AppStore.setUrlList(listOf(server.baseUrl + "jx/"))
        val model = MainViewModel()
        val job = model.loadVodTypes()
        // Waits on the job rather than on the data, since the types never arrive.
        waitUntil { job.isCompleted }
        assertEquals("Expected BEGIN_ARRAY but was BEGIN_OBJECT at line 1 column 2 path $", model.toastStr.value)
        // This failure gives only a toast; the dialog value is never set.
        assertNull(model._showDialog.value)
    }
}
