/*
 * Defines the binding type for the server settings detail screen. It holds references to the
 * included app bar binding and the screen's views, grouped as follows: the QR code image and its
 * progress bar; the server name, URL, OAuth URL and tenant id inputs, each with its wrapper
 * layout; the connection test button and its result texts; the clear-data button; and a note. The
 * view model variable is written by the concrete subclass through setViewModel and read back
 * through getViewModel. The static methods inflate the detail fragment layout or bind an existing
 * view.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.branerix.android.commonui.core.uicomponents.CUISlidingCoordinatorLayout;
import com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding;
import com.branerix.android.commonui.serversettings.R;
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel;

public abstract class CuiServerSettingsDetailFragmentBinding extends ViewDataBinding {

    @NonNull
    public final CuiFramesAppbarBinding appBarLayout;
    @NonNull
    public final ImageView qrCode;
    @NonNull
    public final ProgressBar qrCodeProgressBar;
    @NonNull
    public final MaterialButton clearData;
    @NonNull
    public final FrameLayout testButtonWrapper;
    @NonNull
    public final FrameLayout testResultWrapper;
    @NonNull
    public final TextInputEditText serverName;
    @NonNull
    public final TextInputLayout serverNameWrapper;
    @NonNull
    public final TextInputEditText serverOauthUrl;
    @NonNull
    public final TextInputLayout serverOauthUrlWrapper;
    @NonNull
    public final TextInputEditText serverTenantId;
    @NonNull
    public final TextInputLayout serverTenantIdWrapper;
    @NonNull
    public final TextInputEditText serverUrl;
    @NonNull
    public final TextInputLayout serverUrlWrapper;
    @NonNull
    public final TextView mdmNote;
    @NonNull
    public final TextView testingSuccessText;
    @NonNull
    public final TextView testingErrorText;
    @NonNull
    public final CUISlidingCoordinatorLayout cuiFrameInnerContainer;
    @NonNull
    public final MaterialButton testConnectionButton;
    /**
     * Stored by the subclass's setViewModel and returned unchanged by getViewModel.
     */
    @Bindable
    protected CUIServerSettingsDetailViewModel mViewModel;

    /**
     * The view parameters are ordered by field name, not by the order the fields are declared, so
     * a subclass must pass its views in this exact order. The fields are final, so each reference
     * is fixed for the binding's lifetime.
     */
    protected CuiServerSettingsDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CuiFramesAppbarBinding appBarLayout, MaterialButton clearData, CUISlidingCoordinatorLayout cuiFrameInnerContainer,
        TextView mdmNote, ImageView qrCode, ProgressBar qrCodeProgressBar, TextInputEditText serverName, TextInputLayout serverNameWrapper,
        TextInputEditText serverOauthUrl, TextInputLayout serverOauthUrlWrapper, TextInputEditText serverTenantId, TextInputLayout serverTenantIdWrapper,
        TextInputEditText serverUrl, TextInputLayout serverUrlWrapper, FrameLayout testButtonWrapper, MaterialButton testConnectionButton,
        FrameLayout testResultWrapper, TextView testingErrorText, TextView testingSuccessText
    ) {
        // Passes _localFieldCount to the base class, which uses it to size its table of observed
        // fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        // Registers the app bar binding as a child of this one, so the two stay tied to each
        // other.
        setContainedBinding(this.appBarLayout);
        this.clearData = clearData;
        this.cuiFrameInnerContainer = cuiFrameInnerContainer;
        this.mdmNote = mdmNote;
        this.qrCode = qrCode;
        this.qrCodeProgressBar = qrCodeProgressBar;
        this.serverName = serverName;
        this.serverNameWrapper = serverNameWrapper;
        this.serverOauthUrl = serverOauthUrl;
        this.serverOauthUrlWrapper = serverOauthUrlWrapper;
        this.serverTenantId = serverTenantId;
        this.serverTenantIdWrapper = serverTenantIdWrapper;
        this.serverUrl = serverUrl;
        this.serverUrlWrapper = serverUrlWrapper;
        this.testButtonWrapper = testButtonWrapper;
        this.testConnectionButton = testConnectionButton;
        this.testResultWrapper = testResultWrapper;
        this.testingErrorText = testingErrorText;
        this.testingSuccessText = testingSuccessText;
    }
    /**
     * The subclass stores the view model and decides when to rebind.
     */
    public abstract void setViewModel(@Nullable CUIServerSettingsDetailViewModel viewModel);
    @Nullable
    public CUIServerSettingsDetailViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static CuiServerSettingsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CuiServerSettingsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot follows LayoutInflater: the view is added to root only when it is true.
        return ViewDataBinding.<CuiServerSettingsDetailFragmentBinding>inflateInternal(inflater, R.layout.cui_server_settings_detail_fragment, root, attachToRoot, component);
    }
    @NonNull
    public static CuiServerSettingsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, using the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CuiServerSettingsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent and no attach, no parent layout params are applied to the root view.
        return ViewDataBinding.<CuiServerSettingsDetailFragmentBinding>inflateInternal(inflater, R.layout.cui_server_settings_detail_fragment, null, false, component);
    }
    public static CuiServerSettingsDetailFragmentBinding bind(@NonNull View view) {
        // Attaches to an already inflated view, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CuiServerSettingsDetailFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells bind which binding to create for the view.
        return (CuiServerSettingsDetailFragmentBinding)bind(component, view, R.layout.cui_server_settings_detail_fragment);
    }
}
