/*
 * Data shapes that Gson fills from the API's JSON. The property names match the JSON keys, and
 * because every parameter has a default, Kotlin generates a no-argument constructor, so keys
 * missing from the JSON keep those defaults.
 */
package com.welvovel.base.bean

import com.google.gson.annotations.SerializedName

data class TypeBean(val type_id: String = "", val type_name: String = "")

data class RankingBean(
    val vod_id: Int = 0,
    val vod_name: String? = null,
    val vod_pic: String? = null,
    val vod_year: String? = null,
    val vod_remarks: String? = null,
    val vod_area: String? = null,
    val vod_actor: String? = null
)

data class VodBean(val vod_id: Int = 0, val vod_name: String? = null, val vod_play_list: List<PlayFromBean>? = null) {

    //播放源
    data class PlayFromBean(val from: String = "", val urls: List<UrlBean>? = null, val player_info: PlayerInfo = PlayerInfo())

    data class UrlBean(val url: String? = null)

    data class PlayerInfo(
        val parse: List<String>? = null,
        val parse2: String? = null,
        @SerializedName("is_parse") private val parseMode: Int = 0
    ) {
        //0 直接播放，1 解析接口，2 服务器解析
        fun is_parse() = parseMode
    }
}

data class NBYBean(val code: Int = 0, val url: String = "")

/**
 * Carries a numeric code alongside the message; message is overridden as non-null.
 */
class ApiException(val code: Int, override val message: String) : Exception(message)
