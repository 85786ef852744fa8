/*
 * Shows the account supplied by the injected delegate and offers two bottom buttons: one continues
 * sign-in as that user, and the other either cancels a running sign-in or starts an account
 * switch. The view model is built on first use from the delegate's user data. Its user data,
 * switching flag and second-button text feed the button models through LiveData maps. onCreateView
 * picks a tablet or phone layout, inflates the app's header into a stub and forwards image scale
 * and offset into a mediator; onViewCreated subscribes to both process streams, and onResume sets
 * up the toolbar once per view.
 */
package com.branerix.android.commonui.serversettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.navigation.fragment.findNavController
import com.branerix.android.commonui.core.model.CUIScaleAndOffset
import com.branerix.android.commonui.core.uicomponents.CUIOffsetImageView
import com.branerix.android.commonui.core.utilities.CUIAsynchronousHandle
import com.branerix.android.commonui.core.utilities.CUIBaseViewModelFactory
import com.branerix.android.commonui.core.utilities.CUIUtils
import com.branerix.android.commonui.core.utilities.createSnackBarMessage
import com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData
import com.branerix.android.commonui.progressbars.CUIButtonWithProgressBar
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsUserDelegate
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsUserFragmentBinding
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsUserFragmentTabletBinding
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils
import com.branerix.android.commonui.serversettings.utilities.setupStaticToolbarWithNavController
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsUserData
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsUserViewModel

/**
 * Fragment onto which a user can verify the username and chose to log-in as that user,
 * or use a different server or account.
 */
class CUIServerSettingsUserFragment : Fragment() {

    /**
     * Makes initializeToolbar run only once per created view; onCreateView resets it so a
     * recreated view is set up again on its next resume.
     */
    private var toolbarInitialized = false
    /**
     * Built on first access, which needs an attached activity and the delegate; ViewModelProvider
     * hands back the existing instance for this fragment, so the factory and delegate.userData are
     * used only when none exists yet.
     */
    private val viewModel: CUIServerSettingsUserViewModel by lazy {
        ViewModelProvider(this, CUIBaseViewModelFactory {
            CUIServerSettingsUserViewModel(requireActivity().application, delegate.userData)
        }).get(CUIServerSettingsUserViewModel::class.java)
    }

    private lateinit var firstButton: CUIButtonWithProgressBar
    private lateinit var secondButton: CUIButtonWithProgressBar
    /**
     * Resolved from the hosting activity on first use; the !! throws if the injector returns no
     * delegate, so the host must provide one before the view model or the buttons are used.
     */
    internal val delegate: CUIIServerSettingsUserDelegate by lazy {
        CUIServerSettingsInjectorUtils.provideUserDelegate(requireActivity())!!
    }

    /**
     * Handle of the sign-in in flight, kept so the second button can cancel it; each new sign-in
     * event replaces it, and a cancel clears it.
     */
    private var continueSignInHandle: CUIAsynchronousHandle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Re-emits the frame image's scale and offset, if the layout has such an image, so the
        // user data can hold it before the view exists; otherwise it stays empty.
        val combinedScaleAndOffset = MediatorLiveData<CUIScaleAndOffset?>()
        // The first button reads the continue-as string filled with the current user's name and is
        // disabled while an account switch runs; the second button's label comes straight from the
        // view model.
        val userData = CUIServerSettingsUserData(
            viewModel,
            delegate.appName,
            combinedScaleAndOffset,
            *arrayOf(
                CUIFrameBottomButtonData(
                    text = viewModel.userData.map {getString(R.string.cui_servers_continue_as_user, it?.name)},
                    listener = View.OnClickListener { continueSignIn() },
                    enabled = viewModel.switchingAccounts.map { !it }
                ),
                CUIFrameBottomButtonData(
                    text = viewModel.secondButtonText,
                    listener = View.OnClickListener {onSecondButtonClicked()}
                )
            )
        )

        // Both generated bindings are used through their common base type after inflation, so only
        // the setup that needs the concrete class sits inside the branches.
        val binding: ViewDataBinding
        val viewStub :ViewStub?
        if (CUIUtils.isTablet(requireContext())) {
            binding = CuiServerSettingsUserFragmentTabletBinding.inflate(inflater, container, false)
            binding.data = userData
            viewStub = binding.cuiGetStartedHeaderView.viewStub
        }else {
            binding = CuiServerSettingsUserFragmentBinding.inflate(inflater, container, false)
            binding.data = userData
            viewStub = binding.cuiGetStartedHeaderView.viewStub
        }
        // Lets the LiveData expressions in the layout update and stop with the view's lifecycle
        // rather than the fragment's.
        binding.lifecycleOwner = viewLifecycleOwner

        // The header layout comes from the application-name data, so each app supplies its own
        // header; if the binding gives no stub, inflation is skipped.
        viewStub?.apply {
            layoutResource = userData.applicationName.layout
            inflate()
        }
        // Only a CUIOffsetImageView feeds the mediator; a missing view or any other view type
        // leaves it empty.
        val scaleAndOffset = binding.root.findViewById<View>(R.id.frame_container)
        (scaleAndOffset as? CUIOffsetImageView)?.apply{
            combinedScaleAndOffset.addSource(this.scaleAndOffsetData) {
                    combinedScaleAndOffset.value = it
            }
        }

        // Both casts throw if the id is missing from the inflated layout or is not a
        // CUIButtonWithProgressBar.
        firstButton = binding.root.findViewById<View>(R.id.cui_frame_first_button) as CUIButtonWithProgressBar
        secondButton = binding.root.findViewById<View>(R.id.cui_frame_second_button) as CUIButtonWithProgressBar
        toolbarInitialized = false

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subscribeUI()
    }

    override fun onResume() {
        super.onResume()

        initializeToolbar()
    }


    private fun subscribeUI() {
        // Each event is acted on only once. Null data means sign-in is still running, so the
        // button shows progress. Any data ends loading; then a true result hands over to the
        // delegate, false does nothing, and a null result shows the error.
        viewModel.signInProcess.observe(viewLifecycleOwner, Observer { event ->
            event?.dataIfNotHandled?.let { asyncResult ->
                continueSignInHandle = asyncResult.handle
                var isFetching = true
                asyncResult.data?.apply {
                    isFetching = false
                    result?.let {
                        if (it) {
                            delegate.continueAsCurrentUser()
                        }
                    } ?: error?.let {
                        createSnackBarMessage(it, 0).show()
                    }
                }
                if (isFetching) {
                    firstButton.startLoading()
                } else {
                    firstButton.stopLoading()
                }
            }
        })
        // Same handling as sign-in, but for account switching on the second button; no handle is
        // kept, so a switch cannot be cancelled from here.
        viewModel.switchAccountsProcess.observe(viewLifecycleOwner, Observer { event ->
            event?.dataIfNotHandled?.let { asyncResult ->
                var isFetching = true
                asyncResult.data?.apply {
                    isFetching = false
                    result?.let {
                        if (it) {
                            delegate.switchAccounts()
                        }
                    } ?: error?.let {
                        createSnackBarMessage(it, 0).show()
                    }
                }
                if (isFetching) {
                    secondButton.startLoading()
                } else {
                    secondButton.stopLoading()
                }
            }
        })
    }

    /**
     * Runs from onResume because it needs requireView and the navigation controller; the flag
     * keeps later resumes from setting the action bar again.
     */
    private fun initializeToolbar() {
        if (!toolbarInitialized) {
            val controller = findNavController()
            val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
            (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
            toolbar.setupStaticToolbarWithNavController(controller, null)
            toolbarInitialized = true
        }
    }

    private fun continueSignIn() {
        viewModel.signInProcessStarted(delegate)
    }


    private fun onSecondButtonClicked() {
        // While sign-in shows progress, this button acts as cancel: the handle is cancelled and
        // dropped before the view model is told, so a later click starts an account switch
        // instead.
        if (firstButton.loading) {
            continueSignInHandle?.cancel()
            continueSignInHandle = null
            viewModel.signInProcessCancelled()
        } else {
            viewModel.switchAccounts(delegate)
        }
    }

}
