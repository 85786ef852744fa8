/*
 * Presents a bottom sheet of ways to add a server and routes the user's choice. getConfiguration
 * builds the item list from the configuration in the navigation args. onItemClicked dispatches by
 * item id either to the QR delegate or to a navigation action. Each navigation path first pops the
 * sheet with navigateUp and then navigates with an action from the main fragment's directions.
 * Permission and activity results go to the same delegate, which holds the configuration and a
 * context wrapping this fragment.
 */
package com.branerix.android.commonui.serversettings

import android.content.Intent

import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.branerix.android.commonui.core.uicomponents.CUIBottomSheetPicker
import com.branerix.android.commonui.core.utilities.CUICustomContext

/**
*
*    This class renders a UI for picking the method for adding a server. It is one of two possibilities:
*    1. If basic servers are supported, the picker renders three items (QRCode scanner, manual url entry, import file).
*    2. If basic servers are not supported, the picker renders two items (QRCode scanner, import file).
*
*/
internal class CUIServerSettingsAddServerPicker: CUIBottomSheetPicker() {
    private val args: CUIServerSettingsAddServerPickerArgs by navArgs()
    /**
     * Created on first use and then reused, so the delegate that starts a scan is also the one
     * that later receives the permission and activity results.
     */
    private val mScanQRCodeDelegate by lazy { CUIServerSettingsScanQRCodeDelegate(args.serverSettingsConfiguration, CUICustomContext(this)) }

    override fun getConfiguration(): BottomSheetPickerConfiguration {
        val qrPickerItem =  BottomSheetPickerItem (
            R.id.cui_server_picker_qr_code,
            R.string.cui_servers_server_picker_qr_code,
            R.drawable.ic_photo_camera_black_24dp
        )
        val enterURLPickerItem =  BottomSheetPickerItem (
            R.id.cui_server_picker_enter_url,
            R.string.cui_servers_server_picker_enter_url,
            R.drawable.ic_create_black_24dp
        )

        val importFilePickerItem =  BottomSheetPickerItem (
            R.id.cui_server_picker_import_file,
            R.string.cui_servers_server_picker_import_file,
            R.drawable.ic_file_upload_black_24dp
        )

        // The item order is fixed, and manual URL entry is inserted between the QR and import
        // items only when supportsBasicServers is true; for example, false yields just two items.
        return if (args.serverSettingsConfiguration.supportsBasicServers) {
             BottomSheetPickerConfiguration (
                R.string.cui_servers_server_picker_title,
                listOf(qrPickerItem, enterURLPickerItem, importFilePickerItem)
            )
        } else {
             BottomSheetPickerConfiguration (
                R.string.cui_servers_server_picker_title,
                listOf(qrPickerItem, importFilePickerItem)
            )
        }
    }

    /**
     * Every branch returns Unit, and an id that matches no item is ignored.
     */
    override fun onItemClicked(itemId: Int) = when (itemId) {
        R.id.cui_server_picker_qr_code -> mScanQRCodeDelegate.scanQRCode()
        R.id.cui_server_picker_enter_url -> enterURL()
        R.id.cui_server_picker_import_file -> importFile()
        else -> {}
    }

    /**
    * Navigates to the enter URL fragment.
    **/
    private fun enterURL() {
        findNavController().apply {
            // The sheet is popped before navigating, so the action taken from the main fragment's
            // directions is resolved from the destination below the sheet.
            navigateUp()
            // The arguments are no server, newServer set to true, and the same configuration this
            // picker received.
            val action = CUIServerSettingsMainFragmentDirections.actionCUIServerSettingsMainFragmentToCUIServerSettingsDetailFragment(
                null, true, args.serverSettingsConfiguration)
            navigate(action)
        }
    }

    /**
     * Navigates to the import file fragment.
     **/
    private fun importFile() {
        findNavController().apply {
            navigateUp()
            val action = CUIServerSettingsMainFragmentDirections.actionCUIServerSettingsMainFragmentToCUIServerSettingsImportFileFragment()
            navigate(action)
        }
    }

    /**
     * Every permission result goes to the delegate, without any filtering by request code here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        mScanQRCodeDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code falls through to the default fragment handling.
        when (requestCode) {
            // request code of the QR scanner
            425 -> onQRResultReceived(requestCode, resultCode, data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun onQRResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {
        // The sheet is popped before the result and the controller reach the delegate, so any
        // navigation it performs starts below the sheet; requireActivity throws if the fragment is
        // no longer attached.
        findNavController().also { navController ->
            navController.navigateUp()
            mScanQRCodeDelegate.onActivityResult(requestCode, resultCode, data, requireActivity(), navController)
        }
    }
}
