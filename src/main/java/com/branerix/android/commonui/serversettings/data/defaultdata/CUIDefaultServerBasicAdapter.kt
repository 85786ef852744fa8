package com.branerix.android.commonui.serversettings.data.defaultdata

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/** Converts between [CUIDefaultServer] and [CUIDefaultServerBasicJson] when reading and writing JSON */
class CUIDefaultServerBasicAdapter {

    /**
     * Converts [CUIDefaultServer] to [CUIDefaultServerBasicJson] when writing JSON
     * @param server The [CUIDefaultServer] to convert
     * @return The resulting [CUIDefaultServerBasicJson]
     */
    @ToJson
    fun toJson(server: CUIDefaultServer): CUIDefaultServerBasicJson {
        // Only name and URL are written; OAuth data, flags, order and id are dropped from the
        // JSON.
        return CUIDefaultServerBasicJson(server.name, server.URL)
    }

    /**
     * Converts [CUIDefaultServerBasicJson] to [CUIDefaultServer] when reading JSON
     * @param json The [CUIDefaultServerBasicJson] to convert
     * @return The resulting [CUIDefaultServer]
     */
    @FromJson
    fun fromJson(json: CUIDefaultServerBasicJson): CUIDefaultServer {
        // Reading restores only name and URL; every other field takes its constructor default,
        // such as supportsClearingData true.
        return CUIDefaultServer(json.serverName, json.serverURL, null)
    }
}
