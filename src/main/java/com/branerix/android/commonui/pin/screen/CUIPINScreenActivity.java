package com.branerix.android.commonui.pin.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

/**
 * Activity that shows CUIPINScreenFragment.
 */
public abstract class CUIPINScreenActivity extends FragmentActivity {
    /**
     * Intent extra key shared by showActivity and onCreate, so both must use this same string.
     */
    private static final String SECURE_DISPLAY_ENABLED_KEY = "Secure Display";

    private CUIPINScreenConfiguration mSettings;

    /**
     * Shows activity.
     *
     * @param context context
     * @param activityClass Activity class
     * @param settings      configuration
     * @param options       activity options
     */
    public static void showActivity(Context context,
                                    Class<? extends CUIPINScreenActivity> activityClass,
                                    CUIPINScreenConfiguration settings,
                                    Bundle options) {
        // Secure display is enabled by default
        showActivity(null, context, activityClass, settings, null, options, true);
    }

    /**
     * Shows activity.
     *
     * @param context context
     * @param activityClass Activity class
     * @param settings      configuration
     * @param options       activity options
     * @param enableSecureDisplay Enable Secure Display if true.
     */
    public static void showActivity(Context context,
                                    Class<? extends CUIPINScreenActivity> activityClass,
                                    CUIPINScreenConfiguration settings,
                                    Bundle options,
                                    boolean enableSecureDisplay) {
        showActivity(null, context, activityClass, settings, null, options, enableSecureDisplay);
    }

    /**
     * Shows activity.
     *
     * @param activity      activity
     * @param activityClass Activity class
     * @param settings      configuration
     * @param requestCode   request code for the activity
     * @param options       activity options
     */
    public static void showActivity(final Activity activity,
                                    Class<? extends CUIPINScreenActivity> activityClass,
                                    CUIPINScreenConfiguration settings,
                                    Integer requestCode,
                                    Bundle options) {
        // Secure display is enabled by default
        showActivity(activity, activity, activityClass, settings, requestCode, options, true);
    }

    /**
     * Shows activity.
     *
     * @param activity      activity
     * @param activityClass Activity class
     * @param settings      configuration
     * @param requestCode   request code for the activity
     * @param options       activity options
     * @param enableSecureDisplay Enable Secure Display if true.
     */
    public static void showActivity(final Activity activity,
                                    Class<? extends CUIPINScreenActivity> activityClass,
                                    CUIPINScreenConfiguration settings,
                                    Integer requestCode,
                                    Bundle options,
                                    boolean enableSecureDisplay) {
        showActivity(activity, activity, activityClass, settings, requestCode, options, enableSecureDisplay);
    }

    /**
     * Every public overload ends here. The context starts a plain activity, while the activity is
     * needed only when a result is requested.
     */
    private static void showActivity(final Activity activity,
                                     Context context,
                                     Class<? extends CUIPINScreenActivity> activityClass,
                                     CUIPINScreenConfiguration settings,
                                     Integer requestCode,
                                     Bundle options,
                                     boolean enableSecureDisplay) {
        Intent intent = new Intent(context, activityClass);
        // The fragment reads its configuration from this same key, because onCreate passes all
        // intent extras on as the fragment arguments.
        intent.putExtra("PIN screen settings", settings);
        intent.putExtra(SECURE_DISPLAY_ENABLED_KEY, enableSecureDisplay);

        // Without a request code the caller gets no result back, so any context, including a
        // non-activity one, can start the screen.
        if (requestCode == null) {
            context.startActivity(intent, options);
        } else {
            if (activity == null) {
                // Only an Activity can start another for a result, so the context-only overloads
                // always pass a null request code.
                throw new IllegalArgumentException("If request code is set, activity must not be null.");
            } else {
                activity.startActivityForResult(intent, requestCode, options);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check whether secure display is enabled in the intent
        Intent activityIntent = getIntent();
        // A missing extra counts as enabled, so an intent built elsewhere still gets FLAG_SECURE,
        // which keeps the screen out of screenshots and recents.
        if (activityIntent.getBooleanExtra(SECURE_DISPLAY_ENABLED_KEY, true)) {
            // Secure display is enabled by default
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The settings are read on every creation, so back keeps working after recreation.
        mSettings = (CUIPINScreenConfiguration) getIntent().
                getSerializableExtra("PIN screen settings");
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            CUIPINScreenFragment fragment = providePINFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment, "CUIPINScreenFragment")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed unless the configuration allows cancelling, so a required PIN can't be
        // dismissed this way.
        if (mSettings != null && mSettings.mCancelable) {
            // Back can be clicked only if the request is cancellable.
            super.onBackPressed();
        }
    }

    /**
     * Provides PIN request fragment.
     *
     * @return fragment
     */
    public abstract CUIPINScreenFragment providePINFragment();
}
