/*
 * Shows the lot and serial editor as a dialog over CreateNewNcrActivity. It inflates the same
 * layout as LotSerialsActivity, asks the host activity to build a LotSerialsFragment from the
 * dialog arguments, and nests it in the frame layout. On save, the fragment's bundle is handed to
 * the activity's mapLotSerialsToNcr and the dialog dismisses itself. The cast means any other host
 * activity throws.
 */
package com.branerix.ln.nonconformancereporting.lotserials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.newreports.CreateNewNcrActivity;

public class LotSerialsDialogFragment extends DialogFragment
{
    /**
     * Callback the nested fragment uses to hand its edited data back out on save.
     */
    interface OnSaveListener {
        void onSave(Bundle bundle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.activity_lot_serials, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Utils.trackLogThread("LotSerials Dialog Fragment placed");
        final CreateNewNcrActivity activity = (CreateNewNcrActivity)getActivity();
        // The child fragment manager ties the nested fragment's lifetime to this dialog.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        LotSerialsFragment lotSerialsFragment = activity.getLotSerialsFragment(getArguments());
        lotSerialsFragment.setOnSaveListener(new OnSaveListener() {
            @Override
            public void onSave(Bundle bundle) {
                // The data is mapped into the NCR before dismiss, while the activity reference
                // captured above is still in use.
                activity.mapLotSerialsToNcr(bundle);
                LotSerialsDialogFragment.this.dismiss();
            }
        });
        transaction.replace(R.id.frameLayout,lotSerialsFragment).commit();

    }
}
