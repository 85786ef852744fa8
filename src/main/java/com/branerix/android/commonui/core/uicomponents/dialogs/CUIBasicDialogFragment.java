/*
 * Dialog fragment whose content is a single container layout, into which it places one nested
 * fragment supplied up front. setInitialFragment stores the fragment, tag and back-stack flag and
 * returns this for chaining, and show adds the dialog under a fixed tag. Once the view exists,
 * onViewCreated hands the stored fragment to showNestedFragment. getContentID supplies the
 * container id that the base class requires for every nested transaction.
 */
package com.branerix.android.commonui.core.uicomponents.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.branerix.android.commonui.core.R;

public class CUIBasicDialogFragment extends CUIDialogFragment
{
    public static final String BASIC_DIALOG_TAG = "Basic Dialog Fragment";

    private String mFragmentTag;
    private boolean mAddToBackStack;
    private CUINestedFragment mNestedFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Does not attach to the container, so the returned view is the inflated layout and the
        // fragment manager adds it.
        return inflater.inflate(R.layout.cui_dialog_fragment_basic_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Deferred until the container view exists; with no initial fragment the container stays
        // empty.
        if (mNestedFragment != null)
        {
            showNestedFragment(mNestedFragment, mFragmentTag, mAddToBackStack);
        }
    }

    @Override
    protected int getContentID()
    {
        return R.id.cui_dialog_fragment_basic_container;
    }

    public CUIBasicDialogFragment setInitialFragment(CUINestedFragment nestedFragment, String fragmentTag, boolean addToBackStack)
    {
        mNestedFragment = nestedFragment;
        mFragmentTag = fragmentTag;
        mAddToBackStack = addToBackStack;
        return this;
    }

    public CUIBasicDialogFragment show(FragmentActivity activity)
    {
        this.show(activity.getSupportFragmentManager(), BASIC_DIALOG_TAG);
        return this;
    }
}
