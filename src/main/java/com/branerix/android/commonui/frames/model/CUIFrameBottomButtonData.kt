package com.branerix.android.commonui.frames.model

import android.view.View

import androidx.lifecycle.LiveData

/**
 * Every field is optional and defaults to null, so a button can be described by any subset of
 * text, listener, enabled state and visibility.
 */
class CUIFrameBottomButtonData(

    /**  The text of the button */
    val text: LiveData<String>? = null,

    /**  The click listener of the button */
    val listener: View.OnClickListener? = null,

    /**  The enabled state of the button */
    val enabled: LiveData<Boolean>? = null,

    /**  The visibility of the button */
    val visibility: LiveData<Int>? = null
)
