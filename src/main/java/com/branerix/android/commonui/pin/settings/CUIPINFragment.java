package com.branerix.android.commonui.pin.settings;

import com.branerix.android.commonui.pin.screen.CUIIPINScreenClient;
import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;

import java.util.Objects;

/**
 * PIN screen used inside the {@link CUIPINSettingsDialog}. It takes its {@link CUIIPINScreenClient} from the
 * parent dialog.
 */
public class CUIPINFragment extends CUIPINScreenFragment {

    @Override
    public CUIIPINScreenClient provideClient() {
        // Only valid when nested directly inside a CUIPINSettingsDialog; any other parent throws
        // ClassCastException, and no parent throws NullPointerException.
        return ((CUIPINSettingsDialog) Objects.requireNonNull(getParentFragment())).providePINScreenClient();
    }
}
