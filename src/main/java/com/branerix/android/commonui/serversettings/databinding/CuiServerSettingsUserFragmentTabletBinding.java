/*
 * Holds the views and included bindings of the tablet user-settings layout and exposes the bound
 * CUIServerSettingsUserData. Inflate and bind factories create it through ViewDataBinding using
 * the tablet layout id, and a concrete subclass supplies setData and the rebinding logic.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.branerix.android.commonui.core.uicomponents.CUISlidingLinearLayout;
import com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding;
import com.branerix.android.commonui.serversettings.R;
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsUserData;

public abstract class CuiServerSettingsUserFragmentTabletBinding extends ViewDataBinding {
    @NonNull
    public final CuiFramesAppbarBinding appBarLayout;
    @NonNull
    public final ConstraintLayout cuiFrameInnerContainer;
    @NonNull
    public final ViewStubProxy cuiGetStartedHeaderView;
    @NonNull
    public final TextView descriptionMessage;
    /**
     * Avatar frame binding for the tablet layout; the constructor attaches it as a contained
     * binding, as it does the app bar.
     */
    @NonNull
    public final CuiServerSettingsAvatarLayoutTabletBinding frameLayout;
    @NonNull
    public final CUISlidingLinearLayout wrapper;
    /**
     * The last value given to setData, and null until then. It is marked bindable so changes to it
     * can be announced to property observers.
     */
    @Bindable
    protected CUIServerSettingsUserData mData;
    protected CuiServerSettingsUserFragmentTabletBinding(Object _bindingComponent, View _root,
            int _localFieldCount, CuiFramesAppbarBinding appBarLayout, ConstraintLayout cuiFrameInnerContainer,
            ViewStubProxy cuiGetStartedHeaderView, TextView descriptionMessage,
            CuiServerSettingsAvatarLayoutTabletBinding frameLayout, CUISlidingLinearLayout wrapper) {
        // The local field count tells the base class how many observable slots a subclass may
        // register.
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        // Only the app bar and the avatar frame are attached here; any other included binding is
        // left to the subclass.
        setContainedBinding(this.appBarLayout);
        this.cuiFrameInnerContainer = cuiFrameInnerContainer;
        this.cuiGetStartedHeaderView = cuiGetStartedHeaderView;
        this.descriptionMessage = descriptionMessage;
        this.frameLayout = frameLayout;
        setContainedBinding(this.frameLayout);
        this.wrapper = wrapper;
    }
    public abstract void setData(@Nullable CUIServerSettingsUserData data);
    @Nullable
    public CUIServerSettingsUserData getData() {
        return mData;
    }
    @NonNull
    public static CuiServerSettingsUserFragmentTabletBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent. attachToRoot follows LayoutInflater rules: with
        // true, the inflated tree is added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CuiServerSettingsUserFragmentTabletBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<CuiServerSettingsUserFragmentTabletBinding>inflateInternal(inflater, R.layout.cui_server_settings_user_fragment_tablet, root, attachToRoot, component);
    }
    @NonNull
    public static CuiServerSettingsUserFragmentTabletBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so no parent layout params are applied to
        // the root.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CuiServerSettingsUserFragmentTabletBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<CuiServerSettingsUserFragmentTabletBinding>inflateInternal(inflater, R.layout.cui_server_settings_user_fragment_tablet, null, false, component);
    }
    /**
     * Binds an already inflated view tree of the tablet layout, using the default component.
     */
    public static CuiServerSettingsUserFragmentTabletBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CuiServerSettingsUserFragmentTabletBinding bind(@NonNull View view,
            @Nullable Object component) {
        return (CuiServerSettingsUserFragmentTabletBinding)bind(component, view, R.layout.cui_server_settings_user_fragment_tablet);
    }
}
