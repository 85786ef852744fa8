/*
 * A section header row: the attribute constructor inflates cui_row_section and sets its label from
 * the row_section_label attribute. The one-argument constructor inflates nothing, so that row has
 * no label view.
 */
package com.branerix.android.commonui.core.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.android.commonui.core.R;

public class CUIRowSection extends LinearLayout {

    public CUIRowSection(Context context) {
        super(context);
    }

    public CUIRowSection(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CUIRowSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.cui_row_section, this, true);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CUIRowSection, defStyleAttr, 0);

        // Handle attributes
        TextView labelView = CUIRowSection.this.findViewById(R.id.row_section_label);
        // A missing attribute yields null text, which leaves the label empty.
        labelView.setText(attributes.getText(R.styleable.CUIRowSection_row_section_label));

        attributes.recycle();
    }
}
