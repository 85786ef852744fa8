/*
 * Exists only to show a communication-failure alert with send-log and cancel buttons. The positive
 * button calls sendEmail and then closes the screen, while the negative button just closes it. It
 * sets no layout of its own.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.os.Bundle;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;

public class CreateManagedFailedLogActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the screen's creation before the dialog appears.
        Utils.trackLogThread("CreateManagedFailedLogActivity Created");
        Utils.showAlert(this, "", getString(R.string.comm_failure),
                getString(R.string.sendLog), getString(R.string.cancel), "",
                new AlertDialogClickListener() {

                    @Override
                    public void onDialogButtonClick(String TAG) {

                        // The dialog reports its buttons as "pos" and "neg". Any other tag leaves
                        // the activity open.
                        switch (TAG) {

                            case "pos":

                                sendEmail();
                                finish();
                                break;

                            case "neg":

                                finish();
                                break;
                        }
                    }
                });
    }
}
