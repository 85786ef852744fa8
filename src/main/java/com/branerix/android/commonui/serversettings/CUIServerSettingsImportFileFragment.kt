/*
 * Drives a one-shot import of server settings from a file the user picks. When the view is created
 * and no result is stored yet, it checks the storage read permission, asking for it or explaining
 * it as needed, and then starts a file pick. The picked URI goes to the view model, whose result
 * LiveData is observed here. Successful file data is handed to the delegate to build a server, and
 * the user is sent to the detail screen. Any error, refusal or cancel ends in a dialog or an up
 * navigation. The same delegate feeds the view model factory, the result handling and the file
 * processing step.
 */
package com.branerix.android.commonui.serversettings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import com.branerix.android.commonui.core.utilities.CUIBaseViewModelFactory
import com.branerix.android.commonui.core.utilities.CUICustomContext
import com.branerix.android.commonui.core.utilities.CUIUtils
import com.branerix.android.commonui.core.utilities.showSystemPermissionSettings
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsDelegate
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils
import com.branerix.android.commonui.serversettings.utilities.setupStaticToolbarWithNavController
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsImportFileViewModel

/**
 * Every exit from this screen goes through findNavController, so it must be shown as a destination
 * of a navigation graph.
 */
internal class CUIServerSettingsImportFileFragment: Fragment() {
    /**
     * Guards initializeToolbar so the action bar is set up once per view, even though onResume
     * runs on every return to the foreground.
     */
    private var toolbarInitialized = false
    /**
     * Resolved from the host activity on first use, so it must not be read before the fragment is
     * attached.
     */
    internal val delegate: CUIIServerSettingsDelegate by lazy {
        CUIServerSettingsInjectorUtils.provideServerSettingsDelegate(requireActivity())
    }
    /**
     * Scoped to this fragment, so a pending or finished result survives view recreation; the
     * factory lambda runs only when no instance exists yet.
     */
    private val viewModel: CUIServerSettingsImportFileViewModel by lazy {
        ViewModelProvider(
            this, CUIBaseViewModelFactory {
                // The size limit and custom extensions are read from the configuration once, when
                // the view model is built.
                val configuration = delegate.serverSettingsConfiguration
                CUIServerSettingsImportFileViewModel(
                    requireActivity().application,
                    configuration.importTextFileSizeLimitBytes,
                    configuration.importTextFileCustomExtensions
                )
            }
        )[CUIServerSettingsImportFileViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new view brings a new toolbar, so the flag is cleared and onResume sets that toolbar
        // up again.
        toolbarInitialized = false
        return inflater.inflate(R.layout.cui_server_settings_import_file_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with the view lifecycle so callbacks stop when the view is destroyed; a null
        // value means nothing has been processed yet and is ignored.
        viewModel.result.observe(viewLifecycleOwner, Observer { result ->
            val navController = findNavController()
            if (result != null) {
                // Three outcomes: file data to import, an error message from processing, or
                // neither, which simply leaves the screen.
                if (result.result != null) {
                    // The delegate turns the file data into a server; what it returns may be null
                    // or may carry a result or an error.
                    val importResult = delegate.createServerFromFile(result.result!!)
                    // Only a non-null server result leads to the detail screen, together with the
                    // delegate's configuration.
                    if (importResult?.result != null) {
                        val directions = CUIServerSettingsImportFileFragmentDirections
                            .actionCUIServerSettingsImportFileFragmentToCUIServerSettingsDetailFragment(
                                importResult.result, true,
                                delegate.serverSettingsConfiguration
                            )
                        navController.navigate(directions)
                    } else {
                        // A null import result, or one without an error text, falls back to the
                        // generic no-data message; OK and dismissal both navigate up.
                        AlertDialog.Builder(requireActivity())
                            .setTitle(R.string.cui_core_general_error_title)
                            .setMessage(importResult?.error ?: getString(R.string.cui_servers_import_file_no_data))
                            .setPositiveButton(android.R.string.ok) { _, _ ->
                                navController.navigateUp()
                            }
                            .setOnCancelListener { navController.navigateUp() }
                            .show()
                    }
                } else if (result.error != null) {
                    // Same dialog shape as the import failure, but showing the error text from
                    // processing.
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.cui_core_general_error_title)
                        .setMessage(result.error)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            navController.navigateUp()
                        }
                        .setOnCancelListener { navController.navigateUp() }
                        .show()
                } else {
                    navController.navigateUp()
                }
            }
        })

        // After recreation the retained view model may already hold a result, which the observer
        // receives again, so the picker starts only when there is none.
        if (viewModel.result.value == null) {
            checkPermissionAndPickFile()
        }
    }

    override fun onResume() {
        super.onResume()
        // Setup waits until resume, when the view exists; the flag turns later resumes into
        // no-ops.
        initializeToolbar()
    }

    private fun initializeToolbar() {
        if (toolbarInitialized) {
            return
        }

        val navController = findNavController()
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        // Empty, so this configuration treats no destination as top level.
        val primaryMenuIds = setOf<Int>()
        val appBarConfiguration = AppBarConfiguration.Builder(primaryMenuIds)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener {
                // When navigation can't go up any further, finish the whole activity
                // instead of just popping the last fragment from the stack.
                requireActivity().finish()
                // Returning true marks the up action as handled.
                true
            }
            .build()
        toolbar.setupStaticToolbarWithNavController(navController, appBarConfiguration)

        // Set only after a complete setup, so a failure above leaves the next resume to try again.
        toolbarInitialized = true
    }

    private fun checkPermissionAndPickFile() {
        val context = requireContext()
        when {
            // Already granted: go straight to the picker.
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED -> {
                pickFile()
            }
            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) -> {
                // Display rationale since user has already once refused permission
                val navController = findNavController()
                // OK asks again; Cancel or dismissing the dialog leaves the screen without
                // importing.
                AlertDialog.Builder(context)
                    .setTitle(R.string.cui_core_general_permissions_storage_title)
                    .setMessage(R.string.cui_servers_import_file_permission_message)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        requestStoragePermissionAndPickFile()
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ ->
                        navController.navigateUp()
                    }
                    .setOnCancelListener {
                        navController.navigateUp()
                    }
                    .show()
            }
            else -> {
                // Request permission right away
                requestStoragePermissionAndPickFile()
            }
        }
    }

    private fun requestStoragePermissionAndPickFile() {
        // The outcome arrives in onRequestPermissionsResult under STORAGE_PERMISSION_REQUEST_CODE.
        requestPermissions(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            STORAGE_PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            STORAGE_PERMISSION_REQUEST_CODE -> {
                // Only the first entry is checked because exactly one permission is requested; an
                // empty array counts as a refusal.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Rechecking instead of calling pickFile directly reuses the granted branch,
                    // which now matches and opens the picker.
                    checkPermissionAndPickFile()
                } else {
                    onUserRefusedPermissions()
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    private fun onUserRefusedPermissions() {
        // No rationale to show means the permission was permanently denied, so point to the settings
        if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            val navController = findNavController()
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.cui_core_general_permissions_storage_title)
                .setMessage(R.string.cui_servers_import_file_refused_permission_message_after_do_not_ask)
                .setPositiveButton(R.string.cui_core_general_permissions_go_to_settings) {
                        // Unlike Cancel, this button does not navigate up, so the screen stays in
                        // place.
                        _, _ -> showSystemPermissionSettings()
                    }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    navController.navigateUp()
                }
                .setOnCancelListener {
                    navController.navigateUp()
                }
                .show()
        } else {
            // Refused without a permanent denial: nothing can be imported, so leave the screen.
            findNavController().navigateUp()
        }
    }

    private fun pickFile() {
        // Passes this fragment wrapped in CUICustomContext; the pick result is expected back in
        // onActivityResult under IMPORT_FILE_REQUEST_CODE.
        CUIUtils.pickFile(CUICustomContext(this), IMPORT_FILE_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            IMPORT_FILE_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Processing starts only for a non-null URI.
                    val uri = data?.data
                    if (uri != null) {
                        // The scanner is supplied as a lambda, so delegate.qRCodeScanner is read
                        // only if the view model invokes it; the outcome reaches the result
                        // observer.
                        viewModel.processDataUri(uri) { delegate.qRCodeScanner }
                    }
                } else {
                    // Picking a file was canceled
                    findNavController().navigateUp()
                }
            }
            else -> {
                // Other request codes are passed on unchanged.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    companion object {
        /**
         * The two codes must stay distinct so each callback can tell its own request apart.
         */
        private const val IMPORT_FILE_REQUEST_CODE = 944
        private const val STORAGE_PERMISSION_REQUEST_CODE = 945
    }
}
