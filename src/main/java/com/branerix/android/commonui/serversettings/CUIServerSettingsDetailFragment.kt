/*
 * Screen for adding or editing one server, where the nav argument `server` is null when adding and
 * set when editing. A fragment-scoped view model holds the form data and the saving state. Data
 * binding and click listeners send button taps to that view model and to the inherited `delegate`.
 * LiveData observers turn the view model's events into snackbars, navigation back and the save
 * button's enabled state. The `mViewAttached` flag guards the deferred QR code work, the toolbar
 * is set up once per view in `onResume`, and `onDestroy` cancels a running connection test unless
 * the activity is only being recreated.
 */
package com.branerix.android.commonui.serversettings

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.google.android.material.snackbar.Snackbar
import com.branerix.android.commonui.core.utilities.CUIAsynchronousHandle
import com.branerix.android.commonui.core.utilities.CUIBaseViewModelFactory
import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.core.utilities.CUIUtils
import com.branerix.android.commonui.core.utilities.createSnackBarMessage
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsDetailFragmentBinding
import com.branerix.android.commonui.serversettings.sharing.CUIIServerSettingsSharingViewModelDelegate
import com.branerix.android.commonui.serversettings.sharing.CUIServerSettingsSharingFragment
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils
import com.branerix.android.commonui.serversettings.utilities.setupStaticToolbarWithNavController
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A [androidx.fragment.app.Fragment] that allows adding or editing servers.
 */
class CUIServerSettingsDetailFragment : CUIServerSettingsSharingFragment() {

    /**
     * `args.server` is null when adding a server, so the share button is hidden and clear-data
     * does nothing in that case.
     */
    private val args: CUIServerSettingsDetailFragmentArgs by navArgs()

    /**
     * Lazy, so `args` and the activity are read only on first use, after the fragment is attached.
     * Scoping the provider to this fragment keeps one view model across configuration changes, and
     * the factory lambda runs only when no instance exists yet.
     */
    private val viewModel: CUIServerSettingsDetailViewModel by lazy {
        val factory = CUIBaseViewModelFactory {
            CUIServerSettingsDetailViewModel(
                requireActivity().application,
                args,
                CUIServerSettingsInjectorUtils.provideServerSettingsRepository(requireActivity())
            )
        }
        ViewModelProvider(this@CUIServerSettingsDetailFragment, factory)
            .get(CUIServerSettingsDetailViewModel::class.java)
    }

    /** Keeps track of whether the fragment is currently in a good state.
     * This is needed because asynchronous operations may arrive after [onDestroyView],
     * so it's important to keep track whether we can still touch the UI.
     */
    private var mViewAttached: Boolean = false

    // Keeping track of the save button as an instance variable, as a simple way to
    // change its state after creation.
    private var saveButton: MenuItem? = null

    /**
     * Kept so that `onDestroy` can cancel a connection test that is still running.
     */
    private var testConnectionHandle: CUIAsynchronousHandle? = null

    /**
     * Reset in `onCreateView` so that each new view gets its toolbar set up again on the next
     * `onResume`.
     */
    private var toolbarInitialized: Boolean = false

    /**
     * Hands the detail view model to the superclass as its sharing view model, which requires that
     * view model to implement the sharing delegate interface.
     */
    private val sharingViewModelDelegate: CUIIServerSettingsSharingViewModelDelegate by lazy {
        viewModel
    }

    override val sharingViewModel: CUIIServerSettingsSharingViewModelDelegate
        get() = sharingViewModelDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, `onCreateOptionsMenu` and `onPrepareOptionsMenu` are not called, and the
        // save and share items never appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // The view now exists, so deferred work may touch the UI again.
        mViewAttached = true

        val binding = CuiServerSettingsDetailFragmentBinding
                .inflate(inflater, container, false)
                .apply {
                    // The binding needs a lifecycle owner to observe the view model's LiveData,
                    // and the view's owner stops observation when the view is destroyed.
                    lifecycleOwner = viewLifecycleOwner
                    viewModel = this@CUIServerSettingsDetailFragment.viewModel
                    // The view model is told a test started before the request goes out, and the
                    // result comes back through `onTestingResult`. Each tap replaces the stored
                    // handle.
                    testConnectionButton.setOnClickListener {
                        this@CUIServerSettingsDetailFragment.viewModel.testingConnectionStarted()
                        testConnectionHandle =
                                delegate.testConnectionOfServerWithModifications(
                                        args.server,
                                        this@CUIServerSettingsDetailFragment.viewModel.serverData,
                                        this@CUIServerSettingsDetailFragment.viewModel::onTestingResult
                                )
                    }

                    clearData.setOnClickListener { onClearDataTapped() }
                }

        subscribeUI()

        toolbarInitialized = false

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Generating the QR code is somewhat expensive, so it is deferred until the
        // view has been laid out and is done on a background dispatcher.
        val qrCode: ImageView = requireView().findViewById(R.id.qr_code)
        // Posting waits until the view has been laid out, so `qrCode.width` and `qrCode.height`
        // are real sizes rather than zero. The flag is checked because the posted runnable may run
        // after `onDestroyView`.
        qrCode.post {
            if (mViewAttached) {
                viewLifecycleOwner.lifecycleScope.launch {
                    // The bitmap is built off the main thread, and the rest of the coroutine
                    // resumes on the main thread to touch views.
                    val bitmap = withContext(Dispatchers.Default) {
                        viewModel.generateQRCode(qrCode.width, qrCode.height)
                    }

                    val qrCodeProgressBar: ProgressBar = requireView().findViewById(R.id.qr_code_progress_bar)
                    qrCodeProgressBar.visibility = View.GONE
                    // The progress bar is hidden in both cases, and a null bitmap hides the QR
                    // image entirely instead of leaving it blank.
                    if (bitmap == null) {
                        qrCode.visibility = View.GONE
                    } else {
                        qrCode.setImageBitmap(bitmap)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Cleared before the superclass tears down the view, so deferred callbacks that check it
        // stop touching the UI.
        mViewAttached = false
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        initializeToolbar()
    }

    private fun subscribeUI() {
        // Each error event is shown once, through `dataIfNotHandled`.
        viewModel.snackbarError.observe(viewLifecycleOwner, Observer { event ->
            event.dataIfNotHandled?.let { message ->
                Snackbar.make(requireView(), message, Snackbar.LENGTH_SHORT).show()
            }
        })

        // A SAVED event closes the screen. Every other state only changes whether the save button
        // is enabled.
        viewModel.serverSavingState.observe(viewLifecycleOwner,
                Observer { savingState: CUIEvent<CUIServerSettingsDetailViewModel.SavingState> ->

                    savingState.dataIfNotHandled?.let { currentState ->
                        if (currentState == CUIServerSettingsDetailViewModel.SavingState.SAVED) {
                            findNavController().navigateUp()
                        } else {
                            updateSaveButtonState(currentState)
                        }
                    }
                })
    }

    /**
     * The guard stops repeated resumes from setting the action bar again. `setSupportActionBar` is
     * what makes the options menu show in this toolbar.
     */
    private fun initializeToolbar() {
        if (!toolbarInitialized) {
            val navController = findNavController()
            val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
            (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
            toolbar.setupStaticToolbarWithNavController(navController, null)
            toolbarInitialized = true
        }
    }

    /**
     * Clearing data only applies to an existing server, so the method returns without a dialog
     * when adding one.
     */
    private fun onClearDataTapped() {
        val serverToSave = args.server
        if (serverToSave == null) {
            return
        }
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.cui_servers_clear_data_confirmation_title)
                .setMessage(serverToSave.getClearDataConfirmationMessage(requireContext()))
                .setCancelable(true)
                .setOnCancelListener { dialog ->
                    dialog.dismiss()
                }
                .setPositiveButton(R.string.cui_servers_clear_data_confirmation_button) { dialog, _ ->

                    dialog.dismiss()
                    onClearDataConfirmed(serverToSave)
                }
                .setNegativeButton(R.string.cui_core_general_cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * The confirmation snackbar is shown right after `clearData` is called, without waiting on any
     * result from it.
     */
    private fun onClearDataConfirmed(serverToSave: CUIIServer) {
        delegate.clearData(serverToSave)

        createSnackBarMessage(
                R.string.cui_servers_data_cleared,
                Snackbar.LENGTH_SHORT
        ).show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.cui_server_details_toolbar_menu, menu)
        // Stored so that later saving-state changes can enable or disable the save item without
        // rebuilding the menu.
        saveButton = menu.findItem(R.id.save)

        val shareButton = menu.findItem(R.id.share)
        // Sharing is offered only for a server that already exists.
        shareButton.isVisible = args.server != null

        CUIUtils.tintMenuItemsForToolbar(menu, requireContext())
    }

    /**
     * Each time the menu is prepared, the save item is set again from the current saving state.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        updateSaveButtonState()
    }

    /**
     * The current event's data is read with `peekData`. When no saving state has been posted yet,
     * the state counts as IDLE, so the button starts enabled.
     */
    private fun updateSaveButtonState() {
        val value = viewModel.serverSavingState.value?.peekData() ?:
        CUIServerSettingsDetailViewModel.SavingState.IDLE
        updateSaveButtonState(value)
    }

    private fun updateSaveButtonState(currentState: CUIServerSettingsDetailViewModel.SavingState) {
        // Enabled only while IDLE. The safe call covers an observer update that arrives before the
        // menu has been created.
        saveButton?.isEnabled = currentState == CUIServerSettingsDetailViewModel.SavingState.IDLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.save -> {
                // Validation and saving happen in the view model. The outcome comes back through
                // the `serverSavingState` observer, which either closes the screen or updates the
                // button.
                viewModel.validateAndMaybeSaveServer(viewModel.serverData)
                true
            }
            R.id.share -> {
                viewModel.shareServer()
                true
            }
            else -> false
        }
    }

    /**
     * During a configuration change the view model survives, so the test is left running.
     * Otherwise the handle is cancelled and the view model's testing state is reset.
     */
    override fun onDestroy() {
        val activity: Activity? = activity
        // If the configuration is not changing, then release the test connection handle.
        if (activity != null && !activity.isChangingConfigurations) {
            testConnectionHandle?.cancel()
            testConnectionHandle = null
            viewModel.testingConnectionReset()
        }
        // Hides the soft keyboard as the fragment is destroyed.
        CUIUtils.hideKeyboard(this)
        super.onDestroy()
    }
}
