package com.branerix.android.commonui.serversettings.data.defaultdata

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 * Default data for an OAuth server install
 *
 * @property ionHostUrl Ion Host URL a.k.a iu
 * @property oAuthHostURL OAuth Host URL a.k.a pu
 * @property oAuthAuthEndpoint OAuth Auth Endpoint a.k.a oa
 * @property oAuthTokenEndpoint OAuth Token Endpoint a.k.a ot
 * @property oAuthRevokeEndpoint OAuth Revoke Endpoint a.k.a or
 * @property tenantId Tenant ID a.k.a ti
 * @property clientName Client Name a.k.a cn
 * @property clientId Client ID a.k.a ci
 * @property clientSecret Client Secret a.k.a cs
 * @property environmentVariable Environment Variable a.k.a ev
 * @property scopes A list of Scopes a.k.a sc
 *
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class CUIDefaultServerOAuthData(
    @Json(name = "iu") val ionHostUrl: String,
    @Json(name = "pu") val oAuthHostURL: String,
    @Json(name = "oa") val oAuthAuthEndpoint: String,
    @Json(name = "ot") val oAuthTokenEndpoint: String,
    @Json(name = "or") val oAuthRevokeEndpoint: String,
    @Json(name = "ti") val tenantId: String,
    @Json(name = "cn") val clientName: String,
    @Json(name = "ci") val clientId: String,
    @Json(name = "cs") val clientSecret: String,
    @Json(name = "ev") val environmentVariable: String,
    @Json(name = "sc") val scopes: List<String> = emptyList()
) : Parcelable
