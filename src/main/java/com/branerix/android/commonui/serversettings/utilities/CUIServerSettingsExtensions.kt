/*
 * Adds server helpers and wires a fixed Toolbar to a NavController without registering a
 * destination listener. The title, up click and navigation icon are set once from the current
 * destination, so the setup must be called again after the destination changes to refresh them.
 */
package com.branerix.android.commonui.serversettings.utilities

import android.graphics.drawable.Drawable
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.branerix.android.commonui.serversettings.R
import com.branerix.android.commonui.serversettings.data.CUIIServer

/**
 * A server counts as cloud exactly when it has an OAuth URL; every other server is basic.
 */
val CUIIServer.isCloudServer get() = OAuthURL != null
val CUIIServer.isBasicServer get() = !isCloudServer
/**
 * Whether a server can be deleted follows isEditable alone.
 */
fun CUIIServer.canBeDeleted() = isEditable
fun CUIIServer.cannotBeDeleted() = !canBeDeleted()

// We use a static toolbar within the navigation graph for the Server Setting library and set the title and navigation icon based on the destination.
fun Toolbar.setupStaticToolbarWithNavController(
    controller: NavController,
    drawerLayout: DrawerLayout?
) {
    // The graph's start destination becomes the top-level destination, and the drawer, if any, is
    // the openable layout.
    val appBarConfiguration = AppBarConfiguration.Builder(controller.graph)
      .setOpenableLayout(drawerLayout)
      .setFallbackOnNavigateUpListener {
          // Returning false reports that up navigation was not handled when the controller cannot
          // go up.
          return@setFallbackOnNavigateUpListener false
      }.build()
    setupStaticToolbarWithNavController(controller, appBarConfiguration)
}

/** Sets the title and navigation icon of the toolbar from the current destination and the given AppBarConfiguration */
fun Toolbar.setupStaticToolbarWithNavController(
    controller: NavController,
    appBarConfiguration: AppBarConfiguration
) {
    // Set the title to the current destination label, if it has one
    controller.currentDestination?.label?.let {
        title = it
    }
    setNavigationOnClickListener {
        NavigationUI.navigateUp(controller, appBarConfiguration)
    }

    // With no current destination, the toolbar is treated as being at top level.
    val topLevelDestination = controller.currentDestination?.let { destination ->
        matchDestinations(destination, appBarConfiguration.topLevelDestinations)
    } ?: true

    val hasOpenableLayout = appBarConfiguration.openableLayout != null
    // At top level with a drawer, the hamburger shows; any deeper destination shows the back
    // arrow, with or without a drawer.
    if (hasOpenableLayout || !topLevelDestination) {
        setActionBarUpIndicator(hasOpenableLayout && topLevelDestination)
    } else {
        // Remove the navigation button when we are at a top level destination without an openable layout
        setNavigationIcon(null, 0)
    }
}

/** Matches the destination or one of its parents to the destination ids */
private fun matchDestinations(
    destination: NavDestination?,
    destinationIds: Set<Int>
): Boolean {
    // Walks from the destination up through its parent graphs, so a destination inside a top-level
    // nested graph also counts as top level.
    var currentDestination = destination
    do {
        if (destinationIds.contains(currentDestination!!.id)) {
            return true
        }
    } while (currentDestination!!.parent.also { currentDestination = it } != null)
    return false
}

/** Sets the icon according to the hierarchy depth */
private fun Toolbar.setActionBarUpIndicator(showAsDrawerIndicator: Boolean) {
    val drawable = DrawerArrowDrawable(context)
    setNavigationIcon(
        drawable, if (showAsDrawerIndicator)
            R.string.nav_app_bar_open_drawer_description else R.string.nav_app_bar_navigate_up_description
    )
    // Show the arrow when not showing drawer icon
    drawable.progress = if (showAsDrawerIndicator) {
        0f
    } else {
        1f
    }
}

private fun Toolbar.setNavigationIcon(drawable: Drawable?, contentDescription: Int) {
    navigationIcon = drawable
    // A resource id of 0 clears the content description.
    setNavigationContentDescription(contentDescription)
}
