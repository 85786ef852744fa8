/*
 * Converts CUIDefaultServerOAuthData to and from a JSON object whose keys are the two-letter codes
 * in options, so the JSON side never uses the property names. fromJson reads keys in any order
 * into local nullable slots. It then builds the instance through a cached constructor that takes
 * an extra Int mask, which lets scopes fall back to its declared default when absent, while every
 * String property is required. toJson writes all eleven keys back in the same fixed order using
 * the shared String and List adapters. Both directions reject null, whether it is an explicit JSON
 * null for any key or a null value passed to toJson.
 */
package com.branerix.android.commonui.serversettings.data.defaultdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] Codegen for [CUIDefaultServerOAuthData].
 */
internal class CUIDefaultServerOAuthDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CUIDefaultServerOAuthData>() {

    /**
     * The Options of the [CUIDefaultServerOAuthData] class's properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "iu", "pu", "oa", "ot", "or", "ti", "cn", "ci", "cs", "ev", "sc"
    )

    /**
     * [JsonAdapter] for the [String] properties of [CUIDefaultServerOAuthData].
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, setOf(), "ionHostUrl")

    /**
     * [JsonAdapter] for [CUIDefaultServerOAuthData.scopes].
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java, String::class.java
            ),
            setOf(),
            "scopes"
        )

    /**
     * Cached synthetic constructor that applies default values for properties whose mask bit is set.
     */
    @Volatile
    private var constructorRef: Constructor<CUIDefaultServerOAuthData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CUIDefaultServerOAuthData)"

    override fun fromJson(reader: JsonReader): CUIDefaultServerOAuthData {
        // Starts with all 32 bits set, which means every defaultable parameter would take its
        // default; bit 10 (0x400) stands for scopes, the eleventh constructor argument, and only
        // that bit is ever cleared.
        var mask0 = -1
        var ionHostUrl: String? = null
        var oAuthHostURL: String? = null
        var oAuthAuthEndpoint: String? = null
        var oAuthTokenEndpoint: String? = null
        var oAuthRevokeEndpoint: String? = null
        var tenantId: String? = null
        var clientName: String? = null
        var clientId: String? = null
        var clientSecret: String? = null
        var environmentVariable: String? = null
        var scopes: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matching entry in options, or -1 for any other
            // key; if a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // An explicit null for a required string is rejected here with unexpectedNull; an
                // absent key is handled separately, later, by missingProperty.
                0 -> ionHostUrl = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "ionHostUrl",
                    "iu",
                    reader
                )
                1 -> oAuthHostURL = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "oAuthHostURL",
                    "pu",
                    reader
                )
                2 -> oAuthAuthEndpoint = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "oAuthAuthEndpoint",
                    "oa",
                    reader
                )
                3 -> oAuthTokenEndpoint = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "oAuthTokenEndpoint",
                    "ot",
                    reader
                )
                4 -> oAuthRevokeEndpoint = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "oAuthRevokeEndpoint",
                    "or",
                    reader
                )
                5 -> tenantId = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "tenantId",
                    "ti",
                    reader
                )
                6 -> clientName = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "clientName",
                    "cn",
                    reader
                )
                7 -> clientId = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "clientId",
                    "ci",
                    reader
                )
                8 -> clientSecret = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "clientSecret",
                    "cs",
                    reader
                )
                9 -> environmentVariable = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "environmentVariable",
                    "ev",
                    reader
                )
                // Example: for {"sc":["a"]} the mask goes from -1 (0xffffffff) to 0xfffffbff, so
                // the constructor uses the parsed list instead of its default.
                10 -> {
                    scopes = listOfStringAdapter.fromJson(
                        reader
                    ) ?: throw unexpectedNull(
                        "scopes",
                        "sc",
                        reader
                    )
                    // Scopes was present, so its default value must not be applied.
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Required properties are checked only after the whole object has been consumed, so the
        // error names the first missing key in constructor order, not in JSON order.
        reader.endObject()
        // The constructor taking ten Strings, a List, an Int mask and a marker is looked up by
        // reflection once and stored in constructorRef; concurrent first calls may each look it
        // up, and they all store the same constructor.
        val localConstructor: Constructor<CUIDefaultServerOAuthData> = this.constructorRef
            ?: CUIDefaultServerOAuthData::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Arguments follow the constructor's declared order; scopes may be null here because,
        // while bit 10 of mask0 is still set, the constructor substitutes its default, and the
        // trailing null fills the marker parameter. Example: an object with all ten string keys
        // but no sc yields an instance with the default scopes.
        return localConstructor.newInstance(
            ionHostUrl ?: throw missingProperty("ionHostUrl", "iu", reader),
            oAuthHostURL ?: throw missingProperty("oAuthHostURL", "pu", reader),
            oAuthAuthEndpoint ?: throw missingProperty(
                "oAuthAuthEndpoint",
                "oa",
                reader
            ),
            oAuthTokenEndpoint ?: throw missingProperty(
                "oAuthTokenEndpoint",
                "ot",
                reader
            ),
            oAuthRevokeEndpoint ?: throw missingProperty(
                "oAuthRevokeEndpoint",
                "or",
                reader
            ),
            tenantId ?: throw missingProperty("tenantId", "ti", reader),
            clientName ?: throw missingProperty("clientName", "cn", reader),
            clientId ?: throw missingProperty("clientId", "ci", reader),
            clientSecret ?: throw missingProperty("clientSecret", "cs", reader),
            environmentVariable ?: throw missingProperty(
                "environmentVariable",
                "ev",
                reader
            ),
            scopes,
            mask0,
            null
        )
    }

    /**
     * Every property is written unconditionally, including scopes, so the output always carries
     * all eleven keys and reads back through fromJson without relying on defaults.
     */
    override fun toJson(writer: JsonWriter, value: CUIDefaultServerOAuthData?) {
        // The check throws before beginObject, so nothing is written for a null value.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("iu")
        stringAdapter.toJson(writer, value.ionHostUrl)
        writer.name("pu")
        stringAdapter.toJson(writer, value.oAuthHostURL)
        writer.name("oa")
        stringAdapter.toJson(writer, value.oAuthAuthEndpoint)
        writer.name("ot")
        stringAdapter.toJson(writer, value.oAuthTokenEndpoint)
        writer.name("or")
        stringAdapter.toJson(writer, value.oAuthRevokeEndpoint)
        writer.name("ti")
        stringAdapter.toJson(writer, value.tenantId)
        writer.name("cn")
        stringAdapter.toJson(writer, value.clientName)
        writer.name("ci")
        stringAdapter.toJson(writer, value.clientId)
        writer.name("cs")
        stringAdapter.toJson(writer, value.clientSecret)
        writer.name("ev")
        stringAdapter.toJson(writer, value.environmentVariable)
        writer.name("sc")
        listOfStringAdapter.toJson(writer, value.scopes)
        writer.endObject()
    }
}
