/*
 * Dialog host that supplies a PinScreenFragment configured to set a new PIN, passing on the origin
 * tag the dialog was created with.
 */
package com.branerix.ln.nonconformancereporting.settings.passcode;

import com.branerix.android.commonui.pin.screen.CUIPINScreenDialogFragment;
import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;

public class PinScreenDialog extends CUIPINScreenDialogFragment {

   private String from;

    /**
     * The framework re-creates fragments through this constructor, which leaves from null.
     */
    public PinScreenDialog() {
    }

    public PinScreenDialog(String from) {
        this.from=from;
    }


    /**
     * Provide configured CUIPINScreenFragment instance.
     *
     * @return CUIPINScreenFragment
     */
    @Override
    public CUIPINScreenFragment providePINFragment() {

        CUIPINScreenFragment fragment=null;
        try {
              // The fragment is assigned before the origin check, so a failure in that check still
              // returns it; a failure in setUpFragment returns null.
              fragment = PinScreenFragment.setUpFragment(new PinScreenFragment(from), PasscodeHelper.getNewPinConfiguration());

if(from.equalsIgnoreCase(PasscodeHelper.OPENED_FROM_PASSCODE_SETTINGS)){
                getArguments().putInt(PinScreenFragment.KEY_FRAGMENT_TYPE, PinScreenFragment.ENABLE_PIN_AND_GO_TO_PIN_SETTINGS);
            }
         } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }
}
