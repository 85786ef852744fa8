/*
 * Shows the PIN screen fragment inside a dialog container. The static showFragment adds the
 * container under PIN_DIALOG_TAG, with the settings packed into its arguments Bundle. When the
 * container's view is created, onViewCreated asks the subclass for a PIN fragment, hands it that
 * same arguments Bundle and nests it under PIN_FRAGMENT_TAG. getContentID names the view in the
 * inflated container layout that holds the nested fragment. A second container is not added while
 * one is still registered under the dialog tag.
 */
package com.branerix.android.commonui.pin.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.branerix.android.commonui.core.uicomponents.dialogs.CUIDialogFragment;
import com.branerix.android.commonui.pin.R;

/**
 * Container Fragment that shows {@link CUIPINScreenFragment} inside dialog.
 */
public abstract class CUIPINScreenDialogFragment extends CUIDialogFragment {
    public static final String PIN_DIALOG_TAG = "pin_dialog";
    public static final String PIN_FRAGMENT_TAG = "pin_fragment";

    /**
     * Shows container dialog fragment.
     *
     * @param dialog dialog fragment
     * @param settings settings
     * @param activity activity
     * @return true if the dialog is shown
     */
    public static boolean showFragment(CUIPINScreenDialogFragment dialog,
                                       CUIPINScreenConfiguration settings,
                                       FragmentActivity activity) {
        boolean result = false;
        // A null or finishing activity cannot take a fragment transaction, so the method returns
        // false without touching the dialog.
        if (activity != null && !activity.isFinishing()) {
            // The tag lookup stops a second PIN dialog from stacking on top of one that is still
            // shown, for example after a quick double tap.
            if (activity.getSupportFragmentManager().
                    findFragmentByTag(PIN_DIALOG_TAG) == null) {
                // Verification requests are shown full-screen on tablets, while setting a new PIN
                // or removing the PIN is shown as a dialog.
                boolean showAsDialogInTablets = !(settings.getRequestType() == CUIPINScreenConfiguration.RequestType.VERIFICATION);
                dialog.setShowAsDialogInTablets(showAsDialogInTablets);

                Bundle args = new Bundle();
                // Uses the same extras key that CUIPINScreenActivity uses for the settings, so the
                // PIN fragment gets a Bundle of the same shape from either host.
                args.putSerializable("PIN screen settings", settings);
                dialog.setArguments(args);

                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                // The four animations are the enter, exit, pop-enter and pop-exit animations, in
                // that order.
                ft.setCustomAnimations(R.animator.cui_slide_in_end, R.animator.cui_slide_out_start,
                        R.animator.cui_slide_in_start, R.animator.cui_slide_out_end);
                ft.add(dialog, PIN_DIALOG_TAG);
                // commit only schedules the transaction, so a result of true means the dialog is
                // queued, not yet visible.
                ft.commit();
                result = true;
            }
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cui_container_dialog_fragment,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the fragment manager restores the nested fragment itself, so adding it
        // again here would create a duplicate.
        if (savedInstanceState == null) {
            CUIPINScreenFragment frag = providePINFragment();

            /**
             * Build the arguments for the nested fragment
             * using args passed from parent
             */
            Bundle extras = getArguments();
            frag.setArguments(extras);

            showNestedFragment(frag, PIN_FRAGMENT_TAG, false);
        }
    }

    @Override
    protected int getContentID() {
        return R.id.settings_content_fragment;
    }


    /**
     * Provides PIN request fragment.
     *
     * @return fragment
     */
    public abstract CUIPINScreenFragment providePINFragment();
}
