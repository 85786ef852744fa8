/*
 * Carries the single required configuration argument for the add-server picker across navigation.
 * toBundle stores it under the key serverSettingsConfiguration, choosing putParcelable or
 * putSerializable at runtime by the interface the configuration class implements. fromBundle reads
 * the same key back and rejects a missing or null value, so the two methods must agree on the key
 * string.
 */
package com.branerix.android.commonui.serversettings

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration

import java.io.Serializable

/**
 * For passing forward data to a picker
 */
data class CUIServerSettingsAddServerPickerArgs(
    val serverSettingsConfiguration : CUIServerSettingsConfiguration
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a class that implements both interfaces is stored as
        // Parcelable; a class implementing neither makes the call throw.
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
        fun fromBundle(bundle: Bundle): CUIServerSettingsAddServerPickerArgs {
            // The class loader is set before any read, so the custom configuration class can be
            // unmarshalled from the bundle.
            bundle.classLoader = CUIServerSettingsAddServerPickerArgs::class.java.classLoader
            val __serverSettingsConfiguration : CUIServerSettingsConfiguration?
            if (bundle.containsKey("serverSettingsConfiguration")) {
                if (Parcelable::class.java.isAssignableFrom(CUIServerSettingsConfiguration::class.java) || Serializable::class.java.isAssignableFrom(CUIServerSettingsConfiguration::class.java)) {
                    // The cast is to a nullable type, so a stored null reaches the explicit check
                    // below instead of failing here.
                    __serverSettingsConfiguration = bundle.get("serverSettingsConfiguration") as CUIServerSettingsConfiguration?
                } else {
                    throw UnsupportedOperationException(CUIServerSettingsConfiguration::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__serverSettingsConfiguration == null) {
                    throw IllegalArgumentException("Argument \"serverSettingsConfiguration\" is marked as non-null but was passed a null value.")
                }
            } else {
                // A missing key and a null value both throw IllegalArgumentException, each with
                // its own message.
                throw IllegalArgumentException("Required argument \"serverSettingsConfiguration\" is missing and does not have an android:defaultValue")
            }
            return CUIServerSettingsAddServerPickerArgs(__serverSettingsConfiguration)
        }
    }
}
