package com.branerix.android.commonui.serversettings.data

import com.branerix.android.commonui.serversettings.CUIServerSettingsScanQRCodeActivity

import java.io.Serializable

/**
 * Struct to be used in order to configure the Server Settings screen.
 * @param scanQRCodeActivityClass The class conforming to the CUIServerSettingsScanQRCodeActivity which contains the QR code scanning functionality.
 * @param importTextFileCustomExtensions The list of text file extensions to be recognized.
 * @param importTextFileSizeLimitBytes The size limit of files to be uploaded. 100 KB by default.
 * @param supportsBasicServers The boolean value to tell whether the screen supports basic authentication servers. Default is true.
 * @param shouldEnableFlagSecure Whether screenshots of the app screens are prevented. Default is true.
 * @param requireHttps Whether server URLs must use HTTPS while adding custom servers. Default is true.
 * @param deleteOldSharedQRCodesOnStart Whether old QR codes used for sharing servers are deleted. Default is true.
 */
data class CUIServerSettingsConfiguration(val scanQRCodeActivityClass: Class<out CUIServerSettingsScanQRCodeActivity>, val importTextFileCustomExtensions: Array<String> = arrayOf("ionapi"), val importTextFileSizeLimitBytes: Long = 100000, val supportsBasicServers: Boolean = true,
                                          val shouldEnableFlagSecure: Boolean = true, val requireHttps: Boolean = true, val deleteOldSharedQRCodesOnStart: Boolean = true) : Serializable {

    // compares the extensions by content; the size limit is part of equality
    override fun equals(other: Any?): Boolean {
        // Equality is written by hand because a data class compares Array properties by reference,
        // so two configurations with the same extension list would otherwise be unequal.
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CUIServerSettingsConfiguration

        if (scanQRCodeActivityClass != other.scanQRCodeActivityClass) return false
        // The extensions are compared by their contents and order.
        if (!importTextFileCustomExtensions.contentEquals(other.importTextFileCustomExtensions)) return false
        if (importTextFileSizeLimitBytes != other.importTextFileSizeLimitBytes) return false
        if (supportsBasicServers != other.supportsBasicServers) return false
        if (shouldEnableFlagSecure != other.shouldEnableFlagSecure) return false
        if (requireHttps != other.requireHttps) return false
        if (deleteOldSharedQRCodesOnStart != other.deleteOldSharedQRCodesOnStart) return false

        return true
    }

    override fun hashCode(): Int {
        // Must use the same properties as equals. The size limit is included here too, and the
        // array contributes a content hash rather than an identity hash.
        var result = scanQRCodeActivityClass.hashCode()
        // contentHashCode matches contentEquals above, so equal extension lists give equal hashes.
        result = 31 * result + importTextFileCustomExtensions.contentHashCode()
        result = 31 * result + importTextFileSizeLimitBytes.hashCode()
        result = 31 * result + supportsBasicServers.hashCode()
        result = 31 * result + shouldEnableFlagSecure.hashCode()
        result = 31 * result + requireHttps.hashCode()
        result = 31 * result + deleteOldSharedQRCodesOnStart.hashCode()
        return result
    }
}
