/*
 * Holds one server's settings and exposes them through the CUIIServer getters, which return the
 * constructor values except QRCodeString, which can fall back to the QR code processor. Of the two
 * secondary constructors, one takes the URL from the OAuth data and the other leaves the OAuth
 * data null. writeToParcel writes the fields in a fixed order and CREATOR reads them back in that
 * same order, so the two must always change together.
 */
package com.branerix.android.commonui.serversettings.data.defaultdata

import android.os.Parcel
import android.os.Parcelable

import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils

/** Default [CUIIServer] implementation; servers can also be created from a QR code */
data class CUIDefaultServer(
    val serverName: String,
    val serverURL: String,
    val oAuthData: CUIDefaultServerOAuthData? = null,
    @Transient var order: Int = 0,
    val mdmServer: Boolean = false,
    val selected: Boolean = false,
    val supportsClearingData: Boolean = true,
    val serverId: Int = 0,
    val qrCodeString: String? = null
) : CUIIServer {

    /**
     * Takes serverURL from oAuthData.ionHostUrl, so a server built this way always has OAuth data
     * and its URL equals that data's host URL.
     */
    constructor(
        serverName: String,
        oAuthData: CUIDefaultServerOAuthData,
        order: Int = 0,
        mdmServer: Boolean = false,
        selected: Boolean = false,
        supportsClearingData: Boolean = true,
        serverId: Int = 0,
        qrCodeString: String? = null
    ) : this(serverName, oAuthData.ionHostUrl, oAuthData, order, mdmServer, selected, supportsClearingData, serverId, qrCodeString)

    /**
     * Builds a server without OAuth data; OAuthURL and tenant are then null.
     */
    constructor(
        serverName: String,
        serverURL: String,
        order: Int = 0,
        mdmServer: Boolean = false,
        selected: Boolean = false,
        supportsClearingData: Boolean = true,
        serverId: Int = 0,
        qrCodeString: String? = null
    ) : this(serverName, serverURL, null, order, mdmServer, selected, supportsClearingData, serverId, qrCodeString)

    override val name: String get() {
        return serverName
    }

    override val URL: String get() {
        return serverURL
    }

    /**
     * Decimal form of serverId; the default id 0 gives "0".
     */
    override val ID: String get() {
        return serverId.toString()
    }

    override val OAuthURL: String? get() {
        return oAuthData?.oAuthHostURL
    }

    override val tenant: String? get() {
        return oAuthData?.tenantId
    }

    /**
     * A stored qrCodeString is returned as is; otherwise the QR code string is built again from
     * this server on every read and is never stored.
     */
    override val QRCodeString: String get() {
        return if (qrCodeString != null) {
            qrCodeString
        } else {
            CUIServerSettingsInjectorUtils.provideQRCodeProcessor().createQRCodeStringFromServer(this)
        }
    }

    override val isSelected: Boolean get() {
        return selected
    }

    override val isMDMServer: Boolean get() {
        return mdmServer
    }

    override fun supportsClearingData(): Boolean {
        return supportsClearingData
    }

    companion object {

        /**
         * Reads in the same order writeToParcel writes: name, URL, OAuth flag and data, order,
         * three flags as ints, id, QR string; changing one order without the other shifts every
         * later read.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CUIDefaultServer> = object : Parcelable.Creator<CUIDefaultServer> {
            override fun createFromParcel(parcel: Parcel): CUIDefaultServer {
                return CUIDefaultServer(
                    serverName = parcel.readString()!!,
                    serverURL = parcel.readString()!!,
                    oAuthData = if (parcel.readInt() != 0) {
                        // The OAuth data is read from the same parcel with its class name, as
                        // writeToParcel wrote it.
                        parcel.readParcelable(CUIDefaultServerOAuthData::class.java.classLoader)
                    } else {
                        // A flag of 0 means writeToParcel found no OAuth data and wrote nothing
                        // more for it.
                        null
                    },
                    order = parcel.readInt(),
                    mdmServer = parcel.readInt() != 0,
                    selected = parcel.readInt() != 0,
                    supportsClearingData = parcel.readInt() != 0,
                    serverId = parcel.readInt(),
                    qrCodeString = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<CUIDefaultServer?> {
                return arrayOfNulls(size)
            }
        }

        fun createFromQRCode(
            qrCode: String,
            appName: String,
            fallbackName: String? = null,
            defaultScopes: List<String>? = null,
            mdmServer: Boolean = false,
            selected: Boolean = false,
            supportsClearingData: Boolean = true,
            saveQRCode: Boolean = true,
            serverId: Int = 0
        ): CUIDefaultServer? {
            // Passes every argument to the QR code processor, and null comes back when that
            // processor returns null.
            return CUIServerSettingsInjectorUtils.provideQRCodeProcessor().createServerFromQRCode(
                qrCode,
                appName,
                fallbackName,
                defaultScopes,
                mdmServer,
                selected,
                supportsClearingData,
                saveQRCode,
                serverId
            )
        }
    }

    /**
     * Compares only name, URL, OAuth data, the MDM flag and clearing support, so servers that
     * differ only in order, selection, id or stored QR string count as the same here, unlike ==,
     * which compares every constructor property.
     */
    fun hasSameDataAs(server: CUIDefaultServer): Boolean {
        return this.serverName == server.serverName &&
                this.serverURL == server.serverURL &&
                this.oAuthData == server.oAuthData &&
                this.mdmServer == server.mdmServer &&
                this.supportsClearingData == server.supportsClearingData
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.serverName)
        dest.writeString(this.serverURL)
        // The 1 or 0 marker tells createFromParcel whether a parcelable follows.
        if (oAuthData != null) {
            dest.writeInt(1)
            dest.writeParcelable(oAuthData, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(order)
        // Booleans are written as 1 or 0, and reading turns any nonzero int back into true.
        dest.writeInt(if (mdmServer) 1 else 0)
        dest.writeInt(if (selected) 1 else 0)
        dest.writeInt(if (supportsClearingData) 1 else 0)
        dest.writeInt(serverId)
        dest.writeString(qrCodeString)
    }
}
