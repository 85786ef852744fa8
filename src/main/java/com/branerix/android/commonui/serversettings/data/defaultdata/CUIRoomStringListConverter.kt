/*
 * Room type converter that keeps a list of strings in one column as JSON array text and reads it
 * back with one shared Moshi adapter; null passes through unchanged in both directions.
 */
package com.branerix.android.commonui.serversettings.data.defaultdata

import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class CUIRoomStringListConverter {

    private val moshi: JsonAdapter<List<String>> = Moshi.Builder().build()
        .adapter(Types.newParameterizedType(List::class.java, String::class.java))

    @TypeConverter
    fun listToString(list: List<String>?): String? {
        return list?.let {
            moshi.toJson(it)
        }
    }

    @TypeConverter
    fun stringToList(string: String?): List<String>? {
        return string?.let {
            moshi.fromJson(it)
        }
    }
}
