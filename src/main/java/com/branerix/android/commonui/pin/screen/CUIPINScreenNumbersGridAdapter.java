/*
 * Fills a GridView keypad from an array of CUIPINScreenCodes. getView inflates a cell only when no
 * recycled view is given, and at that point attaches the shared touch and click listeners and
 * stores a NumberItemHolder as the view's tag. Each call then rebinds the holder to the code at
 * the requested position. setCode gives the cell one of three looks: a tinted icon, a digit with
 * its letters, or a blank cell. A listener can find which key was pressed through the holder's
 * getCode.
 */
package com.branerix.android.commonui.pin.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.android.commonui.pin.R;

/**
 * Adapter that populates a GridView with PIN circles and labels.
 */
class CUIPINScreenNumbersGridAdapter extends BaseAdapter {
    /**
     * A single touch listener and a single click listener serve every cell, so they must work out
     * which key was hit from the view they receive.
     */
    private View.OnTouchListener mButtonPressedListener;
    private final View.OnClickListener mButtonClickedListener;
    private CUIPINScreenCodes[] mCodes;
    private LayoutInflater mInflater;

    public CUIPINScreenNumbersGridAdapter(Activity activity, CUIPINScreenCodes[] codes,
                                          View.OnTouchListener buttonPressedListener,
                                          View.OnClickListener buttonClickedListener) {
        mCodes = codes;
        mInflater = activity.getLayoutInflater();
        mButtonPressedListener = buttonPressedListener;
        mButtonClickedListener = buttonClickedListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NumberItemHolder holder;
        // The position indexes mCodes directly. For example, with getCodes(false) the array has
        // ten entries and position 9 is Zero.
        CUIPINScreenCodes code = mCodes[position];

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cui_pin_number_item, null);

            holder = new NumberItemHolder(convertView);
            convertView.setTag(holder);

            // The listeners are set only when the view is first inflated. Recycled views keep
            // them, because the same instances serve every position.
            convertView.setOnClickListener(mButtonClickedListener);
            convertView.setOnTouchListener(mButtonPressedListener);
        } else {
            holder = (NumberItemHolder) convertView.getTag();
        }

        // A recycled view may still show another key, so it is rebound on every call, not only
        // after inflation.
        holder.setCode(convertView.getContext(), code);

        return convertView;
    }

    @Override
    public Object getItem(int pos) {
        return mCodes[pos];
    }

    @Override
    public int getCount() {
        return mCodes.length;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public static class NumberItemHolder {
        public TextView mLabelView;
        public TextView mLettersView;
        public ImageView mIconView;
        public ImageView mPINNumberBackground;
        private CUIPINScreenCodes mCode;

        public NumberItemHolder(View row) {
            mLabelView = row.findViewById(R.id.grid_value);
            mLettersView = row.findViewById(R.id.pin_letters);
            mIconView = row.findViewById(R.id.grid_icon);
            mPINNumberBackground = row.findViewById(R.id.pin_number_background);
        }

        private void setLabel(Character label, String letters) {
            mLabelView.setText(label.toString());
            mLabelView.setVisibility(View.VISIBLE);
            mLettersView.setText(letters);
            mLettersView.setVisibility(View.VISIBLE);
            mPINNumberBackground.setVisibility(View.VISIBLE);
            // Each setter sets the visibility of all four views, so no state from a recycled
            // cell's earlier code is left behind.
            mIconView.setVisibility(View.GONE);
        }

        private void setIcon(Drawable drawable) {
            mIconView.setImageDrawable(drawable);
            mIconView.setVisibility(View.VISIBLE);
            mLabelView.setVisibility(View.GONE);
            mLettersView.setVisibility(View.GONE);
            mPINNumberBackground.setVisibility(View.GONE);
        }

        public void setCode(Context context, CUIPINScreenCodes code) {
            mCode = code;
            // Back has an icon and no label, so it takes this path. If its drawable cannot be
            // loaded, it falls through and, having no label, is drawn blank.
            if (code.mIcon != null) {
                Drawable drawable = context.getDrawable(code.mIcon);
                if (drawable != null) {
                    // Set the icon drawable color
                    Drawable mutated = drawable.mutate();
                    mutated.setTint(context.getResources().getColor(R.color.inforCellDetailTextDefaultColor));
                    setIcon(mutated);
                    return;
                }
            }
            if (code.mLabel != null) {
                setLabel(code.mLabel, code.mLetters);
            } else {
                // Empty has neither icon nor label, so its cell stays blank but still takes its
                // grid slot just before Zero.
                mIconView.setVisibility(View.GONE);
                mLabelView.setVisibility(View.GONE);
                mLettersView.setVisibility(View.GONE);
                mPINNumberBackground.setVisibility(View.GONE);
            }
        }

        /**
         * Listeners can call this on the holder taken from a pressed view's tag to learn which
         * code it shows.
         */
        public CUIPINScreenCodes getCode() {
            return mCode;
        }
    }
}
