/*
 * Drives a screen that creates or edits a nonconformance report, keeping one NCR object in step
 * with the form and sending it to the server or, for an offline user, to the local database.
 * onCreate builds the Material and Non Material tabs, then calls initViews, which wires the
 * listeners and ends in createOrEditNcrs. That method branches on the intent extra
 * "bundle_extra_key" ("create_ncr" or "edit_ncr") to fill the form and decide which fields can be
 * used. Text watchers and the public show methods copy values into ncr. Save and submit validate
 * first; online, onSuccess chains create or change, counted attachment uploads and a submit that
 * follows a change.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.branerix.ln.nonconformancereporting.AnalyticsService;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.attachments.Attachment;
import com.branerix.ln.nonconformancereporting.attachments.AttachmentsActivity;
import com.branerix.ln.nonconformancereporting.attachments.AttachmentsList;
import com.branerix.ln.nonconformancereporting.helper.DateUtils;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.lotserials.LotSerialsActivity;
import com.branerix.ln.nonconformancereporting.lotserials.LotSerialsDialogFragment;
import com.branerix.ln.nonconformancereporting.network.BDERequest;
import com.branerix.ln.nonconformancereporting.network.BDEResponse;
import com.branerix.ln.nonconformancereporting.network.NetworkAdapter;
import com.branerix.ln.nonconformancereporting.network.OnNetworkResponseCallbacks;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.offline.TableQuery;
import com.branerix.ln.nonconformancereporting.orderslist.OrdersListFragment;
import com.branerix.ln.nonconformancereporting.orderslist.OriginOrder;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;
import com.branerix.ln.nonconformancereporting.reports.NCR;
import com.branerix.ln.nonconformancereporting.reports.RequestProperties;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.settings.Department;
import com.branerix.ln.nonconformancereporting.settings.NCOrigin;
import com.branerix.ln.nonconformancereporting.settings.Warehouse;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

public class CreateNewNcrActivity extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener, OnNetworkResponseCallbacks {
    private static final String TAG = "CreateNewNcrActivity";
    /**
     * These three counters track one batch of attachment uploads. uploadAttachments sets
     * totalCount, and every upload result, success or failure, goes through checkCount, which
     * raises currentCount. Failure callbacks also raise failedCount first. When currentCount
     * reaches totalCount, all three go back to zero.
     */
    private int totalCount = 0, failedCount = 0;
    private int currentCount;
    /**
     * Holds the last "n of total failed" message that checkCount builds for the toast.
     */
    private String failedString;
    /**
     * The one report object that the watchers, picker callbacks, validators and request builders
     * all read and write. loadNCReportData may replace this instance with the parcel from the
     * intent bundle, so keep no other long-lived reference to it.
     */
    private NCR ncr = new NCR();
    /**
     * Set by the watchers and picker callbacks as soon as any value is entered; checkData reads it
     * to decide whether leaving needs a confirmation.
     */
    boolean isDataFilled = false;
    /**
     * The item picked from the item search, set in showItemsText. The online item watcher sets it
     * back to null whenever the item text changes, so lot and serial decisions then fall back to
     * the flags stored on ncr.
     */
    private Item item;
    /**
     * Order number returned by the barcode scanner; orderDialog falls back to it when the order
     * field is empty.
     */
    private String orderNumScan = "";
    /**
     * In this class the four "modified" flags are only written into the bundle by
     * onSaveInstanceState and read back by loadNCReportData.
     */
    boolean isOriginModified = false;
    /**
     * Set after a successful save, change or submit; back and home navigation then return
     * RESULT_OK so the calling screen learns that something changed.
     */
    private boolean isSavedorSubmitted = false;
    boolean isTypeModified = false;
    boolean isReasonModified = false;
    boolean isSevModified = false;
    public EditText ncrEditText,originsEditText,orderEditText,orderPosEditText, quanEditText, unitEditText, seqEditText,
            operationEditText, deptEditText, whEditText, bomEditText, typeEditText, severityEditText, rrEditText,
            itemEditText, descNcEditText, observEditText, attrEditText, objEditText;
    TextInputLayout ncrLayout, originsLayout, orderLayout, orderSeqLayout, orderPosLayout, operationLayout, deptLayout, typeLayout, severityLayout, rrLayout, itemLayout, quanLayout,
            unitLayout, observLayout, attrLayout, objLayout, descNcLayout, whLayout, bomLayout;
    TextView ncrIdTextView;
    private TextView attachmentsTextView;
    /**
     * Marks a change request as the first step of a submit: the change_ncr success branch sends
     * the submit request when this is set. The error and trust callbacks reset it.
     */
    private boolean isSubmitClicked;
    ViewFlipper viewFlipper;
    TabLayout tabLayout;
    CheckBox nonMaterialCheckBox;
    ImageButton itemSearchButton,orderSearchButton,orderScanButton,warehouseSearchButton,depSearchButton;
    /**
     * Kept as fields, rather than created inline like the other CommonTextWatchers, so that
     * onSuccess can detach and re-attach these exact instances while it rewrites the quantity and
     * unit fields.
     */
    private CommonTextWatcher quanTextWatcher, unitTextWatcher;

    /**
     * Enables submit only when the screen was opened with "create_ncr" and the report already has
     * a server id. If the extras or the key are missing, the exception is printed and the button
     * keeps its current state.
     */
    private void enableSubmitButtonOnlyWhenNewCreated() {
        try {
            if (getIntent().getExtras().getString("bundle_extra_key").equalsIgnoreCase("create_ncr") && !TextUtils.isEmpty(ncr.ncrId)) {
                enableSubmitButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Editable only for offline users; online, the unit is filled from the picked item's base unit
     * in showItemsText. Cursor, enabled state, focus and colour are changed together so the field
     * looks and acts the same way.
     */
    private void enableUnitField() {
        unitEditText.setCursorVisible(true);
       unitEditText.setEnabled(true);
        unitEditText.setFocusable(true);
        unitEditText.setFocusableInTouchMode(true);
        unitEditText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
    }

    /**
     * Mirror of enableUnitField: the field cannot be focused or typed into and is drawn in the
     * disabled text colour.
     */
    private void disableUnitField() {
        unitEditText.setCursorVisible(false);
        unitEditText.setEnabled(false);
        unitEditText.setFocusable(false);
        unitEditText.setFocusableInTouchMode(false);
        unitEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
    }

    /**
     * Opens the quantity field for typing. Callers use it once an item or an order is known, and
     * after a create or change response rewrites the quantity.
     */
    private void enableQuantityField() {
        quanEditText.setCursorVisible(true);
        quanEditText.setFocusable(true);
        quanEditText.setFocusableInTouchMode(true);
        quanEditText.setEnabled(true);
        quanEditText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
    }

    /**
     * Besides enabling the button, this adds a star to the hints of the fields that
     * checkMandatoryFieldsBeforeSubmitting demands. The click listener is set again because
     * disableSubmitButton removes it.
     */
    private void enableSubmitButton() {
        ncrLayout.setHint(getString(R.string.nonConformanceReport) + "  *  ");
        itemLayout.setHint(getString(R.string.item) + " * ");
        quanLayout.setHint(getString(R.string.quantity) + " * ");
        severityLayout.setHint(getString(R.string.severity) + " * ");
        typeLayout.setHint(getString(R.string.type) + " * ");
        descNcLayout.setHint(getString(R.string.descriptionMaterialNcr) + " * ");
        observLayout.setHint(getString(R.string.observation) + " * ");
        attrLayout.setHint(getString(R.string.attribution) + " * ");
        objLayout.setHint(getString(R.string.objectiveEvidence) + " * ");
        Button button1 = findViewById(R.id.create_new_ncr_submit_button);
        button1.setEnabled(true);
        button1.setOnClickListener(this);
    }

    /**
     * Removes the listener as well as disabling the button, so enableSubmitButton has to attach it
     * again.
     */
    private void disableSubmitButton() {
        Button button1 = findViewById(R.id.create_new_ncr_submit_button);
        button1.setEnabled(false);
        button1.setOnClickListener(null);
    }

    /**
     * The icon is the same in both states; the drill-down is switched off by dropping the row's
     * click listener and greying its label.
     */
    private void disableLotSerialDrillDown() {
        ((ImageButton) findViewById(R.id.activity_new_ncmr_lot_serial_drilldown_image_button)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_chevron_right_black_24dp));
        findViewById(R.id.activity_new_ncmr_lot_serial_drilldown).setOnClickListener(null);
        ((TextView) findViewById(R.id.activity_new_ncmr_lot_serial_text_View)).setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
    }

    /**
     * Attaches the row's click listener, which leads to showLotSerials through onClick, and draws
     * the label in the primary colour.
     */
    private void enableLotSerialDrillDown() {
        ((ImageButton) findViewById(R.id.activity_new_ncmr_lot_serial_drilldown_image_button)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_chevron_right_black_24dp));
        findViewById(R.id.activity_new_ncmr_lot_serial_drilldown).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_new_ncmr_lot_serial_text_View)).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    /**
     * The first tab is selected before the listener is added, so onTabSelected is not called for
     * it and the first flipper child is shown directly. Any failure while building the screen is
     * printed and the activity stays open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_create_new_ncr);
            Utils.trackLogThread(" CreateNewNcr Activity Created ");
            AnalyticsService.getInstance().trackPage("NCR Details Screen - Android",getLifecycle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            if (findViewById(R.id.activity_new_ncmr_view_flipper) != null) {
                viewFlipper = findViewById(R.id.activity_new_ncmr_view_flipper);
                viewFlipper.getChildAt(0).setVisibility(View.VISIBLE);
                tabLayout = findViewById(R.id.activity_new_ncmr_tabs);
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.material)));
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.nonMaterial)));
                tabLayout.getTabAt(0).select();
                tabLayout.addOnTabSelectedListener(this);
            }
            // initViews loads the report data as its last step, so the listeners below are
            // attached after loading. These five listeners therefore replace any listener that was
            // cleared on the same views while the form was filled.
            initViews();
            findViewById(R.id.activity_new_ncmr_details_item_search).setOnClickListener(this);
            findViewById(R.id.create_new_ncr_save_button).setOnClickListener(this);
            findViewById(R.id.create_new_ncr_submit_button).setOnClickListener(this);
            findViewById(R.id.activity_new_ncmr_details_order_drilldown).setOnClickListener(this);
            findViewById(R.id.activity_new_ncmr_details_order_scan).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The report state goes into the activity's own intent extras instead of outState. On
     * recreation createOrEditNcrs reads the same intent, and the "isorientationchanged" key tells
     * it to leave the restored field states alone.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            Bundle bundle = getNcrBundle();
            bundle.putBoolean("isoriginmodified", isOriginModified);
            bundle.putBoolean("isreasoninmodified", isReasonModified);
            bundle.putBoolean("issevmodified", isSevModified);
            bundle.putBoolean("istypemodified", isTypeModified);
            bundle.putBoolean("isorientationchanged",true);
            // getNcrBundle builds its bundle from getIntent().getExtras(), so the values reach the
            // intent only through this putExtras call.
            getIntent().putExtras(bundle);
            Utils.trackLogThread("modified data ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Greys and locks the position and sequence fields and the order field, swaps the search and
     * scan icons to their disabled versions and removes both click listeners. The order hint still
     * gets its star.
     */
    private void disableOrderDrillDown() {
        orderPosEditText.setEnabled(false);
        orderPosEditText.setCursorVisible(false);
        orderPosEditText.setFocusable(false);
        orderPosEditText.setFocusableInTouchMode(false);
        orderPosEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
        seqEditText.setEnabled(false);
        seqEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
        seqEditText.setCursorVisible(false);
        seqEditText.setFocusable(false);
        seqEditText.setFocusableInTouchMode(false);
        orderEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
        orderEditText.setEnabled(false);
        orderLayout.setHint(getString(R.string.order) + " * ");
        ((ImageButton) findViewById(R.id.activity_new_ncmr_details_order_drilldown)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_list_disable));
        findViewById(R.id.activity_new_ncmr_details_order_drilldown).setOnClickListener(null);
        ((ImageButton) findViewById(R.id.activity_new_ncmr_details_order_scan)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.disable_barcoding));
        findViewById(R.id.activity_new_ncmr_details_order_scan).setOnClickListener(null);
    }

    /**
     * Undoes disableOrderDrillDown: the three order fields become editable again and the search
     * and scan buttons get their enabled icons and this activity as click listener.
     */
    private void enableOrderDrillDown() {
        orderPosEditText.setEnabled(true);
        orderPosEditText.setCursorVisible(true);
        orderPosEditText.setFocusable(true);
        orderPosEditText.setFocusableInTouchMode(true);
        orderPosEditText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        seqEditText.setEnabled(true);
        seqEditText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        seqEditText.setCursorVisible(true);
        seqEditText.setFocusable(true);
        seqEditText.setFocusableInTouchMode(true);
        orderEditText.setEnabled(true);
        orderLayout.setHint(getString(R.string.order) + " * ");
        orderEditText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        ((ImageButton) findViewById(R.id.activity_new_ncmr_details_order_drilldown)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_list));
        findViewById(R.id.activity_new_ncmr_details_order_drilldown).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.activity_new_ncmr_details_order_scan)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_barcode_home_enable));
        findViewById(R.id.activity_new_ncmr_details_order_scan).setOnClickListener(this);
    }

    /**
     * Changes only the text colour; the field's enabled and focus state are left as they were.
     */
    private void disableOperationDrillDown() {
        operationEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
    }

    /**
     * Restores the normal colour and makes the operation field focusable and typeable.
     */
    private void enableOperationDrillDown() {
        operationEditText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        operationEditText.setCursorVisible(true);
        operationEditText.setFocusable(true);
        operationEditText.setFocusableInTouchMode(true);
    }

    /**
     * Like disableOperationDrillDown, this changes only the colour of the BOM field.
     */
    private void disableBomDrillDown() {
        bomEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
    }

    private void enableBomDrillDown() {
        bomEditText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        bomEditText.setCursorVisible(true);
        bomEditText.setFocusable(true);
        bomEditText.setFocusableInTouchMode(true);
    }

    /**
     * The label stays clickable through the listener set in initViews; enabled state and colour
     * mark whether it is available.
     */
    private void enableAttachmentsTextView() {
        attachmentsTextView.setEnabled(true);
        attachmentsTextView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    private void disableAttachmentsTextView() {
        attachmentsTextView.setEnabled(false);
        attachmentsTextView.setTextColor(ContextCompat.getColor(this, R.color.internal_grey_10));
    }

    /**
     * The type picker opens from its layout's click listener, so removing the listener switches
     * the picker off. The colour marks the state.
     */
    private void disableTypeDrillDown() {
        typeEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
        findViewById(R.id.activity_new_ncmr_details_type_layout).setOnClickListener(null);
    }

    /**
     * Attaches the listener that leads onClick to the severity picker and restores the normal text
     * colour.
     */
    private void enableSeverityDrillDown() {
        severityEditText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        findViewById(R.id.activity_new_ncmr_details_severityTextInputLayout).setOnClickListener(this);
    }

    private void disableSeverityDrillDown() {
        severityEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
        findViewById(R.id.activity_new_ncmr_details_severityTextInputLayout).setOnClickListener(null);
    }

    private void enableTypeDrillDown() {
        typeEditText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
        findViewById(R.id.activity_new_ncmr_details_type_layout).setOnClickListener(this);
    }

    /**
     * Attaches the listener on the rejection reason layout and restores the text colour;
     * disableRejectReason reverses both.
     */
    private void enableRejectReason() {
        rrLayout.setOnClickListener(this);
        rrEditText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
    }

    private void disableRejectReason() {
        rrLayout.setOnClickListener(null);
        rrEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
    }

    /**
     * Used when neither an item nor an order is known yet. It locks the pickers and the order,
     * operation and BOM inputs together. The unit field stays open offline, where no item lookup
     * supplies it.
     */
    private void disableItemOrOrderFields() {
        try {
            disableSeverityDrillDown();
            disableTypeDrillDown();
            disableRejectReason();
            disableOperationDrillDown();
            disableBomDrillDown();
            disableOrderDrillDown();
            if(XMLParser.getInstance(this).getCurrentLoggedInUser().isOffline){
                enableUnitField();
            }else {
                disableUnitField();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used once an order is given; the field is disabled and greyed but its text is kept.
     */
    private void disableItemFieldsOnlyWhenOrderIsProvided() {
        itemEditText.setEnabled(false);
        itemEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
    }

    /**
     * Each call starts again from getIntent().getExtras(). A non-empty quantity field is first
     * copied into ncr, so the bundle carries the current quantity. If the intent has no extras,
     * the first put fails, the error is printed and null is returned; callers then fail inside
     * their own try blocks.
     */
    private Bundle getNcrBundle() {
        Bundle bundle = null;
        try {
            bundle = getIntent().getExtras();
            if (!TextUtils.isEmpty(quanEditText.getText().toString())) {
                ncr.quantity.value = quanEditText.getText().toString();
            }
            bundle.putParcelable("bundle_item", item);
            bundle.putParcelable("bundle_ncr", ncr);
            Utils.trackLogThread("ncr bundle data ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }
    /**
     * Restores ncr and the four flags from the bundle, then pushes each non-empty report field
     * into its view.
     */
    private void loadNCReportData(Bundle bundle) {
            try {
                if (bundle.getParcelable("bundle_ncr") != null) {
                    ncr = bundle.getParcelable("bundle_ncr");
                }
                if (bundle.containsKey("isoriginmodified")) {
                    isOriginModified = bundle.getBoolean("isoriginmodified");
                }
                if (bundle.containsKey("issevmodified")) {
                    isSevModified = bundle.getBoolean("issevmodified");
                }
                if (bundle.containsKey("isreasoninmodified")) {
                    isReasonModified = bundle.getBoolean("isreasoninmodified");
                }
                if (bundle.containsKey("istypemodified")) {
                    isTypeModified = bundle.getBoolean("istypemodified");
                }
                // userData decides below whether the search, scan and drill-down controls are
                // offered, because offline users have no server lookups.
                UserData userData = XMLParser.getInstance(this).getCurrentLoggedInUser();
                showHideNcrIdAndStatus();
                // Lot serial rows are stored under the server id, so they can only be loaded once
                // ncr has one.
                if(!TextUtils.isEmpty(ncr.ncrId)) {
                    loadLotSerials();
                }
                // A submitted report cannot be submitted again, and its description is locked once
                // one exists.
                if (!TextUtils.isEmpty(ncr.ncrStatus) && ncr.ncrStatus.equalsIgnoreCase("Submitted")) {
                    disableSubmitButton();
                    if (!TextUtils.isEmpty(ncr.ncrDescription)) {
                        ncrEditText.setEnabled(false);
                        ncrEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
                    }
                }
                // Without a server id, submit stays disabled for both online and offline users.
                if (userData.isOffline) {
                    if (TextUtils.isEmpty(ncr.ncrId)) {
                        disableSubmitButton();
                    }
                } else {
                    if (TextUtils.isEmpty(ncr.ncrId)) {
                        disableSubmitButton();
                    }
                }
                if (!TextUtils.isEmpty(ncr.ncrDescription)) {
                    ncrEditText.setText(ncr.ncrDescription);
                    ncrEditText.setSelection(ncrEditText.getText().length());
                }
                // The field shows the origin's description from the configured origins; if no
                // description is found, the raw origin id is shown instead.
                String origins = Utils.getOriginValue(ncr.orderOrigin, XMLParser.getInstance(this).getOrigins());
                if (!TextUtils.isEmpty(origins)) {
                    originsEditText.setText(origins);
                }else {
                    originsEditText.setText(ncr.orderOrigin);
                }
                // productionOriginValidation runs before the order and item fields are filled. It
                // clears fields whose watchers write back into ncr, so the checks below see ncr
                // after that clearing.
                if (!TextUtils.isEmpty(ncr.orderOrigin)) {
                    productionOriginValidation(ncr.orderOrigin);
                }
                if(!TextUtils.isEmpty(ncr.originOrder)) {
                    orderEditText.setText(ncr.originOrder.toUpperCase());
                    orderEditText.setSelection(orderEditText.getText().length());
                    // Order search and scan need the server, so they are shown only to online
                    // users.
                    if (!userData.isOffline) {
                        orderSearchButton.setVisibility(View.VISIBLE);
                        orderScanButton.setVisibility(View.VISIBLE);
                    } else {
                        orderSearchButton.setVisibility(View.GONE);
                        orderScanButton.setVisibility(View.GONE);
                    }
                }
                if(!TextUtils.isEmpty(ncr.originPosition)) {
                    orderPosEditText.setText(ncr.originPosition);
                    orderPosEditText.setCursorVisible(true);
                    orderPosEditText.setFocusable(true);
                    orderPosEditText.setFocusableInTouchMode(true);
                    orderPosEditText.setEnabled(true);

                }
                if(!TextUtils.isEmpty(ncr.originSequence)) {
                    seqEditText.setText(ncr.originSequence);
                    seqEditText.setCursorVisible(true);
                    seqEditText.setFocusable(true);
                    seqEditText.setFocusableInTouchMode(true);
                    seqEditText.setEnabled(true);
                }
                if(!TextUtils.isEmpty(ncr.operation)) {
                    operationEditText.setText(ncr.operation);
                    operationEditText.setSelection(operationEditText.getText().length());
                }
                if(!TextUtils.isEmpty(ncr.item)) {
                    itemEditText.setText(ncr.item);
                    itemEditText.setSelection(itemEditText.getText().length());
                    if (!userData.isOffline) {
                        itemSearchButton.setVisibility(View.VISIBLE);
                    } else {
                        itemSearchButton.setVisibility(View.GONE);
                    }
                }
                // ncr.quantity is read here without a null check, so a report parcel is expected
                // to carry a quantity object.
                if(!TextUtils.isEmpty(ncr.quantity.value)) {
                    quanEditText.setText(ncr.quantity.value);
                    quanEditText.setSelection(quanEditText.getText().length());
                }
                if(!TextUtils.isEmpty(ncr.quantity.uom)) {
                    unitEditText.setText(ncr.quantity.uom);
                }
                if(!TextUtils.isEmpty(ncr.bomItem)) {
                    bomEditText.setText(ncr.bomItem);
                    bomEditText.setSelection(bomEditText.getText().length());
                }
                if(!TextUtils.isEmpty(ncr.warehouse)) {
                    whEditText.setText(ncr.warehouse);
                    whEditText.setSelection(whEditText.getText().length());
                    // The warehouse drill-down is wired only online; offline, the field is plain
                    // text entry.
                    if (!userData.isOffline) {
                        findViewById(R.id.activity_new_ncmr_details_warehouse_drilldown).setOnClickListener(this);
                    } else {
                        findViewById(R.id.activity_new_ncmr_details_warehouse_drilldown).setOnClickListener(null);
                    }
                }
                if (!TextUtils.isEmpty(ncr.type)) {
                    typeEditText.setText(ncr.type);
                }
                if (!TextUtils.isEmpty(ncr.severity)) {
                    severityEditText.setText(ncr.severity);
                }
                if (!TextUtils.isEmpty(ncr.rejectionReason)) {
                    rrEditText.setText(ncr.rejectionReason);
                }
                if(!TextUtils.isEmpty(ncr.materialDescription)) {
                    descNcEditText.setText(ncr.materialDescription);
                    descNcEditText.setSelection(descNcEditText.getText().length());
                }
                // A department enables the non-material checkbox, and the department drill-down is
                // wired only online.
                if(!TextUtils.isEmpty(ncr.department)) {
                    deptEditText.setText(ncr.department);
                    deptEditText.setSelection(deptEditText.getText().length());
                    nonMaterialCheckBox.setEnabled(true);
                    if (!userData.isOffline) {
                        findViewById(R.id.activity_new_ncmr_details_department_drilldown).setOnClickListener(this);
                    } else {
                        findViewById(R.id.activity_new_ncmr_details_department_drilldown).setOnClickListener(null);
                    }
                }
                if(!TextUtils.isEmpty(ncr.objectiveEvidence)) {
                    objEditText.setText(ncr.objectiveEvidence);
                    objEditText.setSelection(objEditText.getText().length());
                }
                if(!TextUtils.isEmpty(ncr.observation)) {
                    observEditText.setText(ncr.observation);
                    observEditText.setSelection(observEditText.getText().length());
                }
                if(!TextUtils.isEmpty(ncr.attribution)) {
                    attrEditText.setText(ncr.attribution);
                    attrEditText.setSelection(attrEditText.getText().length());
                }
                // setChecked calls the checkbox listener only when the state changes; that
                // listener also locks or unlocks the department field.
                nonMaterialCheckBox.setChecked(ncr.isNonMaterialOnly);

            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Fetches the attachments of the current report and shows their count on the attachments
     * label. Nothing is sent without an access token. The response is parsed on a worker thread
     * and the result goes back to the UI thread. After an authorization failure, the token is
     * refreshed and the whole download runs again.
     */
    private void downloadAttachments() {
        if (TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
            return;
        }
        showProgress();
        new NetworkAdapter(this).apiRequest(getDownloadRequest(ncr.ncrId), new OnNetworkResponseCallbacks() {
            @Override
            public void onSuccess(final BDERequest request, final BDEResponse response) {
                // Parsing runs off the UI thread; only the view and list updates are posted back
                // with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final XMLParser xmlParser = XMLParser.getInstance(CreateNewNcrActivity.this);
                            xmlParser.parseAttachments(response, ncr.ncrId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    ArrayList<Attachment> attachments = xmlParser.getAttachmentsForOrder(ncr.ncrId);
                                    // The shared attachment list is emptied before the new ones
                                    // are added, so it holds only this report's attachments. For
                                    // example, two parsed attachments give the label text followed
                                    // by " (2)", and a null result gives " (0)".
                                    AttachmentsList.getInstance().getAttachments().clear();
                                    if (attachments != null) {
                                        AttachmentsList.getInstance().getAttachments().addAll(attachments);
                                        attachmentsTextView.setText(getString(R.string.attachments) + " (" + attachments.size() + ")");
                                    } else {
                                        attachmentsTextView.setText(getString(R.string.attachments) + " (" + 0 + ")");
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onServerNotTrusted(BDERequest request, BDEResponse response, X509Certificate certificate) {
                dismissProgress();
            }

            @Override
            public void onCertAllow(BDERequest request, BDEResponse response, X509Certificate certificate) {
                dismissProgress();
            }

            @Override
            public void onNullResponse(BDERequest request, BDEResponse response) {
                dismissProgress();
                showSendLogAlert();
            }

            @Override
            public void onAuthorizationFailed(BDERequest request, BDEResponse response) {
                dismissProgress();
                // After a refresh, the download starts over from the token check. If the refresh
                // fails, nothing more happens, and the progress dialog is already gone.
                refreshAccessToken(new OnTokenRefresh() {
                    @Override
                    public void onTokenReceived() {
                        downloadAttachments();
                    }

                    @Override
                    public void onTokenReceiveFailed() {

                    }
                });
            }

            @Override
            public void onErrorCallback(BDERequest request, BDEResponse response, String errorMessage) {
                dismissProgress();
                try {
                    String method = request.requestType;
                    // Only a failed "download_attachments" request resets the label to zero and
                    // keeps it usable; other request types just log.
                    switch (method) {
                        case "download_attachments":
                            attachmentsTextView.setText(getString(R.string.attachments) + " (" + 0 + ")");
                            attachmentsTextView.setEnabled(true);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utils.trackLogThread("attachments error callback   ");
            }
        });
    }

    /**
     * Copies the form into ncr, then checks the fields as a chain in which each check is reached
     * only when the field before it is filled. The first empty field shows its own alert and
     * returns false, and hints get their stars along the way. For example, a description with an
     * empty item stops at the item alert.
     */
    private boolean checkMandatoryFieldsBeforeSubmitting() {
        try {
            nonMaterialCheckBox.isChecked();
            ncr.ncrDescription = ncrEditText.getText().toString();
            ncr.department = deptEditText.getText().toString();
            ncr.item = itemEditText.getText().toString();
            ncr.quantity.value = quanEditText.getText().toString();
            ncr.severity = severityEditText.getText().toString();
            ncr.type = typeEditText.getText().toString();
            ncr.materialDescription = descNcEditText.getText().toString();
            if (TextUtils.isEmpty(ncr.ncrDescription)) {
                Utils.showAlert(this, "", getString(R.string.ncrDescriptionReport), getString(R.string.ok), null, null, null);
                return false;
            }
            if (!TextUtils.isEmpty(ncr.ncrDescription)) {
                itemLayout.setHint(getString(R.string.item) + " * ");
                if (TextUtils.isEmpty(ncr.item)) {
                    Utils.showAlert(this, "", getString(R.string.itemReason), getString(R.string.ok), null, null, null);
                    return false;
                }
            }
            if (!TextUtils.isEmpty(ncr.item)) {
                quanLayout.setHint(getString(R.string.quantity) + " * ");
                // Only the exact text "0" counts as zero here; "0.0" or "00" pass this check.
                if (TextUtils.isEmpty(ncr.quantity.value) || ncr.quantity.value.equalsIgnoreCase("0")) {
                    Utils.showAlert(this, "", getString(R.string.quantityReason), getString(R.string.ok), null, null, null);
                    return false;
                }
            }

            if (!TextUtils.isEmpty(ncr.quantity.value)) {
                severityLayout.setHint(getString(R.string.severity) + " * ");
                if (TextUtils.isEmpty(ncr.severity)) {
                    Utils.showAlert(this, "", getString(R.string.severityReason), getString(R.string.ok), null, null, null);
                    return false;
                }
            }
            if (!TextUtils.isEmpty(ncr.severity)) {
                typeLayout.setHint(getString(R.string.type) + " * ");
                if (TextUtils.isEmpty(ncr.type)) {
                    Utils.showAlert(this, "", getString(R.string.typeReason), getString(R.string.ok), null, null, null);
                    return false;
                }
            }

           if (!TextUtils.isEmpty(ncr.type)) {
                descNcLayout.setHint(getString(R.string.descriptionMaterialNcr) + " * ");
                if (TextUtils.isEmpty(ncr.materialDescription)) {
                    Utils.showAlert(this, "", getString(R.string.ncrDescMaterialNonConformance), getString(R.string.ok), null, null, null);
                    return false;
                }
            }
            if (!TextUtils.isEmpty(ncr.ncrId)) {
                if (ncr.isItemIsLotControlled || ncr.isItemIsSerialized) {
                    // For lot or serial controlled items, the quantity must equal the number of
                    // lot/serial rows. For example, quantity "3" needs exactly 3 entries. This
                    // check applies only once the report has a server id. A non-integer quantity
                    // never matches the number of entries.
                    if (Double.parseDouble(ncr.quantity.value) != ncr.ncLotSerialsArrayList.size()) {
                        Utils.showAlert(this, "", getString(R.string.quantitySumCheckOnSubmit), getString(R.string.ok), null, null, null);
                        return false;
                    }
                }
            }
            // A department makes the observation, attribution and objective evidence texts
            // required; one shared alert covers all three.
            ncr.department = deptEditText.getText().toString();
            if (!TextUtils.isEmpty(ncr.department)) {
                ncr.observation = observEditText.getText().toString();
                ncr.attribution = attrEditText.getText().toString();
                ncr.objectiveEvidence = objEditText.getText().toString();
                if (TextUtils.isEmpty(ncr.observation) || TextUtils.isEmpty(ncr.objectiveEvidence) || TextUtils.isEmpty(ncr.attribution)) {
                    Utils.showAlert(this, "", getString(R.string.nonConformanceMandatoryMessages), getString(R.string.ok), "", "", null);
                    return false;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Performs the same department text check as the end of checkMandatoryFieldsBeforeSubmitting,
     * but it only shows the alert and returns nothing.
     */
    private void setNonConformanceTextsRequired() {
        try {
            ncr.department = deptEditText.getText().toString();
            if (!TextUtils.isEmpty(ncr.department)) {
                ncr.observation = observEditText.getText().toString();
                ncr.attribution = attrEditText.getText().toString();
                ncr.objectiveEvidence = objEditText.getText().toString();
                if (TextUtils.isEmpty(ncr.observation) || TextUtils.isEmpty(ncr.objectiveEvidence) || TextUtils.isEmpty(ncr.attribution)) {
                    Utils.showAlert(this, "", getString(R.string.nonConformanceMandatoryMessages), getString(R.string.ok), "", "", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flipper children are switched by visibility: tab 0 shows the material child and tab 1
     * the non-material one. Selecting tab 1 also stars the three text hints.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        try {
            switch (tab.getPosition()) {
                case 0:
                    if (viewFlipper != null) {
                        viewFlipper.getChildAt(0).setVisibility(View.VISIBLE);
                        viewFlipper.getChildAt(1).setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    viewFlipper.getChildAt(1).setVisibility(View.VISIBLE);
                    viewFlipper.getChildAt(0).setVisibility(View.GONE);
                    observLayout.setHint(getString(R.string.observation) + " * ");
                    attrLayout.setHint(getString(R.string.attribution) + " * ");
                    objLayout.setHint(getString(R.string.objectiveEvidence) + " * ");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * RESULT_OK is returned only after a save or submit. The attachment list is a shared
     * singleton, so it is emptied before leaving, and the offline download flag is reset.
     */
    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked Back ");
        if (isSavedorSubmitted) {
            setResult(RESULT_OK);
        }
        clearAttachments();
        ISATTACHMENT_DOWNLOADED_OFFLINE = false;
        finish();
        super.onBackPressed();
    }

    /**
     * Saving needs less than submitting: a description, a quantity once an item is given (zero
     * allowed here), and an order unless the origin is "not.appl". The order text is upper-cased
     * and the unit trimmed on the way into ncr. For example, origin "production" with an empty
     * order stops with the origin-order alert.
     */
    private boolean checkMandatoryFieldsBeforeSaving() {
        try {
            ncr.ncrDescription = ncrEditText.getText().toString();
            ncr.originOrder = orderEditText.getText().toString().toUpperCase();
            ncr.quantity.value = quanEditText.getText().toString();
            ncr.quantity.uom = unitEditText.getText().toString().trim();
            if (TextUtils.isEmpty(ncr.ncrDescription)) {
                Utils.showAlert(this, "", getString(R.string.ncrDescriptionReport), getString(R.string.ok), "", "", null);
                return false;
            }
            ncr.item = itemEditText.getText().toString();
            if (!TextUtils.isEmpty(ncr.item)) {
                quanLayout.setHint(getString(R.string.quantity) + " * ");
                if (TextUtils.isEmpty(ncr.quantity.value)) {
                    Utils.showAlert(this, "", getString(R.string.quantityReason), getString(R.string.ok), null, null, null);
                    return false;
                }
            }
            if (!ncr.orderOrigin.equalsIgnoreCase("not.appl")) {
                if (TextUtils.isEmpty(orderEditText.getText().toString().trim())) {
                    Utils.showAlert(this, "", getString(R.string.originOrderRequired), getString(R.string.ok), "", "", null);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Handles the action bar's up button like back navigation, but it also resets
     * isSavedorSubmitted and still passes the item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    Utils.trackLogThread("Clicked Home");
                    if (isSavedorSubmitted) {
                        setResult(RESULT_OK);
                        isSavedorSubmitted = false;
                    }
                    clearAttachments();
                    ISATTACHMENT_DOWNLOADED_OFFLINE = false;
                    finish();
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The lot and serial drill-down is offered only when the item is lot or serial controlled and
     * a quantity is entered; in every other case it is switched off.
     */
    private void checkLotSerialControl() {
        try {
            if (isNeitherLotOrSerialControlled()) {
                disableLotSerialDrillDown();
            } else if (isQuantityEntered()) {
                enableLotSerialDrillDown();
            } else {
                disableLotSerialDrillDown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In edit mode, the quantity is read from the ncr that getNcrBundle has just put in the
     * bundle, with the field value copied in; empty or "0" means not entered. In create mode, any
     * non-empty field text counts, "0" included. Other keys, and failures, give false.
     */
    private boolean isQuantityEntered() {
        try {
            if (getNcrBundle().getString("bundle_extra_key").equalsIgnoreCase("edit_ncr")) {
                NCR myNcr = getNcrBundle().getParcelable("bundle_ncr");
                if (!TextUtils.isEmpty(myNcr.quantity.value)) {
                    return !myNcr.quantity.value.equalsIgnoreCase("0");
                }

            } else if (getNcrBundle().getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {
                return !TextUtils.isEmpty(quanEditText.getText().toString());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Edit mode trusts the flags on ncr when it names an item, otherwise the picked item's
     * indicators. Create mode prefers the picked item in the bundle and falls back to the ncr
     * flags. An indicator counts when it equals "yes" in any case. For example, lot "Yes" and
     * serial "no" return false. An exception also gives false.
     */
    private boolean isNeitherLotOrSerialControlled() {
        try {
            boolean isLotControlled = false, isSerialControlled = false;
            if (getNcrBundle().getString("bundle_extra_key").equalsIgnoreCase("edit_ncr")) {
                if (!TextUtils.isEmpty(ncr.item)) {
                    isLotControlled = ncr.isItemIsLotControlled;
                    isSerialControlled = ncr.isItemIsSerialized;

                } else {
                    if (item == null) {
                        isLotControlled = false;
                        isSerialControlled = false;
                    } else {
                        isLotControlled = item.isLotControlIndicator.equalsIgnoreCase("yes");
                        isSerialControlled = item.isSerialControlIndicator.equalsIgnoreCase("yes");
                    }
                }

            } else if (getNcrBundle().getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {
                Item items = getNcrBundle().getParcelable("bundle_item");
                if (items == null) {
                    if (!TextUtils.isEmpty(ncr.item)) {
                        isLotControlled = ncr.isItemIsLotControlled;
                        isSerialControlled = ncr.isItemIsSerialized;

                    } else {
                        isLotControlled = false;
                        isSerialControlled = false;
                    }
                } else {
                    isLotControlled = items.isLotControlIndicator.equalsIgnoreCase("yes");
                    isSerialControlled = items.isSerialControlIndicator.equalsIgnoreCase("yes");
                }
            }

            if (!isLotControlled && !isSerialControlled) {
                return true;
            } else {
                Utils.trackLogThread("item is lot/serial controlled " + isLotControlled + " " + isSerialControlled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the "LotSerials" rows for the logged-in user and this report's server id from the
     * local database; Utils.mapLotSerialsData then maps them onto ncr.
     */
    private void loadLotSerials() {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "LotSerials";
            tableQuery.where = "userId=? AND ncrID=?";
            tableQuery.selectionArgs = new String[]{SharedPrefs.getInstance(this).getCurrentLoggedInUserId(), ncr.ncrId};
            ArrayList lotSerials = NCDBOperations.getInstance(this).getRecords(tableQuery);
            Utils.mapLotSerialsData(lotSerials, ncr);
            Utils.trackLogThread("lot serials list" + lotSerials.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tablets get a dialog fragment, phones a separate activity started with request code 116,
     * whose result onActivityResult passes to mapLotSerialsToNcr. It opens in edit mode, when an
     * item has been picked, or in create mode; any other key does nothing.
     */
    private void showLotSerials() {
        try {
            if (getNcrBundle().getString("bundle_extra_key").equalsIgnoreCase("edit_ncr")) {
                if (isTablet()) {
                    lotSerialsDialogFragment();
                } else {
                    Intent intent = new Intent(this, LotSerialsActivity.class);
                    intent.putExtras(getNcrBundle());
                    startActivityForResult(intent, 116);
                }
            } else if (item != null) {
                if (isTablet()) {
                    lotSerialsDialogFragment();
                } else {
                    Intent intent = new Intent(this, LotSerialsActivity.class);
                    intent.putExtras(getNcrBundle());
                    startActivityForResult(intent, 116);
                }
            } else if (getNcrBundle().getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {
                if (isTablet()) {
                    lotSerialsDialogFragment();
                } else {
                    Intent intent = new Intent(this, LotSerialsActivity.class);
                    intent.putExtras(getNcrBundle());
                    startActivityForResult(intent, 116);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog gets the same bundle as the phone screen, with the current ncr and the picked
     * item.
     */
    private void lotSerialsDialogFragment() {
        LotSerialsDialogFragment dialogFragment = new LotSerialsDialogFragment();
        Bundle bundle = getNcrBundle();
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "LotSerialsDialogFragment");
    }

    /**
     * Sets up the screen for the mode given by "bundle_extra_key". Offline, the attachment count
     * comes from local rows keyed by the report's row id. Online, edit mode downloads the
     * attachments when a server id exists.
     */
    private void createOrEditNcrs() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) return;
            Utils.trackLogThread("ncr bundle  ");
            // defaultValues writes the default origin and operation into the current ncr. If the
            // bundle carries an ncr parcel, loadNCReportData then replaces that object, so the
            // defaults reach the report only when no parcel is given.
            defaultValues();
            if (bundle.getString("bundle_extra_key").equalsIgnoreCase("edit_ncr")) {
                getSupportActionBar().setTitle(getString(R.string.nonConformanceReport));
                loadNCReportData(bundle);
                checkLotSerialControl();
            } else if (bundle.getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {
                getSupportActionBar().setTitle(getString(R.string.newNonConformance));
                loadNCReportData(bundle);
                // After a rotation the restored field states are kept, so the reset to the locked,
                // nothing-chosen-yet state is skipped.
                if(!bundle.containsKey("isorientationchanged")) {
                    disableItemOrOrderFields();
                }
                disableSubmitButton();
            }

            if(!bundle.containsKey("isorientationchanged")) {
                enableDisableOrderDetailsOrItem();
            }
            enableDisableNonMaterialTexts();
            UserData userData = XMLParser.getInstance(this).getCurrentLoggedInUser();
            if (userData.isOffline) {
                TableQuery tableQuery = new TableQuery();
                tableQuery.tableName = "Attachments";
                tableQuery.where = "userId=? AND ncrForeignKey=?";
                // The foreign key is the local row id as text. The label is enabled only when the
                // report has a non-zero row id, that is, once it has been saved locally.
                tableQuery.selectionArgs = new String[]{userData.id, ncr != null ? "" + ncr.rowId : ""};
                long attachmentsCount = NCDBOperations.getInstance(this).getDataCount(tableQuery);
                if (ncr.rowId != 0) {
                    enableAttachmentsTextView();
                    attachmentsTextView.setText(getString(R.string.attachments) + " (" + attachmentsCount + ")");
                }
            } else {
                if (bundle.getString("bundle_extra_key").equalsIgnoreCase("edit_ncr")) {
                    enableAttachmentsTextView();
                    if(!TextUtils.isEmpty(ncr.ncrId)) {
                        downloadAttachments();
                    }
                } else if (bundle.getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {
                    enableAttachmentsTextView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides field access from whether ncr has an item and an order. With neither, the fields are
     * locked through disableItemOrOrderFields. With either, the type, severity and rejection
     * reason pickers and the quantity open. With both, the item field and its search are also
     * locked.
     */
    private void enableDisableOrderDetailsOrItem() {
        try {
            if (TextUtils.isEmpty(ncr.item) && TextUtils.isEmpty(ncr.originOrder)) {
                disableItemOrOrderFields();
            } else if (!TextUtils.isEmpty(ncr.item) && TextUtils.isEmpty(ncr.originOrder)) {
                enableTypeDrillDown();
                enableSeverityDrillDown();
                enableRejectReason();
                enableQuantityField();
            } else if (TextUtils.isEmpty(ncr.item) && !TextUtils.isEmpty(ncr.originOrder)) {
                enableTypeDrillDown();
                enableSeverityDrillDown();
                enableRejectReason();
                enableQuantityField();
            } else if (!TextUtils.isEmpty(ncr.item) && !TextUtils.isEmpty(ncr.originOrder)) {
                enableTypeDrillDown();
                enableSeverityDrillDown();
                enableRejectReason();
                enableQuantityField();
                itemEditText.setEnabled(false);
                itemEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
                itemSearchButton.setEnabled(false);
                ((ImageButton) findViewById(R.id.activity_new_ncmr_details_item_search)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_list_disable));
                findViewById(R.id.activity_new_ncmr_details_item_search).setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no department, the three non-material texts are cleared and disabled. Clearing fires
     * their watchers, which set the matching ncr fields to empty strings.
     */
    private void enableDisableNonMaterialTexts() {
        if (TextUtils.isEmpty(ncr.department)) {
            observEditText.setText("");
            attrEditText.setText("");
            objEditText.setText("");
            observEditText.setEnabled(false);
            attrEditText.setEnabled(false);
            objEditText.setEnabled(false);
        } else {
            observEditText.setEnabled(true);
            attrEditText.setEnabled(true);
            objEditText.setEnabled(true);
        }
    }

    /**
     * Sends an item search for the upper-cased field text. The answer arrives in onSuccess under
     * "item_request", which dismisses the progress shown here.
     */
    private void itemDialog() {
        try {
            showProgress();
            String item = itemEditText.getText().toString().toUpperCase();
            new NetworkAdapter(getApplicationContext()).apiRequest(getItemsRequest(item), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a department search for the upper-cased field text; onSuccess handles it under
     * "department_request_create".
     */
    private void departDialog() {
        try {
            showProgress();
            String dept = deptEditText.getText().toString().toUpperCase();
            new NetworkAdapter(getApplicationContext()).apiRequest(getDeptsRequest(dept), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a warehouse search for the upper-cased field text; onSuccess handles it under
     * "warehouse_request_create".
     */
    private void warehouseDialog() {
        try {
            showProgress();
            String warehouse = whEditText.getText().toString().toUpperCase();
            new NetworkAdapter(getApplicationContext()).apiRequest(getWarehousesRequest(warehouse), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks for the order direction in a dialog that cannot be cancelled. Inbound and outbound send
     * the order request with that direction, and dismiss sends nothing.
     */
    private void showBothInboundOutboundOrders(final String orderNumber, final NCOrigin ncOrigin) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.selectInboundOutbound));
            builder.setPositiveButton(getString(R.string.inbound), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callOrdersRequest(orderNumber, ncOrigin, "inbound");
                }
            });
            builder.setNegativeButton(getString(R.string.outbound), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callOrdersRequest(orderNumber, ncOrigin, "outbound");
                }
            });
            builder.setNeutralButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the origin from ncr.orderOrigin with its inbound or outbound mode from the configured
     * origins. A typed order wins over the scanned one. Mode "both" asks for the direction first;
     * any other mode sends an empty direction. For example, an empty field, a scanned "A100" and
     * mode "both" lead to the dialog, then an inbound or outbound request for "A100".
     */
    private void orderDialog() {
        try {
            NCOrigin ncOrigin = new NCOrigin();
            ncOrigin.orgId = ncr.orderOrigin;
            ncOrigin.openInboundOutbound = Utils.getOriginInboundOutBound(ncr.orderOrigin,
                    XMLParser.getInstance(this).getOrigins());
            String orders = orderEditText.getText().toString();
            if (ncOrigin.openInboundOutbound.equalsIgnoreCase("both")) {
                if (orders.isEmpty()) {
                    showBothInboundOutboundOrders(orderNumScan, ncOrigin);
                } else {
                    showBothInboundOutboundOrders(orders, ncOrigin);
                }
            } else if (orders.isEmpty()) {
                callOrdersRequest(orderNumScan, ncOrigin, "");
            } else {
                callOrdersRequest(orders, ncOrigin, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like orderDialog, but it always searches for the scanned number and ignores the typed order.
     */
    private void orderScanDialog() {
        try {
            NCOrigin ncOrigin = new NCOrigin();
            ncOrigin.orgId = ncr.orderOrigin;
            ncOrigin.openInboundOutbound = Utils.getOriginInboundOutBound(ncr.orderOrigin,
                    XMLParser.getInstance(this).getOrigins());
            if (ncOrigin.openInboundOutbound.equalsIgnoreCase("both")) {
                showBothInboundOutboundOrders(orderNumScan, ncOrigin);
            } else {
                callOrdersRequest(orderNumScan, ncOrigin, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows progress and sends the order search; onSuccess dismisses the progress under
     * "orders_list_request", and the failure callbacks dismiss it too.
     */
    private void callOrdersRequest(String orderOrOrderSequence, NCOrigin ncOrigin, String inOrOut) {
        showProgress();
        new NetworkAdapter(getApplicationContext()).apiRequest(getOrdersListRequest(orderOrOrderSequence, ncOrigin, inOrOut), this);
    }


    /**
     * Binds the views and starts with plain hints; stars are added later by validation,
     * enableSubmitButton or the non-material tab. The text watchers and ncrIdTextView are set up
     * before createOrEditNcrs, so loading the data runs through the watchers and the id label
     * already exists.
     */
    private void initViews() {
        try {
            ncrLayout = findViewById(R.id.activity_new_ncmr_details_descTextInputLayout);
            ncrLayout.setHint(getString(R.string.nonConformanceReport) + " * ");
            originsLayout = findViewById(R.id.activity_new_ncmr_details_origins_textInputLayout);
            originsLayout.setHint(getString(R.string.origins));
            orderLayout = findViewById(R.id.activity_new_ncmr_details_order_textInputLayout);
            orderLayout.setHint(getString(R.string.order));
            orderPosLayout = findViewById(R.id.activity_new_ncmr_details_posTextInputLayout);
            orderPosLayout.setHint(getString(R.string.position));
            orderSeqLayout = findViewById(R.id.activity_new_ncmr_details_seqTextInputLayout);
            orderSeqLayout.setHint(getString(R.string.sequence));
            operationLayout = findViewById(R.id.activity_new_ncmr_details_operationTextInputLayout);
            operationLayout.setHint(getString(R.string.operation));
            deptLayout = findViewById(R.id.activity_new_ncmr_details_departmentTextInputLayout);
            deptLayout.setHint(getString(R.string.department));
            whLayout = findViewById(R.id.activity_new_ncmr_details_warehouseTextInputLayout);
            whLayout.setHint(getString(R.string.warehouse));
            bomLayout = findViewById(R.id.activity_new_ncmr_details_bomTextInputLayout);
            bomLayout.setHint(getString(R.string.bomItem));
            typeLayout = findViewById(R.id.activity_new_ncmr_details_typeTextInputLayout);
            typeLayout.setHint(getString(R.string.type));
            severityLayout = findViewById(R.id.activity_new_ncmr_details_severityTextInputLayout);
            severityLayout.setHint(getString(R.string.severity));
            rrLayout = findViewById(R.id.activity_new_ncmr_details_rrTextInputLayout);
            rrLayout.setHint(getString(R.string.rejectionReason));
            itemLayout = findViewById(R.id.activity_new_ncmr_details_itemTextInputLayout);
            itemLayout.setHint(getString(R.string.item));
            quanLayout = findViewById(R.id.activity_new_ncmr_details_quanTextInputLayout);
            quanLayout.setHint(getString(R.string.quantity));
            unitLayout = findViewById(R.id.activity_new_ncmr_details_unitTextInputLayout);
            unitLayout.setHint(getString(R.string.unit));
            observLayout = findViewById(R.id.activity_new_ncmr_view_obserTextInputLayout);
            observLayout.setHint(getString(R.string.observation));
            attrLayout = findViewById(R.id.activity_new_ncmr_details_attrTextInputLayout);
            attrLayout.setHint(getString(R.string.attribution));
            objLayout = findViewById(R.id.activity_new_ncmr_details_objTextInputLayout);
            objLayout.setHint(getString(R.string.objectiveEvidence));
            descNcLayout = findViewById(R.id.activity_new_ncmr_details_nonMaterialdescTextInputLayout);
            descNcLayout.setHint(getString(R.string.descriptionMaterialNcr));
            ncrEditText = findViewById(R.id.activity_new_ncmr_details_ncr_description);
            originsEditText = findViewById(R.id.activity_new_ncmr_details_origins_data);
            originsEditText.setOnClickListener(this);
            orderEditText = findViewById(R.id.activity_new_ncmr_details_order_data);
            orderPosEditText = findViewById(R.id.activity_new_ncmr_details_pos_data);
            seqEditText = findViewById(R.id.activity_new_ncmr_details_seq_data);
            operationEditText = findViewById(R.id.activity_new_ncmr_details_operation_data);
            deptEditText = findViewById(R.id.activity_new_ncmr_details_department_data);
            whEditText = findViewById(R.id.activity_new_ncmr_details_warehouse_data);
            bomEditText = findViewById(R.id.activity_new_ncmr_details_bom_data);
            typeEditText = findViewById(R.id.activity_new_ncmr_details_type_data);
            typeEditText.setOnClickListener(this);
            severityEditText = findViewById(R.id.activity_new_ncmr_details_severity_data);
            severityEditText.setOnClickListener(this);
            rrEditText = findViewById(R.id.activity_new_ncmr_details_rr_data);
            rrEditText.setOnClickListener(this);
            itemEditText = findViewById(R.id.activity_new_ncmr_details_item_data);
            quanEditText = findViewById(R.id.activity_new_ncmr_details_quantity_data);
            descNcEditText = findViewById(R.id.activity_new_ncmr_details_nonMaterialdescription);
            observEditText = findViewById(R.id.activity_new_ncmr_texts_observation_data);
            attrEditText = findViewById(R.id.activity_new_ncmr_texts_attribution_data);
            objEditText = findViewById(R.id.activity_new_ncmr_texts_objective_evd_data);
            unitEditText = findViewById(R.id.activity_new_ncmr_details_unit_data);
            itemSearchButton = findViewById(R.id.activity_new_ncmr_details_item_search);
            orderSearchButton = findViewById(R.id.activity_new_ncmr_details_order_drilldown);
            orderScanButton = findViewById(R.id.activity_new_ncmr_details_order_scan);
            warehouseSearchButton = findViewById(R.id.activity_new_ncmr_details_warehouse_drilldown);
            depSearchButton = findViewById(R.id.activity_new_ncmr_details_department_drilldown);
            attachmentsTextView = findViewById(R.id.activity_new_ncmr_attachments);
            attachmentsTextView.setOnClickListener(this);
            nonMaterialCheckBox = findViewById(R.id.activity_new_ncmr_nonMaterialCheckBox);
            // Checked means the report is non-material only, and the department field is then
            // locked; unchecking unlocks it. The box starts disabled, and a department value
            // enables it.
            nonMaterialCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ncr.isNonMaterialOnly = true;
                        deptEditText.setEnabled(false);
                        deptEditText.setTextColor(ContextCompat.getColor(CreateNewNcrActivity.this, R.color.disableColorText));
                    } else {
                        ncr.isNonMaterialOnly = false;
                        deptEditText.setEnabled(true);
                        deptEditText.setTextColor(ContextCompat.getColor(CreateNewNcrActivity.this, R.color.colorText));
                    }
                }
            });
            nonMaterialCheckBox.setEnabled(false);
            orderLayout.setOnClickListener(this);
            findViewById(R.id.activity_new_ncmr_details_department_drilldown).setOnClickListener(this);
            findViewById(R.id.activity_new_ncmr_details_warehouse_drilldown).setOnClickListener(this);
            typeLayout.setOnClickListener(this);
            severityLayout.setOnClickListener(this);
            rrLayout.setOnClickListener(this);
            // The lot serial drill-down starts off; checkLotSerialControl or the quantity watcher
            // turns it on later.
            disableLotSerialDrillDown();
            // The order, department and warehouse fields each get two watchers: the search-button
            // watcher here and a CommonTextWatcher below that copies the text into ncr.
            itemEditText.addTextChangedListener(itemOnlyTextWatcher);
            quanTextWatcher = new CommonTextWatcher(quanEditText);
            quanEditText.addTextChangedListener(quanTextWatcher);
            orderEditText.addTextChangedListener(ordersTextWatcher);
            deptEditText.addTextChangedListener(depTextWatcher);
            whEditText.addTextChangedListener(warehouseTextWatcher);
            // Returning false lets the field still handle the touch itself, so it can take focus
            // and scroll its own text while the scrolling parent is held off until the finger
            // lifts.
            descNcEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Disallow parent to intercept touch event
                    if (view.getId() == R.id.activity_new_ncmr_details_nonMaterialdescription) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // Let the parent intercept again once the touch is released
                        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    return false;
                }
            });
            // Same touch handling as the material description field, so the observation text
            // scrolls inside the page.
            observEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Disallow parent to intercept touch event
                    if (view.getId() == R.id.activity_new_ncmr_texts_observation_data) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // Let the parent intercept again once the touch is released
                        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    return false;
                }
            });
            // Same touch handling for the attribution text.
            attrEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Disallow parent to intercept touch event
                    if (view.getId() == R.id.activity_new_ncmr_texts_attribution_data) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // Let the parent intercept again once the touch is released
                        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    return false;
                }
            });

            // Same touch handling for the objective evidence text.
            objEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Disallow parent to intercept touch event
                    if (view.getId() == R.id.activity_new_ncmr_texts_objective_evd_data) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // Let the parent intercept again once the touch is released
                        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    return false;
                }
            });
            // Each CommonTextWatcher holds its own field and chooses what to update in ncr by that
            // field's id.
            ncrEditText.addTextChangedListener(new CommonTextWatcher(ncrEditText));
            descNcEditText.addTextChangedListener(new CommonTextWatcher(descNcEditText));
            orderEditText.addTextChangedListener(new CommonTextWatcher(orderEditText));
            orderPosEditText.addTextChangedListener(new CommonTextWatcher(orderPosEditText));
            seqEditText.addTextChangedListener(new CommonTextWatcher(seqEditText));
            bomEditText.addTextChangedListener(new CommonTextWatcher(bomEditText));
            operationEditText.addTextChangedListener(new CommonTextWatcher(operationEditText));
            whEditText.addTextChangedListener(new CommonTextWatcher(whEditText));
            deptEditText.addTextChangedListener(new CommonTextWatcher(deptEditText));
            observEditText.addTextChangedListener(new CommonTextWatcher(observEditText));
            attrEditText.addTextChangedListener(new CommonTextWatcher(attrEditText));
            objEditText.addTextChangedListener(new CommonTextWatcher(objEditText));
            unitTextWatcher = new CommonTextWatcher(unitEditText);
            unitEditText.addTextChangedListener(unitTextWatcher);
            ncrIdTextView = (TextView) findViewById(R.id.activity_new_ncmr_details_ncrId_status);
            // Reset before createOrEditNcrs so an offline attachment download from an earlier
            // screen does not carry over.
            ISATTACHMENT_DOWNLOADED_OFFLINE = false;
            createOrEditNcrs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to typing in the item field. Online, any change drops the picked item, since typed
     * text no longer matches it. The search button shows from three characters on, for example
     * hidden for "AB" and shown for "ABC". Offline there is no lookup, so typing opens the
     * quantity, unit and pickers directly.
     */
    TextWatcher itemOnlyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                UserData userData = XMLParser.getInstance(CreateNewNcrActivity.this).getCurrentLoggedInUser();
                if (!userData.isOffline) {
                    item = null;
                    if (s.length() >= 3) {
                        itemSearchButton.setVisibility(View.VISIBLE);
                        // The unit came from the previously picked item's base unit, so it is
                        // cleared once a new search becomes possible.
                        unitEditText.setText("");
                    } else {
                        itemSearchButton.setVisibility(View.GONE);
                    }
                } else {
                    enableQuantityField();
                    enableUnitField();
                    enableTypeDrillDown();
                    enableSeverityDrillDown();
                    enableRejectReason();
                    itemSearchButton.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Online, the order search shows from three characters on. Offline, the search button is
     * hidden and the order inputs are opened for manual entry.
     */
    TextWatcher ordersTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                UserData userData = XMLParser.getInstance(CreateNewNcrActivity.this).getCurrentLoggedInUser();
                if (!userData.isOffline) {
                    if (s.length() >= 3) {
                        orderSearchButton.setVisibility(View.VISIBLE);
                    } else {
                        orderSearchButton.setVisibility(View.GONE);
                    }
                } else {
                    orderSearchButton.setVisibility(View.GONE);
                    enableOrderDrillDown();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * The warehouse search shows from three characters on; INVISIBLE keeps its space in the
     * layout. Offline, the button is not changed.
     */
    TextWatcher warehouseTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                UserData userData = XMLParser.getInstance(CreateNewNcrActivity.this).getCurrentLoggedInUser();
                if (!userData.isOffline) {
                    if (s.length() >= 3) {
                        warehouseSearchButton.setVisibility(View.VISIBLE);

                    } else {
                        warehouseSearchButton.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Same three-character rule for the department search; offline, the button is not changed.
     */
    TextWatcher depTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                UserData userData = XMLParser.getInstance(CreateNewNcrActivity.this).getCurrentLoggedInUser();
                if (!userData.isOffline) {
                    if (s.length() >= 3) {
                        depSearchButton.setVisibility(View.VISIBLE);
                    } else {
                        depSearchButton.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Copies its field's trimmed text into the matching ncr field; an emptied field writes an
     * empty string. Any non-empty text also sets isDataFilled.
     */
    private class CommonTextWatcher implements TextWatcher {

        private final EditText editText;

        private CommonTextWatcher(EditText hudEditText) {
            this.editText = hudEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                switch (editText.getId()) {
                    case R.id.activity_new_ncmr_details_ncr_description:
                        if (s.toString().length() > 0) {
                            ncr.ncrDescription = ncrEditText.getText().toString().trim();
                            isDataFilled = true;
                        } else {
                            ncr.ncrDescription = "";
                        }
                        break;
                    case R.id.activity_new_ncmr_details_nonMaterialdescription:
                        if (s.toString().length() > 0) {
                            ncr.materialDescription = descNcEditText.getText().toString().trim();
                            isDataFilled = true;
                        } else {
                            ncr.materialDescription = "";
                        }
                        break;
                    // The order number is stored upper-cased, the same as when it is read in
                    // checkMandatoryFieldsBeforeSaving and shown by showOrderText.
                    case R.id.activity_new_ncmr_details_order_data:
                        if (s.toString().length() > 0) {
                            ncr.originOrder = orderEditText.getText().toString().toUpperCase().trim();
                            isDataFilled = true;
                        } else {
                            ncr.originOrder = "";
                        }
                        break;
                    // Text arriving in position or sequence, for example from showOrderText, also
                    // reopens the field for editing.
                    case R.id.activity_new_ncmr_details_pos_data:
                        if (s.toString().length() > 0) {
                            ncr.originPosition = orderPosEditText.getText().toString().trim();
                            orderPosEditText.setCursorVisible(true);
                            orderPosEditText.setFocusable(true);
                            orderPosEditText.setFocusableInTouchMode(true);
                            orderPosEditText.setEnabled(true);
                            isDataFilled = true;
                        } else {
                            ncr.originPosition = "";
                        }
                        break;
                    case R.id.activity_new_ncmr_details_seq_data:
                        if (s.toString().length() > 0) {
                            ncr.originSequence = seqEditText.getText().toString().trim();
                            seqEditText.setCursorVisible(true);
                            seqEditText.setFocusable(true);
                            seqEditText.setFocusableInTouchMode(true);
                            seqEditText.setEnabled(true);
                            isDataFilled = true;
                        } else {
                            ncr.originSequence = "";
                        }
                        break;
                    case R.id.activity_new_ncmr_details_operation_data:
                        if (s.toString().length() > 0) {
                            ncr.operation = operationEditText.getText().toString().trim();
                            isDataFilled = true;
                        } else {
                            ncr.operation = "";
                        }
                        break;
                    case R.id.activity_new_ncmr_details_bom_data:
                        if (s.toString().length() > 0) {
                            ncr.bomItem = bomEditText.getText().toString().trim();
                            isDataFilled = true;
                        } else {
                            ncr.bomItem = "";
                        }
                        break;
                    // The department decides whether the non-material checkbox is usable and
                    // whether the three non-material texts stay enabled.
                    case R.id.activity_new_ncmr_details_department_data:
                        if (s.toString().length() > 0) {
                            ncr.department = deptEditText.getText().toString().trim();
                            nonMaterialCheckBox.setEnabled(true);
                            isDataFilled = true;
                        } else {
                            nonMaterialCheckBox.setEnabled(false);
                            ncr.department = "";
                        }
                        enableDisableNonMaterialTexts();
                        break;
                    case R.id.activity_new_ncmr_details_warehouse_data:
                        if (s.toString().length() > 0) {
                            ncr.warehouse = whEditText.getText().toString().trim();
                            isDataFilled = true;
                        } else {
                            ncr.warehouse = "";
                        }
                        break;
                    case R.id.activity_new_ncmr_details_item_data:
                        if (s.toString().length() > 0) {
                            ncr.item = itemEditText.getText().toString().trim();
                            isDataFilled = true;
                        } else {
                            ncr.item = "";
                        }
                        break;
                    // The quantity is not stored here; this case only decides the lot and serial
                    // drill-down. Empty or "0" switches it off, and so does an item that is
                    // neither lot nor serial controlled. For example, "2" on a lot-controlled item
                    // switches it on.
                    case R.id.activity_new_ncmr_details_quantity_data:
                        if (item != null) {
                            if (!TextUtils.isEmpty(s.toString())) {
                                if (isNeitherLotOrSerialControlled() || s.toString().equals("0")) {
                                    disableLotSerialDrillDown();
                                } else {
                                    enableLotSerialDrillDown();
                                }
                            } else {
                                disableLotSerialDrillDown();
                            }
                        } else {
                            if (!TextUtils.isEmpty(s.toString())) {
                                if (isNeitherLotOrSerialControlled() || s.toString().equals("0")) {
                                    disableLotSerialDrillDown();
                                } else {
                                    enableLotSerialDrillDown();
                                }
                            } else {
                                disableLotSerialDrillDown();
                            }
                        }
                        break;
                    case R.id.activity_new_ncmr_texts_observation_data:
                        if (s.toString().length() > 0) {
                            ncr.observation = observEditText.getText().toString().trim();
                            isDataFilled = true;
                        } else {
                            ncr.observation = "";
                        }
                        break;
                    case R.id.activity_new_ncmr_texts_attribution_data:
                        if (s.toString().length() > 0) {
                            ncr.attribution = attrEditText.getText().toString().trim();
                            isDataFilled = true;
                        } else {
                            ncr.attribution = "";
                        }
                        break;
                    case R.id.activity_new_ncmr_texts_objective_evd_data:
                        if (s.toString().length() > 0) {
                            ncr.objectiveEvidence = objEditText.getText().toString().trim();
                            isDataFilled = true;
                        } else {
                            ncr.objectiveEvidence = "";
                        }
                        break;

                    // Unlike the other fields, an emptied unit leaves ncr.quantity.uom as it was.
                    case R.id.activity_new_ncmr_details_unit_data:
                        if (s.toString().length() > 0) {
                            ncr.quantity.uom = unitEditText.getText().toString().trim();
                            isDataFilled = true;
                        }
                        break;


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * The label reads the id and the status joined by a dash; without a server id it is hidden.
     */
    private void showHideNcrIdAndStatus() {
        if (!TextUtils.isEmpty(ncr.ncrId)) {
            ncrIdTextView.setVisibility(View.VISIBLE);
            ncrIdTextView.setText(ncr.ncrId + "  -   " + ncr.ncrStatus);
        } else {
            ncrIdTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Offline, the report is updated in place in the local database with isSubmit false and
     * isSynced false, blank position and sequence become "0", and the screen finishes with
     * "updated" 1 and the ncr. Online, a change request goes first, and its success sends the
     * submit.
     */
    private void submitNcr() {
        if (XMLParser.getInstance(this).getCurrentLoggedInUser().isOffline) {
            NCDBOperations ncdbOperations = NCDBOperations.getInstance(this);
            ncr.isSubmit = false;
            ncr.isSynced = false;
            if (TextUtils.isEmpty(ncr.originPosition)) {
                ncr.originPosition = "0";
            }
            if (TextUtils.isEmpty(ncr.originSequence)) {
                ncr.originSequence = "0";
            }
            ncdbOperations.updateNCR(ncr);
            ncdbOperations.updateAttachmentsWithMatchingRowIDORNCRID(ncr);
            isSavedorSubmitted = true;
            Intent intent = new Intent();
            intent.putExtra("updated", 1);
            intent.putExtra("bundle_ncr", ncr);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            isSubmitClicked = true;
            callChangeReq();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            XMLParser.getInstance(this).getCurrentLoggedInUser();
            switch (v.getId()) {
                case R.id.create_new_ncr_submit_button:
                    Utils.trackLogThread("Clicked submit");
                    AnalyticsService.getInstance().trackPageEvent("Submit NCR Action - Android");
                    // Submission goes ahead only after validation and, when the confirmation
                    // preference is set, a "pos" answer in the dialog.
                    if (checkMandatoryFieldsBeforeSubmitting()) {
                        if (SharedPrefs.getInstance(this).isNcrConfirmationSet()) {
                            Utils.showAlert(this, "", getString(R.string.confirmSubmitRequest), getString(R.string.yes), getString(R.string.no), "", new AlertDialogClickListener() {
                                @Override
                                public void onDialogButtonClick(String position) {
                                    if ("pos".equals(position)) {
                                        submitNcr();
                                    }
                                }
                            });
                        } else {
                            submitNcr();
                        }
                    }
                    break;
                case R.id.create_new_ncr_save_button:
                    Utils.trackLogThread("Clicked save");
                    AnalyticsService.getInstance().trackPageEvent("Save NCR Action - Android");
                    // Offline save fills in defaults: id "", position and sequence "0", status
                    // "Open", and a reported time and reporter for a new report. A report with no
                    // id and no positive row id is inserted together with its attachments;
                    // otherwise it is updated. Online save goes to create or change.
                    if (checkMandatoryFieldsBeforeSaving()) {
                        final XMLParser xmlParser = XMLParser.getInstance(this);
                        if (xmlParser.getCurrentLoggedInUser().isOffline) {
                            NCDBOperations localDbOperations = NCDBOperations.getInstance(this);
                            if (TextUtils.isEmpty(ncr.ncrId)) {
                                ncr.ncrId = "";
                            }
                            if (TextUtils.isEmpty(ncr.originPosition)) {
                                ncr.originPosition = "0";
                            }
                            if (TextUtils.isEmpty(ncr.originSequence)) {
                                ncr.originSequence = "0";
                            }
                            if (TextUtils.isEmpty(ncr.ncrStatus)) {
                                ncr.ncrStatus = "Open";
                            }
                            if (TextUtils.isEmpty(ncr.reportedDate)) {
                                // The reported date is the current local time formatted with the
                                // pattern below, and the reporter name comes from the period
                                // response.
                                ncr.reportedDate = DateUtils.getDateFormat(new Date(), "yyyy-MM-dd'T'HH:mm:ss");
                                ncr.reportedBy = xmlParser.getPeriodResponseValues().empName;
                            }
                            ncr.isSubmit = true;
                            ncr.isSynced = false;
                            ncr.quantity.uom = unitEditText.getText().toString().trim();
                            ncr.quantity.value = quanEditText.getText().toString().trim();
                            Intent intent = new Intent();
                            if (TextUtils.isEmpty(ncr.ncrId) && ncr.rowId <= 0) {
                                intent.putExtra("inserted", 0);
                                localDbOperations.saveNewNCR(ncr);
                                localDbOperations.saveAttachments((ArrayList) AttachmentsList.getInstance().getAttachments(), ncr);
                            } else {
                                intent.putExtra("updated", 1);
                                localDbOperations.updateNCR(ncr);
                                localDbOperations.updateAttachmentsWithMatchingRowIDORNCRID(ncr);
                            }
                            isSavedorSubmitted = true;
                            intent.putExtra("bundle_ncr", ncr);
                            setResult(RESULT_OK, intent);
                            AttachmentsList.getInstance().getAttachments().clear();
                            finish();

                        } else {
                            createOrChangeNcrApiCall();
                        }
                    }
                    break;
                // Create mode opens attachments to add new ones; edit mode also passes the current
                // ncr and asks for the existing ones. The result comes back under request code
                // 112, which updates the count label.
                case R.id.activity_new_ncmr_attachments:
                    Utils.trackLogThread("Clicked attachments");
                    AnalyticsService.getInstance().trackPageEvent("Attachments Clicked - Android");
                    Intent intent = new Intent(this, AttachmentsActivity.class);
                    Bundle bundle = getIntent().getExtras();
                    if (bundle == null) return;
                    if (bundle.getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {
                        intent.putExtra("addextraattachment", "addattachment");
                        startActivityForResult(intent, 112);
                    } else if (bundle.getString("bundle_extra_key").equalsIgnoreCase("edit_ncr")) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putParcelable("bundle_ncr", ncr);
                        intent.putExtra("addextraattachment", "existingattachment");
                        intent.putExtras(bundle1);
                        startActivityForResult(intent, 112);
                    }

                    break;
                // When offline use is enabled in the preferences, lot serials open only for a
                // report that already has a server id.
                case R.id.activity_new_ncmr_lot_serial_drilldown:
                    Utils.trackLogThread("Clicked lot serials");
                    if (SharedPrefs.getInstance(this).isOfflineEnabled()) {
                        if(!TextUtils.isEmpty(ncr.ncrId)) {
                            showLotSerials();
                        }
                    } else {
                        showLotSerials();
                    }
                    break;
                case R.id.activity_new_ncmr_details_item_search:
                    Utils.trackLogThread("Clicked item ");
                    itemDialog();
                    break;
                case R.id.activity_new_ncmr_details_department_drilldown:
                    Utils.trackLogThread("Clicked department ");
                    departDialog();
                    break;
                case R.id.activity_new_ncmr_details_warehouse_drilldown:
                    Utils.trackLogThread("Clicked warehouse ");
                    warehouseDialog();
                    break;
                case R.id.activity_new_ncmr_details_severity_data:
                    Utils.trackLogThread("Clicked severity ");
                    showSeverityDialog();
                    break;
                case R.id.activity_new_ncmr_details_type_data:
                    Utils.trackLogThread("Clicked material type ");
                    showMaterialTypeDialog();
                    break;
                case R.id.activity_new_ncmr_details_rr_data:
                    Utils.trackLogThread("Clicked reject reason ");
                    showRejectReasonDialog();
                    break;
                case R.id.activity_new_ncmr_details_origins_data:
                    Utils.trackLogThread("Clicked origins ");
                    showOriginsDialog();
                    break;
                case R.id.activity_new_ncmr_details_order_scan:
                    Utils.trackLogThread("Clicked order scan ");
                    AnalyticsService.getInstance().trackPageEvent("Origin Order scan Clicked - Android");
                    // The scanner result comes back under request code 120 with "extra_order_num",
                    // and onActivityResult passes it to orderDialog.
                    startActivityForResult(new Intent(this, SerialBarCodeActivity.class), 120);
                    break;
                case R.id.activity_new_ncmr_details_order_drilldown:
                    Utils.trackLogThread("Clicked order ");
                    AnalyticsService.getInstance().trackPageEvent("Origin Order Clicked - Android");
                    orderDialog();
                    break;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All requests sent with this activity as callback land here and are told apart by
     * requestType. Each branch dismisses the progress dialog.
     */
    @Override
    public void onSuccess(BDERequest request, BDEResponse response) {
        try {
            XMLParser xmlParser = XMLParser.getInstance(getApplicationContext());
            NCDBOperations localDbOperations = NCDBOperations.getInstance(this);

                switch (request.requestType) {
                    case "orders_list_request":
                        ArrayList<OriginOrder> ordersList = xmlParser.getOrdersList(response);
                        dismissProgress();
                        // A single matching order is applied at once, none shows a toast, and
                        // several open the picker.
                        if (ordersList.size() == 1) {
                            showOrderText(ordersList.get(0));
                        } else if (ordersList.isEmpty()) {
                            Toast.makeText(this, getString(R.string.noDataAvailable), Toast.LENGTH_SHORT).show();
                        } else {
                            showOrdersListDialog(ordersList);
                        }
                        Utils.trackLogThread("orders list response" + ordersList.size());
                        break;
                    case "item_request":
                        ArrayList<Item> items = xmlParser.parseItems(response);
                        dismissProgress();
                        if (items.isEmpty()) {
                            Toast.makeText(this, getString(R.string.noDataAvailable), Toast.LENGTH_SHORT).show();
                        } else {
                            // The watcher is removed so that setting the picked code does not drop
                            // the item or clear the unit; showItemsText attaches it again after
                            // setting the text.
                            itemEditText.removeTextChangedListener(itemOnlyTextWatcher);
                            showItemsDialog();
                        }
                        Utils.trackLogThread("items list response" + items.size());
                        break;
                    case "department_request_create":
                        ArrayList<Department> departments = xmlParser.parseCreateNCRDepartments(response);
                        dismissProgress();
                        if (departments.isEmpty()) {
                            Toast.makeText(this, getString(R.string.noDataAvailable), Toast.LENGTH_SHORT).show();
                        } else {
                            showDeptDialog();
                        }
                        Utils.trackLogThread("departments list response" + departments.size());
                        break;
                    case "warehouse_request_create":
                        ArrayList<Warehouse> warehouses = xmlParser.parseCreateNCRWarehouses(response);
                        dismissProgress();
                        if (warehouses.isEmpty()) {
                            Toast.makeText(this, getString(R.string.noDataAvailable), Toast.LENGTH_SHORT).show();
                        } else {
                            showWarehouseDialog();
                        }
                        Utils.trackLogThread("warehouse list response" + warehouses.size());
                        break;
                    // The response fills ncr, including its new server id. Pending attachments are
                    // uploaded, then the form is rewritten from ncr with the item and quantity
                    // watchers detached, so the rewrite does not clear the picked item or recheck
                    // lot serials. With an order, either the item or the BOM is locked.
                    case "create_ncr":
                        enableAttachmentsTextView();
                        xmlParser.parseCreateResponse(response, ncr);
                        if (Utils.getTotalAttachmentsCount((ArrayList) AttachmentsList.getInstance().getAttachments()) > 0) {
                            uploadAttachments();
                        }
                        dismissProgress();
                        Utils.trackLogThread("create response" + response.response);
                        showHideNcrIdAndStatus();
                        itemEditText.removeTextChangedListener(itemOnlyTextWatcher);
                        // The quantity and unit watchers registered in initViews are detached here
                        // and the same instances are re-attached below.
                        quanEditText.removeTextChangedListener(quanTextWatcher);
                        unitEditText.removeTextChangedListener(unitTextWatcher);
                        if (!TextUtils.isEmpty(ncr.originOrder)) {
                            if (!TextUtils.isEmpty(ncr.item)) {
                                itemEditText.setText(ncr.item);
                                itemEditText.setEnabled(false);
                                itemEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
                                itemSearchButton.setEnabled(false);
                                ((ImageButton) findViewById(R.id.activity_new_ncmr_details_item_search)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_list_disable));
                                findViewById(R.id.activity_new_ncmr_details_item_search).setOnClickListener(null);
                            } else {
                                bomEditText.setText(ncr.bomItem);
                                bomEditText.setEnabled(false);
                                bomEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));

                            }
                        }

                        quanEditText.setText(ncr.quantity.value);
                        enableQuantityField();
                        unitEditText.setText(ncr.quantity.uom);
                        whEditText.setText(ncr.warehouse);
                        ncr.isSynced = true;
                        // The synced report is written locally: a report with no id but a positive
                        // row id is inserted, any other is updated by row id.
                        if (TextUtils.isEmpty(ncr.ncrId) && ncr.rowId > 0) {
                            localDbOperations.saveNewNCR(ncr);
                        } else {
                            localDbOperations.updateNCRMatchingRowId(ncr);
                        }

                        setResult(RESULT_OK);
                        isSavedorSubmitted = true;
                        // Both submit-button calls run; the final state comes from the id check at
                        // the end of this branch, which enables submit only when the server
                        // returned an id.
                        enableSubmitButtonOnlyWhenNewCreated();
                        checkLotSerialControl();
                        itemEditText.addTextChangedListener(itemOnlyTextWatcher);
                        quanEditText.addTextChangedListener(quanTextWatcher);
                        unitEditText.addTextChangedListener(unitTextWatcher);
                        if (!TextUtils.isEmpty(ncr.ncrId)) {
                            ncrIdTextView.setText(ncr.ncrId + "  -   " + ncr.ncrStatus);
                        }
                        Toast.makeText(this, getString(R.string.savedSuccessfully) + " - " + ncr.ncrId, Toast.LENGTH_SHORT).show();
                        if (TextUtils.isEmpty(ncr.ncrId)) {
                            disableSubmitButton();
                        } else {
                            enableSubmitButton();
                        }
                        break;
                    // Handles a change like a create, but the local copy is updated by server id.
                    // If the change was started by submit, the submit request goes out now and the
                    // flag is cleared.
                    case "change_ncr":
                        xmlParser.parseChangeResponse(response, ncr);
                        if (Utils.getTotalAttachmentsCount((ArrayList) AttachmentsList.getInstance().getAttachments()) > 0) {
                            uploadAttachments();
                        }
                        dismissProgress();
                        showHideNcrIdAndStatus();
                        Utils.trackLogThread("change response" + response.response);
                        itemEditText.removeTextChangedListener(itemOnlyTextWatcher);
                        // As in the create branch, the registered quantity and unit watchers are
                        // detached here and re-attached below.
                        quanEditText.removeTextChangedListener(quanTextWatcher);
                        unitEditText.removeTextChangedListener(unitTextWatcher);
                        if (!TextUtils.isEmpty(ncr.originOrder)) {
                            if (!TextUtils.isEmpty(ncr.item)) {
                                itemEditText.setText(ncr.item);
                                itemEditText.setEnabled(false);
                                itemEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
                                itemSearchButton.setEnabled(false);
                                ((ImageButton) findViewById(R.id.activity_new_ncmr_details_item_search)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_list_disable));
                                findViewById(R.id.activity_new_ncmr_details_item_search).setOnClickListener(null);
                            } else {
                                bomEditText.setText(ncr.bomItem);
                                bomEditText.setEnabled(false);
                                bomEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));

                            }
                        }
                        quanEditText.setText(ncr.quantity.value);
                        enableQuantityField();
                        unitEditText.setText(ncr.quantity.uom);
                        whEditText.setText(ncr.warehouse);
                        if (!TextUtils.isEmpty(ncr.ncrId)) {
                            localDbOperations.updateNCRMatchingNCRId(ncr);
                        }
                        if (isSubmitClicked) {
                            callSubmitReq();
                            isSubmitClicked = false;
                        }
                        setResult(RESULT_OK);
                        isSavedorSubmitted = true;
                        itemEditText.addTextChangedListener(itemOnlyTextWatcher);
                        quanEditText.addTextChangedListener(quanTextWatcher);
                        unitEditText.addTextChangedListener(unitTextWatcher);
                        // isSubmitClicked has already been cleared above when a submit was sent,
                        // so this branch shows the updated message; the submitted message comes
                        // from the submit_ncr branch.
                        if (isSubmitClicked) {
                            Toast.makeText(this, getString(R.string.submittedSuccessfully) + " - " + ncr.ncrId, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, getString(R.string.updatedSuccessfully) + " - " + ncr.ncrId, Toast.LENGTH_SHORT).show();
                        }

                        break;
                    // After submit the id label shows "Submitted" and the submit button is
                    // disabled.
                    case "submit_ncr":
                        xmlParser.parseSubmitResponse(response, ncr);
                        Utils.trackLogThread("submit response" + response.response);
                        dismissProgress();
                        ncrIdTextView.setText(ncr.ncrId + "  -   Submitted");
                        Toast.makeText(CreateNewNcrActivity.this, getString(R.string.submittedSuccessfully) + " - " + ncr.ncrId, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        isSavedorSubmitted = true;
                        isSubmitClicked = false;
                        disableSubmitButton();
                        break;
                    // Each successful upload is counted and then triggers a fresh download, so the
                    // label and list follow what the server holds.
                    case "upload_attachments":
                        checkCount();
                        downloadAttachments();
                        break;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * totalCount is taken before sending. Each attachment marked local is read through the content
     * resolver into base64 and sent as its own request. Every answer, success or failure, reaches
     * checkCount.
     */
    private void uploadAttachments() {
        try {
            totalCount = Utils.getTotalAttachmentsCount((ArrayList) AttachmentsList.getInstance().getAttachments());
            if (totalCount > 0) {
                showAttachmentsProgress();
                for (Attachment attachment : AttachmentsList.getInstance().getAttachments()) {
                    // only attachments picked on this device still need uploading
                    if (attachment.isLocal) {
                        attachment.base64 = Utils.getBase64String(getContentResolver().openInputStream(attachment.uri));
                        new NetworkAdapter(this).apiRequest(getUploadRequest(attachment, ncr.ncrId), this);
                    }
                }
            }
            Utils.trackLogThread("uploaded attachmentssize     " + AttachmentsList.getInstance().getAttachments().size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAttachments() {
        AttachmentsList.getInstance().getAttachments().clear();
    }

    /**
     * Counts one finished upload; when the count reaches totalCount, the batch is closed. For
     * example, with totalCount 3 and one failure, the third result shows "1", the "of" text, "3"
     * and the failure text, then resets the counters, deletes the temporary files and clears the
     * list. Offline, the screen then finishes.
     */
    public void checkCount() {
        try {
            currentCount++;
            if (currentCount == totalCount) {
                Utils.deleteTempFiles(AttachmentsList.getInstance().getAttachments(), this);
                dismissProgress();
                if (failedCount > 0) {
                    failedString = failedCount + " " + getString(R.string.ofString) + " " + totalCount + " " + getString(R.string.attachFailedToUpload);
                    Toast.makeText(this, failedString, Toast.LENGTH_SHORT).show();
                }
                totalCount = 0;
                currentCount = 0;
                failedCount = 0;
                clearAttachments();
                Intent intent = getIntent();
                intent.putExtra("ncr", ncr);
                setResult(RESULT_OK, intent);
                dismissAttachmentsProgress();
                if (XMLParser.getInstance(this).getCurrentLoggedInUser().isOffline) {
                    finish();
                }
                Utils.trackLogThread("total attachments count total count    " + totalCount);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Stores the picked item and copies its code, base unit and lot and serial flags into ncr. A
     * new item invalidates the old lot serial rows, so they are cleared. The pickers open, the
     * drill-down state is rechecked, and the item watcher removed in onSuccess is attached again.
     */
    public void showItemsText(Item item) {
        try {
            this.item = item;
            ncr.ncLotSerialsArrayList.clear();
            ncr.item = item.itemCode;
            ncr.isItemIsLotControlled = item.isLotControlIndicator.equalsIgnoreCase("yes");
            ncr.isItemIsSerialized = item.isSerialControlIndicator.equalsIgnoreCase("yes");
            itemEditText.setText(item.itemCode);
            itemEditText.setSelection(itemEditText.getText().length());
            if (!TextUtils.isEmpty(item.baseUom)) {
                unitEditText.setText(item.baseUom);
                ncr.quantity.uom = item.baseUom;
            }
            enableTypeDrillDown();
            enableSeverityDrillDown();
            enableRejectReason();
            checkLotSerialControl();
            itemEditText.addTextChangedListener(itemOnlyTextWatcher);
            clearLotSerialsIfItemIsModified();
            quanEditText.setCursorVisible(true);
            quanEditText.setFocusable(true);
            quanEditText.setFocusableInTouchMode(true);
            quanEditText.setEnabled(true);
            isDataFilled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picker cannot be cancelled and gets the orders under "bundle_extra_orders_list".
     */
    private void showOrdersListDialog(ArrayList<OriginOrder> orders) {
        try {
            OrdersListFragment ordersListFragment = new OrdersListFragment();
            ordersListFragment.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("bundle_extra_orders_list", orders);
            ordersListFragment.setArguments(bundle);
            ordersListFragment.show(getSupportFragmentManager(), "OrdersListFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The department picker gets only the current department id under "bundle_extra_key".
     */
    private void showDeptDialog() {
        try {
            DepartmentDialogFragment departmentDialogFragment = new DepartmentDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bundle_extra_key", ncr.department);
            departmentDialogFragment.setArguments(bundle);
            departmentDialogFragment.setCancelable(false);
            departmentDialogFragment.show(getSupportFragmentManager(), "DepartmentDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The severity picker gets the whole report bundle plus the current severity under "sev_id".
     */
    private void showSeverityDialog() {
        try {
            SeverityDialogFragment severityDialogFragment = new SeverityDialogFragment();
            Bundle bundle = getNcrBundle();
            bundle.putString("sev_id", ncr.severity);
            severityDialogFragment.setArguments(bundle);
            severityDialogFragment.setCancelable(false);
            severityDialogFragment.show(getSupportFragmentManager(), "SeverityDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The origins picker gets the report bundle plus the current origin id under "origin_id".
     */
    private void showOriginsDialog() {
        try {
            NCOriginsDialogFragment fragment = new NCOriginsDialogFragment();
            Bundle bundle = getNcrBundle();
            bundle.putString("origin_id", ncr.orderOrigin);
            fragment.setArguments(bundle);
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), "NCOriginsDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the picked origin, then applies the field rules for it at once.
     */
    public void showOriginText(NCOrigin ncOrigin) {
            originsEditText.setText(ncOrigin.toString());
            ncr.orderOrigin = ncOrigin.orgId;
            isDataFilled = true;
            productionOriginValidation(ncr.orderOrigin);
    }

    /**
     * Sets field access by origin. "not.appl" clears the order fields, hides scan and opens item
     * entry. Any other origin clears item, quantity and unit and opens the order fields with the
     * item locked. "production" also opens operation and BOM; other origins reopen the item field
     * and its search. The unit follows the offline state in every case.
     */
    private void productionOriginValidation(String origin) {
        try {
            UserData userData = XMLParser.getInstance(this).getCurrentLoggedInUser();
            if (origin.equalsIgnoreCase("not.appl")) {
                // These setText calls fire the order, position and sequence watchers, which blank
                // the matching ncr fields.
                orderEditText.setText("");
                orderPosEditText.setText("");
                seqEditText.setText("");
                orderScanButton.setVisibility(View.GONE);
                disableOrderDrillDown();
                disableOperationDrillDown();
                disableBomDrillDown();
                itemEditText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
                itemEditText.setEnabled(true);
                itemEditText.setCursorVisible(true);
                itemEditText.setFocusable(true);
                itemEditText.setFocusableInTouchMode(true);
                itemSearchButton.setEnabled(true);
                enableQuantityField();
                if(userData.isOffline){
                    enableUnitField();
                }else {
                    disableUnitField();
                }
                ((ImageButton) findViewById(R.id.activity_new_ncmr_details_item_search)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_list));
                findViewById(R.id.activity_new_ncmr_details_item_search).setOnClickListener(this);
            } else {
                orderScanButton.setVisibility(View.VISIBLE);
                // Clearing the item fires the item watcher; online it drops the picked item and
                // hides the search.
                itemEditText.setText("");
                quanEditText.setText("");
                unitEditText.setText("");
                enableOrderDrillDown();
                disableItemFieldsOnlyWhenOrderIsProvided();
                itemEditText.setEnabled(false);
                itemEditText.setCursorVisible(false);
                itemEditText.setFocusable(false);
                itemEditText.setFocusableInTouchMode(false);
                if(userData.isOffline){
                    enableUnitField();
                }else {
                    disableUnitField();
                }
                if (origin.equalsIgnoreCase("production")) {

                    enableOperationDrillDown();
                    enableBomDrillDown();
                    itemEditText.setEnabled(false);
                    itemEditText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
                } else {
                    disableOperationDrillDown();
                    disableBomDrillDown();
                    itemEditText.setEnabled(true);
                    itemEditText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
                    itemSearchButton.setEnabled(true);
                    ((ImageButton) findViewById(R.id.activity_new_ncmr_details_item_search)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_list));
                    findViewById(R.id.activity_new_ncmr_details_item_search).setOnClickListener(this);
                    if(userData.isOffline){
                        enableUnitField();
                    }else {
                        disableUnitField();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type picker gets the report bundle plus the current type under "type_id".
     */
    private void showMaterialTypeDialog() {
        try {
            NCRMaterialTypeDialogFragment materialTypeDialogFragment = new NCRMaterialTypeDialogFragment();
            Bundle bundle = getNcrBundle();
            bundle.putString("type_id", ncr.type);
            materialTypeDialogFragment.setArguments(bundle);
            materialTypeDialogFragment.setCancelable(false);
            materialTypeDialogFragment.show(getSupportFragmentManager(), "NCRMaterialTypeDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rejection reason picker gets the report bundle plus the current reason under "rr_id".
     */
    private void showRejectReasonDialog() {
        try {
            RejectReasonDialogFragment rejectReasonDialogFragment = new RejectReasonDialogFragment();
            Bundle bundle = getNcrBundle();
            bundle.putString("rr_id", ncr.rejectionReason);
            rejectReasonDialogFragment.setArguments(bundle);
            rejectReasonDialogFragment.setCancelable(false);
            rejectReasonDialogFragment.show(getSupportFragmentManager(), "RejectReasonDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The item picker gets only the current item code under "bundle_extra_key".
     */
    private void showItemsDialog() {
        try {
            ItemDialogFragment itemDialogFragment = new ItemDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bundle_extra_key", ncr.item);
            itemDialogFragment.setArguments(bundle);
            itemDialogFragment.setCancelable(false);
            itemDialogFragment.show(getSupportFragmentManager(), "ItemDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The warehouse picker gets only the current warehouse id under "bundle_extra_key".
     */
    private void showWarehouseDialog() {
        try {
            WarehouseDialogFragment warehouseDialogFragment = new WarehouseDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bundle_extra_key", ncr.warehouse);
            warehouseDialogFragment.setArguments(bundle);
            warehouseDialogFragment.setCancelable(false);
            warehouseDialogFragment.show(getSupportFragmentManager(), "WarehouseDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from showItemsText after a new item is picked, so lot serial rows from the previous
     * item are not kept.
     */
    private void clearLotSerialsIfItemIsModified() {
        ncr.ncLotSerialsArrayList.clear();
    }

    /**
     * Treated as a failure: a pending submit is dropped, and a failed upload is counted so the
     * batch can still complete.
     */
    @Override
    public void onServerNotTrusted(BDERequest request, BDEResponse response, X509Certificate certificate) {
        dismissProgress();
        try {
            isSubmitClicked = false;
            if (request.requestType.equalsIgnoreCase("upload_attachments")) {
                failedCount++;
                checkCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handled exactly like onServerNotTrusted.
     */
    @Override
    public void onCertAllow(BDERequest request, BDEResponse response, X509Certificate certificate) {
        dismissProgress();
        try {
            isSubmitClicked = false;
            if (request.requestType.equalsIgnoreCase("upload_attachments")) {
                failedCount++;
                checkCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For an ordinary request, this shows the send-log alert and drops a pending submit. A failed
     * upload is only counted, so a batch gives no alert for each file.
     */
    @Override
    public void onNullResponse(BDERequest request, BDEResponse response) {
        try {
            if (!request.requestType.equalsIgnoreCase("upload_attachments")) {
                dismissProgress();
                showSendLogAlert();
                isSubmitClicked = false;
            } else {
                dismissProgress();
                failedCount++;
                checkCount();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAuthorizationFailed(final BDERequest bdeRequest, BDEResponse response) {
        // After a token refresh the failed call is sent again. A failed submit_ncr goes back
        // through change first, with isSubmitClicked set again, so the change success
        // then re-issues submit.
        dismissProgress();
        try {
            refreshAccessToken(new OnTokenRefresh() {
                @Override
                public void onTokenReceived() {
                    switch (bdeRequest.requestType) {
                        case "change_ncr":
                            // Create and change both go through createOrChangeNcrApiCall, which
                            // chooses again from whether ncr has a server id by then.
                            createOrChangeNcrApiCall();
                            break;
                        case "create_ncr":
                            createOrChangeNcrApiCall();
                            break;
                        case "upload_attachments":
                            // Only the failed upload is sent again, so the batch counts still meet.
                            new NetworkAdapter(CreateNewNcrActivity.this).apiRequest(bdeRequest, CreateNewNcrActivity.this);
                            break;
                        case "submit_ncr":
                            isSubmitClicked = true;
                            callChangeReq();
                            break;

                    }
                }

                @Override
                public void onTokenReceiveFailed() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No message is shown here; a pending submit is dropped, and a failed upload is counted toward
     * its batch.
     */
    @Override
    public void onErrorCallback(BDERequest request, BDEResponse response, String errorMessage) {
        dismissProgress();
        try {
            isSubmitClicked = false;
            if (request.requestType.equalsIgnoreCase("upload_attachments")) {
                failedCount++;
                checkCount();
            }

            Utils.trackLogThread("error callback  " + failedCount);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any of the five free texts being filled, or isDataFilled already set, leads to an exit
     * confirmation; only "pos" cancels and finishes. With nothing entered, the screen finishes
     * with RESULT_CANCELED at once.
     */
    private void checkData() {
        if (!TextUtils.isEmpty(ncrEditText.getText().toString().trim())) {
            isDataFilled = true;
        }
        if (!TextUtils.isEmpty(descNcEditText.getText().toString().trim())) {
            isDataFilled = true;
        }
        if (!TextUtils.isEmpty(observEditText.getText().toString().trim())) {
            isDataFilled = true;
        }
        if (!TextUtils.isEmpty(attrEditText.getText().toString().trim())) {
            isDataFilled = true;
        }
        if (!TextUtils.isEmpty(objEditText.getText().toString().trim())) {
            isDataFilled = true;
        }
        if (isDataFilled) {
            Utils.showAlert(this, getString(R.string.confirmation), getString(R.string.exitConfirmation), getString(R.string.ok), getString(R.string.cancel), "", new AlertDialogClickListener() {
                @Override
                public void onDialogButtonClick(String position) {
                    switch (position) {
                        case "pos":
                            setResult(RESULT_CANCELED, null);
                            finish();
                            break;
                    }
                }
            });
        } else {
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }


    /**
     * Choosing "None", in any case, clears both the field and ncr.severity instead of storing the
     * word.
     */
    public void showSeverity(Severity severity) {
        try {
            severityEditText.setText(severity.severityID);
            ncr.severity = severity.severityID;
            if (ncr.severity.equalsIgnoreCase("None")) {
                severityEditText.setText("");
                ncr.severity = "";
            }
            isDataFilled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same "None" rule as showSeverity, applied to the type.
     */
    public void showType(NCRMaterialType ncrMaterialType) {
        try {
            typeEditText.setText(ncrMaterialType.ncrtypeid);
            ncr.type = ncrMaterialType.ncrtypeid;
            if (ncr.type.equalsIgnoreCase("None")) {
                typeEditText.setText("");
                ncr.type = "";
            }
            isDataFilled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same "None" rule, applied to the rejection reason.
     */
    public void showRejectReason(RejectReason rejectReason) {
        try {
            rrEditText.setText(rejectReason.rejectReasonID);
            ncr.rejectionReason = rejectReason.rejectReasonID;
            if (ncr.rejectionReason.equalsIgnoreCase("None")) {
                rrEditText.setText("");
                ncr.rejectionReason = "";
            }
            isDataFilled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting the text also fires the department watchers, which store the id in ncr and enable
     * the non-material texts.
     */
    public void showDeptText(Department department) {
        try {
            deptEditText.setText(department.deptId);
            ncr.department = department.deptId;
            deptEditText.setSelection(deptEditText.getText().length());
            nonMaterialCheckBox.setEnabled(true);
            isDataFilled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Also fires the warehouse watchers; online, the search button then shows for ids of three or
     * more characters.
     */
    public void showWarehouseText(Warehouse warehouse) {
        try {
            whEditText.setText(warehouse.whId);
            ncr.warehouse = warehouse.whId;
            isDataFilled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the configured default origin when one is set. Otherwise it shows the description of
     * the last configured origin while storing "not.appl" as the id. An empty operation becomes
     * "0".
     */
    private void defaultValues() {
        try {
            ArrayList<NCOrigin> origins = XMLParser.getInstance(this).getOrigins();
            if (!RequestProperties.getInstance(this).getDefaultOrginId().isEmpty()) {
                originsEditText.setText(RequestProperties.getInstance(this).getDefaultOrginDesc());
                ncr.orderOrigin = RequestProperties.getInstance(this).getDefaultOrginId();
            } else {
                originsEditText.setText(origins.get(origins.size() - 1).orgDesc);
                ncr.orderOrigin = "not.appl";
            }
            if (TextUtils.isEmpty(ncr.operation)) {
                operationEditText.setText("0");
                ncr.operation = operationEditText.getText().toString();
            }
            if (XMLParser.getInstance(this).getCurrentLoggedInUser().isOffline) {
                enableUnitField();
            } else {
                disableUnitField();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The local ncr here is the returned report and shadows the field. Both lists are copied first
     * and then moved into this.ncr, so the data survives even if both refer to the same list
     * objects. Offline, the rows are also written to the local database.
     */
    public void mapLotSerialsToNcr(Bundle bundle) {
        try {
            NCR ncr = bundle.getParcelable("bundle_ncr");
            ArrayList lotSerials = new ArrayList<>();
            lotSerials.addAll(ncr.ncLotSerialsArrayList);
            ArrayList deletedLotSerials = new ArrayList<>();
            deletedLotSerials.addAll(ncr.optionalDeletedLotSerialsArrayList);
            this.ncr.ncLotSerialsArrayList.clear();
            this.ncr.optionalDeletedLotSerialsArrayList.clear();
            this.ncr.ncLotSerialsArrayList.addAll(lotSerials);
            this.ncr.optionalDeletedLotSerialsArrayList.addAll(deletedLotSerials);
            Utils.trackLogThread("ncr lot serials " + lotSerials.size());
            if (XMLParser.getInstance(this).getCurrentLoggedInUser().isOffline) {
                NCDBOperations ncdbOperations = NCDBOperations.getInstance(this);
                ncdbOperations.updateLotSerials(this.ncr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes match their starters: 120 is the scanner, 112 attachments and 116 lot serials.
     * Lot serials are mapped whenever data comes back, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        try {
            switch (requestCode) {
                case 120:
                    if (resultCode == RESULT_OK) {
                        try {
                            Utils.trackLogThread("selected orderNumber " + data.getStringExtra("extra_order_num"));
                            orderNumScan = data.getStringExtra("extra_order_num");
                            orderDialog();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 112:
                    try {
                        if (resultCode == RESULT_OK) {
                            XMLParser.getInstance(this).getCurrentLoggedInUser();
                            bundle = getIntent().getExtras();
                            if (bundle == null) return;
                            if (bundle.getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {
                                // The label count is the size of the shared attachment list after
                                // the attachments screen returns, for example " (3)" for three
                                // entries.
                                attachmentsTextView.setText(getString(R.string.attachments) + " (" + AttachmentsList.getInstance().getAttachments().size() + ")");
                            } else if (bundle.getString("bundle_extra_key").equalsIgnoreCase("edit_ncr")) {
                                attachmentsTextView.setText(getString(R.string.attachments) + " (" + AttachmentsList.getInstance().getAttachments().size() + ")");
                            }

                            Utils.trackLogThread("attachments " + AttachmentsList.getInstance().getAttachments().size());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 116:
                    try {
                        if (data != null) {
                            mapLotSerialsToNcr(data.getExtras());

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For both modes, a report without a server id is created and one with an id is changed; an
     * unknown key sends nothing.
     */
    private void createOrChangeNcrApiCall() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;
        switch (bundle.getString("bundle_extra_key")) {
            case "edit_ncr":
                if (TextUtils.isEmpty(ncr.ncrId)) {
                    callCreateReq();
                } else {
                    callChangeReq();
                }
                break;

            case "create_ncr":
                if (TextUtils.isEmpty(ncr.ncrId)) {
                    callCreateReq();
                } else {
                    callChangeReq();
                }
                break;
        }
    }

    /**
     * Shows progress and sends the create request; onSuccess handles the reply under "create_ncr".
     */
    private void callCreateReq() {
        showProgress();
        new NetworkAdapter(this).apiRequest(getCreateRequest(ncr), this);
        Utils.trackLogThread("create request  - ");
    }

    /**
     * Shows progress and sends the change request; onSuccess handles the reply under "change_ncr",
     * which also sends a pending submit.
     */
    private void callChangeReq() {
        showProgress();
        new NetworkAdapter(this).apiRequest(getChangeRequest(ncr), this);
        Utils.trackLogThread("change request -  ");
    }

    /**
     * Shows progress and sends the submit request; onSuccess handles the reply under "submit_ncr".
     */
    private void callSubmitReq() {
        showProgress();
        new NetworkAdapter(this).apiRequest(getSubmitRequest(ncr), this);
        Utils.trackLogThread("submit request - ");
    }

    /**
     * Applies a chosen order to the form and ncr, saves at once with create or change when the
     * save rules pass, and then clears the item, quantity, unit, warehouse and BOM, both on screen
     * and in ncr.
     */
    public void showOrderText(OriginOrder items) {
        try {
            ncr.originOrder = items.orderNumber;
            orderEditText.setText(items.orderNumber.toUpperCase());
            orderEditText.setSelection(orderEditText.getText().length());
            if (!TextUtils.isEmpty(items.operation)) {
                operationEditText.setText(items.operation);
                ncr.operation = items.operation;
            }
            if (!TextUtils.isEmpty(items.orderPosition)) {
                orderPosEditText.setText(items.orderPosition);
                ncr.originPosition = items.orderPosition;
                orderPosEditText.setCursorVisible(true);
                orderPosEditText.setFocusable(true);
                orderPosEditText.setFocusableInTouchMode(true);
                orderPosEditText.setEnabled(true);
            }
            if (!TextUtils.isEmpty(items.orderSequence)) {
                seqEditText.setText(items.orderSequence);
                ncr.originSequence = items.orderSequence;
                seqEditText.setCursorVisible(true);
                seqEditText.setFocusable(true);
                seqEditText.setFocusableInTouchMode(true);
                seqEditText.setEnabled(true);
            }

            if (TextUtils.isEmpty(ncr.ncrId)) {
                if (checkMandatoryFieldsBeforeSaving()) {
                    callCreateReq();
                }
            } else {
                if (checkMandatoryFieldsBeforeSaving()) {
                    callChangeReq();
                }
            }

            // Field access is worked out while ncr still holds the old item, so with an order
            // present the item field is locked before it is cleared below.
            enableDisableOrderDetailsOrItem();
            itemEditText.setText("");
            quanEditText.setText("");
            unitEditText.setText("");
            whEditText.setText("");
            bomEditText.setText("");
            ncr.item = "";
            ncr.quantity.value = "";
            ncr.quantity.uom = "";
            ncr.warehouse = "";
            ncr.bomItem = "";


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
