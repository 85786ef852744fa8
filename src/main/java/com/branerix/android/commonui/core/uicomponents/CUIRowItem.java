/*
 * A settings-style row that inflates cui_row_item into a vertical LinearLayout and drives its
 * label, two descriptions, arrow, optional checkbox or switch, optional text input, and extra
 * right, left and down containers. The attribute constructor copies XML attributes into fields,
 * then init pushes those fields into the inflated children. The one-argument constructor reads no
 * attributes and skips the container styling. Label color is set by setItemType, which
 * setOnClickListener also triggers unless a type was set explicitly. On attach the row may indent
 * its separator, and SavedState carries the edit text's content and hint.
 */
package com.branerix.android.commonui.core.uicomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

import com.google.android.material.textfield.TextInputLayout;
import com.branerix.android.commonui.core.R;
import com.branerix.android.commonui.core.utilities.CUIUtils;

import java.security.InvalidParameterException;

public class CUIRowItem extends LinearLayout {
    private View mSeparator;
    private TextInputLayout mTextInputLayout;
    private EditText mEditText;
    private LinearLayout mMainPart;
    private FrameLayout mRightPart;
    private FrameLayout mLeftPart;
    private FrameLayout mDownPart;
    private LinearLayout mContentWrapper;

    private TextView mLabelView;
    private TextView mDescView;
    private TextView mDescSecondView;
    private ImageView mArrow;
    private CompoundButton mCheckBox;
    private CompoundButton mSwitch;
    /**
     * Also records the kind currently shown, which setCheckboxType uses to decide how to hide the
     * old one.
     */
    private CheckBoxType mCheckBoxType = CheckBoxType.NONE;

    private CharSequence mLabel;
    private CharSequence mDescription;
    private CharSequence mDescriptionHint;
    private CharSequence mSecondDescription;
    private CharSequence mSecondDescriptionHint;

    /**
     * Three states: null means undecided, so onAttachedToWindow may pick a value. An XML attribute
     * or setMoveSeparator fixes it, and the automatic check then no longer runs.
     */
    private Boolean mMoveSeparator = null;

    private Drawable mLabelIcon;
    private boolean mEnabled = true;

    private boolean mShowEditText;
    private boolean mHasArrow;
    private boolean mLabelCaps;
    private boolean mIsButton;

    public enum RowItemType {
        DEFAULT, ACTIVE, ACTIVE_DANGEROUS
    }

    public enum CheckBoxType {
        NONE, NORMAL, SWITCH
    }

    /**
     * Set for good by setCheckboxEnabled. From then on setEnabled leaves the checkbox's enabled
     * state alone.
     */
    private boolean mCheckboxEnabledStateOverriddenProgrammatically;
    /**
     * True after the public setItemType or an XML row type. It stops setOnClickListener from
     * recoloring the label.
     */
    private boolean mCustomItemTypeSet;

    /**
     * No attributes are read and setContainerAttributes is not called, so there is no elevation,
     * outline or themed background. A null row type makes init choose the type from the click
     * listeners.
     */
    public CUIRowItem(Context context) {
        super(context);
        init(context, null);
    }

    public CUIRowItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.CUIRowItem, defStyleAttr, 0);

        // The stored integer indexes CheckBoxType.values(): 0 NONE, 1 NORMAL, 2 SWITCH. Any other
        // value throws ArrayIndexOutOfBoundsException.
        mCheckBoxType = CheckBoxType.values()[attributes.getInteger(R.styleable.CUIRowItem_row_item_checkbox, 0)];
        mHasArrow = attributes.getBoolean(R.styleable.CUIRowItem_row_item_arrow, false);
        mLabelCaps = attributes.getBoolean(R.styleable.CUIRowItem_row_item_label_caps, false);
        // Defaults to true, so a row stays clickable unless XML turns this off.
        mIsButton = attributes.getBoolean(R.styleable.CUIRowItem_row_item_button, true);

        mLabel = attributes.getText(R.styleable.CUIRowItem_row_item_label);
        mDescription = attributes.getText(R.styleable.CUIRowItem_row_item_description);
        mDescriptionHint = attributes.getText(R.styleable.CUIRowItem_row_item_description_hint);
        mSecondDescription = attributes.getText(R.styleable.CUIRowItem_row_item_secondary_description);
        mSecondDescriptionHint = attributes.getText(R.styleable.CUIRowItem_row_item_secondary_description_hint);
        mEnabled = attributes.getBoolean(R.styleable.CUIRowItem_row_item_enabled, true);

        // Checking hasValue keeps the field null when the attribute is absent, which leaves the
        // decision to onAttachedToWindow.
        if (attributes.hasValue(R.styleable.CUIRowItem_row_item_move_separator)) {
            mMoveSeparator = attributes.getBoolean(R.styleable.CUIRowItem_row_item_move_separator, false);
        }

        mShowEditText = attributes.getBoolean(R.styleable.CUIRowItem_row_item_edit_text, false);

        Drawable drawable = attributes.getDrawable(R.styleable.CUIRowItem_row_item_label_icon);

        if (drawable != null) {
            // Mutated before tinting so the theme tint is not shared with other users of the same
            // drawable resource.
            mLabelIcon = drawable.mutate();
            drawable.setTintList(CUIUtils.INSTANCE.getColorStateListFromTheme(context, R.attr.activeTextColor));
        }

        int customLayoutId = attributes.getResourceId(
                R.styleable.CUIRowItem_row_item_custom_layout,
                0);

        // -1 marks "no type given"; init then falls back to the listener-based choice.
        int rowItemType = attributes.getInteger(R.styleable.CUIRowItem_row_item_type, -1);

        // Recycled before init, since every needed value has already been copied into fields.
        attributes.recycle();

        setContainerAttributes(context);
        init(context, rowItemType);

        // Done after init because mRightPart only exists once the row layout is inflated. The
        // custom layout is attached inside it and the part is made visible.
        if (customLayoutId != 0) {
            LayoutInflater.from(context).inflate(customLayoutId, mRightPart, true);
            mRightPart.setVisibility(VISIBLE);
        }
    }

    public void setItemType(RowItemType itemType) {
        setItemType(itemType, true);
    }

    /**
     * -1 is a sentinel for DEFAULT, which leaves the current label color unchanged rather than
     * resetting it. For ACTIVE, the theme's activeTextColor is applied. If the theme does not
     * resolve it to a list, the label keeps its color.
     */
    private void setItemType(RowItemType itemType, boolean isCustomItemType) {
        mCustomItemTypeSet = isCustomItemType;
        @AttrRes int accentColor;

        switch (itemType) {
            case ACTIVE:
                accentColor = R.attr.activeTextColor;
                break;
            case ACTIVE_DANGEROUS:
                accentColor = R.attr.activeDangerousTextColor;
                break;
            default:
                accentColor = -1;
                break;
        }

        if (accentColor != -1) {
            ColorStateList stateList = CUIUtils.INSTANCE.getColorStateListFromTheme(getContext(), accentColor);

            if (stateList != null) {
                mLabelView.setTextColor(stateList);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        // The null check covers calls that arrive before init has found the label view. The
        // automatic type is not marked custom, so a later explicit setItemType still wins.
        if (!mCustomItemTypeSet && mLabelView != null) {
            // Label should change its color to look like a button
            setItemType(RowItemType.ACTIVE, false);
        }
    }

    public CUIRowItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setContainerAttributes(Context context) {
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setOrientation(VERTICAL);
        // The elevation comes from a dimension, and the BOUNDS outline makes the shadow follow the
        // view's rectangle.
        this.setElevation(context.getResources().getDimension(R.dimen.cui_row_item_elevation));
        this.setOutlineProvider(ViewOutlineProvider.BOUNDS);
        setBackgroundWithAttr(getContext(), R.attr.cellBackgroundColor);
    }

    /**
     * Resolves the theme attribute to a resource id. If it does not resolve to a resource, the id
     * is 0 and the background is left untouched.
     */
    private void setBackgroundWithAttr(Context context, int attrId){
        int drawableId=0;
        TypedArray a;
        a = context.obtainStyledAttributes(new int[] {attrId});
        drawableId = a.getResourceId(0, 0);
        a.recycle();
        if (drawableId != 0) {
            this.setBackground(context.getDrawable(drawableId));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs only while undecided, so an explicit choice, or a result from an earlier attach, is
        // never recomputed.
        if (mMoveSeparator != null) return;

        ViewGroup.LayoutParams params = getLayoutParams();

        // Indents only when nothing separates this row from the next one. Both of these must hold:
        // this row has no bottom margin, and the next sibling in a vertical LinearLayout is a
        // CUIRowItem with no top margin. For example, rows A and B stacked with zero margins give
        // A an indented separator. B is the last child, so it falls through to false.
        if (params != null
                && (!(params instanceof ViewGroup.MarginLayoutParams)
                || ((ViewGroup.MarginLayoutParams) params).bottomMargin == 0)) {

            ViewParent parent = getParent();
            if (parent instanceof LinearLayout) {
                LinearLayout settingsContainer = (LinearLayout) parent;

                if (settingsContainer.getOrientation() == LinearLayout.VERTICAL) {
                    int thisIndex = settingsContainer.indexOfChild(this);

                    if (thisIndex != -1 && thisIndex < settingsContainer.getChildCount() - 1) {
                        View nextChild = settingsContainer.getChildAt(thisIndex + 1);
                        ViewGroup.LayoutParams nextParams = nextChild.getLayoutParams();

                        if (nextChild instanceof CUIRowItem
                                && nextParams != null
                                && (!(nextParams instanceof ViewGroup.MarginLayoutParams)
                                || ((ViewGroup.MarginLayoutParams) nextParams).topMargin == 0)) {

                            setMoveSeparator(true);
                        }
                    }
                }
            }
        }

        // Any case the checks reject, including missing layout params or a non-LinearLayout
        // parent, settles on false.
        if (mMoveSeparator == null) {
            mMoveSeparator = false;
        }
    }

    private void init(Context context, Integer rowItemType) {
        // Inflating with attachToRoot true makes the layout's views children of this row, so
        // findViewById can reach them below.
        LayoutInflater.from(context).inflate(R.layout.cui_row_item, this, true);

        mContentWrapper = findViewById(R.id.row_item_content_wrapper);
        mLabelView = findViewById(R.id.setting_item_label);
        mDescView = findViewById(R.id.setting_item_description);
        mDescSecondView = findViewById(R.id.setting_item_description_second);
        mArrow = findViewById(R.id.setting_item_arrow);
        mSeparator = findViewById(R.id.setting_item_separator);

        // Skipped in the layout editor preview. Otherwise the arrow drawable is mutated and tinted
        // with the expandable-arrow color.
        if (!mArrow.isInEditMode()) {
            Drawable arrowDrawable = mArrow.getDrawable().mutate();
            arrowDrawable.setTint(context.getResources().getColor(R.color.inforCellExpandableArrowIndicationColor));
            mArrow.setImageDrawable(arrowDrawable);
        }


        // Fails fast with an AssertionError if the inflated layout lacks the label, either
        // description or the arrow.
        if (mLabelView == null || mDescView == null || mDescSecondView == null || mArrow == null) {
            throw new AssertionError("SettingItem don't have all needed views");
        }

        mRightPart = findViewById(R.id.setting_item_right_part);
        mLeftPart = findViewById(R.id.setting_item_left_part);
        mDownPart = findViewById(R.id.setting_item_down_part);
        mMainPart = findViewById(R.id.setting_item_main_part);

        // The text input is looked up only when the attribute asked for it. Otherwise
        // mTextInputLayout and mEditText stay null, and save/restore skips the edit text.
        if (mShowEditText) {
            mTextInputLayout = findViewById(R.id.setting_item_text_input_layout);
            mTextInputLayout.setVisibility(VISIBLE);
            mEditText = mTextInputLayout.getEditText();
        }

        mLabelView.setAllCaps(mLabelCaps);

        mLabelView.setText(mLabel);

        // The preview cannot resolve the dimension here, so it uses a fixed 20 px.
        if (isInEditMode()) {
            mLabelView.setCompoundDrawablePadding(20);
        } else {
            mLabelView.setCompoundDrawablePadding((int)context.getResources().getDimension(R.dimen.padding));
        }
        
        // A null icon clears any start drawable on the label.
        setLabelIcon(mLabelIcon);

        if (mDescription != null){
            mDescView.setText(mDescription);
        }

        if (mDescriptionHint != null){
            mDescView.setHint(mDescriptionHint);
        }

        // Each description is shown only if it has text or a hint. For example, a hint alone keeps
        // the view visible with its hint, while neither hides it.
        if (mDescription == null && mDescriptionHint == null){
            mDescView.setVisibility(GONE);
        }

        if (mSecondDescription != null){
            mDescSecondView.setText(mSecondDescription);
        }

        if (mSecondDescriptionHint != null){
            mDescSecondView.setHint(mSecondDescriptionHint);
        }

        if (mSecondDescription == null && mSecondDescriptionHint == null){
            mDescSecondView.setVisibility(GONE);
        }

        if (!isInEditMode()) {
            // An undecided (null) value draws the separator unindented until onAttachedToWindow
            // decides.
            moveSeparator(mMoveSeparator != null && mMoveSeparator);
        }

        // Order matters: setHasArrow must run before setCheckboxType, since each rejects a row
        // that has both. setEnabled must run after setCheckboxType so it also reaches the checkbox
        // created here, and a row that is not a button is disabled again after it.
        setIsButton(mIsButton);
        setHasArrow(mHasArrow);
        setCheckboxType(mCheckBoxType);
        setEnabled(mEnabled);
        // At this point only the container is disabled again; the label, descriptions, arrow and
        // checkbox keep the state given by mEnabled.
        if (!mIsButton) {
            setIsButton(false);
        }

        // Null comes from the one-argument constructor and -1 from a missing attribute. Both
        // choose ACTIVE if a click listener is already set, or DEFAULT otherwise, without marking
        // the type custom. Other values index RowItemType: 0 DEFAULT, 1 ACTIVE, 2
        // ACTIVE_DANGEROUS.
        if (rowItemType == null || rowItemType == -1) {
            setItemType(hasOnClickListeners() ? RowItemType.ACTIVE : RowItemType.DEFAULT, false);
        } else {
            setItemType(RowItemType.values()[rowItemType], true);
        }
    }

    /**
     * Only the container's enabled flag changes; the child views and mEnabled are untouched.
     */
    public void setIsButton(boolean isButton) {
        super.setEnabled(isButton);    // Calls the parent implementation directly, bypassing the overridden setEnabled.
    }

    public void setCheckboxType(CheckBoxType mCheckBoxType) {
        // The parameter shadows the field, so this check uses the requested type against the
        // current arrow flag.
        if (mCheckBoxType != CheckBoxType.NONE && mHasArrow)
            throw new InvalidParameterException("SettingView cannot have both checkBox and arrow");

        // For NORMAL, the button sits inside a CUIInforCheckBox, so the wrapper is hidden. For
        // SWITCH, the switch itself is hidden.
        if (mCheckBox != null) {
            if (this.mCheckBoxType == CheckBoxType.NORMAL) {
                findViewById(R.id.setting_item_checkbox).setVisibility(GONE);
            } else {
                mCheckBox.setVisibility(GONE);
            }
            mCheckBox = null;
        }

        this.mCheckBoxType = mCheckBoxType;
        switch (this.mCheckBoxType) {
            case NONE:
                break;
            case NORMAL:
                // Each call gives the inner CheckBox a freshly generated id, so every row's
                // checkbox has a distinct id. The new button's enabled state is not synced here;
                // that happens on the next setEnabled.
                CUIInforCheckBox checkbox = findViewById(R.id.setting_item_checkbox);
                mCheckBox = checkbox.getCheckBox();
                mCheckBox.setId(View.generateViewId());
                checkbox.setVisibility(VISIBLE);
                break;
            case SWITCH:
                // The switch is looked up and given a new id only once, then reused on later
                // calls.
                if (mSwitch == null) {
                    mSwitch = findViewById(R.id.setting_item_switch);
                    mSwitch.setId(View.generateViewId());
                }
                mCheckBox = mSwitch;
                mCheckBox.setVisibility(VISIBLE);
                break;
        }
    }

    public void setHasArrow(boolean hasArrow) {
        // Checks the current checkbox type, so switching a row from a checkbox to an arrow needs
        // setCheckboxType(NONE) first.
        if (hasArrow && mCheckBoxType != CheckBoxType.NONE) {
            throw new InvalidParameterException("SettingView cannot have both checkBox and arrow");
        }

        mHasArrow = hasArrow;
        mArrow.setVisibility(hasArrow ? VISIBLE : GONE);
    }

    public void setLabel(CharSequence label) {
        mLabelView.setText(label);
    }

    /**
     * Takes a drawable resource id. The zeros clear the other three compound drawables.
     */
    public void setLabelIcon(int icon) {
        mLabelView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    public void setLabelIcon(Drawable icon) {
        mLabelView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void setLabel(int label) {
        mLabelView.setText(label);
    }

    public void setLabelColor(@ColorInt int color) {
        mLabelView.setTextColor(color);
    }

    /**
     * Shows the description even if it was hidden for having no text or hint in XML.
     */
    public void setDescription(CharSequence description) {
        mDescView.setText(description);
        mDescView.setVisibility(VISIBLE);
    }

    public void setDescription(int description) {
        mDescView.setText(description);
        mDescView.setVisibility(VISIBLE);
    }

    public void setSecondDescription(CharSequence description) {
        mDescSecondView.setText(description);
        mDescSecondView.setVisibility(VISIBLE);
    }

    public void setSecondDescription(int description) {
        mDescSecondView.setText(description);
        mDescSecondView.setVisibility(VISIBLE);
    }
    
    public void hideSecondDescription() {
        mDescSecondView.setVisibility(GONE);
    }

    public void setDescriptionRows(int numberOfRows) {
        setDescriptionRows(numberOfRows, null);
    }

    /**
     * A null truncateAt keeps whatever ellipsize setting the view already has.
     */
    public void setDescriptionRows(int numberOfRows, TextUtils.TruncateAt truncateAt) {
        mDescView.setMaxLines(numberOfRows);
        if (truncateAt != null) {
            mDescView.setEllipsize(truncateAt);
        }
    }

    public void setDescriptionAutoLink(int typeMask) {
        mDescView.setAutoLinkMask(typeMask);
    }

    /**
     * The hint setters do not change visibility, so a hint set on a description hidden by init
     * stays hidden.
     */
    public void setDescriptionHint(CharSequence hint) {
        mDescView.setHint(hint);
    }

    public void setDescriptionHint(int hint) {
        mDescView.setHint(hint);
    }

    public void setSecondDescriptionHint(CharSequence hint) {
        mDescSecondView.setHint(hint);
    }

    public void setSecondDescriptionHint(int hint) {
        mDescSecondView.setHint(hint);
    }

    /**
     * Updates the container, mEnabled, the label, the first description and the arrow; the second
     * description is not changed. The checkbox follows only if one exists and setCheckboxEnabled
     * has not been called.
     */
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        mEnabled = enable;
        mLabelView.setEnabled(enable);
        mDescView.setEnabled(enable);
        mArrow.setEnabled(enable);

        if (mCheckBox != null && !mCheckboxEnabledStateOverriddenProgrammatically) {
            mCheckBox.setEnabled(enable);
        }
    }

    /**
     * Requires a checkbox or switch to be shown, since mCheckBox is null for NONE.
     */
    public void setCheckboxEnabled(boolean enable) {
        mCheckboxEnabledStateOverriddenProgrammatically = true;
        mCheckBox.setEnabled(enable);
    }

    /**
     * Sets a listener on the checkbox or switch.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        // Attaches to the current button only. After setCheckboxType swaps the button, the
        // listener stays on the old one.
        mCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Does nothing when no checkbox is shown, whereas isChecked and setTagForCheckbox need one.
     */
    public void setChecked(boolean checked) {
        if (mCheckBox != null) {
            mCheckBox.setChecked(checked);
        }
    }


    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public CompoundButton getCheckBox() {
        return this.mCheckBox;
    }

    public TextView getDescView() {
        return this.mDescView;
    }

    public void setTagForCheckbox(String mIdForCheckboxGroup) {
        mCheckBox.setTag(mIdForCheckboxGroup);
    }

    /**
     * Records the choice so onAttachedToWindow will not override it.
     */
    public void setMoveSeparator(boolean shouldMoveSeparator) {
        mMoveSeparator = shouldMoveSeparator;
        moveSeparator(shouldMoveSeparator);
    }

    /**
     * Sets only the left margin, to middle_page_margin when moved and 0 otherwise, and zeroes the
     * others. requestLayout makes the new margin take effect.
     */
    private void moveSeparator(boolean shouldMoveSeparator) {
        ViewGroup.MarginLayoutParams separatorParams = (ViewGroup.MarginLayoutParams) mSeparator.getLayoutParams();
        separatorParams.setMargins(shouldMoveSeparator ?
                        (int) getContext().getResources().getDimension(R.dimen.middle_page_margin) :
                        0
                , 0, 0, 0);
        mSeparator.requestLayout();
    }

    public FrameLayout getRightPart() {
        return mRightPart;
    }

    public FrameLayout getDownPart() {
        return mDownPart;
    }

    public FrameLayout getLeftPart() {
        return mLeftPart;
    }

    public void hideMainPart() {
        mMainPart.setVisibility(GONE);
    }

    public void showMainPart() {
        mMainPart.setVisibility(VISIBLE);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public TextInputLayout getTextInputLayout() {
        return mTextInputLayout;
    }

    /**
     * Both strings are written as one array in the order [text, hint]. The parcel constructor
     * reads them back into a two-slot array, so the order and count must match.
     */
    static class SavedState extends BaseSavedState {
        String editTextText;
        String editTextHint;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            String[] savedStrings = new String[2];
            in.readStringArray(savedStrings);
            editTextText = savedStrings[0];
            editTextHint = savedStrings[1];
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeStringArray(new String[]{
                    editTextText,
                    editTextHint
            });
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Either field stays null when there is no edit text or it has no text or hint.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        if (mEditText != null) {

            Editable editText = mEditText.getText();
            if (editText != null) {
                ss.editTextText = editText.toString();
            }

            CharSequence editTextHint = mEditText.getHint();
            if (editTextHint != null) {
                ss.editTextHint = editTextHint.toString();
            }
        }

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // States of any other type go straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Only non-null saved values are applied, and only for rows created with an edit text.
        if (mEditText != null) {
            if (ss.editTextText != null) {
                mEditText.setText(ss.editTextText);
            }

            if (ss.editTextHint != null) {
                mEditText.setHint(ss.editTextHint);
            }
        }
    }

    public TextView getLabelView() {
        return mLabelView;
    }

}
