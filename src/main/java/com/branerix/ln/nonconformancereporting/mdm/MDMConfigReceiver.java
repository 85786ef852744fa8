/*
 * Listens for broadcasts and, when the action is the application-restrictions-changed broadcast,
 * re-applies the managed configuration through ManageConfigurations; any other action is only
 * logged.
 */
package com.branerix.ln.nonconformancereporting.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branerix.ln.nonconformancereporting.helper.Utils;

public class MDMConfigReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Utils.trackLogThread(getClass().getSimpleName() + " onReceive");
            // The action is compared case-insensitively and a null action is skipped, so only a
            // restriction change triggers the re-apply.
            if ((intent.getAction() != null) && (intent.getAction().equalsIgnoreCase(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED))) {
                // re-apply the MDM configuration after restriction changes
                ManageConfigurations manageConfigurations = new ManageConfigurations();
                manageConfigurations.manageConfigurations(context);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
