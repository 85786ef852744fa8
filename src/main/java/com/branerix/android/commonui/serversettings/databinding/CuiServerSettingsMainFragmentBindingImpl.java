/*
 * Implements the main layout binding. The constructor maps eight view slots, keeps the three views
 * that carry expressions but have no public field, and invalidates everything. Each setter stores
 * its value, sets one bit in mDirtyFlags, notifies and requests a rebind, while changes in the
 * view model's three LiveData values arrive through onFieldChange as bits 0x1, 0x2 and 0x4.
 * executeBindings takes and clears the bits under the lock, reads only the LiveData groups whose
 * bits are set, re-registers their observers, writes results to the views and runs the two
 * included bindings last.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branerix.android.commonui.serversettings.BR;
import com.branerix.android.commonui.serversettings.R;

public class CuiServerSettingsMainFragmentBindingImpl extends CuiServerSettingsMainFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Eight slots matches the count given to mapBindings; slot 0 is the wrapper and slot 1 the
        // inner ConstraintLayout.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(8);
        // The app bar layout included under slot 0 is bound into slot 5, and the bottom buttons
        // layout included under slot 1 into slot 6.
        sIncludes.setIncludes(0, 
            new String[] {"cui_frames_appbar"},
            new int[] {5},
            new int[] {com.branerix.android.commonui.frames.R.layout.cui_frames_appbar});
        sIncludes.setIncludes(1, 
            new String[] {"cui_frames_bottom_buttons"},
            new int[] {6},
            new int[] {com.branerix.android.commonui.frames.R.layout.cui_frames_bottom_buttons});
        // Views that only carry an id get a slot too: the inner coordinator container lands in
        // slot 7.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cui_frame_inner_container, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    @NonNull
    private final com.branerix.android.commonui.frames.databinding.CuiFramesBottomButtonsBinding mboundView11;
    @NonNull
    private final android.widget.TextView mboundView3;

    public CuiServerSettingsMainFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills an array of eight entries, which the
        // private constructor casts to the concrete types.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingsMainFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 4 matches the local field ids 0 to 3 handled in onFieldChange; slots 4, 5, 7,
        // 2 and 0 supply the public fields in constructor order.
        super(bindingComponent, root, 4
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[4]
            , (com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding) bindings[5]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (com.branerix.android.commonui.core.uicomponents.CUISlidingLinearLayout) bindings[0]
            );
        // Clears the tag that marked each bound view for mapBindings, once the view has been
        // found.
        this.addServer.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (com.branerix.android.commonui.frames.databinding.CuiFramesBottomButtonsBinding) bindings[6];
        // The bottom buttons binding has no public field, so it is kept here and registered as
        // contained, like the app bar.
        setContainedBinding(this.mboundView11);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.serverList.setTag(null);
        this.wrapper.setTag(null);
        // Stores this binding on the root view so a later bind or lookup on that view returns it.
        setRootTag(root);
        // Forces the first pass to write every view, using the defaults when no variable has been
        // set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x80 alone is enough because every mask tested in
                // executeBindings includes it, so any earlier bits would add nothing.
                mDirtyFlags = 0x80L;
        }
        appBarLayout.invalidateAll();
        mboundView11.invalidateAll();
        // Included bindings are invalidated first, so the parent's pass, which ends with
        // executeBindingsOn for each, refreshes them as well.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (appBarLayout.hasPendingBindings()) {
            return true;
        }
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches by the BR id; an id this layout does not declare returns false and stores
        // nothing, while a value of the wrong type fails the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.bottomButtonDataArray == variableId) {
            setBottomButtonDataArray((com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData[]) variable);
        }
        else if (BR.addButtonListener == variableId) {
            setAddButtonListener((android.view.View.OnClickListener) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsMainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x10, which only the 0x90 check tests, so the next pass only hands the array to the
     * bottom buttons binding.
     */
    public void setBottomButtonDataArray(@Nullable com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData[] BottomButtonDataArray) {
        this.mBottomButtonDataArray = BottomButtonDataArray;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.bottomButtonDataArray);
        super.requestRebind();
    }
    /**
     * Follows the same order as the other setters: store, set the bit under the lock, notify, then
     * schedule. Bit 0x20 is tested only by the 0xa0 check, so the pass rebinds the click listener
     * and nothing else.
     */
    public void setAddButtonListener(@Nullable android.view.View.OnClickListener AddButtonListener) {
        this.mAddButtonListener = AddButtonListener;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.addButtonListener);
        super.requestRebind();
    }
    /**
     * Bit 0x40 is in all three LiveData masks, so a new view model causes all three of its
     * LiveData values to be read and re-registered.
     */
    public void setViewModel(@Nullable com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsMainViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The owner is passed down to both included bindings so their LiveData observers follow
        // the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        appBarLayout.setLifecycleOwner(lifecycleOwner);
        mboundView11.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0 to 2 are the slots passed to updateLiveDataRegistration in executeBindings; each
        // case only marks a bit, and a true result tells the base class to request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelServersAreEmpty((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelSigningIn((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelShouldShowEmptyMessage((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeAppBarLayout((com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelServersAreEmpty(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> ViewModelServersAreEmpty, int fieldId) {
        // Only a whole-object change (BR._all) counts; any other fieldId returns false and causes
        // no rebind, here and in the three handlers below.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSigningIn(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelSigningIn, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShouldShowEmptyMessage(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelShouldShowEmptyMessage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAppBarLayout(com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding AppBarLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the bits and zeroes them in one locked step, so a setter running during this pass
        // sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These are the defaults when the view model or a LiveData is null. With all three false,
        // the list gets false and the empty-message text gets true for bindIsInvisible, and the
        // add button is enabled.
        boolean viewModelSigningInGetValue = false;
        boolean viewModelShouldShowEmptyMessageGetValue = false;
        // Fields are copied into locals once, so the whole pass works from one snapshot of the
        // variables.
        com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData[] bottomButtonDataArray = mBottomButtonDataArray;
        boolean viewModelServersAreEmptyGetValue = false;
        android.view.View.OnClickListener addButtonListener = mAddButtonListener;
        com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsMainViewModel viewModel = mViewModel;
        boolean notViewModelSigningInGetValue = false;
        boolean notViewModelShouldShowEmptyMessageGetValue = false;

        // 0xc7 covers the three LiveData bits plus viewModel (0x40) and the full refresh (0x80);
        // none of these reads happen when only the listener or the button array changed.
        if ((dirtyFlags & 0xc7L) != 0) {



                // Runs when serversAreEmpty changed, the view model changed, or a full refresh was
                // requested.
                if ((dirtyFlags & 0xc1L) != 0) {

                        // read viewModel != null
                        boolean viewModelNull = false;
                        // read viewModel
                        com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsMainViewModel viewModel_1 = null;
                        // read viewModel.serversAreEmpty
                        androidx.lifecycle.MediatorLiveData<java.lang.Boolean> viewModelServersAreEmpty = null;


                        viewModelNull = (viewModel) != (null);
                        if (viewModelNull) {




                            viewModel_1 = viewModel;

                            if (viewModel_1 != null) {
                                // read viewModel.serversAreEmpty
                                viewModelServersAreEmpty = viewModel_1.getServersAreEmpty();
                            }
                        }


                        // Moves the slot 0 observer to the current LiveData; passing null when
                        // there is no view model drops the old registration, so a discarded view
                        // model no longer triggers rebinds.
                        updateLiveDataRegistration(0, viewModelServersAreEmpty);


                        // A LiveData holding null unboxes to false through safeUnbox.
                        if (viewModelServersAreEmpty != null) {
                            // read viewModel.serversAreEmpty.getValue()
                            viewModelServersAreEmptyGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelServersAreEmpty.getValue());
                        }
                }

                // Runs for signingIn, view model or full refresh; the value is negated because the
                // add button is enabled only while signingIn is false.
                if ((dirtyFlags & 0xc2L) != 0) {

                        // read viewModel != null
                        boolean viewModelNull_1 = false;
                        // read viewModel
                        com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsMainViewModel viewModel_2 = null;
                        // read viewModel.signingIn
                        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelSigningIn = null;


                        viewModelNull_1 = (viewModel) != (null);
                        if (viewModelNull_1) {




                            viewModel_2 = viewModel;

                            if (viewModel_2 != null) {
                                // read viewModel.signingIn
                                viewModelSigningIn = viewModel_2.getSigningIn();
                            }
                        }


                        updateLiveDataRegistration(1, viewModelSigningIn);


                        if (viewModelSigningIn != null) {
                            // read viewModel.signingIn.getValue()
                            viewModelSigningInGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSigningIn.getValue());
                        }


                        // read !viewModel.signingIn.getValue()
                        notViewModelSigningInGetValue = !(viewModelSigningInGetValue);
                }

                // The negation means the empty-message text receives true for bindIsInvisible
                // whenever shouldShowEmptyMessage is false or unavailable.
                if ((dirtyFlags & 0xc4L) != 0) {

                        // read viewModel != null
                        boolean viewModelNull_2 = false;
                        // read viewModel
                        com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsMainViewModel viewModel_3 = null;
                        // read viewModel.shouldShowEmptyMessage
                        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelShouldShowEmptyMessage = null;


                        viewModelNull_2 = (viewModel) != (null);
                        if (viewModelNull_2) {




                            viewModel_3 = viewModel;

                            if (viewModel_3 != null) {
                                // read viewModel.shouldShowEmptyMessage
                                viewModelShouldShowEmptyMessage = viewModel_3.getShouldShowEmptyMessage();
                            }
                        }


                        updateLiveDataRegistration(2, viewModelShouldShowEmptyMessage);


                        if (viewModelShouldShowEmptyMessage != null) {
                            // read viewModel.shouldShowEmptyMessage.getValue()
                            viewModelShouldShowEmptyMessageGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShouldShowEmptyMessage.getValue());
                        }


                        // read !viewModel.shouldShowEmptyMessage.getValue()
                        notViewModelShouldShowEmptyMessageGetValue = !(viewModelShouldShowEmptyMessageGetValue);
                }
        }
        // 0xa0 is the listener bit plus the full refresh; a null listener is passed through to
        // setOnClickListener as well.
        if ((dirtyFlags & 0xa0L) != 0) {

            this.addServer.setOnClickListener(addButtonListener);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            this.addServer.setEnabled(notViewModelSigningInGetValue);
        }
        if ((dirtyFlags & 0x90L) != 0) {

            // The array is only handed to the included binding here; that binding's own pass, run
            // by executeBindingsOn below, applies it.
            this.mboundView11.setBottomButtonDataArray(bottomButtonDataArray);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            com.branerix.android.commonui.core.uicomponents.CUIBindingAdaptersKt.bindIsInvisible(this.mboundView3, notViewModelShouldShowEmptyMessageGetValue);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // The list gets serversAreEmpty itself, not negated, unlike the message text above.
            com.branerix.android.commonui.core.uicomponents.CUIBindingAdaptersKt.bindIsInvisible(this.serverList, viewModelServersAreEmptyGetValue);
        }
        // Included bindings run last, after the parent has pushed values into them, so they see
        // this pass's data.
        executeBindingsOn(appBarLayout);
        executeBindingsOn(mboundView11);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.serversAreEmpty
        flag 1 (0x2L): viewModel.signingIn
        flag 2 (0x4L): viewModel.shouldShowEmptyMessage
        flag 3 (0x8L): appBarLayout
        flag 4 (0x10L): bottomButtonDataArray
        flag 5 (0x20L): addButtonListener
        flag 6 (0x40L): viewModel
        flag 7 (0x80L): null
    flag mapping end*/
}
