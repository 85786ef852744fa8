package com.branerix.android.commonui.serversettings.data.defaultdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Data Class used to convert JSON representation of an [CUIDefaultServer] */
@JsonClass(generateAdapter = true)
data class CUIDefaultServerBasicJson(
    @Json(name = "serverName") val serverName: String,
    @Json(name = "serverURL") val serverURL: String
)
