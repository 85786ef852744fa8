/*
 * Builds the navigation actions that leave the main server-settings screen, going to the detail
 * screen, the add-server picker, the user screen and the import-file screen. The first two carry
 * arguments through private data classes whose getArguments packs values into a Bundle under fixed
 * keys. The last two need no arguments and use ActionOnlyNavDirections, which holds only an action
 * id. Every factory returns the NavDirections interface, so callers never see a concrete type.
 */
package com.branerix.android.commonui.serversettings

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration
import java.io.Serializable

class CUIServerSettingsMainFragmentDirections private constructor() {
  private data class ActionCUIServerSettingsMainFragmentToCUIServerSettingsDetailFragment(
    val server: CUIIServer?,
    val newServer: Boolean,
    val serverSettingsConfiguration: CUIServerSettingsConfiguration
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_CUIServerSettingsMainFragment_to_CUIServerSettingsDetailFragment

    /**
     * Packs server, newServer and serverSettingsConfiguration in that order. The Parcelable test
     * comes first, so a type that implements both interfaces is stored as Parcelable.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      // A null server passes the class test and is stored as a null value under "server", not left
      // out.
      if (Parcelable::class.java.isAssignableFrom(CUIIServer::class.java)) {
        result.putParcelable("server", this.server as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(CUIIServer::class.java)) {
        result.putSerializable("server", this.server as Serializable?)
      } else {
        throw UnsupportedOperationException(CUIIServer::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putBoolean("newServer", this.newServer)
      // If the configuration class implements neither interface, this method throws after server
      // and newServer are already in the Bundle, and the partly filled Bundle is never returned.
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

  /**
   * Carries only the configuration, so the picker's Bundle holds no "server" or "newServer" key.
   */
  private data class ActionCUIServerSettingsMainFragmentToCUIServerSettingsAddServerPicker(
    val serverSettingsConfiguration: CUIServerSettingsConfiguration
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_CUIServerSettingsMainFragment_to_CUIServerSettingsAddServerPicker

    override fun getArguments(): Bundle {
      val result = Bundle()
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
    /**
     * Passing null for server is allowed, and the "server" key is still present in the resulting
     * Bundle with a null value.
     */
    fun actionCUIServerSettingsMainFragmentToCUIServerSettingsDetailFragment(
      server: CUIIServer?,
      newServer: Boolean,
      serverSettingsConfiguration: CUIServerSettingsConfiguration
    ): NavDirections =
        ActionCUIServerSettingsMainFragmentToCUIServerSettingsDetailFragment(server,
        newServer, serverSettingsConfiguration)

    fun actionCUIServerSettingsMainFragmentToCUIServerSettingsAddServerPicker(
      serverSettingsConfiguration: CUIServerSettingsConfiguration
    ): NavDirections =
        ActionCUIServerSettingsMainFragmentToCUIServerSettingsAddServerPicker(serverSettingsConfiguration)

    /**
     * Each argument-free action returns a fresh ActionOnlyNavDirections whose arguments Bundle is
     * empty.
     */
    fun actionCUIServerSettingsMainFragmentToCUIServerSettingsUserFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_CUIServerSettingsMainFragment_to_CUIServerSettingsUserFragment)

    fun actionCUIServerSettingsMainFragmentToCUIServerSettingsImportFileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_CUIServerSettingsMainFragment_to_CUIServerSettingsImportFileFragment)
  }
}
