/*
 * Declares the app's three JSON endpoints as suspend calls made against AppStore.currentUrl, with
 * Gson parsing each answer into the beans.
 */
package com.welvovel.base.api

import com.welvovel.base.AppStore
import com.welvovel.base.bean.RankingBean
import com.welvovel.base.bean.TypeBean
import com.welvovel.base.bean.VodBean
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {

    @GET("vod/types")
    suspend fun types(): List<TypeBean>

    @GET("vod/ranking")
    suspend fun ranking(@Query("type_id") typeId: String, @Query("period") period: String): List<RankingBean>

    @GET("vod/detail")
    suspend fun detail(@Query("vod_id") vodId: String): VodBean

    companion object {
        /** Built on each use, so a switch of AppStore.currentUrl applies to the next request. */
        val api: ApiService
            get() = Retrofit.Builder().baseUrl(AppStore.currentUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiService::class.java)
    }
}
