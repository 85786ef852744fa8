/*
 * Adds no behaviour to ListView: each constructor passes its arguments unchanged to the matching
 * super constructor, which lets layouts inflate it with or without a default style attribute.
 */
package com.branerix.ln.nonconformancereporting.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the settings setup pages (@id/list of fragment_list_multi_select).
 */
public class SettingsListView extends ListView {

    public SettingsListView(Context context) {
        super(context);
    }

    public SettingsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
