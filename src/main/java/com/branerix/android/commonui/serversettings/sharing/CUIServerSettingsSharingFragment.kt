/*
 * Shares generated QR code image files through the system share sheet. Once the view is created it
 * observes the subclass's sharingViewModel. Each new result either shows an error dialog or turns
 * the files into content Uris and launches a chooser built by the receiver's tracker. Subclasses
 * supply the view model, and delegate comes from the host activity.
 */
package com.branerix.android.commonui.serversettings.sharing

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult
import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.serversettings.R
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsDelegate
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils
import java.io.File

abstract class CUIServerSettingsSharingFragment : Fragment() {
    /**
     * Lazy so requireActivity runs on first access, when the fragment is attached, not at
     * construction.
     */
    protected val delegate: CUIIServerSettingsDelegate by lazy {
        CUIServerSettingsInjectorUtils.provideServerSettingsDelegate(requireActivity())
    }

    abstract val sharingViewModel: CUIIServerSettingsSharingViewModelDelegate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeToGeneratedQRCodes()
    }

    private fun subscribeToGeneratedQRCodes() {
        val sharedQRCodes = sharingViewModel.sharedQRCodes
        // Tied to viewLifecycleOwner so the observer ends with the view; an already handled event
        // yields null and is skipped.
        sharedQRCodes.observe(viewLifecycleOwner, Observer { event: CUIEvent<CUIResult<List<File>>>? ->
            event?.dataIfNotHandled?.let { onQRCodesGeneratorResult(it) }
        })
    }

    private fun onQRCodesGeneratorResult(result: CUIResult<List<File>>) {
        when (val data = result.data) {
            // A result with no data must carry an error, which is shown in a dialog.
            null -> showError(result.error!!)
            else -> data.run {
                // An empty list launches nothing and shows no error.
                if (data.isNotEmpty()) {
                    val sharingIntent = Intent().apply {
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        type = "image/png"

                        // One file is sent as a single Uri; three files, say, go as
                        // ACTION_SEND_MULTIPLE with a list of three Uris.
                        if (size == 1) {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_STREAM, getUriForFile(first()))
                        } else {
                            action = Intent.ACTION_SEND_MULTIPLE
                            putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                ArrayList(map { getUriForFile(it) }))
                        }
                    }

                    val chooser = CUIServerSharingBroadcastReceiver.IntentChooserTracker.createChooser(
                        sharingIntent,
                        getString(R.string.cui_servers_share_server_qr_codes_message),
                        requireContext()
                    )
                    startActivity(chooser)
                }
            }
        }
    }

    /**
     * Converts a file to Uri that will be exposed to destination app.
     *
     * @param f file to convert
     * @return uri to the file
     */
    private fun getUriForFile(f: File): Uri {
        val context: Context = requireContext().applicationContext
        // The authority is the package name plus a fixed suffix, and it must match a FileProvider
        // declared by the app, or getUriForFile throws.
        return FileProvider.getUriForFile(
            context,
            context.packageName + ".com.branerix.android.commonui.serversettings.sharing",
            f
        )
    }

    protected fun showError(error: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.cui_core_general_error_title)
            .setMessage(error)
            .show()
    }
}
