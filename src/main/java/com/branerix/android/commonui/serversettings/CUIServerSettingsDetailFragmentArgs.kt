/*
 * Carries three arguments for the detail screen: an optional server, the newServer flag and a
 * required configuration. toBundle always writes all three keys, even when server is null.
 * fromBundle demands that every key be present, but it accepts a null value only for server. The
 * picker's enterURL path relies on this by passing a null server with newServer set to true.
 */
package com.branerix.android.commonui.serversettings

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration

import java.io.Serializable

/**
 * For passing forward data to a detail fragment
 */
data class CUIServerSettingsDetailFragmentArgs(
    val server : CUIIServer?,
    val newServer : Boolean,
    val serverSettingsConfiguration : CUIServerSettingsConfiguration
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(CUIIServer::class.java)) {
            // The cast is to a nullable type, so a null server is still written as a null value
            // under its key; this keeps the key present for fromBundle.
            result.putParcelable("server", this.server as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(CUIIServer::class.java)) {
            result.putSerializable("server", this.server as Serializable?)
        } else {
            throw UnsupportedOperationException(CUIIServer::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A primitive boolean needs no interface check.
        result.putBoolean("newServer", this.newServer)
        if (Parcelable::class.java.isAssignableFrom(CUIServerSettingsConfiguration::class.java)) {
            result.putParcelable("serverSettingsConfiguration", this.serverSettingsConfiguration as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CUIServerSettingsConfiguration::class.java)) {
            result.putSerializable("serverSettingsConfiguration", this.serverSettingsConfiguration as Serializable)
        } else {
            throw UnsupportedOperationException(CUIServerSettingsConfiguration::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CUIServerSettingsDetailFragmentArgs {
            bundle.classLoader = CUIServerSettingsDetailFragmentArgs::class.java.classLoader
            val __server : CUIIServer?
            if (bundle.containsKey("server")) {
                if (Parcelable::class.java.isAssignableFrom(CUIIServer::class.java) || Serializable::class.java.isAssignableFrom(CUIIServer::class.java)) {
                    // Server has no null check, unlike the configuration. For example, a bundle
                    // from the enterURL path contains the key, get returns null, and __server
                    // becomes null.
                    __server = bundle.get("server") as CUIIServer?
                } else {
                    throw UnsupportedOperationException(CUIIServer::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"server\" is missing and does not have an android:defaultValue")
            }
            val __newServer : Boolean
            // Presence is checked first because getBoolean would quietly return false for a
            // missing key; this way an absent flag throws instead of being read as false.
            if (bundle.containsKey("newServer")) {
                __newServer = bundle.getBoolean("newServer")
            } else {
                throw IllegalArgumentException("Required argument \"newServer\" is missing and does not have an android:defaultValue")
            }
            val __serverSettingsConfiguration : CUIServerSettingsConfiguration?
            if (bundle.containsKey("serverSettingsConfiguration")) {
                if (Parcelable::class.java.isAssignableFrom(CUIServerSettingsConfiguration::class.java) || Serializable::class.java.isAssignableFrom(CUIServerSettingsConfiguration::class.java)) {
                    __serverSettingsConfiguration = bundle.get("serverSettingsConfiguration") as CUIServerSettingsConfiguration?
                } else {
                    throw UnsupportedOperationException(CUIServerSettingsConfiguration::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // Here the key exists but holds null, which the non-null configuration property
                // cannot accept.
                if (__serverSettingsConfiguration == null) {
                    throw IllegalArgumentException("Argument \"serverSettingsConfiguration\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"serverSettingsConfiguration\" is missing and does not have an android:defaultValue")
            }
            // Construction happens only after all three keys pass their checks, so any failure
            // throws before an args object exists.
            return CUIServerSettingsDetailFragmentArgs(__server, __newServer, __serverSettingsConfiguration)
        }
    }
}
