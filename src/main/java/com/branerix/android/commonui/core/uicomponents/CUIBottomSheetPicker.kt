package com.branerix.android.commonui.core.uicomponents

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.branerix.android.commonui.core.R

/**
 * Bottom sheet picker that displays a list of items that the user can pick from. The items
 * are provided by subclasses through [getConfiguration].
 */
abstract class CUIBottomSheetPicker : BottomSheetDialogFragment() {

    /**
     * Configures [BottomSheetDialog]
     * @param savedInstanceState previously saved state
     * @return dialog
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val config = getConfiguration()

        var context: Context? = null

        // A custom theme wraps the activity so the inflated picker views pick up that theme.
        config.customTheme?.let {
            context = ContextThemeWrapper(activity, it)
        }

        // requireActivity throws if the fragment is not attached to an activity.
        if (context == null)  context = requireActivity()

        val layoutInflater = LayoutInflater.from(context)
        // Inflated without a root because setContentView below supplies the parent.
        val contentView = layoutInflater.inflate(R.layout.cui_bottom_sheet_picker, null)

        val itemsContainerLayout: LinearLayout = contentView.findViewById(R.id.bottom_sheet_items_container)
        val bottomSheetPickerTitle = contentView.findViewById<TextView>(R.id.bottom_sheet_picker_title)

        // context is non-null here because it falls back to the activity above.
        bottomSheetPickerTitle.text = config.getTitle(context!!)

        config.items.forEach { item ->
            val itemView = layoutInflater.inflate(R.layout.cui_bottom_sheet_picker_item, itemsContainerLayout, false) as TextView
            itemView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getDrawable(context!!), null, null, null)
            itemView.text = item.getText(context!!)
            // The click handler reports the view id, so item ids must be distinct to tell items
            // apart.
            itemView.id = item.id
            itemView.setOnClickListener {
                onItemClicked(it.id)
            }
            itemsContainerLayout.addView(itemView)
        }

        dialog.setContentView(contentView)

        // The sheet container exists only after setContentView, so this must follow it.
        val parent: View = contentView.parent as View
        val behavior = BottomSheetBehavior.from(parent)

        // The sheet opens fully expanded, and when dismissed it hides without stopping at a
        // collapsed peek height.
        behavior.skipCollapsed = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        dialog.setOnShowListener {
            // The dialog can be shown after the fragment is detached, and then resources would
            // throw.
            if (isAdded) {
                val width = resources.getDimension(R.dimen.cui_bottom_sheet_picker_width)

                // A width of 0 means no override, and the window keeps its default width.
                if (width != 0f) {
                    dialog.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }
        }

        return dialog
    }

    /**
     * Called when an item of the picker is clicked
     * @param id id of the clicked item
     */
    abstract fun onItemClicked(id: Int)

    /**
     * Gets bottom sheet picker configuration
     */
    abstract fun getConfiguration(): BottomSheetPickerConfiguration

    /**
     * List of bottom sheet picker items to display
     * @param items list of bottom sheet picker items
     */
    class BottomSheetPickerConfiguration private constructor(private val title: String?,
                                                             @StringRes private val titleRes: Int?,
                                                             val items: List<BottomSheetPickerItem>,
                                                             val customTheme: Int?) {
        /**
         * Each public constructor sets exactly one of title and titleRes; getTitle relies on that.
         */
        constructor(title: String,
                    items: List<BottomSheetPickerItem>,
                    @StyleRes
                    customTheme: Int? = null) : this(title, null, items, customTheme)
        constructor(titleRes: Int,
                    items: List<BottomSheetPickerItem>,
                    @StyleRes
                    customTheme: Int? = null) : this(null, titleRes, items, customTheme)

        fun getTitle(context: Context) = title ?: context.getString(titleRes!!)
    }

    /**
     * Bottom sheet picker item that corresponds to one item in the list
     * @constructor creates item by resource ids of drawable and text
     * @param id id of the view for this item
     * @param textRes resource id of the text for this item
     * @param drawableRes resource id of the drawable for this item
     */
    class BottomSheetPickerItem private constructor(@IdRes val id: Int, private val text: String?, private val drawable: Drawable?, @StringRes private val textRes: Int?, @DrawableRes private val drawableRes: Int?) {

        /**
         * Creates bottom sheet picker item
         * @param id id of the view for this item
         * @param text text for this item
         * @param drawable drawable for this item
         */
        constructor(@IdRes id: Int, text: String, drawable: Drawable) : this(id, text, drawable, null, null)
        /**
         * Each public constructor sets either text and drawable, or textRes and drawableRes.
         */
        constructor(@IdRes id: Int, @StringRes textRes: Int, @DrawableRes drawableRes: Int) : this(id, null, null, textRes, drawableRes)

        fun getText(context: Context) = text ?: context.getString(textRes!!)
        /**
         * This throws if the drawable resource cannot be loaded.
         */
        fun getDrawable(context: Context) :Drawable = drawable ?: context.getDrawable(drawableRes!!)!!
    }
}
