package com.branerix.android.commonui.serversettings.utilities

import android.text.Editable
import android.text.TextWatcher

/**
 * Custom implementation of [TextWatcher] in order to use a listener in Kotlin
 */
class CUITextWatcher(private val listener: (CharSequence) -> Unit) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        // Leave empty
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Leave empty
    }

    /**
     * Only the text after each change is forwarded, so the listener sees the current content and
     * not the edit offsets.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        listener(s)
    }
}
