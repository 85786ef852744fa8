/*
 * Hosts child fragments in the container given by getContentID and keeps its own back stack of
 * FragmentEntry records (a tag plus a skip flag), with the head of the LinkedList as the top.
 * performFragmentTransaction detaches or removes the shown fragment, adds the new one and
 * optionally pushes its entry. back pops the head and reattaches the next entry, or cancels or
 * dismisses the dialog once one entry or none is left. The stack, current entry, sizing flags,
 * title flag and theme are saved in onSaveInstanceState and restored in onCreate. onStart and
 * configuration changes set the window to full screen or to a size bounded by the screen.
 */
package com.branerix.android.commonui.core.uicomponents.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branerix.android.commonui.core.R;
import com.branerix.android.commonui.core.utilities.CUIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * <p>
 * A dialog fragment that can host nested fragments with its own back stack. Use showNestedFragment() to
 * present a fragment in the dialog box.
 *
 * <p>
 * CUIDialogFragment handles the back button itself; a {@link BackPressedListener} can consume it first.
 */
abstract public class CUIDialogFragment extends DialogFragment
{
    private static final String TAG = "CUIDialogFragment";

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate. Renaming one makes the saved value
     * unreadable on restore.
     */
    private static final String FULLSCREEN_KEY = "Fullscreen";
    private static final String DIALOG_IN_TABLET_KEY = "Show as a dialog in tablets";
    private static final String THEME_KEY = "Theme";
    private static final String BACKSTACK_KEY = "Custom BackStack";
    private static final String CURRENT_FRAGMENT_KEY = "Current fragment";
    private static final String HIDE_TITLE_KEY = "Hide title";

    /**
     * Marks a slot in mOverriddenFragmentAnimations as not overridden, so setAnimations falls back
     * to the matching default.
     */
    static final protected int NO_ANIMATION = -1;

    /**
     * setFullScreen and setShowAsDialogInTablets each null the other field. saveFullScreenState
     * checks mFullScreenSetting first and only unboxes mShowAsDialogInTablets when
     * mFullScreenSetting is null.
     */
    private Boolean mFullScreenSetting = null;
    private Boolean mShowAsDialogInTablets = true;
    protected Dialog mDialog;
    private DialogInterface.OnCancelListener mOnCancelListener;
    /**
     * push, peek and poll all act on the head, so the head is the top entry. Only transactions
     * made with addToBackStack put entries here.
     */
    protected LinkedList<FragmentEntry> mBackStack = new LinkedList<>();
    /**
     * Entry of the fragment now shown, which need not be on the stack. It is compared with the
     * stack head by identity (==) to tell whether it was pushed.
     */
    private FragmentEntry mCurrentNestedFragment;
    private Toolbar mToolbar;
    /**
     * mDismiss records a dismiss() that arrived before onCreate set mDialogCreated; onCreate then
     * performs it.
     */
    private boolean mDismiss;
    private boolean mDialogCreated;
    private OnDismissListener mOnDismissListener;
    /**
     * Result of the last saveFullScreenState call, returned by isFullScreen.
     */
    private boolean mFullScreenState;
    private Set<BackPressedListener> mBackPressedListeners;

    /**
     * Slot order is push enter, push exit, pop enter, pop exit. setAnimations indexes both arrays
     * with that order.
     */
    private int[] mDefaultFragmentAnimations = new int[]{
            R.animator.cui_slide_in_end,
            R.animator.cui_slide_out_start,
            R.animator.cui_slide_in_start,
            R.animator.cui_slide_out_end,
    };
    private int[] mOverriddenFragmentAnimations = new int[]{
            NO_ANIMATION,
            NO_ANIMATION,
            NO_ANIMATION,
            NO_ANIMATION,
    };
    /**
     * Pixel sizes passed to calculateDialogSize. Null means use the maximum in that dimension.
     */
    protected Integer mPreferredHeight;
    protected Integer mPreferredWidth;
    private Integer mTheme;
    private boolean mHideTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(FULLSCREEN_KEY))
            {
                mFullScreenSetting = savedInstanceState.getBoolean(FULLSCREEN_KEY);
            }
            if (savedInstanceState.containsKey(DIALOG_IN_TABLET_KEY))
            {
                mShowAsDialogInTablets = savedInstanceState.getBoolean(DIALOG_IN_TABLET_KEY);
            }
            Serializable list = savedInstanceState.getSerializable(BACKSTACK_KEY);
            // Accepts the restored stack as either list type. Any other value, including a missing
            // key, keeps the empty stack from the field initializer.
            if (list instanceof LinkedList)
            {
                mBackStack = (LinkedList<FragmentEntry>) list;
            }
            else if (list instanceof ArrayList)
            {
                mBackStack = new LinkedList<>((ArrayList<FragmentEntry>) list);
            }

            mCurrentNestedFragment = (FragmentEntry) savedInstanceState.getSerializable(CURRENT_FRAGMENT_KEY);
            // Re-pointing to the head restores the identity between the current entry and the
            // stack top, which performFragmentTransaction and onCancel test with ==.
            FragmentEntry head = mBackStack.peek();
            if (mCurrentNestedFragment != null && head != null && Objects.equals(head.mTag, mCurrentNestedFragment.mTag))
            {
                mCurrentNestedFragment = head;
            }
            mHideTitle = savedInstanceState.getBoolean(HIDE_TITLE_KEY, false);

            if (savedInstanceState.containsKey(THEME_KEY))
            {
                mTheme = savedInstanceState.getInt(THEME_KEY);
            }
        }

        Activity activity = getActivity();
        // Resolves the android dialogTheme attribute from the chosen style. A result of 0 means
        // the attribute is absent, and the default style is kept. setStyle has to run here, before
        // onCreateDialog builds the dialog.
        if (mTheme != null && activity != null)
        {
            TypedArray typedArray = activity.obtainStyledAttributes(mTheme, new int[]{android.R.attr.dialogTheme});
            int databaseDialogTheme = typedArray.getResourceId(0, 0);
            typedArray.recycle();
            if (databaseDialogTheme != 0)
            {
                this.setStyle(STYLE_NORMAL, databaseDialogTheme);
            }
        }

        // Caches the full-screen decision for isFullScreen before the dialog window exists.
        saveFullScreenState(activity);

        mDialogCreated = true;

        // Completes a dismiss that was requested before creation, then clears the flag so it runs
        // only once.
        if (mDismiss)
        {
            super.dismiss();
            mDismiss = false;
        }
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        mDialog = super.onCreateDialog(savedInstanceState);
        // Only an un-canceled ACTION_UP of the back key is handled. Returning true for it keeps
        // the dialog's own back handling from also running.
        mDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled())
            {
                //a listener that handles the back press consumes the event
                if (mBackPressedListeners != null && !mBackPressedListeners.isEmpty())
                {
                    // The listeners live in a HashSet, so they have no set order, and the first
                    // one that returns true stops the loop.
                    for (BackPressedListener listener : mBackPressedListeners)
                    {
                        if (listener.backPressed())
                        {
                            return true;
                        }
                    }
                }
                if (isCancelable())
                {
                    // Pops one nested fragment if more than one entry is stacked; otherwise
                    // cancels the dialog, which runs onCancel.
                    back(true);
                }
                else
                {
                    //send the user to the home screen instead of closing the dialog
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);
                }
                return true;
            }
            return false;
        });

        if (mHideTitle)
        {
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return mDialog;
    }

    /**
     * Missing values take the maximum, and larger values are clamped to it. There is no lower
     * bound. For example, with a maximum of 1000x1000, a preferred 2000 wide and null high gives
     * (1000, 1000), while 300 by 400 stays (300, 400).
     */
    public static Pair<Integer, Integer> calculateDialogSize(Integer preferredWidth, Integer preferredHeight, Context context)
    {
        Point maxDialogFragmentSize = getMaxDialogFragmentSize(context);
        int width;
        int height;

        if (preferredWidth == null)
            width = maxDialogFragmentSize.x;
        else
            width = preferredWidth;
        if (preferredHeight == null)
            height = maxDialogFragmentSize.y;
        else
            height = preferredHeight;

        //use the max dimension if preferred is bigger than max
        if (width > maxDialogFragmentSize.x)
            width = maxDialogFragmentSize.x;

        if (height > maxDialogFragmentSize.y)
            height = maxDialogFragmentSize.y;

        return new Pair<>(width, height);
    }

    /**
     * Sizes both sides from the shorter screen side minus twice big_padding. For example, on a
     * 1080x1920 screen with a margin of 48 and a minimum of 1200, width is 1032, which is under
     * 1200, so height becomes min(1872, 1200) = 1200, giving (1032, 1200). The values are pixels
     * from getDimension and DisplayMetrics.
     */
    public static Point getMaxDialogFragmentSize(Context context)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null)
        {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        float margin = context.getResources().getDimension(R.dimen.big_padding) * 2f;
        float minimumDialogSize = context.getResources().getDimension(R.dimen.cui_minimum_dialog_size);
        float width;
        float height;

        //size both sides by the shorter screen side minus margins; if that is below the minimum,
        //the longer side is capped by the minimum size instead
        if (metrics.widthPixels < metrics.heightPixels)
        {
            width = metrics.widthPixels - margin;
            height = width;
            if (width < minimumDialogSize)
            {
                height = Math.min(metrics.heightPixels - margin, minimumDialogSize);
            }
        }
        else
        {
            height = metrics.heightPixels - margin;
            width = height;
            if (height < minimumDialogSize)
            {
                width = Math.min(metrics.widthPixels - margin, minimumDialogSize);
            }
        }
        return new Point(Math.round(width), Math.round(height));
    }

    private void setupDialogSize()
    {
        if (mDialog != null)
        {
            Window window = mDialog.getWindow();
            if (window != null)
            {
                // Recomputed on each call, so a configuration change can switch between full
                // screen and a bounded size.
                boolean fullSize = saveFullScreenState(getActivity());
                if (fullSize)
                {
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                }
                else
                {
                    Pair<Integer, Integer> size = calculateDialogSize(mPreferredWidth, mPreferredHeight, getActivity());
                    window.setLayout(size.first, size.second);
                }
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Runs after super.onStart, when the dialog's window exists, so the layout set here
        // applies.
        setupDialogSize();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        setupDialogSize();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    synchronized public void dismiss()
    {
        if (mDialogCreated)
        {
            super.dismiss();
        }
        else
        {
            mDismiss = true;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // Calls the base dismiss directly and bypasses the deferral in this class's dismiss.
        super.dismiss();
        DialogInterface.OnCancelListener onCancelListener = mOnCancelListener;
        if (onCancelListener != null)
        {
            mOnCancelListener = null;    //clear the listener so it is only called once
            onCancelListener.onCancel(this.getDialog());
        }
        // Every stacked fragment that implements CUIINestedFragment is told about the cancel, not
        // just the top one.
        for (FragmentEntry entry : mBackStack)
        {
            Fragment frag = getChildFragmentManager().findFragmentByTag(entry.mTag);
            if (frag instanceof CUIINestedFragment)
            {
                ((CUIINestedFragment) frag).onCancel();
            }
        }

        //the current fragment is not on top of the back stack, so it was not notified above
        if (mCurrentNestedFragment != null && (mCurrentNestedFragment != mBackStack.peek()))
        {
            Fragment frag = getChildFragmentManager().findFragmentByTag(mCurrentNestedFragment.mTag);
            if (frag instanceof CUIINestedFragment)
            {
                ((CUIINestedFragment) frag).onCancel();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Drops the toolbar click listener, whose lambda captures this fragment, and the dismiss
        // listener.
        if (mToolbar != null)
        {
            mToolbar.setNavigationOnClickListener(null);
        }
        mOnDismissListener = null;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener l)
    {
        mOnCancelListener = l;
    }

    /**
     * An explicit choice that overrides the tablet rule in saveFullScreenState.
     */
    public void setFullScreen(boolean fullScreen)
    {
        mFullScreenSetting = fullScreen;
        mShowAsDialogInTablets = null;
    }

    /**
     * Clears any explicit full-screen choice, so saveFullScreenState uses the screen-size rule.
     */
    public void setShowAsDialogInTablets(boolean show)
    {
        mFullScreenSetting = null;
        mShowAsDialogInTablets = show;
    }

    /**
     * A return of 0 means no container. checkContentID then throws on any nested transaction, so
     * hosting subclasses must override this.
     */
    protected int getContentID()
    {
        return 0;
    }

    /**
     * Hook called after a push with addToBackStack and after back() pops an entry, before the
     * toolbar icon is updated.
     */
    protected void onBackStackChanged()
    {

    }

    /**
     * Used to navigate to nested fragment. Use back() to return to the previous fragment in the stack.
     *
     * @param fragment       Fragment to be presented
     * @param fragmentTag    String tag to be used for the fragment. If not provided a unique ID will be generated
     * @param addToBackStack If true, add fragment to back stack.
     */
    public void showNestedFragment(Fragment fragment, String fragmentTag, boolean addToBackStack)
    {
        performFragmentTransaction(fragment, fragmentTag, addToBackStack);
    }

    /**
     * Replace current nested fragment.
     *
     * @param fragment Fragment to be presented
     */
    public void showNestedFragment(Fragment fragment)
    {
        performFragmentTransaction(fragment, null, false);
    }

    /**
     * checkContentID runs first, so a missing container throws even before the fragment is added.
     * A call before isAdded returns without recording anything.
     */
    private void performFragmentTransaction(Fragment fragment, String fragmentTag, boolean addToBackStack)
    {
        checkContentID();

        if (!isAdded())
        {
            return; // This can happen if a transaction is requested before added to Activity or a parent Fragment.
        }

        CUIINestedFragment iNestedFragment = null;
        if (fragment instanceof CUIINestedFragment)
        {
            iNestedFragment = (CUIINestedFragment) fragment;
            iNestedFragment.setContainerDialogFragment(this);
        }

        if (fragmentTag == null)
        {
            fragmentTag = UUID.randomUUID().toString();
        }
        // skipOnBackButton is read once, when the entry is created.
        FragmentEntry currentEntry;
        if (iNestedFragment == null)
        {
            currentEntry = new FragmentEntry(fragmentTag);
        }
        else
        {
            currentEntry = new FragmentEntry(fragmentTag, iNestedFragment.skipOnBackButton());
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        setAnimations(fragmentTransaction, false);
        if (mCurrentNestedFragment != null)
        {
            Fragment existingFragment = fragmentManager.findFragmentByTag(mCurrentNestedFragment.mTag);
            if (existingFragment != null)
            {
                //if this was in the stack, detach it from the fragment. If it wasn't in the stack, remove it
                if (mBackStack.peek() == mCurrentNestedFragment)
                    fragmentTransaction.detach(existingFragment);
                else
                    fragmentTransaction.remove(existingFragment);
            }
        }

        fragmentTransaction.add(getContentID(), fragment, fragmentTag);

        mCurrentNestedFragment = currentEntry;

        if (addToBackStack)
        {
            // A skip-flagged top entry is dropped when another is pushed on it. For example, stack
            // [A], then push B (skip) gives [B, A], then push C gives [C, A], so back from C shows
            // A.
            FragmentEntry first = mBackStack.peek();
            if (first != null && first.mSkipOnBackButton)
            {
                mBackStack.poll();
            }
            mBackStack.push(currentEntry);
        }

        if (!(fragment instanceof CUINestedFragment))
        {
            // Clears a title left by the previous fragment.
            setTitle((String) null);
        }

        fragmentTransaction.commit();

        // Runs the commit now, so findFragmentByTag and getCurrentNestedFragment see the new
        // fragment before the back-stack hook runs.
        fragmentManager.executePendingTransactions();
        if (addToBackStack)
        {
            onBackStackChangedInternal();
        }
    }

    private void checkContentID()
    {
        if (getContentID() == 0)
        {
            throw new IllegalStateException("Subclass must implement getContentID() for showing nested fragments.");
        }
    }

    /**
     * The enter animation is 0 (none) while no fragment has been shown, so the first fragment
     * appears without sliding in. back() passes true to use the pop pair. In back() this runs
     * before mCurrentNestedFragment changes, so it is non-null there.
     */
    protected void setAnimations(@NonNull FragmentTransaction fragmentTransaction, boolean back)
    {
        int pushIdEnter = 0, pushIdExit = 1, popIdEnter = 2, popIdExit = 3;
        int enterAnimationID = back ? popIdEnter : pushIdEnter;
        int exitAnimationID = back ? popIdExit : pushIdExit;
        int enter = 0;
        if (mCurrentNestedFragment != null)
        {
            enter = mOverriddenFragmentAnimations[enterAnimationID];
            if (enter == NO_ANIMATION)
            {
                enter = mDefaultFragmentAnimations[enterAnimationID];
            }
        }

        int exit = mOverriddenFragmentAnimations[exitAnimationID];
        if (exit == NO_ANIMATION)
        {
            exit = mDefaultFragmentAnimations[exitAnimationID];
        }
        fragmentTransaction.setCustomAnimations(enter, exit);
    }

    /**
     * Slot order matches mDefaultFragmentAnimations. Passing NO_ANIMATION for a slot restores its
     * default, while 0 turns that slot off.
     */
    @SuppressWarnings("SameParameterValue")
    protected void overrideNestedFragmentAnimations(int pushEnter, int pushExit, int popEnter, int popExit)
    {
        mOverriddenFragmentAnimations[0] = pushEnter;
        mOverriddenFragmentAnimations[1] = pushExit;
        mOverriddenFragmentAnimations[2] = popEnter;
        mOverriddenFragmentAnimations[3] = popExit;
    }

    /**
     * Will remove current fragment and show the previous in the stack. If there is only one fragment on stack,
     * dialog will be automatically dismissed.
     *
     * @return false if dialog is dismissed, otherwise true.
     */
    public boolean back()
    {
        return back(false);
    }

    /**
     * The back icon shows only above one entry, matching the case where back() pops instead of
     * closing the dialog.
     */
    private void onBackStackChangedInternal()
    {
        onBackStackChanged();
        if (mToolbar != null)
        {
            if (mBackStack.size() > 1)
            {
                mToolbar.setNavigationIcon(R.drawable.cui_navigation__motion_back);
            }
            else
            {
                mToolbar.setNavigationIcon(null);
            }
        }
    }

    /**
     * Example: with stack [C, B, A] and C shown, the head is polled to give [B, A], C is removed,
     * B is reattached and becomes current. With one entry or none, cancel decides between
     * cancel(), which runs onCancel, and dismiss().
     */
    public boolean back(boolean cancel)
    {
        if (isAdded() && mBackStack.size() > 1)
        {
            mBackStack.poll();

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            setAnimations(fragmentTransaction, true);

            FragmentEntry peek = mBackStack.peek();
            Fragment previousFragment;

            Fragment currentFragment = fragmentManager.findFragmentByTag(mCurrentNestedFragment.mTag);
            if (currentFragment != null)
                fragmentTransaction.remove(currentFragment);

            // The stack held more than one entry before the poll, so the new head exists.
            previousFragment = fragmentManager.findFragmentByTag(Objects.requireNonNull(peek).mTag);
            if (previousFragment != null)
            {
                fragmentTransaction.attach(previousFragment).commit();
            }

            fragmentManager.executePendingTransactions();

            mCurrentNestedFragment = peek;

            onBackStackChangedInternal();
            return true;
        }
        else
        {
            if (cancel)
            {
                mDialog.cancel();
            }
            else
            {
                dismiss();
            }
            return false;
        }
    }

    public Fragment getCurrentNestedFragment()
    {
        // Returns null when nothing has been shown or no fragment with that tag is in the child
        // manager.
        return (mCurrentNestedFragment != null) ? getChildFragmentManager().findFragmentByTag(mCurrentNestedFragment.mTag) : null;
    }

    /**
     * Get a number of entries on back stack. If it holds one entry or fewer, dialog will dismiss on back pressed.
     *
     * @return number of fragments on the back stack.
     */
    protected int getBackStackCount()
    {
        return mBackStack.size();
    }

    @SuppressWarnings("unused")
    public void setTitle(Integer titleId)
    {
        setTitle(getString(titleId));
    }

    public void setTitle(String title)
    {
        if (mDialog != null)
        {
            mDialog.setTitle(title);
        }
    }

    /**
     * Must be called with a non-null toolbar. A click on its navigation button acts like the back
     * key on a cancelable dialog and goes through back(true). onDestroy removes the listener.
     */
    public void setToolbar(Toolbar toolbar)
    {
        mToolbar = toolbar;
        if (mBackStack.size() > 1)
        {
            mToolbar.setNavigationIcon(R.drawable.cui_navigation__motion_back);
        }
        mToolbar.setNavigationOnClickListener(view -> CUIDialogFragment.this.back(true));
    }

    /**
     * Returns null without an activity. With attachToRoot and a container, the wrapper joins the
     * container before the content is added to it.
     */
    @Deprecated
    protected ViewGroup generateContentWrapperWithToolbar(LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToRoot, View content)
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            FrameLayout wrapper = new FrameLayout(activity);
            if (attachToRoot && container != null)
            {
                container.addView(wrapper);
            }
            wrapper.addView(content);
            return wrapper;
        }
        return null;
    }

    /**
     * Read in onCreateDialog, so it only takes effect if called before the dialog is created. The
     * flag is saved with the instance state.
     */
    public void hideTitle()
    {
        mHideTitle = true;
    }

    /**
     * A style resource whose dialogTheme attribute onCreate applies. Set it before the fragment is
     * created.
     */
    public void setTheme(Integer theme)
    {
        mTheme = theme;
    }

    public boolean isFullScreen()
    {
        return mFullScreenState;
    }

    /**
     * An explicit setFullScreen value wins. Otherwise a large or extra-large configuration with
     * mShowAsDialogInTablets true gives a dialog, and anything else is full screen. With the
     * defaults (null, true), that means full screen on small screens and a dialog on large ones.
     */
    private boolean saveFullScreenState(Activity activity)
    {
        boolean fullScreen = true;

        if (mFullScreenSetting != null)
        {
            fullScreen = mFullScreenSetting;
        }
        else if (mShowAsDialogInTablets && CUIUtils.INSTANCE.isLargeOrXLarge(activity.getResources().getConfiguration()))
        {
            fullScreen = false;
        }

        mFullScreenState = fullScreen;
        return fullScreen;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        // The listener runs before the base class handles the dismiss.
        if (mOnDismissListener != null)
        {
            mOnDismissListener.onDismiss(this);
        }
        super.onDismiss(dialog);
    }

    public void addBackPressedListener(BackPressedListener backPressedListener)
    {
        // The set is created on first use, and adding the same listener twice has no effect.
        if (mBackPressedListeners == null)
        {
            mBackPressedListeners = new HashSet<>();
        }
        mBackPressedListeners.add(backPressedListener);
    }

    public void removeBackPressedListener(BackPressedListener backPressedListener)
    {
        if (mBackPressedListeners != null)
        {
            mBackPressedListeners.remove(backPressedListener);
        }
    }

    public interface OnDismissListener
    {
        void onDismiss(CUIDialogFragment dialogFragment);
    }

    public interface BackPressedListener
    {
        boolean backPressed();    //return true if the back press was handled, false otherwise
    }

    public void setDismissListener(OnDismissListener onDismissListener)
    {
        mOnDismissListener = onDismissListener;
    }

    /**
     * Serializable so the stack and current entry can go into the Bundle. There is no equals
     * override, so the code matches entries by identity or by mTag.
     */
    private static class FragmentEntry implements Serializable
    {
        String mTag;
        boolean mSkipOnBackButton;

        public FragmentEntry(String fragmentTag)
        {
            this.mTag = fragmentTag;
        }

        public FragmentEntry(String fragmentTag, boolean skipOnBackButton)
        {
            mTag = fragmentTag;
            mSkipOnBackButton = skipOnBackButton;
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The Boolean settings are written only when non-null, so onCreate's containsKey checks
        // leave the field defaults in place otherwise.
        if (mFullScreenSetting != null)
        {
            outState.putBoolean(FULLSCREEN_KEY, mFullScreenSetting);
        }
        if (mShowAsDialogInTablets != null)
        {
            outState.putBoolean(DIALOG_IN_TABLET_KEY, mShowAsDialogInTablets);
        }
        // The stack is saved as a Serializable so onCreate can rebuild it; entries lose their
        // identity on restore, so onCreate matches the current entry to the stack's head by tag.
        outState.putSerializable(BACKSTACK_KEY, mBackStack);
        outState.putSerializable(CURRENT_FRAGMENT_KEY, mCurrentNestedFragment);
        outState.putSerializable(HIDE_TITLE_KEY, mHideTitle);
        if (mTheme != null)
        {
            outState.putInt(THEME_KEY, mTheme);
        }
    }
}
