/*
 * Asks whether to enable offline mode after the network is lost, using an alert drawn over this
 * activity, which sets no layout of its own. Accepting enables offline mode at once when the
 * passcode prompt was already recorded for the current user. Otherwise a second alert offers a
 * passcode: yes opens the new-PIN screen, and no enables offline mode without one. Declining only
 * records that a network loss was detected. Every path that enables offline mode also records the
 * user id as asked and finishes the activity.
 */
package com.branerix.ln.nonconformancereporting.offline;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.settings.passcode.PasscodeHelper;
import com.branerix.ln.nonconformancereporting.settings.passcode.PinScreenDialog;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

public class NetworkLostDialogActivity extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        Utils.trackLogThread("NetworkLostDialog Activity Created");
        Utils.showAlert(this,
                "",
                getString(R.string.doYouWantToEnableOfflineMode),
                getString(R.string.enable),
                getString(R.string.cancel),
                "",
                new BaseActivity.AlertDialogClickListener() {
                    @Override
                    public void onDialogButtonClick(String type) {
                        switch (type) {
                            case "pos":
                                UserData userData = XMLParser.getInstance(getApplicationContext()).getCurrentLoggedInUser();
                                SharedPrefs sharedPrefs = SharedPrefs.getInstance(NetworkLostDialogActivity.this);
                                // The stored value is a user id; a match means this user has
                                // already answered the passcode prompt, so the second alert is not
                                // shown.
                                if (sharedPrefs.isPasscodeSetAskedForUser() != null
                                        && sharedPrefs.isPasscodeSetAskedForUser().equalsIgnoreCase(userData.id)) {
                                    try {
                                        SharedPrefs.getInstance(NetworkLostDialogActivity.this).setOfflineEnabled(true);
                                        UserData userData1 = XMLParser.getInstance(NetworkLostDialogActivity.this)
                                                .getCurrentLoggedInUser();

                                        sharedPrefs.setPasscodeAskedForUser(userData.id);
                                        // The offline flag is set on the object from this second
                                        // lookup, not on the userData fetched above.
                                        userData1.isOffline = true;

                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    Utils.showAlert(NetworkLostDialogActivity.this,
                                            "",
                                            getString(R.string.pleaseEnablePasscode),
                                            getString(R.string.yes),
                                            getString(R.string.no),
                                            "",
                                            new BaseActivity.AlertDialogClickListener() {
                                                @Override
                                                public void onDialogButtonClick(String type) {
                                                    if ("pos".equals(type)) {
                                                        // The activity is not finished here; the
                                                        // "network_lost" tag is handed to the PIN dialog.
                                                        PinScreenDialog.showFragment(new PinScreenDialog("network_lost"),
                                                                PasscodeHelper.getNewPinConfiguration(),
                                                                NetworkLostDialogActivity.this);
                                                    } else {
                                                        // Choosing no still enables offline mode, and
                                                        // recording the user id keeps this passcode prompt
                                                        // from appearing again for the same user.
                                                        sharedPrefs.setOfflineEnabled(true);
                                                        sharedPrefs.setPasscodeAskedForUser(userData.id);
                                                        userData.isOffline = true;
                                                        finish();
                                                    }
                                                }
                                            });
                                }
                                break;
                            case "neg":
                                // Cancelling leaves offline mode off and records the detected
                                // network loss before closing.
                                SharedPrefs.getInstance(NetworkLostDialogActivity.this).setNetworkLostDetected(true);
                                finish();
                                break;
                        }
                    }
                });

    }
}
