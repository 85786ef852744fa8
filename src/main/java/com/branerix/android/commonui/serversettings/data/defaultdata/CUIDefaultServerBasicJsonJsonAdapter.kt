/*
 * Reads a CUIDefaultServerBasicJson from a JSON object whose serverName and serverURL members must
 * both be present as non-null strings, skipping any other members, and writes those two members
 * back in that order.
 */
package com.branerix.android.commonui.serversettings.data.defaultdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Moshi adapter for [CUIDefaultServerBasicJson] */
public class CUIDefaultServerBasicJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CUIDefaultServerBasicJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("serverName", "serverURL")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(),
      "serverName")

  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("CUIDefaultServerBasicJson").append(')')
    }

  public override fun fromJson(reader: JsonReader): CUIDefaultServerBasicJson {
    var serverName: String? = null
    var serverURL: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index in options, 0 for serverName and 1 for serverURL, or -1 for
      // any other name; a name seen twice keeps its last value.
      when (reader.selectName(options)) {
        // An explicit JSON null throws here instead of counting as a missing member.
        0 -> serverName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverName",
            "serverName", reader)
        1 -> serverURL = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverURL",
            "serverURL", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A member that never appeared leaves its local variable null and throws as missing; for
    // example {"serverName":"a"} fails on serverURL.
    return CUIDefaultServerBasicJson(
        serverName = serverName ?: throw Util.missingProperty("serverName", "serverName", reader),
        serverURL = serverURL ?: throw Util.missingProperty("serverURL", "serverURL", reader)
    )
  }

  /**
   * A null value throws, so the adapter has to be wrapped with nullSafe to write null.
   */
  public override fun toJson(writer: JsonWriter, value: CUIDefaultServerBasicJson?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("serverName")
    stringAdapter.toJson(writer, value.serverName)
    writer.name("serverURL")
    stringAdapter.toJson(writer, value.serverURL)
    writer.endObject()
  }
}
