package com.branerix.android.commonui.serversettings

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.findNavController

import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeScanner
import com.branerix.android.commonui.core.utilities.CUIAsynchronousHandle
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsDelegate
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsUserDelegate
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsScreen

/**
 * Activity that handles all things related to the server settings screen.
 * It is heavily dependent upon Android Navigation SDK (see [res/navigation]), saving the need
 * to manually stack fragments.
 */
abstract class CUIServerSettingsActivity: AppCompatActivity(), CUIIServerSettingsDelegate {

    /**
     * Lazy so the configuration is requested only once and no earlier than its first use in
     * onCreate.
     */
    private val serverSettingsConfigurationInternal: CUIServerSettingsConfiguration by lazy {
        serverSettingsConfiguration
    }

    /**
     * Which screen should be shown first in the activity.
     * Default value is SERVER_LIST
     */
    open fun getStartDestination(): CUIServerSettingsScreen {
        return CUIServerSettingsScreen.SERVER_LIST
    }

    /**
     * If you are using custom styles on your Activity,
     * Please make sure to include the following "Theme.AppCompat.NoActionBar" parent,
     * so that the provided implementation does not use an inheriting toolbar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // We clearFlag (TRANSLUCENT_STATUS) so that we can change the status bar color for this screen
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // disallow screenshots if enabled in the configuration
        if (serverSettingsConfigurationInternal.shouldEnableFlagSecure) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        // The layout must be set before looking up the toolbar, which exists only inside it.
        setContentView(R.layout.cui_server_settings_activity)

        // Use the Toolbar as the support action bar
        setSupportActionBar(findViewById(R.id.toolbar))
    }

    /**
     * Construct the nav controller and setup the nav graph.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // The nav controller is looked up in onPostCreate because the container's NavHostFragment
        // is not ready for findNavController during onCreate.
        val navHostFragment = findViewById<FragmentContainerView>(R.id.fragment)
        val navController = navHostFragment.findNavController()

        // Set the start destination of the nav graph from getStartDestination()
        navController.graph = navController.navInflater
            .inflate(R.navigation.nav_graph)
            .apply {
                setStartDestination(
                    when(this@CUIServerSettingsActivity.getStartDestination()){
                        CUIServerSettingsScreen.SERVER_LIST -> R.id.CUIServerSettingsMainFragment
                        CUIServerSettingsScreen.USER_DETAIL -> R.id.CUIServerSettingsUserFragment
                    })
            }
    }
}
