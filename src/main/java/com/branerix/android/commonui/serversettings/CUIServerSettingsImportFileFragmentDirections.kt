/*
 * Builds the navigation action from the import-file screen to the detail screen and packs its
 * three values into a Bundle. Callers use the companion factory, which returns the private data
 * class typed only as NavDirections. The navigation controller then reads the action id and calls
 * getArguments to hand the values to the destination.
 */
package com.branerix.android.commonui.serversettings

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration
import java.io.Serializable

/**
 * The private constructor leaves the companion factory as the only entry point, so no instance of
 * the outer class is needed.
 */
class CUIServerSettingsImportFileFragmentDirections private constructor() {
  /**
   * As a data class, two actions holding the same server, flag and configuration compare equal.
   */
  private data class ActionCUIServerSettingsImportFileFragmentToCUIServerSettingsDetailFragment(
    val server: CUIIServer?,
    val newServer: Boolean,
    val serverSettingsConfiguration: CUIServerSettingsConfiguration
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_CUIServerSettingsImportFileFragment_to_CUIServerSettingsDetailFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The storage call is chosen by testing the declared class at run time, not the value. A
      // null server therefore still takes the Parcelable or Serializable branch, and the nullable
      // cast stores null under "server".
      if (Parcelable::class.java.isAssignableFrom(CUIIServer::class.java)) {
        result.putParcelable("server", this.server as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(CUIIServer::class.java)) {
        result.putSerializable("server", this.server as Serializable?)
      } else {
        // If the declared type implements neither interface, every call throws, even when server
        // is null.
        throw UnsupportedOperationException(CUIIServer::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putBoolean("newServer", this.newServer)
      if (Parcelable::class.java.isAssignableFrom(CUIServerSettingsConfiguration::class.java)) {
        result.putParcelable("serverSettingsConfiguration",
            this.serverSettingsConfiguration as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CUIServerSettingsConfiguration::class.java)
          ) {
        result.putSerializable("serverSettingsConfiguration",
            this.serverSettingsConfiguration as Serializable)
      } else {
        throw UnsupportedOperationException(CUIServerSettingsConfiguration::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionCUIServerSettingsImportFileFragmentToCUIServerSettingsDetailFragment(
      server: CUIIServer?,
      newServer: Boolean,
      serverSettingsConfiguration: CUIServerSettingsConfiguration
    ): NavDirections =
        ActionCUIServerSettingsImportFileFragmentToCUIServerSettingsDetailFragment(server,
        newServer, serverSettingsConfiguration)
  }
}
