/*
 * Shows a four-digit PIN keypad that verifies a PIN, sets a new one (entered twice) or removes it,
 * and hands every correctness check and outcome to a client that each subclass supplies through
 * provideClient. The configuration must be injected with setUpFragment before onCreate, which
 * reads it from the arguments. Typed digits, the title, the first entry of a new PIN and the
 * failed-attempt counter live in a serializable view model that is saved and restored across
 * recreation. The counter is broadcast through LocalBroadcastManager, tagged with a per-instance
 * UUID, so other live PIN screens adopt it and close when it reaches the maximum. For verification
 * requests, a biometric prompt can unlock the screen instead, and a rejected biometric counts as a
 * failed attempt.
 */
package com.branerix.android.commonui.pin.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branerix.android.commonui.core.uicomponents.dialogs.CUINestedFragment;
import com.branerix.android.commonui.pin.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

/**
 * Base Fragment class for implementing a custom PIN verification / setting Screen.
 */
public abstract class CUIPINScreenFragment extends CUINestedFragment {
   /**
    * Arguments key under which setUpFragment stores the configuration and getConfiguration reads
    * it back.
    */
   public static final String PIN_SCREEN_SETTINGS_KEY = "PIN screen settings";
   private static final String KEY_VIEW_MODEL = "CUIPINScreenFragmentViewModel";
   /**
    * Saved-state key that records whether the biometric prompt was open, so the prompt can be
    * reopened after recreation.
    */
   private static final String KEY_BIOMETRIC_PROMPT_SHOWN = "Biometric prompt shown";
   /**
    * Local broadcast action that each instance sends when its failed-attempt counter changes and
    * that each instance listens for.
    */
   private static final String BROADCAST_ACTION_KEY_UNSUCCESSFUL_ATTEMPT_COUNTER_UPDATED = "CUIPINScreenFragment - unsuccessful attempt counter updated";
   private static final String BROADCAST_EXTRA_KEY_UNSUCCESSFUL_ATTEMPT_COUNTER = "Number of unsuccessful attempts";
   private static final String BROADCAST_EXTRA_KEY_BROADCASTER_UUID = "Broadcaster UUID";
   public static final String TAG = "CUIPINScreenFragment";
   /**
    * Milliseconds that runAfterDelay waits before handling a completed PIN.
    */
   private static final int DELAY = 200;
   public static final String PIN_SCREEN_SET_RESULT = "PIN screen set result";
   private View mPINLettersWrapper;
   /**
    * One dot per PIN digit; dot i is drawn filled when i is below the view model's mPINLength.
    */
   private ImageView[] mPINLetters = new ImageView[4];
   private ImageView mFingerIndicator;
   private GridView mGridview;
   private TextView mPINTitle;
   /**
    * Set when the fourth digit is typed and cleared once that PIN has been handled; while it is
    * set, the click and touch listeners ignore input.
    */
   private boolean mDisabled;
   /**
    * Set once the attempt limit is reached. Nothing here clears it, so the keypad and biometric
    * results stay blocked for the rest of this instance's life.
    */
   private boolean mWipingOut;
   /**
    * Either the subclass's client or a wrapper around it, assigned in onViewCreated.
    */
   private CUIIPINScreenClient mPINScreenClient;
   private CUIPINScreenFragmentViewModel mCUIPINScreenFragmentViewModel;
   private Handler mWrongPINHandler;
   private ImageView mPINIcon;
   private CUIPINScreenConfiguration mSettings;
   private BiometricPrompt mBiometricPrompt;
   /**
    * Built once and reused, so a new wrong-PIN animation can cancel the restore that is still
    * pending from the previous one.
    */
   private Runnable mWrongPINCallback;
   /**
    * Filled in onAttach; getApplicationContext uses it so the broadcast receiver can still be
    * unregistered in onDestroy without needing an activity.
    */
   private WeakReference<Context> mApplicationRef;
   /**
    * Random per instance and sent with every counter broadcast, which lets the receiver ignore
    * broadcasts this instance sent itself.
    */
   private String mUUID = UUID.randomUUID().toString();
   /**
    * True from biometricAuthenticate until the prompt reports success or a terminal error; it is
    * saved in onSaveInstanceState.
    */
   private boolean mBiometricPromptShown;
   /**
    * Keeps this instance's counter in step with other PIN screens. Example: with a maximum of 5,
    * if another screen broadcasts 5, this screen stores 5 and dismisses itself. A missing extra
    * defaults to the current count, so the comparison below treats it as no change.
    */
   private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (intent.getAction() != null) {
            if (BROADCAST_ACTION_KEY_UNSUCCESSFUL_ATTEMPT_COUNTER_UPDATED.equals(intent.getAction())) {
               if (!Objects.equals(mUUID, intent.getStringExtra(BROADCAST_EXTRA_KEY_BROADCASTER_UUID))) {
                  // We only accept counter updates if it is from a different instance of PIN screen.
                  int receivedNumberOfAttempts = intent.getIntExtra(
                        BROADCAST_EXTRA_KEY_UNSUCCESSFUL_ATTEMPT_COUNTER,
                        mCUIPINScreenFragmentViewModel.mNumberOfUnsuccessfulAttempts);
                  if (mCUIPINScreenFragmentViewModel.mNumberOfUnsuccessfulAttempts != receivedNumberOfAttempts) {
                     mCUIPINScreenFragmentViewModel.mNumberOfUnsuccessfulAttempts = receivedNumberOfAttempts;
                     Integer maxNumberOfUnsuccessfulAttempts = mSettings.mPINState.getMaxNumberOfUnsuccessfulAttempts();
                     // A null maximum means wipe-out is disabled, so an updated count alone never
                     // dismisses the screen.
                     if (maxNumberOfUnsuccessfulAttempts != null && receivedNumberOfAttempts == maxNumberOfUnsuccessfulAttempts) {
                        dismiss();
                     }
                  }
               }
            }
         }
      }
   };

   /**
    * Method to be called by implementations of this abstract class
    * to prepare components of a PIN screen.
    *
    * @param fragment      Newly created instance of {@link CUIPINScreenFragment} subclass (mapped
    *                      to the implementation of the class)
    * @param configuration Specifies all details of PIN screen appearance and functionality
    * @param <T>           Type of the PIN screen fragment
    * @return Fragment with injected arguments
    */
   public static <T extends CUIPINScreenFragment> T setUpFragment(T fragment,
                                                                  CUIPINScreenConfiguration configuration) {
      // The configuration is stored with putSerializable, and any arguments the fragment already
      // had are replaced by this new bundle.
      Bundle args = new Bundle();
      args.putSerializable(PIN_SCREEN_SETTINGS_KEY, configuration);
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * @return configuration object of the PIN screen injected via
    * {@link CUIPINScreenFragment#setUpFragment(CUIPINScreenFragment, CUIPINScreenConfiguration)}
    */
   public CUIPINScreenConfiguration getConfiguration() {
      // Throws a NullPointerException when setUpFragment was never called, because the fragment
      // then has no arguments.
      Bundle bundle = Objects.requireNonNull(getArguments());

      return (CUIPINScreenConfiguration) bundle.getSerializable(PIN_SCREEN_SETTINGS_KEY);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mSettings = getConfiguration();
      // On a fresh start, the view model is seeded from the configuration. On recreation, the
      // saved model is used as it is, keeping typed digits, the temporary code, the title and the
      // counter.
      if (savedInstanceState == null) {
         mCUIPINScreenFragmentViewModel = new CUIPINScreenFragmentViewModel();
         mCUIPINScreenFragmentViewModel.mNumberOfUnsuccessfulAttempts = mSettings.mPINState.getCurrentNumberOfUnsuccessfulAttempts();
         if (mSettings.isSettingNew()) {
            // When setting a new PIN, the screen asks straight away for the new PIN if mPINCorrect
            // is set or no PIN is enabled yet; otherwise it first asks for the current PIN.
            mCUIPINScreenFragmentViewModel.mTitleId = mCUIPINScreenFragmentViewModel.mPINCorrect || !mSettings.mPINState.isPINEnabled() ?
                  R.string.cui_pin_title_new :
                  R.string.cui_pin_title_old;
         } else {
            mCUIPINScreenFragmentViewModel.mTitleId = mSettings.getTitleId();
         }
      } else {
         mCUIPINScreenFragmentViewModel = (CUIPINScreenFragmentViewModel) savedInstanceState.getSerializable(KEY_VIEW_MODEL);
      }

      // register for the broadcast
      final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
      localBroadcastManager.registerReceiver(mBroadcastReceiver,
            new IntentFilter(BROADCAST_ACTION_KEY_UNSUCCESSFUL_ATTEMPT_COUNTER_UPDATED));
   }

   @Override
   public void onAttach(@NonNull Context context) {
      super.onAttach(context);
      mApplicationRef = new WeakReference<>(context.getApplicationContext());
   }

   @Override
   public View onCreateView(LayoutInflater inflater,
                            ViewGroup container,
                            Bundle savedInstanceState) {
      // mContainerDialogFragment is non-null only when this screen is hosted in a container
      // dialog, and that dialog takes the configured cancelable flag.
      if (mContainerDialogFragment != null) {
         mContainerDialogFragment.setCancelable(mSettings.mCancelable);
      }
      View view = inflateView(inflater, container, false);
      init(view);

      // Has to run after init, because it uses the mFingerIndicator that init looks up.
      initBiometricAuthentication(savedInstanceState);

      return view;
   }

   /**
    * Biometrics are offered only for verification requests, only when the PIN state enables them,
    * and only when BiometricManager reports that the device can authenticate.
    */
   private void initBiometricAuthentication(@Nullable Bundle savedInstanceState) {
      // Check if biometric authentication should be presented.
      final boolean showBiometricAuthentication = mSettings.mPINState.isBiometricAuthenticationEnabled()
            && mSettings.mRequestType == CUIPINScreenConfiguration.RequestType.VERIFICATION
            && BiometricManager.from(requireContext()).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
      if (showBiometricAuthentication) {
         mFingerIndicator.setVisibility(View.VISIBLE);
         mFingerIndicator.setOnClickListener(v -> biometricAuthenticate());

         // The prompt opens by itself on first creation, or after recreation if it was open when
         // state was saved; otherwise it opens only when the user taps the indicator.
         if (savedInstanceState == null || savedInstanceState.getBoolean(KEY_BIOMETRIC_PROMPT_SHOWN, false)) {
            biometricAuthenticate();
         }
      }
   }

   private void biometricAuthenticate() {
      initBiometricPrompt();
      BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.cui_pin_app_biometric_authentication_title))
            .setSubtitle(getString(R.string.cui_pin_app_biometric_authentication_subtitle))
            .setNegativeButtonText(getString(R.string.cui_pin_app_biometric_negative_button_text))
            .build();
      mBiometricPrompt.authenticate(promptInfo);
      // Only onAuthenticationError and onAuthenticationSucceeded clear this flag, because a
      // biometric that is not recognised leaves the prompt open.
      mBiometricPromptShown = true;
   }

   private void initBiometricPrompt() {
      // Created once and reused for later taps; its callbacks run on the main executor.
      if (mBiometricPrompt == null) {
         mBiometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(requireContext()), new BiometricPrompt.AuthenticationCallback() {
            /*
             * called when an unrecoverable error has been encountered and the operation is complete
             */
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
               // Cancelling, pressing the negative button, or having no enrolled biometrics closes
               // the prompt silently; any other error is shown as a toast.
               switch (errorCode) {
                  case BiometricPrompt.ERROR_USER_CANCELED:
                  case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                  case BiometricPrompt.ERROR_NO_BIOMETRICS:
                     break;
                  default:
                     Toast.makeText(requireContext(), errString, Toast.LENGTH_SHORT).show();
               }
               mBiometricPromptShown = false;
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
               // Once wipe-out has begun, a successful biometric no longer unlocks the screen.
               if (!mWipingOut) {
                  // The true argument keeps mPINCorrect and mDisabled unchanged, but the counter
                  // is still reset and success is still reported.
                  pinCorrect(true);
               }
               mBiometricPromptShown = false;
            }

            /*
             * called when a biometric (e.g. fingerprint, face, etc) is presented but not recognized as belonging to the user
             */
            @Override
            public void onAuthenticationFailed() {
               if (!mWipingOut) {
                  // A rejected biometric costs an attempt just like a wrong PIN, but the toast
                  // leaves out the wrong-PIN text.
                  checkWipeoutSetting(true);
               }
            }
         });
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      CUIIPINScreenClient client = provideClient();
      // Inside CUIPINScreenActivity, the client is wrapped so that every outcome also sets the
      // activity's result code.
      mPINScreenClient = (getActivity() instanceof CUIPINScreenActivity) ?
            new CUIPINScreenClientWrapper(client) :
            client;
   }

   private View inflateView(LayoutInflater inflater, ViewGroup p, boolean attachToRoot) {
      return inflater.inflate(R.layout.cui_pin_dialog_fragment, p, attachToRoot);
   }

   // This can run again on configuration change
   private void init(View view) {
      // Every view field is rebound to the newly inflated layout, so views from a previous
      // inflation are no longer referenced.
      mPINTitle = view.findViewById(R.id.pin_title);
      mPINLettersWrapper = view.findViewById(R.id.pin_letters_wrapper);
      mPINLetters[0] = view.findViewById(R.id.pin_letter_1);
      mPINLetters[1] = view.findViewById(R.id.pin_letter_2);
      mPINLetters[2] = view.findViewById(R.id.pin_letter_3);
      mPINLetters[3] = view.findViewById(R.id.pin_letter_4);
      mFingerIndicator = view.findViewById(R.id.finger_indicator);
      mPINIcon = view.findViewById(R.id.pin_icon);
      // The cancel button is wired and made visible only when the configuration asks for it.
      if (mSettings.mShowCancelButton) {
         final Button cancelButton = view.findViewById(R.id.cancel_button);
         cancelButton.setOnClickListener(v -> onCancelButtonClicked());
         cancelButton.setVisibility(View.VISIBLE);
      }

      Integer iconDrawable = mSettings.getIconDrawable();
      // A null or zero drawable id means no icon, and the icon view is removed from the layout
      // with GONE.
      if (iconDrawable != null && iconDrawable != 0) {
         mPINIcon.setImageDrawable(requireActivity().getDrawable(iconDrawable));
      } else {
         mPINIcon.setVisibility(View.GONE);
      }

      // After recreation, the dots are redrawn for the digits that were already typed.
      if (mCUIPINScreenFragmentViewModel.mPIN != null) {
         refreshPINText();
      }

      mGridview = view.findViewById(R.id.numbers_grid);
      LinearLayout backButton = view.findViewById(R.id.pin_back_button);
      // If the layout has no separate back button, getCodes is told to hide the empty button.
      boolean hideEmptyButton = backButton == null;

      if (backButton != null) {
         // The holder is stored as the view's tag because the shared click listener reads the Back
         // code from the tag, just as it does for grid items.
         CUIPINScreenNumbersGridAdapter.NumberItemHolder backButtonHolder = new CUIPINScreenNumbersGridAdapter.NumberItemHolder(backButton);
         backButtonHolder.setCode(getActivity(), CUIPINScreenCodes.Back);
         backButton.setTag(backButtonHolder);
         backButton.setOnClickListener(mButtonClickedListener);
         backButton.setOnTouchListener(mButtonPressedListener);
         int minimalButtonHeightInPixels = Math.round(getResources().getDimension(R.dimen.cui_pin_button_min_height));
         backButton.setMinimumHeight(minimalButtonHeightInPixels);
         // Set back button's width to be equal with grid's column width:
         // (And watch out, getColumnWidth() can return 0 so try it again after next layout request is over.)
         Runnable jobAfter = new Runnable() {
            private boolean mSecondTry;

            @Override
            public void run() {
               // If the grid still has a layout pending, the job reposts itself once; on the
               // second run it copies the column width whatever the layout state is.
               if (!mSecondTry && mGridview.isLayoutRequested()) {
                  // Layout is not yet done. We have to give it another try.
                  mSecondTry = true;
                  mGridview.post(this);
               } else {
                  backButton.getLayoutParams().width = mGridview.getColumnWidth();
                  backButton.invalidate();
                  backButton.requestLayout();
               }
            }
         };
         mGridview.post(jobAfter);
      }

      // Grid buttons share the same press and click listeners as the back button, so the mDisabled
      // and mWipingOut gating applies to every key.
      mGridview.setAdapter(new CUIPINScreenNumbersGridAdapter(
            requireActivity(),
            CUIPINScreenCodes.getCodes(hideEmptyButton),
            mButtonPressedListener,
            mButtonClickedListener
      ));

      // Restores the title from the view model, which setTitle keeps current.
      setTitle(mCUIPINScreenFragmentViewModel.mTitleId);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      // remove broadcast listener
      final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
      // Pairs with the registration in onCreate; getApplicationContext is used so this still works
      // after the fragment has detached.
      localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
   }

   private void back() {
      // Removes the last digit by clearing its slot and decrementing the length; with no digits
      // typed, only the dots are redrawn.
      if (mCUIPINScreenFragmentViewModel.mPINLength > 0) {
         mCUIPINScreenFragmentViewModel.mPIN[--mCUIPINScreenFragmentViewModel.mPINLength] = '\0';
      }
      refreshPINText();
   }

   private void showMessage(CharSequence text, int duration) {
      Toast.makeText(getActivity(), text, duration).show();
   }

   private void showMessage(@StringRes int resourceId, int duration) {
      Toast.makeText(getActivity(), resourceId, duration).show();
   }

   @Override
   public void onSaveInstanceState(@NonNull Bundle outState) {
      super.onSaveInstanceState(outState);
      // The whole view model is saved, including the digits typed so far and the first entry of a
      // new PIN.
      outState.putSerializable(KEY_VIEW_MODEL, mCUIPINScreenFragmentViewModel);
      outState.putBoolean(KEY_BIOMETRIC_PROMPT_SHOWN, mBiometricPromptShown);
   }

   @Override
   public void onConfigurationChanged(@NonNull Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Read before init replaces mFingerIndicator with the view from the new layout;
      // initBiometricAuthentication is not run again, so the visibility is restored by hand.
      boolean needsToShowFingerPrintIcon = (mFingerIndicator.getVisibility()) == View.VISIBLE;

      LayoutInflater inflater = LayoutInflater.from(getActivity());
      ViewGroup container = (ViewGroup) this.getView();
      View view;
      if (container != null) {
         // The fragment's root view is emptied and the new layout is inflated into it, so the
         // fragment keeps the same root view.
         container.removeAllViewsInLayout();
         view = inflateView(inflater, container, true);
      } else {
         view = inflateView(inflater, null, false);
      }

      // Init again with new configuration:
      init(view);
      if (needsToShowFingerPrintIcon) {
         mFingerIndicator.setVisibility(View.VISIBLE);
      }
   }

   private void refreshPINText() {
      // Example: with two digits typed, dots 0 and 1 are drawn filled and dots 2 and 3 empty.
      for (int i = 0; i < mCUIPINScreenFragmentViewModel.mPINLength; i++) {
         mPINLetters[i].setImageResource(R.drawable.cui_pin_filled);
      }
      for (int i = mCUIPINScreenFragmentViewModel.mPINLength; i < 4; i++) {
         mPINLetters[i].setImageResource(R.drawable.cui_pin_empty);
      }
   }

   private void submitPIN() {
      // Validation is skipped only for a new-PIN request where the old PIN is already verified or
      // no PIN is enabled; in that case the entry is captured twice instead. Example: SETTING_NEW
      // with a PIN enabled and not yet verified still checks the current PIN first.
      boolean validatePIN = (mSettings.getRequestType() != CUIPINScreenConfiguration.RequestType.SETTING_NEW) || (!mCUIPINScreenFragmentViewModel.mPINCorrect && mSettings.mPINState.isPINEnabled());

      if (!validatePIN) {
         runAfterDelay(
               () -> {
                  // The first entry is kept in mTempCode. emptyPIN then assigns a fresh array
                  // rather than clearing the old one, so the stored entry keeps its digits.
                  if (mCUIPINScreenFragmentViewModel.mTempCode == null) {
                     // Setting of new pin, has to be entered twice for validation
                     mCUIPINScreenFragmentViewModel.mTempCode = mCUIPINScreenFragmentViewModel.mPIN;
                     emptyPIN();
                     refreshPINText();
                     setTitle(R.string.cui_pin_title_repeat);
                  } else {
                     // Arrays.equals compares the two entries digit by digit, not by reference.
                     if (Arrays.equals(mCUIPINScreenFragmentViewModel.mTempCode, mCUIPINScreenFragmentViewModel.mPIN)) {
                        // Entered pins are the same
                        mPINScreenClient.onNewPINSet(this, mCUIPINScreenFragmentViewModel.mPIN);
                        showMessage(R.string.cui_pin_set, Toast.LENGTH_LONG);
                        autoClose();
                        emptyPIN();
                     } else {
                        // Entered pins do not match
                        showMessage(R.string.cui_pin_do_not_match, Toast.LENGTH_LONG);
                        mCUIPINScreenFragmentViewModel.mTempCode = null;
                        emptyPIN();
                        refreshPINText();
                        setTitle(R.string.cui_pin_title_new);
                     }

                  }
                  // Input is re-enabled in both branches once the delayed handling has finished.
                  mDisabled = false;
               }
         );
      } else {
         // Only the client decides whether the PIN is correct.
         if (mPINScreenClient.isPINCorrect(this, mCUIPINScreenFragmentViewModel.mPIN)) {
            switch (mSettings.getRequestType()) {
               case VERIFICATION:
               case SETTING_NEW:
                  // For SETTING_NEW, this branch means the current PIN was just verified, and
                  // pinCorrect then switches the screen to entering the new PIN.
                  runAfterDelay(this::pinCorrect);
                  break;
               case REMOVING_PIN:
                  runAfterDelay(this::pinRemoved);
                  break;
               default:
                  throw new IllegalStateException("Missing handler for " + mSettings.getRequestType() + " after user entered the correct PIN.");
            }
         } else {
            // After a wrong PIN, input is re-enabled at once, without the delay used for a correct
            // one.
            mDisabled = false;
            checkWipeoutSetting(false);
         }
      }
   }

   private void autoClose() {
      // When auto-close is off, the screen stays open and the host decides what to do. Otherwise a
      // container dialog is sent back, or the hosting activity is finished.
      if (!mSettings.isAutoCloseAfterSuccessfulVerification()) {
         return;
      }
      if (mContainerDialogFragment != null) {
         mContainerDialogFragment.back();
      } else {
         FragmentActivity activity = getActivity();
         if (activity != null) {
            activity.finish();
         }
      }
   }

   private void pinCorrect() {
      pinCorrect(false);
   }

   private void pinRemoved() {
      // Removing the PIN also resets the shared counter to zero and broadcasts it before the
      // client is told.
      mCUIPINScreenFragmentViewModel.mPINCorrect = true;
      mDisabled = false;
      mCUIPINScreenFragmentViewModel.mNumberOfUnsuccessfulAttempts = 0;
      broadcastUnsuccessfulAttemptCounter();
      mPINScreenClient.onPINTurnedOff(this);
      autoClose();
   }

   private void pinCorrect(boolean isUnlockedWithBiometrics) {
      if (!isUnlockedWithBiometrics) {
         mCUIPINScreenFragmentViewModel.mPINCorrect = true;
         mDisabled = false;
      }
      mCUIPINScreenFragmentViewModel.mNumberOfUnsuccessfulAttempts = 0;
      broadcastUnsuccessfulAttemptCounter();
      mPINScreenClient.onPINVerificationSucceeded(this);
      // For a new-PIN request, the verified old PIN is cleared and the title asks for the new PIN;
      // because mPINCorrect is now set, the next submitPIN captures the entry instead of
      // validating it.
      if (mSettings.isSettingNew()) {
         // Setting pin for the 1st time.
         setTitle(R.string.cui_pin_title_new);
         emptyPIN();
         refreshPINText();
      } else {
         autoClose();
      }
   }

   private void emptyPIN() {
      // A new array is assigned instead of clearing the old one, so an array still referenced from
      // mTempCode keeps its contents.
      mCUIPINScreenFragmentViewModel.mPIN = new char[4];
      mCUIPINScreenFragmentViewModel.mPINLength = 0;
   }

   private void setTitle(@StringRes int id) {
      // The title id is kept in the view model so that init can restore it after recreation.
      mCUIPINScreenFragmentViewModel.mTitleId = id;
      mPINTitle.setText(id);
   }


   private void checkWipeoutSetting(boolean isBiometricPrompt) {
      // Wipe-out applies when a maximum is configured, and the counter is incremented before it is
      // passed to the client. Example: with a maximum of 3 and a count of 2, the count becomes 3
      // and erasure starts with no message; with a count of 1, it becomes 2 and the wrong-PIN
      // feedback is shown. A count already above the maximum falls into neither branch.
      if (mSettings.mPINState.mMaxNumberOfUnsuccessfulAttempts != null) {
         // PIN wipe out is enabled.
         mPINScreenClient.onPINWrong(this, ++mCUIPINScreenFragmentViewModel.mNumberOfUnsuccessfulAttempts);
         broadcastUnsuccessfulAttemptCounter();
         if (mCUIPINScreenFragmentViewModel.mNumberOfUnsuccessfulAttempts == mSettings.mPINState.getMaxNumberOfUnsuccessfulAttempts()) {
            mWipingOut = true;
            mPINScreenClient.eraseAppDataAfterReachingMaxNumberOfAttempts(this);
         } else if (mCUIPINScreenFragmentViewModel.mNumberOfUnsuccessfulAttempts < mSettings.mPINState.getMaxNumberOfUnsuccessfulAttempts()) {
            emptyPIN();
            wrongPINMessageAndAnimation(isBiometricPrompt);
         }
      } else {
         // PIN wipe out is NOT enabled.
         mPINScreenClient.onPINWrong(this, null);
         emptyPIN();
         wrongPINMessageAndAnimation(isBiometricPrompt);
      }
   }

   private void broadcastUnsuccessfulAttemptCounter() {
      // The sender's UUID is included so this instance's own receiver skips the update while other
      // instances adopt it.
      final Intent intent = new Intent(BROADCAST_ACTION_KEY_UNSUCCESSFUL_ATTEMPT_COUNTER_UPDATED);
      intent.putExtra(BROADCAST_EXTRA_KEY_UNSUCCESSFUL_ATTEMPT_COUNTER, mCUIPINScreenFragmentViewModel.mNumberOfUnsuccessfulAttempts);
      intent.putExtra(BROADCAST_EXTRA_KEY_BROADCASTER_UUID, mUUID);
      LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
   }

   private void wrongPINMessageAndAnimation(boolean isBiometricPrompt) {
      // The restore callback below is built only on the first call, so it keeps the colour
      // captured then, not the error colour that may be showing on a later call.
      final int origTitleColor = mPINTitle.getCurrentTextColor();

      Resources resources = requireActivity().getResources();
      int errorColor = resources.getColor(R.color.inforErrorColor);
      mPINTitle.setTextColor(errorColor);

      // mutate gives this drawable its own state, so the error tint does not spread to other uses
      // of the same resource.
      Drawable drawable = resources.getDrawable(R.drawable.cui_pin_filled).mutate();
      drawable.setTint(errorColor);
      // All four dots turn red, however many digits were typed.
      for (ImageView pinLetter : mPINLetters) {
         pinLetter.setImageDrawable(drawable);
      }
      mPINLettersWrapper.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
      Activity activity = getActivity();
      final Animation animShake = AnimationUtils.loadAnimation(activity, R.anim.cui_shake);

      if (mWrongPINHandler == null) {
         mWrongPINHandler = new Handler();
         mWrongPINCallback = () -> {
            if (getActivity() != null) {
               refreshPINText();
               mPINTitle.setTextColor(origTitleColor);
            }
         };
      } else {
         mWrongPINHandler.removeCallbacks(mWrongPINCallback);
      }
      // Two seconds later the dots and title colour are restored; a new error removes the pending
      // restore and schedules it again.
      mWrongPINHandler.postDelayed(mWrongPINCallback, 2000);

      mPINLettersWrapper.startAnimation(animShake);

      if (activity != null) {
         String message;
         // Biometric failures show no wrong-PIN text, only the attempt count when a maximum
         // exists; if neither applies, no toast is shown. Example: a typed PIN with a maximum
         // shows the wrong-PIN text, a newline, then the attempt count.
         if (isBiometricPrompt) {
            message = "";
         } else {
            message = activity.getString(R.string.cui_pin_wrong);
         }
         if (mSettings.mPINState.getMaxNumberOfUnsuccessfulAttempts() != null) {
            if (!message.isEmpty()) {
               message += "\n";
            }
            message += activity.getString(R.string.cui_pin_wrong_attempts, mCUIPINScreenFragmentViewModel.mNumberOfUnsuccessfulAttempts);
         }
         if (!message.isEmpty()) {
            showMessage(message, Toast.LENGTH_SHORT);
         }
      }
   }

   @Override
   public boolean skipOnBackButton() {
      return true;
   }

   /**
    * The default only works inside a container dialog, where it calls back(true); screens hosted
    * any other way must override it.
    */
   protected void onCancelButtonClicked() {
      if (mContainerDialogFragment == null) {
         throw new UnsupportedOperationException("onCancelButtonClicked() has to be overridden in order to use the Cancel button outside a CUIDialogFragment.");
      }
      mContainerDialogFragment.back(true);
   }

   @Override
   public void onCancel() {
      // Dialog cancellation is reported to the client, and through the wrapper it also sets the
      // cancelled activity result.
      mPINScreenClient.onPINCancelled(this);
   }

   @Override
   public boolean dismiss() {
      // The parent's dismiss is tried first; if it fails, the hosting activity is finished. False
      // is returned only when there is no activity.
      boolean internalDismissSucceeded = super.dismiss();

      if (internalDismissSucceeded) {
         return true;
      } else {
         FragmentActivity activity = getActivity();
         if (activity != null) {
            activity.finish();
            return true;
         }
      }

      return false;
   }

   /**
    * Called from onViewCreated each time the view is created.
    */
   public abstract CUIIPINScreenClient provideClient();

   private void runAfterDelay(final Runnable job) {
      // A new Handler on the calling thread posts the job; the job is skipped if the fragment has
      // lost its activity by the time it runs.
      new Handler().postDelayed(() -> {
         if (getActivity() != null) {
            job.run();
         }
      }, DELAY);
   }

   /**
    * Shared by the grid items and the back button; the key's code comes from the NumberItemHolder
    * stored in the view's tag.
    */
   private View.OnClickListener mButtonClickedListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         if (!mDisabled && !mWipingOut) {
            CUIPINScreenCodes code = ((CUIPINScreenNumbersGridAdapter.NumberItemHolder) v.getTag()).getCode();
            v.playSoundEffect(SoundEffectConstants.CLICK);
            switch (code) {
               case Empty:
                  // Just do-nothing
                  break;
               case Back:
                  back();
                  break;
               default:
                  // Digits are appended only while fewer than four are typed; the fourth one
                  // disables input and submits right away.
                  if (mCUIPINScreenFragmentViewModel.mPINLength < 4) {
                     mCUIPINScreenFragmentViewModel.mPIN[mCUIPINScreenFragmentViewModel.mPINLength++] = code.mLabel;
                     refreshPINText();
                  }

                  if (mCUIPINScreenFragmentViewModel.mPINLength == 4) {
                     // Disable the buttons until validation PIN is over
                     mDisabled = true;
                     submitPIN();
                  }
                  break;
            }
         }
      }
   };

   private View.OnTouchListener mButtonPressedListener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
         if (!mDisabled && !mWipingOut) {
            // ACTION_UP has no break, so it falls through to the default branch, which also resets
            // the alpha after a possible click.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
               case MotionEvent.ACTION_DOWN:
                  // Stops the parent from intercepting the gesture while a key is held, and dims
                  // the key while it is pressed.
                  v.getParent()
                        .requestDisallowInterceptTouchEvent(true);
                  v.setAlpha(0.5F);
                  break;
               case MotionEvent.ACTION_MOVE:
                  v.setAlpha(inViewBounds(v, event) ? 0.5F : 1);
                  break;
               case MotionEvent.ACTION_UP:
                  v.getParent()
                        .requestDisallowInterceptTouchEvent(false);
                  if (inViewBounds(v, event)) {
                     v.performClick();
                  }
               default:
                  v.setAlpha(1F);
                  break;
            }
            // Consuming every event means clicks happen only through performClick, on release
            // inside the key; when input is blocked, false lets the events pass on.
            return true;
         }
         return false;
      }

      private boolean inViewBounds(View view, MotionEvent event) {
         Rect outRect = new Rect();
         // getDrawingRect is in the view's own coordinates, which match the event's getX and getY.
         view.getDrawingRect(outRect);
         return outRect.contains((int) event.getX(), (int) event.getY());
      }
   };

   /**
    * Prefers the application context saved in onAttach; the fallback uses requireActivity, which
    * throws when there is no activity.
    */
   private Context getApplicationContext() {
      // If fragment is attached and there is an application, get the application.
      if (mApplicationRef != null) {
         final Context applicationContext = mApplicationRef.get();
         if (applicationContext != null) {
            return applicationContext;
         }
      }
      // Otherwise go via Activity.
      return requireActivity().getApplicationContext();
   }

   @Override
   public String getTitle(Context context) {
      // Returns null.
      return null;
   }

   /**
    * Each outcome is forwarded to the wrapped client first and then mapped to an activity result
    * code; erasure and the correctness check are only forwarded and set no result.
    */
   private class CUIPINScreenClientWrapper implements CUIIPINScreenClient {
      private CUIIPINScreenClient mWrappedClient;

      public CUIPINScreenClientWrapper(CUIIPINScreenClient wrappedClient) {
         mWrappedClient = wrappedClient;
      }

      @Override
      public void onPINVerificationSucceeded(@NonNull CUIPINScreenFragment fragment) {
         mWrappedClient.onPINVerificationSucceeded(fragment);
         requireActivity().setResult(CUIPINScreenResult.SUCCESS.code);
      }

      @Override
      public void onNewPINSet(@NonNull CUIPINScreenFragment fragment, @NonNull char[] newPIN) {
         mWrappedClient.onNewPINSet(fragment, newPIN);
         requireActivity().setResult(CUIPINScreenResult.NEW_PIN_SET.code);
      }

      @Override
      public void onPINTurnedOff(@NonNull CUIPINScreenFragment fragment) {
         mWrappedClient.onPINTurnedOff(fragment);
         requireActivity().setResult(CUIPINScreenResult.PIN_REMOVED.code);
      }

      @Override
      public void onPINWrong(@NonNull CUIPINScreenFragment fragment, @Nullable Integer wrongTries) {
         mWrappedClient.onPINWrong(fragment, wrongTries);
         requireActivity().setResult(CUIPINScreenResult.WRONG.code);
      }

      @Override
      public void onPINCancelled(@NonNull CUIPINScreenFragment fragment) {
         mWrappedClient.onPINCancelled(fragment);
         requireActivity().setResult(CUIPINScreenResult.CANCELLED.code);
      }

      @Override
      public void eraseAppDataAfterReachingMaxNumberOfAttempts(@NonNull CUIPINScreenFragment fragment) {
         mWrappedClient.eraseAppDataAfterReachingMaxNumberOfAttempts(fragment);
      }

      @Override
      public boolean isPINCorrect(@NonNull CUIPINScreenFragment fragment, @NonNull char[] pin) {
         return mWrappedClient.isPINCorrect(fragment, pin);
      }
   }
}
