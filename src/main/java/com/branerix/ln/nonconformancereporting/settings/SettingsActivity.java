/*
 * Shows and edits the user's settings: company, site, origins, warehouses, departments, display
 * period, image quality, passcode, offline mode, confirmation prompt, debug logging and analytics.
 * Stored values come from SharedPrefs and are shown in the views. The list rows open pickers with
 * startActivityForResult, and when the XMLParser cache holds no data they first send a request
 * through NetworkAdapter. onSuccess then parses the response by its request type and opens the
 * picker. Each change is reported to the caller through setResult with a "settings_action" extra.
 * The settingsChanged flag and the offline flag (kept in prefs, the switch and the current
 * UserData) tie the offline switch to the rest of the screen.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.mdm.MDMUtils;
import com.branerix.ln.nonconformancereporting.mdm.ManageConfigurations;
import com.branerix.ln.nonconformancereporting.network.BDERequest;
import com.branerix.ln.nonconformancereporting.network.BDEResponse;
import com.branerix.ln.nonconformancereporting.network.NetworkAdapter;
import com.branerix.ln.nonconformancereporting.network.OnNetworkResponseCallbacks;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.NCApplication;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;
import com.branerix.ln.nonconformancereporting.reports.RequestProperties;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.settings.passcode.PasscodeHelper;
import com.branerix.ln.nonconformancereporting.settings.passcode.PinSettingsDialog;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for user SETTINGS
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OnNetworkResponseCallbacks,
        BaseActivity.NetworkConnectionListener, ManageConfigurations.OnForceAnalyticsChange {

    /**
     * Tag string for this screen; the logging in this class goes through Utils.trackLogThread, not
     * this field.
     */
    String TAG = "SettingsActivity";
    /**
     * Set to true by the period, "only me", picker and initial-company paths. turnOnToggle reads
     * it when offline mode is switched on: if true it sends the "first_time_itself_went_offline"
     * local broadcast once and then resets it to false.
     */
    private boolean settingsChanged = false;
    /**
     * Company code as shown in the company row. It is set from Utils.getCompany on the stored code
     * or the picked company, or from the zero-padded id in the initial response.
     * launchCompanyIntent passes it to the picker as the default.
     */
    private String mCompanyCode = "";
    /**
     * Period labels, index 0 for week and 1 for months. They are indexed directly by the stored
     * display period value, so that value must be 0 or 1.
     */
    private String[] arr;
    /**
     * Last image quality index chosen in the quality dialog: 0 low, 1 medium, 2 high.
     */
    private int mSelectedQualityPosition;
    /**
     * Caret icons at the end of each row; enableAllFields and disableAllFields swap them between
     * the normal and the disabled drawable.
     */
    private ImageView ivCompany, ivSite, ivOrigins, ivWarehouses, ivPeriod, ivDepartments;
    /**
     * The offline switch is driven both by the user and by turnOnToggle. Because its listener is
     * attached in initViews, each programmatic setChecked that changes its state runs
     * offlineSwitchListener again.
     */
    private Switch ncrConfirmationToggle, offlineOnlineToggle;
    /**
     * Analytics switch; it is disabled while prefs report a forced analytics value, so the user
     * can't override it.
     */
    private Switch analyticsToggle;
    /**
     * Debug logging switch. Its listener is detached while its state is synced from prefs, so that
     * syncing doesn't pop the confirmation dialog.
     */
    private Switch mDebugSwitch;
    private TextView mCompany, mSiteText, mOriginsText, mWarehouseText, mWorkcentersText, mPeriod;
    private TextView mSiteTitle, mOriginsTitle, mWarehouseTitle, mWorkCentersTitle;
    private TextView mCqText;
    /**
     * Last company received from the company picker (request 118) or parsed from the
     * initial_request response.
     */
    private Company company;
    /**
     * Site row container; it is hidden when the stored company is not a site implementation.
     */
    private RelativeLayout mRlSiteLayout;
    /**
     * Site-scoped warehouse request sent along with the origins request; its response only fills
     * the warehouse cache.
     */
    private BDERequest mOriginsWarehouseRequest;

    /**
     * Builds the screen; initViews must run before onResume, which uses the switches it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Utils.trackLogThread("SettingsActivity Created");
        // Colours the action bar with the primary colour resource; assumes the theme provides a
        // support action bar, otherwise this throws.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        initViews();
    }

    /**
     * Resyncs the switches and the row enablement from prefs each time the screen returns, since
     * another screen or a forced configuration may have changed them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Enables or disables the list rows again, because network availability may have
            // changed while the screen was paused.
            initListeners(SharedPrefs.getInstance(this).isOfflineEnabled());
            offlineOnlineToggle.setChecked(SharedPrefs.getInstance(this).isOfflineEnabled());
            // Detaching the listener first lets setChecked mirror the stored debug flag without
            // running onCheckedChanged, which would show the debug confirmation dialog or send the
            // log email.
            mDebugSwitch.setOnCheckedChangeListener(null);
            mDebugSwitch.setChecked(SharedPrefs.getInstance(this).isDebugEnabled());
            mDebugSwitch.setOnCheckedChangeListener(this);

            SharedPrefs sharedPrefs = SharedPrefs.getInstance(this);
            // A forced analytics setting locks the switch. setChecked below still runs
            // analyticsSwitchListener if the shown state differs from the stored one.
            analyticsToggle.setEnabled(!sharedPrefs.isForceAnalyticsSet());
            analyticsToggle.setChecked(sharedPrefs.isAnalyticsSet());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method initialize all view elements
     */
    private void initViews() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPrefs prefs = SharedPrefs.getInstance(this);
        /*passcode enable*/
        findViewById(R.id.passCodeLayout).setOnClickListener(this);

        ivPeriod = (ImageView) findViewById(R.id.ivDrawableEndPeriod);
        ivDepartments = (ImageView) findViewById(R.id.ivDrawableEndDepartments);
        ivCompany = (ImageView) findViewById(R.id.ivDrawableEndCompany);
        ivSite = (ImageView) findViewById(R.id.ivDrawableEndSite);
        ivOrigins = (ImageView) findViewById(R.id.ivDrawableEndOrigins);
        ivWarehouses = (ImageView) findViewById(R.id.ivDrawableEndWarehouses);

        mSiteText = (TextView) findViewById(R.id.settings_textView_site_data);
        mOriginsText = (TextView) findViewById(R.id.settings_textView_origins_data);
        mWarehouseText = (TextView) findViewById(R.id.settings_textView_warehouses_data);
        mWorkcentersText = (TextView) findViewById(R.id.settings_textView_workcenters_data);
        mSiteTitle = (TextView) findViewById(R.id.settings_textView_site);
        mRlSiteLayout = (RelativeLayout) findViewById(R.id.siteLayout);
        mOriginsTitle = (TextView) findViewById(R.id.settings_textView_origins);
        mWarehouseTitle = (TextView) findViewById(R.id.settings_textView_warehouses);
        mWorkCentersTitle = (TextView) findViewById(R.id.settings_textView_workcenters);
        mPeriod = (TextView) findViewById(R.id.settings_textView_period_data);
        /*offline mode switch*/
        offlineOnlineToggle = (Switch) findViewById(R.id.settings_switch_offline_mode);

        mCompany = (TextView) findViewById(R.id.settings_textView_company_data);
        // The listener is attached before turnOnToggle below, so if the stored offline flag
        // differs from the switch's layout state the listener runs during startup.
        offlineOnlineToggle.setOnCheckedChangeListener(offlineSwitchListener);

        /*confirmation switch*/
        ncrConfirmationToggle = (Switch) findViewById(R.id.settings_switch_confirm_msg);
        // Listener first, then setChecked: when the stored value differs from the default, the
        // listener writes that same value back to prefs, which changes nothing.
        ncrConfirmationToggle.setOnCheckedChangeListener(ncrConfirmationSwitchListener);
        ncrConfirmationToggle.setChecked(prefs.isNcrConfirmationSet());

        /*analytics toggle*/
        analyticsToggle = findViewById(R.id.settings_switch_analytics);
        analyticsToggle.setOnCheckedChangeListener(analyticsSwitchListener);
        // Re-applies the stored offline flag to prefs, the switch and the in-memory user so that
        // all three agree before the rows are enabled.
        turnOnToggle(SharedPrefs.getInstance(this).isOfflineEnabled());
        initListeners(SharedPrefs.getInstance(this).isOfflineEnabled());
        // Registers for network changes; onNetworkAvailable re-evaluates which rows can be tapped.
        setNetworkConnectionListener(this);

        // When both the company code and its description are stored they are shown as "code  -
        // desc", for example "0012  -  Main". Otherwise, only when online mode is on and an access
        // token exists, the initial request is sent to fetch the company and its lists.
        mCompanyCode = Utils.getCompany(prefs.getCompanyCode());
        String desc = prefs.getCompanyDesc();
        if (!TextUtils.isEmpty(mCompanyCode) && !TextUtils.isEmpty(desc)) {
            mCompany.setText(String.format("%s  -  %s", mCompanyCode, desc));
        } else {
            if (!SharedPrefs.getInstance(this).isOfflineEnabled() && !TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                showProgress();
                new NetworkAdapter(this).apiRequest(getInitialRequest(), this);
            }
        }
        loadSettingsData();
        findViewById(R.id.cameraLayout).setOnClickListener(SettingsActivity.this);
        mCqText = findViewById(R.id.cqText);
        // Quality positions map 0 to low, 1 to medium and 2 to high; any other stored value leaves
        // the text as in the layout.
        if (SharedPrefs.getInstance(this).getQualityPosition() == 0) {
            mCqText.setText(getString(R.string.low));
        } else if (SharedPrefs.getInstance(this).getQualityPosition() == 1) {
            mCqText.setText(getString(R.string.medium));
        } else if (SharedPrefs.getInstance(this).getQualityPosition() == 2) {
            mCqText.setText(getString(R.string.high));
        }
        /*debug mode switch*/
        mDebugSwitch = findViewById(R.id.settings_switch_debug_mode);
        // Set before the listener is attached at the end of this block, so restoring a stored true
        // value shows the log layout without asking for confirmation again.
        mDebugSwitch.setChecked(SharedPrefs.getInstance(this).isDebugEnabled());
        if (mDebugSwitch.isChecked()) {
            // The callback passed to showLogLayout unchecks the debug switch, which then runs
            // onCheckedChanged with false.
            showLogLayout(() -> mDebugSwitch.setChecked(false));
        } else {
            dismissLogLayout();
        }
        mDebugSwitch.setOnCheckedChangeListener(this);
        arr = new String[]{getString(R.string.week), getString(R.string.months)};
        // The stored period value indexes arr directly, so 0 shows the week label and 1 the months
        // label.
        mPeriod.setText(arr[SharedPrefs.getInstance(this).getDisplayPeriodValue()]);
        final Switch onlyShow = (Switch) findViewById(R.id.settings_switch_only_me);
        onlyShow.setChecked(SharedPrefs.getInstance(this).isShowOnlyMe());
        onlyShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onTouchRestartTimer();
                // While unsynced records exist the switch snaps back to the stored value and the
                // unsync alert is shown, so the filter never changes with pending data. Otherwise
                // the new value is saved and reported as "settings_only_me".
                if (isUnSyncExists()) {
                    onlyShow.setChecked(SharedPrefs.getInstance(SettingsActivity.this).isShowOnlyMe());
                    showUnSyncAlertAndNavigateToMainScreen();
                } else {
                    settingsChanged = true;
                    SharedPrefs.getInstance(SettingsActivity.this).setShowOnlyMe(isChecked);
                    Intent returnData = new Intent();
                    returnData.putExtra("settings_action", "settings_only_me");
                    SettingsActivity.this.setResult(Activity.RESULT_OK, returnData);
                }
            }
        });
    }

    /**
     * This method enable all view elements
     */
    private void enableAllFields() {
        try {
            findViewById(R.id.companyLayout).setOnClickListener(this);
            findViewById(R.id.siteLayout).setOnClickListener(this);
            findViewById(R.id.originsLayout).setOnClickListener(this);
            findViewById(R.id.warehousesLayout).setOnClickListener(this);
            findViewById(R.id.workcentersLayout).setOnClickListener(this);
            findViewById(R.id.periodLayout).setOnClickListener(this);

            ivCompany.setImageResource(R.drawable.ic_caret_right);
            ivSite.setImageResource(R.drawable.ic_caret_right);
            ivOrigins.setImageResource(R.drawable.ic_caret_right);
            ivWarehouses.setImageResource(R.drawable.ic_caret_right);
            ivDepartments.setImageResource(R.drawable.ic_caret_right);
            ivPeriod.setImageResource(R.drawable.ic_caret_right);

            Switch onlyShow = (Switch) findViewById(R.id.settings_switch_only_me);
            onlyShow.setEnabled(true);
            onlyShow.setTextColor(ContextCompat.getColor(this, R.color.colorText));

            ((TextView) findViewById(R.id.settings_textView_company)).setTextColor(ContextCompat.getColor(this, R.color.colorText));
            ((TextView) findViewById(R.id.settings_textView_site)).setTextColor(ContextCompat.getColor(this, R.color.colorText));
            ((TextView) findViewById(R.id.settings_textView_origins)).setTextColor(ContextCompat.getColor(this, R.color.colorText));
            ((TextView) findViewById(R.id.settings_textView_warehouses)).setTextColor(ContextCompat.getColor(this, R.color.colorText));
            ((TextView) findViewById(R.id.settings_textView_workcenters)).setTextColor(ContextCompat.getColor(this, R.color.colorText));
            ((TextView) findViewById(R.id.settings_textView_period)).setTextColor(ContextCompat.getColor(this, R.color.colorText));
            mCompany.setTextColor(ContextCompat.getColor(this, R.color.colorText));
            mSiteText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
            mOriginsText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
            mWarehouseText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
            mWorkcentersText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
            mPeriod.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method disable all view elements
     */
    private void disableAllFields() {
        try {
            findViewById(R.id.companyLayout).setOnClickListener(null);
            findViewById(R.id.siteLayout).setOnClickListener(null);
            findViewById(R.id.originsLayout).setOnClickListener(null);
            findViewById(R.id.warehousesLayout).setOnClickListener(null);
            findViewById(R.id.workcentersLayout).setOnClickListener(null);
            findViewById(R.id.periodLayout).setOnClickListener(null);

            ivCompany.setImageResource(R.drawable.ic_caret_right_disable);
            ivSite.setImageResource(R.drawable.ic_caret_right_disable);
            ivOrigins.setImageResource(R.drawable.ic_caret_right_disable);
            ivWarehouses.setImageResource(R.drawable.ic_caret_right_disable);
            ivDepartments.setImageResource(R.drawable.ic_caret_right_disable);
            ivPeriod.setImageResource(R.drawable.ic_caret_right_disable);

            Switch onlyShow = (Switch) findViewById(R.id.settings_switch_only_me);
            onlyShow.setEnabled(false);
            onlyShow.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));

            ((TextView) findViewById(R.id.settings_textView_company)).setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
            ((TextView) findViewById(R.id.settings_textView_site)).setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
            ((TextView) findViewById(R.id.settings_textView_origins)).setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
            ((TextView) findViewById(R.id.settings_textView_warehouses)).setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
            ((TextView) findViewById(R.id.settings_textView_workcenters)).setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
            ((TextView) findViewById(R.id.settings_textView_period)).setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
            mCompany.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
            mSiteText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
            mOriginsText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
            mWarehouseText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
            mWorkcentersText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
            mPeriod.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to turn on the current toggle
     *
     * @param isChecked - boolean is checked or not
     */
    public void turnOnToggle(boolean isChecked) {
        try {
            SharedPrefs sharedPrefs = SharedPrefs.getInstance(SettingsActivity.this);
            sharedPrefs.setOfflineEnabled(isChecked);
            offlineOnlineToggle.setChecked(isChecked);

            UserData userData = XMLParser.getInstance(SettingsActivity.this).getCurrentLoggedInUser();
            userData.isOffline = isChecked;

            if (isChecked) {
                // The broadcast is sent only on the first switch to offline after settings
                // changed, and the flag is cleared at once so that later toggles don't repeat it.
                if (settingsChanged) {
                    Intent toggleIntent = new Intent();
                    toggleIntent.setAction("first_time_itself_went_offline");
                    LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(toggleIntent);
                    settingsChanged = false;
                }
                XMLParser.getInstance(SettingsActivity.this).getHashMap().clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method initializing all view elements onClick Listeners
     *
     * @param isChecked - boolean mode is checked or not
     */
    public void initListeners(boolean isChecked) {
        try {
            if (!isChecked) {
                if (!Utils.isNetworkAvailable(SettingsActivity.this)) {
                    disableAllFields();
                } else {
                    enableAllFields();
                }
            } else {
                disableAllFields();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to show the saved department ids
     */
    private void setDepartmentData() {
        try {
            JSONArray jArray = null;
            jArray = new JSONArray(SharedPrefs.getInstance(SettingsActivity.this).getDepartments());
            StringBuilder temp = new StringBuilder();
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    temp.append(jObject.getString("dept_id")).append(", ");
                }
                String temp_scl = temp.toString().trim();
                mWorkcentersText.setText(temp_scl.substring(0, temp_scl.length() - 1));
                mWorkcentersText.setVisibility(View.VISIBLE);
                // Removing CENTER_VERTICAL moves the title up so that the value text below it is
                // visible. loadSettingsData and clearSettingsData add the rule back.
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mWorkCentersTitle.getLayoutParams();
                lParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                mWorkCentersTitle.setLayoutParams(lParams);
                Utils.trackLogThread("Departments data" + jArray.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to show the saved warehouse ids
     */
    private void setWarehouseData() {
        try {
            JSONArray jArray = null;
            jArray = new JSONArray(SharedPrefs.getInstance(SettingsActivity.this).getWarehouses());
            StringBuilder temp = new StringBuilder();
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    temp.append(jObject.getString("wh_id")).append(", ");
                }
                String temp_scl = temp.toString().trim();
                mWarehouseText.setText(temp_scl.substring(0, temp_scl.length() - 1));
                mWarehouseText.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mWarehouseTitle.getLayoutParams();
                lParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                mWarehouseTitle.setLayoutParams(lParams);

                Utils.trackLogThread("Warehouse data" + jArray.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to show the saved origins
     */
    private void setOriginsData() {
        try {
            JSONArray jArray = null;
            jArray = new JSONArray(SharedPrefs.getInstance(SettingsActivity.this).getOrigins());
            StringBuilder temp = new StringBuilder();
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    temp.append(jObject.getString("key_or_desc")).append(", ");
                }
                String temp_scl = temp.toString().trim();

                mOriginsText.setText(temp_scl.substring(0, temp_scl.length() - 1));
                mOriginsText.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mOriginsTitle.getLayoutParams();
                lParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                mOriginsTitle.setLayoutParams(lParams);
                Utils.trackLogThread("Origins data" + jArray.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to check if its site implementation or not
     *
     * @return returns true if its site implementation
     */
    private boolean isSiteImpl() {

        return SharedPrefs.getInstance(SettingsActivity.this).isSiteImpl();

    }

    /**
     * This method is used to check only routing is selected
     *
     * @return returns true if routing only selected
     */
    private boolean isOnlyRoutingSelected() {
        try {
            JSONArray jArray = new JSONArray(SharedPrefs.getInstance(SettingsActivity.this).getOrigins());
            for (int i = 0; i < jArray.length(); i++) {
                String origin = jArray.getJSONObject(i).getString("key_or_id");
                if (origin.equalsIgnoreCase("rou.ti")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This method is used to check if only routing or routing + others selected
     *
     * @return returns true if routing selected
     */
    private boolean isRoutingSelected() {
        try {
            JSONArray jArray = new JSONArray(SharedPrefs.getInstance(SettingsActivity.this).getOrigins());
            for (int i = 0; i < jArray.length(); i++) {
                String origin = jArray.getJSONObject(i).getString("key_or_id");
                if (origin.equalsIgnoreCase("rou.ti")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This method is used to check Other than routing is selected
     *
     * @return returns true if Other than routing selected
     */
    private boolean isOtherSelected() {
        try {
            JSONArray jArray = new JSONArray(SharedPrefs.getInstance(SettingsActivity.this).getOrigins());
            for (int i = 0; i < jArray.length(); i++) {
                String origin = jArray.getJSONObject(i).getString("key_or_id");
                if (!origin.equalsIgnoreCase("rou.ti")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This method is used to show the unprocessed data alert
     */
    private void showUnSyncAlertAndNavigateToMainScreen() {
        try {
            showUnsyncedAlert(new SyncListener() {
                @Override
                public void onSync(String btnClickEvent) {
                    try {
                        switch (btnClickEvent) {
                            case "pos": {
                                Utils.trackLogThread("Clicked sync and proceed ");
                                turnOnToggle(false);
                                initListeners(false);
                                Intent intent = new Intent();
                                intent.putExtra("settings_action", "sync_proceed");
                                SettingsActivity.this.setResult(RESULT_OK, intent);
                                finish();
                            }
                            break;
                            case "neg": {
                                Utils.trackLogThread("Clicked discard and proceed ");
                                turnOnToggle(false);
                                initListeners(false);
                                Intent intent = new Intent();
                                intent.putExtra("settings_action", "discard_proceed");
                                SettingsActivity.this.setResult(RESULT_OK, intent);
                                finish();
                            }
                            break;
                            case "neu": {
                                Utils.trackLogThread("Clicked dismiss ");
                                UserData userData = XMLParser.getInstance(SettingsActivity.this).getCurrentLoggedInUser();
                                // Restores the switch and the rows from the in-memory user flag,
                                // because the switch may already show the state the user tried to
                                // leave.
                                turnOnToggle(userData.isOffline);
                                initListeners(userData.isOffline);
                            }
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        /*on click of settings options*/
        try {
            switch (v.getId()) {
                case R.id.companyLayout:
                    if (isUnSyncExists()) {
                        showUnSyncAlertAndNavigateToMainScreen();
                        return;
                    } else {
                        if (TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                            whenNoTokenCloseSettingsAndCallBrowserInMainScreen();
                            return;
                        }
                        showCompanyList();
                    }
                    break;
                case R.id.passCodeLayout:
                    openPasscodeSettings();
                    break;
                case R.id.siteLayout: {
                    if (isUnSyncExists()) {
                        showUnSyncAlertAndNavigateToMainScreen();
                        return;
                    } else {
                        if (TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                            whenNoTokenCloseSettingsAndCallBrowserInMainScreen();
                            return;
                        }
                        // Sites exist only for site implementations. Whether or not a site is
                        // already chosen, an empty sites cache sends getSitesRequest, whose
                        // onSuccess opens the picker; otherwise the picker opens at once.
                        if (isSiteImpl()) {
                            if (isSiteSelected()) {
                                if (XMLParser.getInstance(this).getSites().isEmpty()) {
                                    showProgress();
                                    NetworkAdapter adapter = new NetworkAdapter(this);
                                    adapter.apiRequest(getSitesRequest(), this);
                                    return;
                                } else {
                                    openSites();
                                }
                            } else {
                                if (XMLParser.getInstance(this).getSites().isEmpty()) {
                                    showProgress();
                                    NetworkAdapter adapter = new NetworkAdapter(this);
                                    adapter.apiRequest(getSitesRequest(), this);
                                } else {
                                    openSites();
                                }
                            }
                        } else {
                            Toast.makeText(this, R.string.sites_not_impl, Toast.LENGTH_LONG).show();
                        }

                    }
                }
                break;
                case R.id.originsLayout: {
                    if (isUnSyncExists()) {
                        showUnSyncAlertAndNavigateToMainScreen();
                        return;
                    } else {
                        if (TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                            whenNoTokenCloseSettingsAndCallBrowserInMainScreen();
                            return;
                        }
                        // Without a site, only the origins request is sent. With a site, a
                        // warehouse request scoped to that site is sent as well, and each response
                        // is handled in onSuccess by its own request type.
                        if (!isSiteSelected()) {
                            if (XMLParser.getInstance(this).getOrigins().isEmpty()) {
                                showProgress();
                                NetworkAdapter adapter = new NetworkAdapter(this);
                                adapter.apiRequest(getOriginsRequest(), this);
                            } else {
                                openOrigins();
                            }
                        } else {
                            if (XMLParser.getInstance(this).getOrigins().isEmpty()) {
                                showProgress();
                                SettingsInfo settingsInfo = new SettingsInfo();
                                settingsInfo.site.siteId = Utils.getSelectedSite(this).siteId;
                                NetworkAdapter adapterForwarehouse = new NetworkAdapter(this);
                                mOriginsWarehouseRequest = getWarehouses(settingsInfo);
                                adapterForwarehouse.apiRequest(mOriginsWarehouseRequest, this);
                                NetworkAdapter adapter = new NetworkAdapter(this);
                                adapter.apiRequest(getOriginsRequest(), this);
                            } else {
                                openOrigins();
                            }
                        }
                    }
                }
                break;
                case R.id.warehousesLayout: {
                    if (isUnSyncExists()) {
                        showUnSyncAlertAndNavigateToMainScreen();
                        return;
                    } else {
                        if (TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                            whenNoTokenCloseSettingsAndCallBrowserInMainScreen();
                            return;
                        }
                        /*not applicable if only routing*/
                        if (isOnlyRoutingSelected() && !isOtherSelected()) {
                            Toast.makeText(this, R.string.select_routing, Toast.LENGTH_LONG).show();
                            break;
                        }
                        // Without site implementation, warehouses are fetched with no site filter.
                        // With it, a chosen site is required and its id is put in the SettingsInfo
                        // for the request.
                        if (!isSiteImpl()) {
                            if (XMLParser.getInstance(this).getWarehouses().isEmpty()) {
                                showProgress();
                                NetworkAdapter adapter = new NetworkAdapter(this);
                                adapter.apiRequest(getWarehouses(null), this);
                            } else {
                                openWarehouses();
                            }
                        } else {
                            if (isSiteSelected()) {
                                if (XMLParser.getInstance(this).getWarehouses().isEmpty()) {
                                    showProgress();
                                    SettingsInfo settingsInfo = new SettingsInfo();
                                    settingsInfo.site.siteId = Utils.getSelectedSite(this).siteId;
                                    NetworkAdapter adapter = new NetworkAdapter(this);
                                    adapter.apiRequest(getWarehouses(settingsInfo), this);
                                } else {
                                    openWarehouses();
                                }
                            } else {
                                Toast.makeText(this, getString(R.string.selectSite), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
                case R.id.workcentersLayout: {
                    if (isUnSyncExists()) {
                        showUnSyncAlertAndNavigateToMainScreen();
                        return;
                    } else {
                        if (TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                            whenNoTokenCloseSettingsAndCallBrowserInMainScreen();
                            return;
                        }
                        // Departments follow the same rule as warehouses: no site filter without
                        // site implementation, otherwise a chosen site is required and scopes the
                        // request.
                        if (!isSiteImpl()) {
                            if (XMLParser.getInstance(this).getDepartments().isEmpty()) {
                                showProgress();
                                NetworkAdapter adapter = new NetworkAdapter(this);
                                adapter.apiRequest(getDepartment(null), this);
                            } else {
                                openDepartments();
                            }
                        } else {
                            if (isSiteSelected()) {
                                if (XMLParser.getInstance(this).getDepartments().isEmpty()) {
                                    showProgress();
                                    SettingsInfo settingsInfo = new SettingsInfo();
                                    settingsInfo.site.siteId = Utils.getSelectedSite(this).siteId;
                                    NetworkAdapter adapter = new NetworkAdapter(this);
                                    adapter.apiRequest(getDepartment(settingsInfo), this);
                                } else {
                                    openDepartments();
                                }
                            } else {
                                Toast.makeText(this, getString(R.string.selectSite), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                }
                break;
                case R.id.periodLayout: {
                    if (isUnSyncExists()) {
                        showUnSyncAlertAndNavigateToMainScreen();
                        return;
                    } else {
                        selectPeriod();
                    }
                }
                break;
                case R.id.cameraLayout: {
                    selectImageQuality();
                }
                break;
            }
            onTouchRestartTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when no access token is present. It stores a Message with what = 2 in LoginSession for
     * another screen to act on, returns "settings_company_changed" and closes this screen.
     */
    private void whenNoTokenCloseSettingsAndCallBrowserInMainScreen() {
        Message message = Message.obtain();
        message.what = 2;
        LoginSession.getInstance().setMessageForEventHandling(message);

        Intent intent = new Intent();
        intent.putExtra("settings_action", "settings_company_changed");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * This method is used to open passcode settings page
     */
    private void openPasscodeSettings() {
        try {
            PinSettingsDialog
                    .setUpFragment(new PinSettingsDialog(), PasscodeHelper.getSettingsConfiguration(XMLParser.getInstance(SettingsActivity.this).getCurrentLoggedInUser()))
                    .show(SettingsActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is to check if site is selected or not
     *
     * @return true if site selected, otherwise false
     */
    private boolean isSiteSelected() {
        String siteId = Utils.getSelectedSite(this).siteId;
        return !TextUtils.isEmpty(siteId);
    }

    /**
     * This method is to open SELECT SITES window
     */
    private void openSites() {
        try {
            if (!isSiteImpl()) {
                Toast.makeText(this, R.string.sites_not_impl, Toast.LENGTH_LONG).show();
                return;
            }

            Intent i = new Intent(SettingsActivity.this, SettingsSetupActivity.class);
            i.putExtra("coming_from", "site");
            startActivityForResult(i, 108);

            Intent returnData = new Intent();
            returnData.putExtra("settings_action", "settings_site_changed");
            SettingsActivity.this.setResult(Activity.RESULT_OK, returnData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is to open SELECT WAREHOUSES window
     */
    private void openWarehouses() {
        try {
            Intent i = new Intent(SettingsActivity.this, SettingsSetupActivity.class);
            i.putExtra("coming_from", "warehouses");
            startActivityForResult(i, 108);
            Intent returnData = new Intent();
            returnData.putExtra("settings_action", "settings_wh_changed");
            SettingsActivity.this.setResult(Activity.RESULT_OK, returnData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is to open SELECT DEPARTMENTS window
     */
    private void openDepartments() {
        try {
            Intent i = new Intent(SettingsActivity.this, SettingsSetupActivity.class);
            i.putExtra("coming_from", "departments");
            startActivityForResult(i, 108);
            Intent returnData = new Intent();
            returnData.putExtra("settings_action", "settings_wc_changed");
            SettingsActivity.this.setResult(Activity.RESULT_OK, returnData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is to open SELECT ORIGINS window
     */
    private void openOrigins() {
        try {
            Intent i = new Intent(SettingsActivity.this, SettingsSetupActivity.class);
            i.putExtra("coming_from", "origins");
            startActivityForResult(i, 108);
            Intent returnData = new Intent();
            returnData.putExtra("settings_action", "settings_origins_changed");
            SettingsActivity.this.setResult(Activity.RESULT_OK, returnData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is to show IMAGE QUALITY dialog
     */
    private void selectImageQuality() {
        final String[] qualityArr = {getString(R.string.low), getString(R.string.medium), getString(R.string.high)};
        mSelectedQualityPosition = SharedPrefs.getInstance(this).getQualityPosition();
        AlertDialog.Builder imageQualityDialogBuilder = new AlertDialog.Builder(this);
        imageQualityDialogBuilder.setTitle(R.string.cameraImageQuality);
        imageQualityDialogBuilder.setSingleChoiceItems(qualityArr, SharedPrefs.getInstance(this).getQualityPosition(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checked position of the list view equals which for a single-choice tap; it
                // is used as the new quality index.
                mSelectedQualityPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                SharedPrefs.getInstance(SettingsActivity.this).setQualityPosition(mSelectedQualityPosition);
                if (mSelectedQualityPosition == 0) {
                    mCqText.setText(getString(R.string.low));
                } else if (mSelectedQualityPosition == 1) {
                    mCqText.setText(getString(R.string.medium));
                } else if (mSelectedQualityPosition == 2) {
                    mCqText.setText(getString(R.string.high));
                }
                dialog.dismiss();
                /*Taking instance of DB class*/
                NCDBOperations openDB = NCDBOperations.getInstance(getApplicationContext());
                UserData userData = XMLParser.getInstance(SettingsActivity.this).getCurrentLoggedInUser();
                // Sets the user id from prefs before the update, so that the database write goes
                // to the currently logged-in user's record.
                userData.id = SharedPrefs.getInstance(SettingsActivity.this).getCurrentLoggedInUserId();
                userData.cameraQualityChoice = "" + SharedPrefs.getInstance(SettingsActivity.this).getQualityPosition();
                openDB.updateUserCameraQualityChoice(userData);
            }
        });
        imageQualityDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        imageQualityDialogBuilder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * This method is to show PERIOD selection dialog
     */
    private void selectPeriod() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
        alertDialog.setTitle(this.getString(R.string.displayPeriod));

        alertDialog.setSingleChoiceItems(arr, SharedPrefs.getInstance(SettingsActivity.this).getDisplayPeriodValue(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPrefs.getInstance(SettingsActivity.this).setDisplayPeriodValue(which);
                mPeriod.setText(arr[which]);
                dialog.dismiss();
                Intent returnData = new Intent();
                returnData.putExtra("settings_action", "settings_period_changed");
                SettingsActivity.this.setResult(Activity.RESULT_OK, returnData);
                setRequestPeriod(null);
                settingsChanged = true;
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();

    }

    /**
     * This method is used to load settings data
     */
    private void loadSettingsData() {
        try {
            /*SITE text data*/
            mSiteText.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams siteLayoutParams = (RelativeLayout.LayoutParams) mSiteTitle.getLayoutParams();
            siteLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mSiteTitle.setLayoutParams(siteLayoutParams);

            /*hide origins text data*/
            mOriginsText.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams originLayoutParams = (RelativeLayout.LayoutParams) mOriginsTitle.getLayoutParams();
            originLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mOriginsTitle.setLayoutParams(originLayoutParams);

            /*hide warehouse text data*/
            mWarehouseText.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams warehouseLayoutparams = (RelativeLayout.LayoutParams) mWarehouseTitle.getLayoutParams();
            warehouseLayoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
            mWarehouseTitle.setLayoutParams(warehouseLayoutparams);

            /*hide department text data*/
            mWorkcentersText.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams departmentLayoutParams = (RelativeLayout.LayoutParams) mWorkCentersTitle.getLayoutParams();
            departmentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mWorkCentersTitle.setLayoutParams(departmentLayoutParams);

            setSiteData();
            setOriginsData();
            setWarehouseData();
            setDepartmentData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 108: {

                if (resultCode == RESULT_OK) {
                    loadSettingsData();
                    setResult(Activity.RESULT_OK, data);
                    settingsChanged = true;
                }
            }
            break;
            case 118: {
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen Company as a parcelable "extraCompany"; a null
                    // company leaves everything as it was.
                    company = data.getExtras().getParcelable("extraCompany");
                    if (company != null) {
                        /*getCompanyData*/
                        mCompanyCode = Utils.getCompany(company.companyID);
                        if (company.companyID != null && company.companyDesc != null) {
                            mCompany.setText(String.format("%s  -  %s", mCompanyCode, company.companyDesc));
                        }
                        SharedPrefs prefs = SharedPrefs.getInstance(this);
                        // The raw companyID is stored, while mCompanyCode holds the value
                        // formatted by Utils.getCompany.
                        prefs.setCompanyCode(company.companyID);
                        prefs.setCompanyDesc(company.companyDesc);
                        prefs.setIsSiteImpl(company.isSiteImpl);
                        // Site, origins, warehouses and departments belong to the old company, so
                        // they are cleared before the new initial request repopulates the caches.
                        clearSettingsData();
                        setRequestPeriod(null);
                        showProgress();
                        NetworkAdapter adapter = new NetworkAdapter(this);
                        adapter.apiRequest(getInitialRequest(), this);
                    }
                }
            }
            break;
        }
    }

    /**
     * This method is used to show the selected site
     */
    private void setSiteData() {
        setSiteLayoutVisibility();
        String site = Utils.getSelectedSite(this).siteId;
        if (!TextUtils.isEmpty(site)) {
            mSiteText.setText(site);
            mSiteText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mSiteTitle.getLayoutParams();
            lParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            mSiteTitle.setLayoutParams(lParams);
        }
    }

    /*Uses the cached company list, otherwise requests it from the server*/
    private void showCompanyList() {
        if (RequestProperties.getInstance(SettingsActivity.this).getCompanies().size() > 0) {
            launchCompanyIntent();
        } else {
            showProgress();
            NetworkAdapter adapter = new NetworkAdapter(SettingsActivity.this);
            adapter.apiRequest(getCompanies(), SettingsActivity.this);
            Utils.trackLogThread("companies request");
        }
    }

    /**
     * This method is to open the company list
     */
    private void launchCompanyIntent() {
        Intent companyIntent = new Intent(SettingsActivity.this, CompanyListActivity.class);
        Bundle extras = new Bundle();
        extras.putString("default_company", (mCompanyCode == null) ? "" : mCompanyCode);
        companyIntent.putExtras(extras);
        startActivityForResult(companyIntent, 118);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SharedPrefs.getInstance(this).setConfirmed(true);
            showLogLayout(() -> mDebugSwitch.setChecked(false));
            SharedPrefs.getInstance(this).setDebugEnabled(true);
            mDebugSwitch.setChecked(true);
        } else {
            SharedPrefs.getInstance(this).setDebugEnabled(false);
            mDebugSwitch.setChecked(false);
            dismissLogLayout();
        }
        Log.d("Exit", "onRequestPermissionResult");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onTouchRestartTimer();
        if (isChecked) {
            Utils.showAlert(this, getString(R.string.confirmation), getString(R.string.debug_mode_message), getString(R.string.confirm), getString(R.string.cancel), "", new AlertDialogClickListener() {
                @Override
                public void onDialogButtonClick(String btnClickEvent) {
                    switch (btnClickEvent) {
                        case "pos": {

                            SharedPrefs.getInstance(SettingsActivity.this).setConfirmed(true);
                            SharedPrefs.getInstance(SettingsActivity.this).setDebugEnabled(true);
                            showLogLayout(() -> mDebugSwitch.setChecked(false));
                        }
                        break;
                        case "neg": {
                            SharedPrefs.getInstance(SettingsActivity.this).setDebugEnabled(false);
                            SharedPrefs.getInstance(SettingsActivity.this).setConfirmed(false);
                            // Unchecking here runs this listener again with false; debug is
                            // already off and confirmed is already false, so that pass only hides
                            // the layout again.
                            mDebugSwitch.setChecked(false);
                            dismissLogLayout();
                        }
                        break;
                    }
                }
            });
        } else {
            SharedPrefs.getInstance(this).setDebugEnabled(false);
            dismissLogLayout();
            if (SharedPrefs.getInstance(SettingsActivity.this).isConfirmed()) {
                sendEmail();
                SharedPrefs.getInstance(SettingsActivity.this).setConfirmed(false);
            }
        }
    }

    /**
     * Enabling always calls the MDMUtils enable hook. Disabling calls the disable hook and shows
     * the notice only when the stored value was true, so resyncing an already-off switch stays
     * silent. The stored value is updated afterwards.
     */
    CompoundButton.OnCheckedChangeListener analyticsSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Utils.trackLogThread("analytics listener " + isChecked);
            SharedPrefs sharedPrefs = SharedPrefs.getInstance(SettingsActivity.this);
            if (isChecked) {
                MDMUtils.enableCrashlytics(SettingsActivity.this);
            } else if (sharedPrefs.isAnalyticsSet() != isChecked) {
                MDMUtils.disableCrashlytics();
                Utils.showAlert(SettingsActivity.this, getString(R.string.cui_analytics_header), getString(R.string.analytics_change_msg), getString(R.string.ok), null, null, null);
            }
            sharedPrefs.setAnalytics(isChecked);
        }
    };

    /**
     * Saves the confirmation-message preference whenever the switch changes, with no other side
     * effect.
     */
    CompoundButton.OnCheckedChangeListener ncrConfirmationSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPrefs.getInstance(SettingsActivity.this).setNcrConfirmation(isChecked);
        }
    };

    /**
     * Handles the user flipping the offline switch. Going offline first asks once per user to set
     * a passcode; going online requires a network, no unsynced data and an access token. Calls to
     * turnOnToggle that change the switch's state run this listener again.
     */
    CompoundButton.OnCheckedChangeListener offlineSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                Utils.trackLogThread("offline listener " + isChecked);
                if (isChecked) {
                    UserData userData = XMLParser.getInstance(getApplicationContext()).getCurrentLoggedInUser();
                    SharedPrefs prefs = SharedPrefs.getInstance(SettingsActivity.this);
                    // The prompt appears when no user has been recorded as asked, or a different
                    // user id was recorded, so each user is asked once until they decline.
                    if (prefs.isPasscodeSetAskedForUser() == null || !prefs.isPasscodeSetAskedForUser().equalsIgnoreCase(userData.id)) {
                        Utils.showAlert(SettingsActivity.this, "", getString(R.string.pleaseEnablePasscode), getString(R.string.yes), getString(R.string.no), "", new AlertDialogClickListener() {
                            @Override
                            public void onDialogButtonClick(String btnClickEvent) {
                                if (btnClickEvent.equals("pos")) {
                                    // Yes keeps online mode and starts the PIN setup;
                                    // turnOnToggle(false) unchecks the switch, which runs this
                                    // listener's online branch again.
                                    turnOnToggle(false);
                                    initListeners(false);
                                    shouldSetPin();
                                } else {
                                    /*remember that this user was already asked to set a passcode*/
                                    prefs.setPasscodeAskedForUser(userData.id);
                                    Intent returnData = new Intent();
                                    returnData.putExtra("settings_action", "settings_offline_changed");
                                    SettingsActivity.this.setResult(Activity.RESULT_OK, returnData);
                                    turnOnToggle(true);
                                    initListeners(prefs.isOfflineEnabled());
                                    NCApplication ncApplication = (NCApplication) (SettingsActivity.this.getApplication());
                                    if (!userData.lockTime.equalsIgnoreCase("0")) {
                                        ncApplication.startTimer(userData.lockTime);
                                    }
                                }
                            }
                        });

                    } else {
                        Intent returnData = new Intent();
                        returnData.putExtra("settings_action", "settings_offline_changed");
                        SettingsActivity.this.setResult(Activity.RESULT_OK, returnData);
                        initListeners(true);
                        turnOnToggle(true);
                        NCApplication ncApplication = (NCApplication) (SettingsActivity.this.getApplication());
                        // A lockTime of "0" starts no timer; any other value is passed to
                        // NCApplication.startTimer.
                        if (!userData.lockTime.equalsIgnoreCase("0")) {
                            ncApplication.startTimer(userData.lockTime);
                        }
                    }
                } else {
                    UserData userData = XMLParser.getInstance(getApplicationContext()).getCurrentLoggedInUser();
                    // An offline user without network can't go back online, so the switch is
                    // forced back on; that setChecked runs this listener's offline branch again.
                    if (!Utils.isNetworkAvailable(SettingsActivity.this) && userData.isOffline) {
                        Toast.makeText(SettingsActivity.this, getString(R.string.networkConnectionError), Toast.LENGTH_SHORT).show();
                        turnOnToggle(true);
                        initListeners(true);
                    } else {
                        if (isUnSyncExists()) {
                            showUnSyncAlertAndNavigateToMainScreen();
                        } else {
                            turnOnToggle(false);
                            initListeners(false);
                            if (TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                                whenNoTokenCloseSettingsAndCallBrowserInMainScreen();
                            } else {
                                Intent returnData = new Intent();
                                returnData.putExtra("settings_action", "settings_offline_changed");
                                SettingsActivity.this.setResult(Activity.RESULT_OK, returnData);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * This method is used to clear the settings data
     */
    private void clearSettingsData() {
        RelativeLayout.LayoutParams siteLayoutParams = (RelativeLayout.LayoutParams) mSiteTitle.getLayoutParams();
        siteLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mSiteTitle.setLayoutParams(siteLayoutParams);

        RelativeLayout.LayoutParams originLayoutParams = (RelativeLayout.LayoutParams) mOriginsTitle.getLayoutParams();
        originLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mOriginsTitle.setLayoutParams(originLayoutParams);

        RelativeLayout.LayoutParams warehouseLayoutparams = (RelativeLayout.LayoutParams) mWarehouseTitle.getLayoutParams();
        warehouseLayoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
        mWarehouseTitle.setLayoutParams(warehouseLayoutparams);

        RelativeLayout.LayoutParams departmentLayoutParams = (RelativeLayout.LayoutParams) mWorkCentersTitle.getLayoutParams();
        // Unlike the other three titles, the department params are not set back on
        // mWorkCentersTitle in this method.
        departmentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        mSiteText.setVisibility(View.INVISIBLE);
        mOriginsText.setVisibility(View.INVISIBLE);
        mWarehouseText.setVisibility(View.INVISIBLE);
        mWorkcentersText.setVisibility(View.INVISIBLE);

        try {
            SharedPrefs.getInstance(this).setSite("{}");
            SharedPrefs.getInstance(this).saveDepartments(new JSONArray());
            SharedPrefs.getInstance(this).saveWarehouses(new JSONArray());
            SharedPrefs.getInstance(this).saveOrigins(new JSONArray());
            NCDBOperations operations = NCDBOperations.getInstance(this);
            operations.deletePreviousRecords(SharedPrefs.getInstance(this).getCurrentLoggedInUserId());
            operations.saveSelectedSite(new Site());
            operations.saveSelectedOrigins(new ArrayList<>());
            operations.saveSelectedWarehouses(new ArrayList<>());
            operations.saveSelectedDepts(new ArrayList<>());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(BDERequest bdeRequest, BDEResponse bdeResponse) {
        XMLParser parser = XMLParser.getInstance(this);
        switch (bdeRequest.requestType) {
            case "Company":
                ArrayList<Company> companies = XMLParser.getInstance(this).getCompaniesList(bdeResponse.response);
                dismissProgress();
                RequestProperties.getInstance(this).setCompanies(companies);
                // An empty company list only shows a toast; since the cache is then empty, the
                // next tap on the company row requests the list again.
                if (companies.isEmpty()) {
                    Toast.makeText(this, getString(R.string.noDataAvailable), Toast.LENGTH_SHORT).show();
                } else {
                    launchCompanyIntent();
                }
                Utils.trackLogThread("companies list response" + companies.size());
                break;
            case "initial_request":
                // Marks settings as changed so that a later switch to offline sends the
                // "first_time_itself_went_offline" broadcast.
                settingsChanged = true;
                company = parser.getCompany(bdeResponse);
                try {
                    if (company.companyID != null) {
                        String newcompanyID = company.companyID;
                        if (!TextUtils.isEmpty(newcompanyID)) {
                            /*pad short company ids with leading zeros to four digits*/
                            if (newcompanyID.length() < 4 && !newcompanyID.startsWith("0")) {
                                switch (newcompanyID.length()) {
                                    case 1:
                                        newcompanyID = "000" + company.companyID;
                                        break;

                                    case 2:
                                        newcompanyID = "00" + company.companyID;
                                        break;

                                    default:
                                        newcompanyID = "0" + company.companyID;
                                        break;

                                }
                            } else {
                                newcompanyID = company.companyID;
                            }
                        }

                        mCompanyCode = newcompanyID;
                        if (newcompanyID != null && company.companyDesc != null) {
                            mCompany.setText(String.format("%s  -  %s", newcompanyID, company.companyDesc));
                        } else {
                            mCompany.setText("");
                        }
                        SharedPrefs prefs = SharedPrefs.getInstance(SettingsActivity.this);
                        prefs.setCompanyCode(newcompanyID);
                        prefs.setCompanyDesc(company.companyDesc);
                        prefs.setIsSiteImpl(company.isSiteImpl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cached lists are cleared before parsing, so that entries from the previous
                // company don't remain next to the new ones.
                parser.getOrigins().clear();
                parser.getWarehouses().clear();
                parser.getDepartments().clear();
                parser.getSites().clear();
                parser.parseSites(bdeResponse);
                parser.parseOrigins(bdeResponse);
                parser.parseWarehouses(bdeResponse);
                parser.parseDepartments(bdeResponse);
                parser.parseNCRMaterialType(bdeResponse);
                parser.parseSeverities(bdeResponse);
                parser.parseRejectReason(bdeResponse);
                setSiteLayoutVisibility();
                NCDBOperations operations = NCDBOperations.getInstance(this);
                UserData userData = XMLParser.getInstance(this).getCurrentLoggedInUser();
                // The user record keeps the unpadded companyID, while prefs and the screen hold
                // the padded code.
                userData.userCompId = company.companyID;
                userData.id = SharedPrefs.getInstance(SettingsActivity.this).getCurrentLoggedInUserId();
                userData.userCompDesc = SharedPrefs.getInstance(SettingsActivity.this).getCompanyDesc();
                userData.isSiteImpl = SharedPrefs.getInstance(this).isSiteImpl();
                operations.updateUserCompany(userData);
                // Marks setup as done and reports "settings_company_changed" so that the caller
                // reloads with the new company.
                SharedPrefs.getInstance(this).setSettingsConfigured(true);
                Intent returnData = new Intent();
                returnData.putExtra("settings_action", "settings_company_changed");
                SettingsActivity.this.setResult(Activity.RESULT_OK, returnData);
                break;

            case "sites_request":
                parser.parseSites(bdeResponse);
                parser.parseOrigins(bdeResponse);
                openSites();
                break;

            case "origins_request":
                parser.parseSites(bdeResponse);
                parser.parseOrigins(bdeResponse);
                parser.parseWarehouses(bdeResponse);
                parser.parseDepartments(bdeResponse);
                openOrigins();
                break;

            case "warehouse_request":
                parser.parseOrigins(bdeResponse);
                parser.parseWarehouses(bdeResponse);
                parser.parseDepartments(bdeResponse);
                if (bdeRequest == mOriginsWarehouseRequest) {
                    return;
                }
                // An empty warehouse list ends with a toast and an early return, which is why
                // progress is dismissed here and not at the end.
                if (parser.getWarehouses().isEmpty()) {
                    Toast.makeText(this, R.string.no_warehouses, Toast.LENGTH_SHORT).show();
                    dismissProgress();
                    return;
                } else {
                    openWarehouses();
                }
                break;

            case "department_request":
                parser.parseOrigins(bdeResponse);
                parser.parseWarehouses(bdeResponse);
                parser.parseDepartments(bdeResponse);
                // Same early exit as for warehouses when the response holds no departments.
                if (parser.getDepartments().isEmpty()) {
                    Toast.makeText(this, R.string.noDeptsFound, Toast.LENGTH_SHORT).show();
                    dismissProgress();
                    return;
                } else {
                    openDepartments();
                }
                break;
        }
        dismissProgress();
    }

    /**
     * This method is used to setVisibility of site layout
     */
    private void setSiteLayoutVisibility() {
        if (!isSiteImpl()) {
            mRlSiteLayout.setVisibility(RelativeLayout.GONE);
        } else {
            mRlSiteLayout.setVisibility(RelativeLayout.VISIBLE);
        }
    }

    @Override
    public void onServerNotTrusted(BDERequest bdeRequest, BDEResponse bdeResponse, X509Certificate chain) {
        dismissProgress();
    }

    @Override
    public void onCertAllow(BDERequest bdeRequest, BDEResponse bdeResponse, X509Certificate chain) {
        // this the callback when certificate accepted
        dismissProgress();
    }

    @Override
    public void onNullResponse(BDERequest bdeRequest, BDEResponse bdeResponse) {
        dismissProgress();
        showSendLogAlert();
    }

    @Override
    public void onAuthorizationFailed(final BDERequest bdeRequest, BDEResponse bdeResponse) {
        dismissProgress();
        refreshAccessToken(new OnTokenRefresh() {
            @Override
            public void onTokenReceived() {
                switch (bdeRequest.requestType) {
                    case "warehouse_request":
                        callBde(bdeRequest);
                        break;
                    case "origins_request":
                        callBde(bdeRequest);
                        break;
                    case "department_request":
                        callBde(bdeRequest);
                        break;
                    case "initial_request":
                        callBde(bdeRequest);
                        break;
                    case "sites_request":
                        callBde(bdeRequest);
                        break;
                    case "Company":
                        callBde(bdeRequest);
                        break;
                }
            }

            @Override
            public void onTokenReceiveFailed() {
            }
        });
    }

    @Override
    public void onErrorCallback(BDERequest bdeRequest, BDEResponse bdeResponse, String errorMessage) {
        dismissProgress();
        if ("initial_request".equals(bdeRequest.requestType)) {
            Intent returnData = new Intent();
            returnData.putExtra("settings_action", "settings_company_changed");
            SettingsActivity.this.setResult(Activity.RESULT_OK, returnData);
        }
    }

    /*Common method to call BDE request*/
    private void callBde(BDERequest bdeRequest) {
        showProgress();
        NetworkAdapter adapter = new NetworkAdapter(this);
        adapter.apiRequest(bdeRequest, SettingsActivity.this);
    }


    /**
     * Returns a boolean "settings_logout_user" extra in place of a settings action and closes the
     * screen, leaving the logout to the caller.
     */
    public void logOutUser() {
        Intent returnData = new Intent();
        returnData.putExtra("settings_logout_user", true);
        SettingsActivity.this.setResult(Activity.RESULT_OK, returnData);
        finish();
    }

    @Override
    public void onNetworkAvailable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initListeners(SharedPrefs.getInstance(SettingsActivity.this).isOfflineEnabled());
            }
        });
    }

    /**
     * Losing the network changes nothing here; the rows are re-evaluated on onResume or when the
     * network returns.
     */
    @Override
    public void onNetworkLost() {

    }

    @Override
    public void switchAnalyticsToggle(boolean forceAnalytics) {
        analyticsToggle.setChecked(forceAnalytics);
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(SettingsActivity.this);
        analyticsToggle.setEnabled(!sharedPrefs.isForceAnalyticsSet());
    }
}
