/*
 * Wraps a MaterialButton and a ProgressBar, inflated from one of two layouts, and swaps the
 * button's text for a visible spinner while loading. Clicks on the inner button are passed to a
 * listener stored on this view, with this view as the source. startLoading saves the text, fixes a
 * WRAP_CONTENT width at its current pixel width and disables the view; stopLoading undoes each of
 * these. The loading flag guards both, so calling either one twice in a row does nothing the
 * second time.
 */
package com.branerix.android.commonui.progressbars

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.google.android.material.button.MaterialButton

class CUIButtonWithProgressBar : FrameLayout {
    var loading = false
        private set
    lateinit var button: MaterialButton
        private set
    private var lastButtonText: CharSequence? = null
    /**
     * Set only when startLoading replaced WRAP_CONTENT with a fixed width, so stopLoading knows
     * whether to put it back.
     */
    private var originalButtonWidthWasWrapContent = false
    private var onClickListener: OnClickListener? = null

    val progressBar: ProgressBar
        get() = findViewById(R.id.button_progress_bar)

    constructor(context: Context) : super(context) {
        init(context, false)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CUIButtonWithProgressBar, defStyleAttr, defStyleRes)
        // init must run before the button is touched, because the lateinit button is assigned
        // there; the textStyle attribute picks the text-button layout.
        init(context, typedArray.getBoolean(R.styleable.CUIButtonWithProgressBar_textStyle, false))
        button.text = typedArray.getString(R.styleable.CUIButtonWithProgressBar_text)
        val tintValue = typedArray.getColor(R.styleable.CUIButtonWithProgressBar_progressBarTint, Color.WHITE)
        // White is the default, so the tint is applied only for another color; an explicit white
        // leaves the drawable's own tint.
        if (tintValue != Color.WHITE) {
            val progressBar = findViewById<ProgressBar>(R.id.button_progress_bar)
            progressBar.indeterminateDrawable?.setTint(tintValue)
        }
        typedArray.recycle()
    }

    private fun init(context: Context, useTextStyle: Boolean) {
        val layoutInflater = LayoutInflater.from(context)
        val inflatedLayout = layoutInflater.inflate(if (useTextStyle) R.layout.cui_text_button_with_progress_bar else R.layout.cui_button_with_progress_bar, this, true)

        button = inflatedLayout.findViewById(R.id.button)
        // The lambda reads the stored listener at click time, so a listener set after construction
        // still fires.
        button.setOnClickListener { onClickListener?.onClick(this@CUIButtonWithProgressBar) }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Always enable/disable the button without affecting the loading process
        button.isEnabled = enabled
    }

    fun setText(text: String?) {
        button.text = text
    }

    fun startLoading() {
        if (!loading) {
            if (button.layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Once the button text is cleared, the WRAP_CONTENT no longer maintains the original button size
                button.layoutParams.width = button.width
                originalButtonWidthWasWrapContent = true
            }

            lastButtonText = button.text
            button.text = null

            // Goes through the overridden setEnabled, which also disables the inner button so no
            // clicks fire while loading.
            isEnabled = false
            val progressBar = findViewById<ProgressBar>(R.id.button_progress_bar)
            progressBar.visibility = View.VISIBLE
            loading = true
        }
    }

    fun stopLoading() {
        if (loading) {
            if (originalButtonWidthWasWrapContent) {
                button.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                originalButtonWidthWasWrapContent = false
            }

            button.text = lastButtonText
            // Enables the view without checking its state before loading began.
            isEnabled = true
            val progressBar = findViewById<ProgressBar>(R.id.button_progress_bar)
            // INVISIBLE keeps the bar's layout space, so the layout does not shift.
            progressBar.visibility = View.INVISIBLE
            loading = false
        }
    }

    fun toggleLoading() {
        if (loading) {
            stopLoading()
        } else {
            startLoading()
        }
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // Stored instead of passed to super; the inner button's listener from init forwards to it.
        onClickListener = listener
    }
}
