/*
 * Binds the server settings detail screen's views to a CUIServerSettingsDetailViewModel and writes
 * edits in the name and URL fields back into its server data. Views are collected once into a
 * 21-slot array. The included app bar has its own binding, which is invalidated, given the
 * lifecycle owner and executed along with this one. Setters and LiveData callbacks only set bits
 * in mDirtyFlags and request a rebind; executeBindings later takes and clears those bits and
 * updates only the view groups whose masks match. Which fields are enabled, shown or hinted
 * depends on whether the fragment args carry an existing server and what kind of server it is.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.branerix.android.commonui.core.uicomponents.CUIBindingAdaptersKt;
import com.branerix.android.commonui.core.utilities.CUIEvent;
import com.branerix.android.commonui.frames.R;
import com.branerix.android.commonui.serversettings.BR;
import com.branerix.android.commonui.serversettings.CUIServerSettingsDetailFragmentArgs;
import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.android.commonui.serversettings.data.CUIServerData;
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsExtensionsKt;
import com.branerix.android.commonui.serversettings.utilities.CUITextWatcher;
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel;
import com.branerix.android.commonui.serversettings.viewmodels.CUITestingConnectionState;

/**
 * Adds two container views without ids to the view references passed to the superclass, and keeps
 * the pending-update bits and the two-way text listeners for this layout.
 */
public class CuiServerSettingsDetailFragmentBindingImpl extends CuiServerSettingsDetailFragmentBinding  {

    /**
     * Describes the single include in the layout: slot 0, the root, holds the cui_frames_appbar
     * layout, whose binding lands in slot 16 of the 21 collected bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have an id but no binding expression, mapped to slots 17 to 20 so that
     * mapBindings still places them in the array handed to the superclass.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(21);
        sIncludes.setIncludes(0, 
            new String[] {"cui_frames_appbar"},
            new int[] {16},
            new int[] {R.layout.cui_frames_appbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.branerix.android.commonui.serversettings.R.id.test_button_wrapper, 17);
        sViewsWithIds.put(com.branerix.android.commonui.serversettings.R.id.test_result_wrapper, 18);
        sViewsWithIds.put(com.branerix.android.commonui.serversettings.R.id.qr_code, 19);
        sViewsWithIds.put(com.branerix.android.commonui.serversettings.R.id.qr_code_progress_bar, 20);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView11;
    /**
     * Container at slot 15, made visible only while the peeked save state is SAVING; mboundView11
     * at slot 11 is likewise visible only while a connection test is TESTING.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView15;
    // Inverse Binding Event Handlers
    private InverseBindingListener serverNameandroidTextAttrChanged = new InverseBindingListener() {
        // Runs when the user edits serverName and copies the field's current text into the view
        // model's server data through setName. If the view model or its server data is null, the
        // text is written nowhere and stays only in the EditText.
        @Override
        public void onChange() {
            // Inverse of viewModelServerData.name
            //         is viewModelServerData.setName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(serverName);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel viewModel = mViewModel;
            // viewModel.getServerData()
            com.branerix.android.commonui.serversettings.data.CUIServerData viewModelServerData = null;
            // viewModel.getServerData() != null
            boolean viewModelServerDataJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelServerData = viewModel.getServerData();

                viewModelServerDataJavaLangObjectNull = (viewModelServerData) != (null);
                if (viewModelServerDataJavaLangObjectNull) {




                    viewModelServerData.setName(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same write-back as the name listener, here from serverUrl into setUrl, with the same two
     * null checks.
     */
    private InverseBindingListener serverUrlandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModelServerData.url
            //         is viewModelServerData.setUrl((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(serverUrl);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel viewModel = mViewModel;
            // viewModel.getServerData()
            com.branerix.android.commonui.serversettings.data.CUIServerData viewModelServerData = null;
            // viewModel.getServerData() != null
            boolean viewModelServerDataJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelServerData = viewModel.getServerData();

                viewModelServerDataJavaLangObjectNull = (viewModelServerData) != (null);
                if (viewModelServerDataJavaLangObjectNull) {




                    viewModelServerData.setUrl(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Bits of pending work, listed in the flag mapping at the end of the class: bits 0 to 6 match
     * the observed slots in onFieldChange, 0x80 is the view model and 0x100 forces a full pass.
     * Higher bits are never stored here; executeBindings sets them only in its local copy to
     * choose branches. The constructor's invalidateAll overwrites the initial all-ones value.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated root and fills a 21-element array using sIncludes and
     * sViewsWithIds, then hands that array to the private constructor.
     */
    public CuiServerSettingsDetailFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingsDetailFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 is the number of observable slots and matches cases 0 to 6 in onFieldChange; each
        // bindings index is cast to the type of the superclass field that receives it.
        super(bindingComponent, root, 7
            , (com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding) bindings[16]
            , (com.google.android.material.button.MaterialButton) bindings[14]
            , (com.branerix.android.commonui.core.uicomponents.CUISlidingCoordinatorLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ProgressBar) bindings[20]
            , (com.google.android.material.textfield.TextInputEditText) bindings[3]
            , (com.google.android.material.textfield.TextInputLayout) bindings[2]
            , (com.google.android.material.textfield.TextInputEditText) bindings[5]
            , (com.google.android.material.textfield.TextInputLayout) bindings[4]
            , (com.google.android.material.textfield.TextInputEditText) bindings[9]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (com.google.android.material.textfield.TextInputEditText) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[17]
            , (com.google.android.material.button.MaterialButton) bindings[10]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            );
        // Clears the tags that mapBindings read to locate each bound view, so these views no
        // longer carry layout markers.
        this.clearData.setTag(null);
        this.cuiFrameInnerContainer.setTag(null);
        this.mboundView11 = (android.widget.LinearLayout) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView15 = (android.widget.FrameLayout) bindings[15];
        this.mboundView15.setTag(null);
        this.mdmNote.setTag(null);
        this.serverName.setTag(null);
        this.serverNameWrapper.setTag(null);
        this.serverOauthUrl.setTag(null);
        this.serverOauthUrlWrapper.setTag(null);
        this.serverTenantId.setTag(null);
        this.serverTenantIdWrapper.setTag(null);
        this.serverUrl.setTag(null);
        this.serverUrlWrapper.setTag(null);
        this.testConnectionButton.setTag(null);
        this.testingErrorText.setTag(null);
        this.testingSuccessText.setTag(null);
        // Links root to this binding. invalidateAll then schedules the first full pass; without it
        // no view would be filled until a setter or LiveData change ran.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the flags instead of ORing them. 0x100 alone is enough, because every mask
            // tested in executeBindings contains it, and it is the only bit that installs the
            // two-way text listeners.
            mDirtyFlags = 0x100L;
        }
        // The included app bar is invalidated too, so both bindings refresh from the same request.
        appBarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Work is pending if any bit is set here or if the app bar binding still reports
            // pending bindings of its own.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (appBarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.viewModel is accepted. Any other id changes nothing and returns false, so the
        // caller learns that the variable does not belong to this layout.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel ViewModel) {
        // Setting 0x80 makes the next pass re-read every view model property, because each mask in
        // executeBindings includes 0x80. With a null view model that pass falls back to the
        // new-server defaults.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on to the app bar binding, so its LiveData observers follow the same
        // lifecycle as this binding's.
        appBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateLiveDataRegistration in executeBindings
        // (0 to 4 and 6); slot 5 belongs to the app bar binding. Unknown slots return false and
        // request nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTestingConnectionState((androidx.lifecycle.LiveData<com.branerix.android.commonui.serversettings.viewmodels.CUITestingConnectionState>) object, fieldId);
            case 1 :
                return onChangeViewModelServerURLError((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelTestErrorMessage((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelServerSavingState((androidx.lifecycle.LiveData<com.branerix.android.commonui.core.utilities.CUIEvent<com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel.SavingState>>) object, fieldId);
            case 4 :
                return onChangeViewModelServerNameError((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeAppBarLayout((com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding) object, fieldId);
            case 6 :
                return onChangeViewModelTestButtonEnabled((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler here follows the same pattern: only a whole-object change (fieldId BR._all)
     * marks that slot's bit and returns true, which requests a rebind; any other fieldId returns
     * false. This handler owns bit 0x1.
     */
    private boolean onChangeViewModelTestingConnectionState(androidx.lifecycle.LiveData<com.branerix.android.commonui.serversettings.viewmodels.CUITestingConnectionState> ViewModelTestingConnectionState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelServerURLError(androidx.lifecycle.LiveData<java.lang.String> ViewModelServerURLError, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTestErrorMessage(androidx.lifecycle.LiveData<java.lang.String> ViewModelTestErrorMessage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelServerSavingState(androidx.lifecycle.LiveData<com.branerix.android.commonui.core.utilities.CUIEvent<com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel.SavingState>> ViewModelServerSavingState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelServerNameError(androidx.lifecycle.LiveData<java.lang.String> ViewModelServerNameError, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAppBarLayout(com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding AppBarLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTestButtonEnabled(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelTestButtonEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A change that arrives while this pass
        // runs therefore sets fresh bits and is handled by a later pass, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every local starts at null or false. A block whose mask misses the dirty flags leaves
        // its values at these defaults, and the matching view updates below are skipped under the
        // same mask.
        CUIServerSettingsDetailViewModel viewModel = mViewModel;
        CUIServerSettingsDetailFragmentArgs viewModelFragmentArgs = null;
        CUIIServer fragmentArgsServer = null;
        // fragmentArgs.getServer() == null
        boolean fragmentArgsServerJavaLangObjectNull = false;
        CUITextWatcher viewModelServerNameTextWatcher = null;
        CUITextWatcher viewModelUrlTextWatcher = null;
        java.lang.String viewModelServerDataName = null;
        java.lang.String viewModelServerDataUrl = null;
        java.lang.String fragmentArgsServerOAuthURL = null;
        java.lang.String fragmentArgsServerTenant = null;
        boolean testingConnectionStateNotTesting = false;
        boolean testingConnectionStateNotSucceeded = false;
        boolean testingConnectionStateNotFailed = false;
        boolean testingConnectionStateTesting = false;
        java.lang.String viewModelServerURLErrorGetValue = null;
        boolean viewModelServerURLErrorGetValueJavaLangObjectNull = false;
        java.lang.String viewModelTestErrorMessageGetValue = null;
        boolean serverSavingStateNotSaving = false;
        java.lang.String viewModelServerNameErrorGetValue = null;
        boolean viewModelServerNameErrorGetValueJavaLangObjectNull = false;
        boolean viewModelTestButtonEnabledSafeUnbox = false;

        // 0x1df covers every view model bit and 0x100 but not 0x20. A change reported only by the
        // app bar skips all reads here and reaches executeBindingsOn with no view of this layout
        // touched.
        if ((dirtyFlags & 0x1dfL) != 0) {
            // Runs when the view model was replaced or everything was invalidated, and reads the
            // inputs that are not LiveData. With a null view model or null fragment args,
            // fragmentArgsServer stays null, which is treated below as a new server.
            if ((dirtyFlags & 0x180L) != 0) {
                CUIServerData viewModelServerData = null;
                if (viewModel != null) {
                    viewModelFragmentArgs = viewModel.getFragmentArgs();
                    viewModelServerNameTextWatcher = viewModel.getServerNameTextWatcher();
                    viewModelUrlTextWatcher = viewModel.getUrlTextWatcher();
                    viewModelServerData = viewModel.getServerData();
                }
                if (viewModelFragmentArgs != null) {
                    fragmentArgsServer = viewModelFragmentArgs.getServer();
                }
                if (viewModelServerData != null) {
                    viewModelServerDataName = viewModelServerData.getName();
                    viewModelServerDataUrl = viewModelServerData.getUrl();
                }
                if (fragmentArgsServer != null) {
                    fragmentArgsServerOAuthURL = fragmentArgsServer.getOAuthURL();
                    fragmentArgsServerTenant = fragmentArgsServer.getTenant();
                }
                fragmentArgsServerJavaLangObjectNull = (fragmentArgsServer) == (null);
                if ((dirtyFlags & 0x180L) != 0) {
                    // These higher bits exist only in the local dirtyFlags and select branches
                    // later in this pass. 0x200, 0x8000, 0x20000, 0x200000, 0x800000 and 0x2000000
                    // mark that an existing server must be queried; the other set marks the
                    // no-server case.
                    if (fragmentArgsServerJavaLangObjectNull) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x400000L;
                        dirtyFlags |= 0x1000000L;
                        dirtyFlags |= 0x4000000L;
                    }
                    else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x200000L;
                        dirtyFlags |= 0x800000L;
                        dirtyFlags |= 0x2000000L;
                    }
                }
            }
            if ((dirtyFlags & 0x181L) != 0) {
                LiveData<CUITestingConnectionState> viewModelTestingConnectionState = null;
                if (viewModel != null) {
                    // read viewModel.testingConnectionState
                    viewModelTestingConnectionState = viewModel.getTestingConnectionState();
                }
                // Points slot 0 at the current LiveData, so the old LiveData of a replaced view
                // model stops triggering updates; a null LiveData just drops the observer.
                updateLiveDataRegistration(0, viewModelTestingConnectionState);

                CUITestingConnectionState viewModelTestingConnectionStateGetValue = null;
                if (viewModelTestingConnectionState != null) {
                    // read viewModel.testingConnectionState.value
                    viewModelTestingConnectionStateGetValue = viewModelTestingConnectionState.getValue();
                }
                // A missing LiveData or value counts as not testing, not succeeded and not failed.
                // The slot 11 row, the error text and the success text are then made invisible,
                // and the test button stays visible.
                testingConnectionStateNotTesting = viewModelTestingConnectionStateGetValue != CUITestingConnectionState.TESTING;
                testingConnectionStateNotSucceeded = viewModelTestingConnectionStateGetValue != CUITestingConnectionState.SUCCEEDED;
                testingConnectionStateNotFailed = viewModelTestingConnectionStateGetValue != CUITestingConnectionState.FAILED;
                testingConnectionStateTesting = viewModelTestingConnectionStateGetValue == CUITestingConnectionState.TESTING;
            }
            if ((dirtyFlags & 0x182L) != 0) {
                LiveData<java.lang.String> viewModelServerURLError = null;
                if (viewModel != null) {
                    // read viewModel.serverURLError
                    viewModelServerURLError = viewModel.getServerURLError();
                }
                updateLiveDataRegistration(1, viewModelServerURLError);

                if (viewModelServerURLError != null) {
                    viewModelServerURLErrorGetValue = viewModelServerURLError.getValue();
                }
                // True when a URL error message is present; it turns on the URL wrapper's error
                // display below.
                viewModelServerURLErrorGetValueJavaLangObjectNull = (viewModelServerURLErrorGetValue) != (null);
            }
            if ((dirtyFlags & 0x184L) != 0) {
                LiveData<java.lang.String> viewModelTestErrorMessage = null;
                if (viewModel != null) {
                    // read viewModel.testErrorMessage
                    viewModelTestErrorMessage = viewModel.getTestErrorMessage();
                }
                updateLiveDataRegistration(2, viewModelTestErrorMessage);

                if (viewModelTestErrorMessage != null) {
                    viewModelTestErrorMessageGetValue = viewModelTestErrorMessage.getValue();
                }
            }
            if ((dirtyFlags & 0x188L) != 0) {
                LiveData<CUIEvent<CUIServerSettingsDetailViewModel.SavingState>> viewModelServerSavingState = null;
                if (viewModel != null) {
                    // read viewModel.serverSavingState
                    viewModelServerSavingState = viewModel.getServerSavingState();
                }
                updateLiveDataRegistration(3, viewModelServerSavingState);

                // A null LiveData, a null event or a null payload all compare unequal to SAVING,
                // so in each of those cases the slot 15 container is made invisible.
                CUIEvent<CUIServerSettingsDetailViewModel.SavingState> viewModelServerSavingStateGetValue = null;
                if (viewModelServerSavingState != null) {
                    // read viewModel.serverSavingState.value
                    viewModelServerSavingStateGetValue = viewModelServerSavingState.getValue();
                }
                // peek without consuming the event
                serverSavingStateNotSaving = (viewModelServerSavingStateGetValue != null ? viewModelServerSavingStateGetValue.peekData() : null)
                    != CUIServerSettingsDetailViewModel.SavingState.SAVING;
            }
            if ((dirtyFlags & 0x190L) != 0) {
                LiveData<java.lang.String> viewModelServerNameError = null;
                if (viewModel != null) {
                    // read viewModel.serverNameError
                    viewModelServerNameError = viewModel.getServerNameError();
                }
                updateLiveDataRegistration(4, viewModelServerNameError);

                if (viewModelServerNameError != null) {
                    viewModelServerNameErrorGetValue = viewModelServerNameError.getValue();
                }
                // True when a name error message is present; it drives the name wrapper's error
                // display in the same way as the URL error.
                viewModelServerNameErrorGetValueJavaLangObjectNull = (viewModelServerNameErrorGetValue) != (null);
            }
            if ((dirtyFlags & 0x1c0L) != 0) {
                LiveData<java.lang.Boolean> viewModelTestButtonEnabled = null;
                if (viewModel != null) {
                    // read viewModel.testButtonEnabled
                    viewModelTestButtonEnabled = viewModel.getTestButtonEnabled();
                }
                updateLiveDataRegistration(6, viewModelTestButtonEnabled);

                // safeUnbox turns a null Boolean into false, so the test button stays disabled
                // until the LiveData holds true.
                viewModelTestButtonEnabledSafeUnbox = ViewDataBinding.safeUnbox(viewModelTestButtonEnabled != null ? viewModelTestButtonEnabled.getValue() : null);
            }
        }
        // an existing server without an OAuth URL
        boolean fragmentArgsServerOAuthURLJavaLangObjectNull = (dirtyFlags & 0x200L) != 0 && fragmentArgsServerOAuthURL == null;
        // These four values are filled only for an existing server, each one guarded by its own
        // branch bit. For a new server the later block forces the not-MDM and no-clearing values
        // to true, and basicServer stays false.
        boolean basicServer = false;
        boolean fragmentArgsServerIsEditable = false;
        boolean fragmentArgsServerNotMDMServer = false;
        boolean fragmentArgsServerNotSupportsClearingData = false;
        // 0x2a28000 is the union of the existing-server branch bits, so the server queries below
        // run only when a server object was found in this pass.
        if ((dirtyFlags & 0x2a28000L) != 0) {
            if (viewModel != null) {
                viewModelFragmentArgs = viewModel.getFragmentArgs();
            }
            if (viewModelFragmentArgs != null) {
                fragmentArgsServer = viewModelFragmentArgs.getServer();
            }
            if ((dirtyFlags & 0x200000L) != 0) {
                fragmentArgsServerNotMDMServer = !(fragmentArgsServer != null ? fragmentArgsServer.isMDMServer() : false);
            }
            if ((dirtyFlags & 0x2020000L) != 0) {
                basicServer = CUIServerSettingsExtensionsKt.isBasicServer(fragmentArgsServer);
                // Sets branch bit 0x100000 for a basic server; the URL editability step below
                // reads only that bit.
                if ((dirtyFlags & 0x2000000L) != 0) {
                    if (basicServer) {
                        dirtyFlags |= 0x100000L;
                    }
                    else {
                        dirtyFlags |= 0x80000L;
                    }
                }
            }
            if ((dirtyFlags & 0x800000L) != 0) {
                fragmentArgsServerNotSupportsClearingData = !(fragmentArgsServer != null ? fragmentArgsServer.supportsClearingData() : false);
            }
            if ((dirtyFlags & 0x8000L) != 0 && fragmentArgsServer != null) {
                fragmentArgsServerIsEditable = fragmentArgsServer.isEditable();
            }
        }
        boolean serverNameEnabled = false;
        // hides the OAuth URL and tenant fields
        boolean serverDetailsGone = false;
        java.lang.String testingSuccessTextString = null;
        java.lang.String serverUrlWrapperHint = null;
        // Worked cases for this block. With no server, name and URL are enabled, OAuth URL and
        // tenant are hidden, clear data and the MDM note are hidden, and the success text is the
        // configuration-valid string. With an existing non-basic server, the name follows
        // isEditable, those details are shown, and the URL hint is the ion URL string.
        if ((dirtyFlags & 0x180L) != 0) {
            if (fragmentArgsServerJavaLangObjectNull) {
                fragmentArgsServerOAuthURLJavaLangObjectNull = true;
            }
            // serverNameEnabled has to be taken here, before fragmentArgsServerIsEditable is
            // reused below for the URL rule. Moving this line below that step would tie name
            // editing to the basic-server check.
            serverNameEnabled = fragmentArgsServerJavaLangObjectNull ? true : fragmentArgsServerIsEditable;
            serverDetailsGone = fragmentArgsServerJavaLangObjectNull ? true : basicServer;
            if (fragmentArgsServerJavaLangObjectNull) {
                fragmentArgsServerNotMDMServer = true;
                fragmentArgsServerNotSupportsClearingData = true;
            }
            dirtyFlags |= fragmentArgsServerOAuthURLJavaLangObjectNull ? 0x1000L : 0x800L;
            dirtyFlags |= serverDetailsGone ? 0x4000L : 0x2000L;
            // The configuration-valid message is chosen when there is no server or the existing
            // server has no OAuth URL; otherwise the connection-ok message is used.
            testingSuccessTextString = testingSuccessText.getResources().getString(fragmentArgsServerOAuthURLJavaLangObjectNull
                ? com.branerix.android.commonui.serversettings.R.string.cui_servers_configuration_valid
                : com.branerix.android.commonui.serversettings.R.string.cui_servers_server_connection_ok);
            serverUrlWrapperHint = serverDetailsGone
                ? serverUrlWrapper.getResources().getString(com.branerix.android.commonui.serversettings.R.string.cui_servers_server_url)
                : serverUrlWrapper.getResources().getString(com.branerix.android.commonui.serversettings.R.string.cui_servers_server_ion_url);
        }
        // From here on fragmentArgsServerIsEditable means URL editability. For example, an
        // existing basic server with isEditable true ends true, the same server with isEditable
        // false ends false, and an editable non-basic server ends false.
        if ((dirtyFlags & 0x100000L) != 0 && fragmentArgsServer != null) {
            fragmentArgsServerIsEditable = fragmentArgsServer.isEditable();
        }
        // the URL is only editable for basic servers
        if ((dirtyFlags & 0x2000000L) == 0 || !basicServer) {
            fragmentArgsServerIsEditable = false;
        }
        boolean serverUrlEnabled = false;
        if ((dirtyFlags & 0x180L) != 0) {
            // With no server, which includes a null view model, the URL field is enabled;
            // otherwise it follows the value computed just above.
            serverUrlEnabled = fragmentArgsServerJavaLangObjectNull ? true : fragmentArgsServerIsEditable;
        }
        // Name and URL text and watchers come from the view model's server data and watchers.
        // OAuth URL and tenant text come from the fragment args server and are null for a new
        // server.
        if ((dirtyFlags & 0x180L) != 0) {
            CUIBindingAdaptersKt.bindIsGone(clearData, fragmentArgsServerNotSupportsClearingData);
            CUIBindingAdaptersKt.bindIsGone(mdmNote, fragmentArgsServerNotMDMServer);
            TextViewBindingAdapter.setText(serverName, viewModelServerDataName);
            serverName.setEnabled(serverNameEnabled);
            com.branerix.android.commonui.serversettings.adapters.CUIBindingAdaptersKt.bindTextWatcher(serverName, viewModelServerNameTextWatcher);
            TextViewBindingAdapter.setText(serverOauthUrl, fragmentArgsServerOAuthURL);
            CUIBindingAdaptersKt.bindIsGone(serverOauthUrlWrapper, serverDetailsGone);
            TextViewBindingAdapter.setText(serverTenantId, fragmentArgsServerTenant);
            CUIBindingAdaptersKt.bindIsGone(serverTenantIdWrapper, serverDetailsGone);
            TextViewBindingAdapter.setText(serverUrl, viewModelServerDataUrl);
            serverUrl.setEnabled(serverUrlEnabled);
            com.branerix.android.commonui.serversettings.adapters.CUIBindingAdaptersKt.bindTextWatcher(serverUrl, viewModelUrlTextWatcher);
            serverUrlWrapper.setHint(serverUrlWrapperHint);
            TextViewBindingAdapter.setText(testingSuccessText, testingSuccessTextString);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            // The slot 11 row is visible only while TESTING and the test button only while not
            // TESTING. The error and success texts appear only for FAILED and SUCCEEDED
            // respectively.
            CUIBindingAdaptersKt.bindIsInvisible(mboundView11, testingConnectionStateNotTesting);
            CUIBindingAdaptersKt.bindIsInvisible(testConnectionButton, testingConnectionStateTesting);
            CUIBindingAdaptersKt.bindIsInvisible(testingErrorText, testingConnectionStateNotFailed);
            CUIBindingAdaptersKt.bindIsInvisible(testingSuccessText, testingConnectionStateNotSucceeded);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            CUIBindingAdaptersKt.bindIsInvisible(mboundView15, serverSavingStateNotSaving);
        }
        // The two-way listeners are attached only on a full pass, not on each view model change.
        // They read mViewModel at edit time, so they still reach a view model set later without
        // being attached again.
        if ((dirtyFlags & 0x100L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(serverName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, serverNameandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(serverUrl, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, serverUrlandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            // Error display is enabled only for a non-null message; bindError then receives the
            // message, which may be null.
            serverNameWrapper.setErrorEnabled(viewModelServerNameErrorGetValueJavaLangObjectNull);
            com.branerix.android.commonui.serversettings.adapters.CUIBindingAdaptersKt.bindError(serverNameWrapper, viewModelServerNameErrorGetValue);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            serverUrlWrapper.setErrorEnabled(viewModelServerURLErrorGetValueJavaLangObjectNull);
            com.branerix.android.commonui.serversettings.adapters.CUIBindingAdaptersKt.bindError(serverUrlWrapper, viewModelServerURLErrorGetValue);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            // Enablement comes from its own bit 0x40, while the button's visibility follows the
            // testing state bit 0x1 above.
            testConnectionButton.setEnabled(viewModelTestButtonEnabledSafeUnbox);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            // The message follows its own bit 0x4, apart from bit 0x1, which decides whether the
            // error text is visible at all.
            TextViewBindingAdapter.setText(testingErrorText, viewModelTestErrorMessageGetValue);
        }
        // Runs the included app bar's pending bindings at the end of this pass, so its updates are
        // applied together with this layout's.
        executeBindingsOn(appBarLayout);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.testingConnectionState
        flag 1 (0x2L): viewModel.serverURLError
        flag 2 (0x4L): viewModel.testErrorMessage
        flag 3 (0x8L): viewModel.serverSavingState
        flag 4 (0x10L): viewModel.serverNameError
        flag 5 (0x20L): appBarLayout
        flag 6 (0x40L): viewModel.testButtonEnabled
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
    flag mapping end*/
}
