package com.branerix.android.commonui.pin.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;

import com.branerix.android.commonui.core.uicomponents.CUIRowItem;
import com.branerix.android.commonui.core.uicomponents.dialogs.CUINestedFragment;
import com.branerix.android.commonui.pin.R;
import com.branerix.android.commonui.pin.screen.CUIPINScreenConfiguration;
import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;
import com.branerix.android.commonui.pin.screen.CUIPINState;

/**
 * The core {@link Fragment} for the PIN protection settings. The hosting fragment {@link CUIPINSettingsDialog}
 * provides the actual dialog fragment, this class provides simple list of settings features.
 */
public abstract class CUIPINSettingsFragment extends CUINestedFragment {

    public static final String TAG = "CUIPINSettingsFragment";

    /**
     * Used both for the arguments and for the saved state, so onCreate can read either bundle with
     * the same key.
     */
    private static final String PIN_CONFIGURATION_KEY = "PIN configuration";
    private static final String ICON_DRAWABLE_RES_KEY = "Icon Drawable res";

    private CUIRowItem wipeoutItem;
    private CUIRowItem pinDelayItem;
    private CUIRowItem changePassItem;
    private CUIRowItem useBiometricItem;
    private CUIRowItem turnPINOnOffItem;
    private CUIPINSettingsConfiguration mPINConfiguration;
    private CUIIPINSettingsClient mPINSettingsClient;

    private Integer mIconDrawableRes;

    /** Auxiliary variable to enable locking UI outputs */
    private boolean refreshingView = false;

    private String[] pinDelayKeys;

    /**
     * Sets the configuration for the fragment.
     *
     * @param configuration {@link CUIPINSettingsConfiguration} for the settings.
     * @return same instance of the fragment for convenience.
     */
    public static <T extends CUIPINSettingsFragment> T setUpFragment(T fragment,
                                                                     CUIPINSettingsConfiguration configuration,
                                                                     @DrawableRes Integer iconDrawableRes) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PIN_CONFIGURATION_KEY, configuration);
        if (iconDrawableRes != null) {
            bundle.putInt(ICON_DRAWABLE_RES_KEY, iconDrawableRes);
        }
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Checks whether the biometric authentication setting should be displayed. By default it is shown unless the
     * biometric hardware is reported as unavailable. May be customized on the dialog level.
     *
     * @return True when the biometric authentication should be accessible from UI, false otherwise.
     */
    protected boolean showBiometricAuthenticationSetting() {
        // Only missing hardware hides the option; other canAuthenticate results, such as nothing
        // enrolled, still show it.
        return BiometricManager.from(requireContext()).canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Saved state wins over the arguments, so edits made in this session survive recreation.
        Bundle readBundleFrom = savedInstanceState;
        if (readBundleFrom == null) {
            readBundleFrom = arguments;
        }

        mPINConfiguration = (CUIPINSettingsConfiguration) readBundleFrom.getSerializable(PIN_CONFIGURATION_KEY);
        // The icon is always read from the arguments, since onSaveInstanceState does not store it;
        // null when no icon was given.
        mIconDrawableRes = arguments.containsKey(ICON_DRAWABLE_RES_KEY) ? arguments.getInt(ICON_DRAWABLE_RES_KEY) : null;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cui_pin_settings_fragment, container, false);
        if (view != null) {
            turnPINOnOffItem = view.findViewById(R.id.turn_on_off_pin);
            wipeoutItem = view.findViewById(R.id.pin_enable_wipeout);
            pinDelayItem = view.findViewById(R.id.pin_delay);
            changePassItem = view.findViewById(R.id.change_pin);
            useBiometricItem = view.findViewById(R.id.biometric_allowed);
        }

        // Only ever makes the row visible here; its starting visibility comes from the layout.
        if (showBiometricAuthenticationSetting()) {
            useBiometricItem.setVisibility(View.VISIBLE);
        }

        CUIPINDelay[] delays = CUIPINDelay.values();
        // Built in values() order, so a dialog item index maps straight back to
        // CUIPINDelay.values()[i].
        pinDelayKeys = new String[delays.length];
        for (int i = 0; i < delays.length; ++i) {
            pinDelayKeys[i] = getString(delays[i].getDescriptionString());
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Obtain the settings client from the subclass
        mPINSettingsClient = providePINSettingsClient();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(PIN_CONFIGURATION_KEY, mPINConfiguration);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners go on before syncState; the refreshingView flag keeps the programmatic
        // setChecked calls from reporting changes.
        setListeners(true);
        syncState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing listeners while paused keeps clicks and checks from acting on a fragment that
        // is not in the foreground.
        setListeners(false);
    }

    /**
     * Sets or removes listeners of fields.
     */
    private void setListeners(boolean setOrRemove) {

        if (setOrRemove) {
            turnPINOnOffItem.setOnClickListener(v -> {
                CUIPINState state = providePINState();

                // If the PIN is currently enabled, we show the PIN screen with the intent to remove the current pin code
                if (state.isPINEnabled()) {

                    // Removing a PIN can be cancelled only when the PIN is not forced.
                    mContainerDialogFragment.showNestedFragment(CUIPINScreenFragment.setUpFragment(providePINScreenFragment(),
                            new CUIPINScreenConfiguration.Builder()
                                    .setPINState(state)
                                    .setIconDrawable(mIconDrawableRes)
                                    .setAutoCloseAfterSuccessfulVerification(true)
                                    .setRequestType(CUIPINScreenConfiguration.RequestType.REMOVING_PIN)
                                    .setCancelable(!mPINConfiguration.isPINForced())
                                    .build()
                    ), "CUIPINScreenFragment", true);

                } else { // PIN is currently disabled, so turning it on means showing the PIN screen with the intent to set the pin code

                    mContainerDialogFragment.showNestedFragment(CUIPINScreenFragment.setUpFragment(providePINScreenFragment(),
                            new CUIPINScreenConfiguration.Builder()
                                    .setPINState(state)
                                    .setIconDrawable(mIconDrawableRes)
                                    .setAutoCloseAfterSuccessfulVerification(true)
                                    .setRequestType(CUIPINScreenConfiguration.RequestType.SETTING_NEW)
                                    .setCancelable(true)
                                    .build()), "CUIPINScreenFragment", true);

                }
            });

            changePassItem.setOnClickListener(v ->
                mContainerDialogFragment.showNestedFragment(CUIPINScreenFragment.setUpFragment(providePINScreenFragment(),
                        new CUIPINScreenConfiguration.Builder()
                                .setPINState(providePINState())
                                .setIconDrawable(mIconDrawableRes)
                                .setAutoCloseAfterSuccessfulVerification(true)
                                .setRequestType(CUIPINScreenConfiguration.RequestType.SETTING_NEW)
                                .setCancelable(true)
                                .build()), "CUIPINScreenFragment", true));

            // Toggles that happen during syncState set refreshingView, so they do not trigger a
            // settings-client update.
            useBiometricItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Here we need this guard, because the listener is called even in progrmmatic check/uncheck
                if (!refreshingView) {
                    setUseBiometric(isChecked);
                }
            });

            wipeoutItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Here we need this guard, because the listener is called even in progrmmatic check/uncheck
                if (!refreshingView) {
                    setWipeout(isChecked);
                }
            });

            pinDelayItem.setOnClickListener(v -> {

                // Handler when a PIN delay is selected, use the delay descriptions as options
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
                alertDialogBuilder.setTitle(R.string.cui_pin_delay_label);
                alertDialogBuilder.setItems(pinDelayKeys, (dialogInterface, i) -> {

                    // Snapshot taken before the change so the client receives both the old and the
                    // new values.
                    CUIPINSettingsConfiguration oldConfiguration = new CUIPINSettingsConfiguration(mPINConfiguration);

                    // The chosen index i matches the order of pinDelayKeys built in onCreateView.
                    mPINConfiguration.mPINDelay = CUIPINDelay.values()[i];
                    // The client gets the live configuration object, which this fragment keeps
                    // changing afterwards; it should copy it if it keeps it.
                    mPINSettingsClient.onPINConfigurationUpdated(mPINConfiguration, oldConfiguration);

                    syncState();

                    dialogInterface.dismiss();
                });

                alertDialogBuilder.show();
            });

        } else {

            turnPINOnOffItem.setOnClickListener(null);
            changePassItem.setOnClickListener(null);
            useBiometricItem.setOnCheckedChangeListener(null);
            wipeoutItem.setOnCheckedChangeListener(null);
            pinDelayItem.setOnClickListener(null);
        }
    }

    /**
     * Sets the PIN delay UI item.
     */
    private void setPINDelay() {
        pinDelayItem.setDescription(getString(mPINConfiguration.getPinDelay().getDescriptionString()));
    }

    /**
     * Sets if the data is wiped out after reaching the maximal number of attempts and notifies the settings client.
     */
    private void setWipeout(boolean newWipeOutValue) {
        // Snapshot taken before the change, so the client can compare old and new; the copy
        // constructor must cover every field.
        CUIPINSettingsConfiguration oldConfiguration = new CUIPINSettingsConfiguration(mPINConfiguration);

        mPINConfiguration.mPINWipeoutEnabled = newWipeOutValue;
        mPINSettingsClient.onPINConfigurationUpdated(mPINConfiguration, oldConfiguration);

        syncState();
    }

    /**
     * Sets if the biometric authentication is enabled and notifies the settings client.
     */
    private void setUseBiometric(boolean newBiometricValue) {
        CUIPINSettingsConfiguration oldConfiguration = new CUIPINSettingsConfiguration(mPINConfiguration);

        mPINConfiguration.mBiometricEnabled = newBiometricValue;
        mPINSettingsClient.onPINConfigurationUpdated(mPINConfiguration, oldConfiguration);

        syncState();
    }

    /**
     * Synchronizes the current version of the UI with the PIN configuration and the PIN state
     */
    private void syncState() {
        // Must come first so the setChecked calls below are ignored by the change listeners.
        refreshingView = true;

        setPINDelay();

        wipeoutItem.setChecked(mPINConfiguration.isPINWipeoutEnabled());
        useBiometricItem.setChecked(mPINConfiguration.isBiometricEnabled());

        // Obtain PIN enabled/disabled + set the label correctly
        CUIPINState pinState = providePINState();
        boolean pinEnabled = pinState.isPINEnabled();

        turnPINOnOffItem.setLabel(pinEnabled ? R.string.cui_pin_turn_off : R.string.cui_pin_turn_on);
        // With a forced PIN, the row stays clickable only for turning the PIN on, never for
        // turning it off.
        turnPINOnOffItem.setEnabled(!pinEnabled || !mPINConfiguration.isPINForced());

        // Every option that depends on a PIN is greyed out while no PIN is set.
        wipeoutItem.setEnabled(pinEnabled);
        pinDelayItem.setEnabled(pinEnabled);
        changePassItem.setEnabled(pinEnabled);
        useBiometricItem.setEnabled(pinEnabled);

        // Reset at the end; an exception earlier in this method would leave the toggles ignoring
        // user changes.
        refreshingView = false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.cui_pin_security_settings);
    }

    /**
     * Provides default PIN UI management in the screen - corresponding to {@link CUIPINScreenFragment}. By default,
     * the provider must be specified by the user.
     *
     * @return The instance of the {@link CUIPINScreenFragment} with specified implementation {@link CUIIPINScreenClient}.
     */
    @NonNull
    protected abstract CUIPINScreenFragment providePINScreenFragment();

    /**
     * Provide the implementation of the {@link CUIIPINSettingsClient}.
     */
    @NonNull
    protected abstract CUIIPINSettingsClient providePINSettingsClient();

    /**
     * Provide {@link CUIPINState} of the PIN security.
     */
    @NonNull
    protected abstract CUIPINState providePINState();
}
