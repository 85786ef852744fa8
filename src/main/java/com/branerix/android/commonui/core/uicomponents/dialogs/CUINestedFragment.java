/*
 * Base class for a fragment shown inside a CUIDialogFragment, possibly nested several fragments
 * deep. On attach it finds the nearest dialog ancestor, and on each start it gives that dialog its
 * title when the dialog is its direct parent. Toolbar and dismiss requests go to the same dialog.
 * mStopped follows onStart and onStop and is read through the weakly held object from
 * getLifeCycle.
 */
package com.branerix.android.commonui.core.uicomponents.dialogs;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.branerix.android.commonui.core.utilities.CUIILifecycle;

import java.lang.ref.WeakReference;

public abstract class CUINestedFragment extends Fragment implements CUIINestedFragment {

    protected CUIDialogFragment mContainerDialogFragment;
    /**
     * Starts true, so the fragment counts as stopped until its first onStart.
     */
    protected boolean mStopped = true;

    @Override
    public void setContainerDialogFragment(CUIDialogFragment fragment) {
        mContainerDialogFragment = fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Walks up the parent chain and keeps the closest CUIDialogFragment. If none is found, a
        // value given earlier through setContainerDialogFragment stays.
        Fragment f = this;
        while (true) {
            f = f.getParentFragment();
            if (f == null) {
                break;
            }
            if (f instanceof CUIDialogFragment) {
                mContainerDialogFragment = (CUIDialogFragment)f;
                break;
            }
        }
    }

    public abstract String getTitle(Context context);

    @Override
    public void onCancel() {}

    @Override
    public boolean skipOnBackButton() {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mStopped = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        mStopped = false;

        // Fragments nested deeper inside the dialog skip this, so only its direct child sets the
        // title.
        if (shouldSetContainerDialogFragmentTitle() && mContainerDialogFragment != null) {
            Context context = getActivity();
            // Falls back to the container's activity when this fragment has none. getTitle gets
            // null if both are null.
            if (context == null) {
                context = mContainerDialogFragment.getActivity();
            }
            mContainerDialogFragment.setTitle(getTitle(context));
        }
    }

    protected boolean shouldSetContainerDialogFragmentTitle() {
        return getParentFragment() == mContainerDialogFragment;
    }

    protected CUIILifecycle getLifeCycle() {
        // Builds a new wrapper on each call that holds the fragment weakly. Once the fragment is
        // collected, the wrapper reports stopped and a null context.
        return new CustomLifecycle(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDismiss runs on every destroy, not only after dismiss().
        onDismiss();
    }

    public void onDismiss() {}

    protected void setToolbar(Toolbar toolbar) {
        if (mContainerDialogFragment != null) {
            mContainerDialogFragment.setToolbar(toolbar);
        }
    }

    /**
     * Does nothing and returns false when no container dialog is known.
     */
    public boolean dismiss() {
        if (mContainerDialogFragment != null) {
            mContainerDialogFragment.dismiss();
            return true;
        } else {
            return false;
        }
    }

    private static class CustomLifecycle implements CUIILifecycle {

        private final WeakReference<CUINestedFragment> mFragmentRef;

        public CustomLifecycle(CUINestedFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean isStopped() {
            CUINestedFragment fragment = mFragmentRef.get();
            return fragment == null || fragment.mStopped;
        }

        @Override
        public Context getContext() {
            CUINestedFragment fragment = mFragmentRef.get();
            return fragment == null ? null : fragment.getActivity();
        }

    }

}
