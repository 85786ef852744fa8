package com.branerix.android.commonui.serversettings.adapters

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.branerix.android.commonui.serversettings.utilities.CUITextWatcher
import com.google.android.material.textfield.TextInputLayout

/**
 * A null listener removes the one set before, so a reused row keeps no stale listener.
 */
@BindingAdapter("onLongClick")
fun bindOnLongClick(view: View, listener: View.OnLongClickListener?) {
    view.setOnLongClickListener(listener)
}

/**
 * The value is a [Typeface] style: the server list passes 1 ([Typeface.BOLD]) for the selected
 * server and 0 ([Typeface.NORMAL]) for the others.
 */
@BindingAdapter("textStyle")
fun bindTextStyle(textView: TextView, style: Int) {
    textView.typeface = Typeface.create(textView.typeface, style)
}

/**
 * The value is a theme attribute, such as android.R.attr.windowBackground for a dragged row; 0,
 * or an attribute the theme does not define, removes the background.
 */
@BindingAdapter("attrBackground")
fun bindAttrBackground(view: View, attr: Int) {
    val typedValue = TypedValue()
    if (attr != 0 && view.context.theme.resolveAttribute(attr, typedValue, true)) {
        if (typedValue.resourceId != 0) {
            view.setBackgroundResource(typedValue.resourceId)
        } else {
            view.setBackgroundColor(typedValue.data)
        }
    } else {
        view.background = null
    }
}

/**
 * Binding runs again on every full rebind; the watcher is removed before it is added so the same
 * watcher is never registered twice.
 */
@BindingAdapter("textWatcher")
fun bindTextWatcher(textView: TextView, watcher: CUITextWatcher?) {
    if (watcher != null) {
        textView.removeTextChangedListener(watcher)
        textView.addTextChangedListener(watcher)
    }
}

/**
 * A null error clears the message shown under the field.
 */
@BindingAdapter("error")
fun bindError(textInputLayout: TextInputLayout, error: String?) {
    textInputLayout.error = error
}
