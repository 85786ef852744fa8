/*
 * Shows the list of configured servers and lets the user select, reorder, swipe-delete, share and
 * inspect them, and continue or cancel a sign-in. The adapter is created once in onCreate and
 * outlives each view, while the view model supplies the server list and sign-in state through
 * LiveData observed against the view lifecycle. Edit mode in the adapter drives a contextual
 * action mode whose title, subtitle and enabled actions follow the selection tracker. Drag
 * callbacks from the touch helper first move rows only in the adapter, then commit the final move
 * to the view model, and deletions offer an undo snackbar.
 */
package com.branerix.android.commonui.serversettings

import android.app.Application
import android.os.Bundle
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.iterator
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.branerix.android.commonui.core.utilities.CUIAsynchronousHandle
import com.branerix.android.commonui.core.utilities.CUIBaseViewModelFactory
import com.branerix.android.commonui.core.utilities.CUIUtils
import com.branerix.android.commonui.core.utilities.createSnackBarMessage
import com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData
import com.branerix.android.commonui.progressbars.CUIButtonWithProgressBar
import com.branerix.android.commonui.serversettings.adapters.CUISelectionTracker
import com.branerix.android.commonui.serversettings.adapters.CUIServerListActionMode
import com.branerix.android.commonui.serversettings.adapters.CUIServerSettingsItemTouchHelperCallback
import com.branerix.android.commonui.serversettings.adapters.CUIServerSettingsMainAdapter
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsDelegate
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsMainFragmentBinding
import com.branerix.android.commonui.serversettings.sharing.CUIIServerSettingsSharingViewModelDelegate
import com.branerix.android.commonui.serversettings.sharing.CUIServerSettingsSharingFragment
import com.branerix.android.commonui.serversettings.sharing.CUIServerSharingBroadcastReceiver
import com.branerix.android.commonui.serversettings.utilities.CUIProtectedOptionsMenu
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils
import com.branerix.android.commonui.serversettings.utilities.canBeDeleted
import com.branerix.android.commonui.serversettings.utilities.setupStaticToolbarWithNavController
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsMainViewModel

class CUIServerSettingsMainFragment :
    CUIServerSettingsSharingFragment(),
    CUIServerSettingsMainAdapter.Listener,
    PopupMenu.OnMenuItemClickListener,
    PopupMenu.OnDismissListener,
    CUIServerSettingsItemTouchHelperCallback.Delegate,
    CUIServerListActionMode.Listener {

    private lateinit var touchHelper: ItemTouchHelper
    private lateinit var adapter: CUIServerSettingsMainAdapter
    /**
     * Built lazily through a factory that takes the repository from the activity; the provider is
     * scoped to this fragment, so the same view model is returned after the view is recreated.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, CUIBaseViewModelFactory {
            val activity = requireActivity()
            CUIServerSettingsMainViewModel(CUIServerSettingsInjectorUtils.provideServerSettingsRepository(activity))
        }).get(CUIServerSettingsMainViewModel::class.java)
    }

    /**
     * Scroll anchor captured during a drag; -1 in either field means no scroll restore is pending.
     */
    private var firstPos = -1
    private var offsetTop = -1

    private var optionsMenu: Menu? = null
    private var toolbarInitialized = false

    /**
     * Handle for the running sign-in step, kept so cancelSignIn can cancel it.
     */
    private var continueSignInHandle: CUIAsynchronousHandle? = null

    private var adapterDataObserver: RecyclerView.AdapterDataObserver? = null

    private var actionMode: ActionMode? = null
    private var actionModeCallback: CUIServerListActionMode? = null

    override val sharingViewModel: CUIIServerSettingsSharingViewModelDelegate by lazy {
        viewModel
    }

    /**
     * The adapter is made here rather than in onCreateView so it survives view recreation, and its
     * saved state is restored only once per fragment instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        adapter = CUIServerSettingsMainAdapter(this)

        adapter.onRestoreInstanceState(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = CuiServerSettingsMainFragmentBinding.inflate(inflater, container, false)
        binding.serverList.adapter = adapter

        binding.lifecycleOwner = viewLifecycleOwner

        val callback = CUIServerSettingsItemTouchHelperCallback(this, requireContext())
        touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(binding.serverList)

        // When a drag step moves a row, the list is scrolled back to the anchor captured in
        // temporarilyMoveItem so the moving row stays in place on screen; both fields are then
        // reset to -1, so each captured anchor is applied once.
        adapter.registerAdapterDataObserver(
            object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    if (firstPos >= 0 && offsetTop >= 0) {
                        val layoutManager = binding.serverList.layoutManager
                        if (layoutManager is LinearLayoutManager) {
                            layoutManager.scrollToPositionWithOffset(firstPos, offsetTop)
                        }

                        firstPos = -1
                        offsetTop = -1
                    }
                }
            }.also { adapterDataObserver = it }
        )

        subscribeUI(adapter)

        binding.viewModel = viewModel

        // The continue and cancel buttons take their visibility from view model LiveData and never
        // pass an enabled state.
        val firstButton = CUIFrameBottomButtonData(
            text = MutableLiveData(getString(R.string.cui_servers_continue_button)),
            listener = View.OnClickListener { continueSignIn() }, enabled = null,
            visibility = viewModel.continueButtonVisibility
        )

        val secondButton = CUIFrameBottomButtonData(
            text = MutableLiveData(getString(R.string.cui_core_general_cancel)),
            listener = View.OnClickListener { cancelSignIn() }, enabled = null,
            visibility = viewModel.cancelButtonVisibility
        )

        binding.bottomButtonDataArray = arrayOf(firstButton, secondButton)

        // The add button hands the current server settings configuration on to the add-server
        // picker.
        binding.addButtonListener = View.OnClickListener {
            findNavController().navigate(
                CUIServerSettingsMainFragmentDirections.actionCUIServerSettingsMainFragmentToCUIServerSettingsAddServerPicker(
                    delegate.serverSettingsConfiguration
                )
            )
        }

        toolbarInitialized = false // the new view's toolbar is set up again in onResume

        return binding.root
    }

    /**
     * The adapter lives longer than the view, so its observer, which holds the old binding, must
     * be removed here; otherwise a later move would scroll a destroyed list.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapterDataObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        adapterDataObserver = null
    }

    /**
     * Runs its body once per view: the flag is reset in onCreateView and set at the end here.
     */
    private fun initializeToolbar() {
        if (!toolbarInitialized) {
            val navController = findNavController()

            val view = requireView()

            val toolbar: Toolbar = view.findViewById(R.id.toolbar)
            val activity = requireActivity() as AppCompatActivity
            activity.setSupportActionBar(toolbar)

            // An empty set of top-level destinations means every destination shows the up arrow;
            // when navigation cannot go up, the fallback finishes the activity instead.
            val appBarConfiguration = AppBarConfiguration.Builder(setOf<Int>())
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener {
                    requireActivity().finish()
                    true
                }
                .build()

            toolbar.setupStaticToolbarWithNavController(navController, appBarConfiguration)

            toolbarInitialized = true
        }
    }

    /**
     * Old shared QR codes are removed on every start, but only when the configuration asks for it.
     */
    override fun onStart() {
        super.onStart()

        val deleteOldSharedQRCodesOnStart =
            delegate.serverSettingsConfiguration.deleteOldSharedQRCodesOnStart
        if (deleteOldSharedQRCodesOnStart) {
            CUIIServerSettingsDelegate.deleteOldSharedQRCodes(requireContext().applicationContext as Application)
        }
    }

    override fun onResume() {
        super.onResume()

        // A cancelled share chooser is picked up through the chooser tracker's status.
        if (CUIServerSharingBroadcastReceiver.IntentChooserTracker.getStatus() == CUIServerSharingBroadcastReceiver.Status.CANCELLED) {
            viewModel.userCancelledSharingServers()
        }

        // The toolbar is set up after the share check, on the first resume of each new view.
        initializeToolbar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        adapter.onSaveInstanceState(outState)
    }

    /**
     * The fixed menu is inflated first, then the delegate may add items through a protected
     * wrapper, and tinting is applied to the combined result.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.cui_server_list_toolbar_menu, menu)
        delegate.onCreateServerListOptionsMenu(CUIProtectedOptionsMenu(menu), inflater)

        CUIUtils.tintMenuItemsForToolbar(menu, requireContext())

        optionsMenu = menu

        // While signing in, both the list items and every toolbar item, including those the
        // delegate added, are disabled, and they are enabled again when signing ends.
        viewModel.signingIn.observe(viewLifecycleOwner) { signingIn ->
            adapter.itemsEnabled = !signingIn
            menu.iterator().forEach { menuItem -> menuItem.isEnabled = !signingIn }
        }
    }

    /**
     * Only the edit-mode item is handled here; all other items go to the delegate, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.edit_mode -> {
                adapter.startEditModeFromToolbar()
                true
            }
            else -> delegate.onServerListOptionsItemSelected(item)
        }
    }

    /**
     * startActionMode may return null; the fields are still assigned, so a null actionMode makes
     * finishActionMode and selection updates do nothing.
     */
    private fun startActionMode() {
        val callback = CUIServerListActionMode(this)
        val actionMode = requireActivity().startActionMode(callback)
        if (actionMode != null) {
            viewModel.setActionModeEnabled(true)
            updateActionMode(adapter.tracker, actionMode, callback)
        }
        this.actionMode = actionMode
        this.actionModeCallback = callback
    }

    /**
     * Finishing goes through the callback so that the destruction is reported as explicit and the
     * adapter's edit mode is not ended a second time.
     */
    private fun finishActionMode() {
        val actionMode = this.actionMode
        if (actionMode != null) {
            val callback = this.actionModeCallback
            callback?.finishExplicitly(actionMode)
        }
    }

    /**
     * Reached when the action mode closes without finishActionMode, so the adapter must leave edit
     * mode here to match.
     */
    override fun actionModeDestroyedImplicitly() {
        onActionModeDestroyedCommonCleanup()
        adapter.endEditMode()
    }

    override fun actionModeDestroyedExplicitly() {
        onActionModeDestroyedCommonCleanup()
    }

    private fun onActionModeDestroyedCommonCleanup() {
        viewModel.setActionModeEnabled(false)
        actionMode = null
        actionModeCallback = null
    }

    override fun onActionModeCreated(mode: ActionMode, menu: Menu) {
        CUIUtils.tintMenuItemsForToolbar(menu, requireContext())
    }

    /**
     * Refreshes the action bar from the tracker: for 3 selected servers the title is formatted
     * with 3, delete follows whether the adapter says the selection can be deleted, and share is
     * enabled whenever anything is selected.
     */
    private fun updateActionMode(
        tracker: CUISelectionTracker,
        actionMode: ActionMode,
        actionModeCallback: CUIServerListActionMode
    ) {
        val size = tracker.selection.size
        actionMode.title = getString(R.string.cui_servers_selected_servers, size)

        val deleteEnabled = adapter.selectionCanBeDeleted()
        actionModeCallback.deleteEnabled(deleteEnabled)

        // The note is only requested when there is a selection that can't be deleted.
        val hasSelection = adapter.tracker.hasSelection()
        val subtitle = if (!deleteEnabled && hasSelection) {
            delegate.getNoteForSelectedServers(requireContext(), tracker.selection, deleteEnabled)
        } else null

        actionMode.subtitle = subtitle

        actionModeCallback.shareEnabled(hasSelection)

        // Invalidating makes the action mode rebuild its menu so the new enabled states show.
        actionMode.invalidate()
    }

    private fun subscribeUI(adapter: CUIServerSettingsMainAdapter) {
        // Each new list from the view model replaces the adapter's list through submitList.
        viewModel.servers.observe(viewLifecycleOwner, Observer { items ->
            adapter.submitList(items)
        })

        // Edit mode in the adapter is the single switch that opens or closes the action mode.
        adapter.editMode.observe(viewLifecycleOwner) { editMode ->
            if (editMode) {
                startActionMode()
            } else {
                finishActionMode()
            }
        }

        // Refresh, restore and change of the selection all lead to the same update, which only
        // runs while an action mode and its callback both exist.
        adapter.tracker.addObserver(object : CUISelectionTracker.SelectionObserver {
            override fun onSelectionRefresh() {
                updateActionModeIfAvailable()
            }

            override fun onSelectionRestored() {
                updateActionModeIfAvailable()
            }

            override fun onSelectionChanged() {
                updateActionModeIfAvailable()
            }

            private fun updateActionModeIfAvailable() {
                val actionMode = this@CUIServerSettingsMainFragment.actionMode
                if (actionMode != null) {
                    val callback = actionModeCallback
                    if (callback != null) {
                        updateActionMode(adapter.tracker, actionMode, callback)
                    }
                }
            }
        })

        // Shows or hides the add button as the view model allows adding servers.
        viewModel.addingServersAllowed.observe(viewLifecycleOwner) { visible ->
            val view = requireView()
            val fab: FloatingActionButton = view.findViewById(R.id.add_server)
            if (visible) fab.show() else fab.hide()
        }

        // Each event is consumed once; an event already handled yields null and the observer
        // returns without touching the button.
        viewModel.signInProcess.observe(viewLifecycleOwner) { signInProcess ->
            val event = signInProcess?.dataIfNotHandled ?: return@observe

            // The handle is stored before the outcome is checked, so cancel can reach the current
            // step.
            continueSignInHandle = event.handle

            val data = event.data
            val error = data?.error
            val result = data?.result

            // The progress indicator on the continue button keeps spinning until a result or an
            // error arrives; an error, or any result, true or false, stops it.
            val showingLoading = when {
                result != null -> {
                    when {
                        result -> {
                            // A successful result opens the user screen when a user delegate is
                            // available.
                            val userDelegate = CUIServerSettingsInjectorUtils.provideUserDelegate(requireActivity())
                            if (userDelegate != null) {
                                showUserScreen()
                            } else {
                                // Without a user screen the delegate continues the sign-in process itself
                                delegate.continueSignInProcess()
                            }
                        }
                    }

                    false
                }

                error != null -> {
                    createSnackBarMessage(error, Snackbar.LENGTH_LONG).show()
                    false
                }

                else -> true
            }

            val view = requireView()

            val firstButton = view.findViewById<CUIButtonWithProgressBar>(R.id.cui_frame_first_button)

            if (showingLoading) {
                firstButton.startLoading()
            } else {
                firstButton.stopLoading()
            }
        }
    }

    /**
     * Navigates to the user screen after a successful sign-in step.
     */
    private fun showUserScreen() {
        findNavController().navigate(
            CUIServerSettingsMainFragmentDirections.actionCUIServerSettingsMainFragmentToCUIServerSettingsUserFragment()
        )
    }

    private fun continueSignIn() {
        viewModel.signInProcessStarted(delegate)
    }

    /**
     * The handle is cleared after cancelling so a second cancel does not cancel it again, and the
     * view model is told in every case.
     */
    private fun cancelSignIn() {
        continueSignInHandle?.cancel()
        continueSignInHandle = null

        viewModel.signInProcessCancelled()
    }

    override fun serverSelected(server: CUIIServer) {
        viewModel.serverSelected(server)
    }

    /**
     * The server is remembered in the view model until the popup is dismissed, so onMenuItemClick
     * knows which server was chosen; delete is enabled only for editable servers.
     */
    override fun onContextMenuIconClicked(server: CUIIServer, view: View) {
        viewModel.serverWithOpenedContextMenu = server
        val menu = PopupMenu(requireContext(), view)
        menu.setOnMenuItemClickListener(this)
        menu.setOnDismissListener(this)
        menu.inflate(R.menu.cui_server_context_menu)
        val deleteMenuItem = menu.menu.findItem(R.id.server_delete)
        deleteMenuItem.isEnabled = server.isEditable
        CUIUtils.tintMenuItemsWithIconTintColorAttr(menu.menu, requireContext())
        menu.show()
    }

    override fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        touchHelper.startDrag(viewHolder)
    }

    /**
     * A swipe on a position with no item is ignored.
     */
    override fun onItemSwipedToDelete(adapterPosition: Int) {
        val server = adapter.getItemAtAdapterPosition(adapterPosition)
        if (server != null) {
            deleteServer(server, adapterPosition)
        }
    }

    /**
     * Returns false when no context menu server is recorded or the item is unknown, and true for
     * the three handled items.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        val server = viewModel.serverWithOpenedContextMenu ?: return false

        when (item?.itemId) {
            R.id.server_details -> {
                findNavController().navigate(
                    CUIServerSettingsMainFragmentDirections.actionCUIServerSettingsMainFragmentToCUIServerSettingsDetailFragment(
                        server,
                        false,
                        delegate.serverSettingsConfiguration
                    )
                )
            }
            R.id.server_share -> {
                viewModel.shareServers(requireContext().applicationContext as Application, server)
            }
            R.id.server_delete -> {
                // The current position is looked up before deletion so undo can put the server
                // back there.
                deleteServer(server, adapter.getAdapterPosition(server))
            }
            else -> return false
        }

        return true
    }

    /**
     * The position given is only used by the undo action; servers that cannot be deleted are
     * logged and left untouched, with no snackbar.
     */
    private fun deleteServer(server: CUIIServer, adapterPosition: Int) {
        if (server.canBeDeleted()) {
            viewModel.deleteServers(server)

            createSnackBarMessage(R.string.cui_servers_server_deleted, Snackbar.LENGTH_LONG).setAction(R.string.cui_core_general_undo_action) {
                viewModel.undoServerDeletion(server, adapterPosition)
            }.show()
        } else {
            Log.w(
                "CUI Server Settings",
                "Tried deleting a server which is not allowed to be deleted."
            )
        }
    }

    /**
     * Only deletable servers from the selection are removed, and a warning is logged if any were
     * filtered out.
     */
    override fun deleteSelectedItems() {
        val selectedItems = adapter.selectedItems
        val itemsThatCanBeDeleted = selectedItems.filter {
            it.canBeDeleted()
        }

        if (selectedItems.size > itemsThatCanBeDeleted.size) {
            Log.w(
                "CUI Server Settings",
                "Tried deleting a server which is not allowed to be deleted."
            )
        }

        // Positions are recorded before deleting, since afterwards the servers are no longer in
        // the adapter.
        val deletedServersWithIndices = itemsThatCanBeDeleted.map { it to adapter.getAdapterPosition(it) }

        viewModel.deleteServers(*itemsThatCanBeDeleted.toTypedArray())

        val message = getString(R.string.cui_servers_servers_deleted, itemsThatCanBeDeleted.size)
        createSnackBarMessage(message, Snackbar.LENGTH_LONG).setAction(R.string.cui_core_general_undo_action) {
            // Undo passes the pairs in ascending position order, for example positions 3 and 1 are
            // passed as 1 then 3.
            viewModel.undoServerDeletions(*deletedServersWithIndices.sortedBy { it.second }.toTypedArray())
        }.show()
    }

    /**
     * True only when an item exists at the position and can be deleted; an empty position gives
     * false.
     */
    override fun canDeleteItem(adapterPosition: Int) =
        adapter.getItemAtAdapterPosition(adapterPosition)?.canBeDeleted() == true

    /**
     * Stores the scroll anchor used by the adapter observer, then moves the row in the adapter
     * only, without telling the view model.
     */
    override fun temporarilyMoveItem(from: Int, to: Int, firstPos: Int, offsetTop: Int) {
        this.firstPos = firstPos
        this.offsetTop = offsetTop

        adapter.temporarilyMoveItem(from, to)
    }

    /**
     * After the temporary moves the dragged server already sits at the target position, so it is
     * read from there before the move is committed.
     */
    override fun finallyMoveItem(from: Int, to: Int) {
        val server = adapter.getItemAtAdapterPosition(to)
        if (server != null) {
            viewModel.moveItem(server, from, to)
        }
    }

    /**
     * A move from an empty position is refused; the target item may be null and is passed to the
     * delegate as it is.
     */
    override fun canMoveItem(from: Int, to: Int): Boolean {
        val server = adapter.getItemAtAdapterPosition(from)
        return if (server != null) {
            delegate.serverCanBeMovedToPosition(
                server,
                adapter.getItemAtAdapterPosition(to),
                from,
                to
            )
        } else false
    }

    /**
     * A missing edit mode value counts as not active.
     */
    override fun isEditModeActive() = adapter.editMode.value ?: false

    /**
     * Clearing the recorded server means a later menu click without an open popup returns false.
     */
    override fun onDismiss(menu: PopupMenu?) {
        viewModel.serverWithOpenedContextMenu = null
    }

    /**
     * All selected servers are shared in one call, using the application context.
     */
    override fun shareSelectedItems() {
        val application = requireContext().applicationContext as Application
        viewModel.shareServers(application, *adapter.selectedItems.toTypedArray())
    }

    private fun showError(@StringRes error: Int) {
        showError(getString(error))
    }

    override fun selectAllItems() {
        adapter.selectAllItems()
    }
}
