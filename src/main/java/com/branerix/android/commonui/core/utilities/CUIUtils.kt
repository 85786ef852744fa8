package com.branerix.android.commonui.core.utilities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.StateSet
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.branerix.android.commonui.core.R

import kotlin.math.roundToInt

object CUIUtils {
    fun isLargeOrXLarge(configuration: Configuration): Boolean {
        val screenLayout = configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE
    }

    /**
     * Used to determine whether the app is running on a tablet.
     * @param context Context
     * @return True if running on a tablet, or false otherwise.
     */
    fun isTablet(context: Context): Boolean {
        val point = Point()
        val service = context.getSystemService(Context.WINDOW_SERVICE)
        val windowManager = service as WindowManager
        val display = windowManager.defaultDisplay
        display.getRealSize(point)

        val width = pxToDp(windowManager, point.x)
        val height = pxToDp(windowManager, point.y)

        val minWidth = if (width > height) height else width
        val minHeight = if (width > height) width else height

        // Both sides are checked against the smaller and larger dimension, so the result is the
        // same in portrait and landscape. Real size includes system bars, so a 600x1024 dp screen
        // counts as a tablet.
        return minWidth > 480 && minHeight > 640
    }

    /**
     * Convert value in dp (density-independent pixels) to pixels (px).
     * @param context
     * @param dp
     * @return Pixels.
     */
    fun dpToPxRound(context: Context, dp: Float): Int {
        val px = dpToPx(context, dp)
        return Math.round(px)
    }

    /**
     * Convert value in dp (density-independent pixels) to pixels (px).
     * @param context
     * @param dp
     * @return Pixels.
     */
    fun dpToPx(context: Context, dp: Float): Float {
        val metrics = DisplayMetrics()
        val service = context.getSystemService(Context.WINDOW_SERVICE)
        val windowManager = service as WindowManager
        val display = windowManager.defaultDisplay
        display.getRealMetrics(metrics)
        // DENSITY_DEFAULT is 160, so 10 dp at 480 dpi gives 10 * 480 / 160 = 30 px. The display's
        // real metrics are used, not the resources' metrics.
        return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
    }

    /**
     * Convert value in pixels (px) to dp (density-independent pixels).
     * @param context
     * @param px
     * @return Density-independent pixels.
     */
    fun pxToDp(context: Context, px: Int): Int {
        val service = context.getSystemService(Context.WINDOW_SERVICE)
        val windowManager = service as WindowManager
        return pxToDp(windowManager, px)
    }

    /**
     * Convert value in pixels (px) to dp (density-independent pixels).
     * @param windowManager WindowManager
     * @param px
     * @return Density-independent pixels.
     */
    fun pxToDp(windowManager: WindowManager, px: Int): Int {
        val metrics = DisplayMetrics()
        val display = windowManager.defaultDisplay
        display.getRealMetrics(metrics)
        val densityDpi = metrics.densityDpi
        // Same formula as dpToPx, in reverse: 320 px at 480 dpi gives 320 / 480 * 160 = 106.67,
        // rounded to 107 dp.
        return ((px / densityDpi.toFloat() * DisplayMetrics.DENSITY_DEFAULT).roundToInt())
    }

    fun isLightTheme(theme: Resources.Theme): Boolean = !isDarkTheme(theme)

    fun isDarkTheme(theme: Resources.Theme): Boolean {
        val value = TypedValue()
        // The custom attribute is checked first and wins over AppCompat's isLightTheme when a
        // theme sets both. If neither resolves, the theme counts as light.
        if (theme.resolveAttribute(R.attr.isLightThemeCustom, value, true)) {
            return value.data == 0
        }
        if (theme.resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true)) {
            return value.data == 0
        }
        return false
    }

    fun isLightTheme(context: Context): Boolean = !isDarkTheme(context)

    fun isDarkTheme(context: Context): Boolean {
        return isDarkTheme(context.theme)
    }

    fun getColorStateListForColor(context: Context, mainColor: Int): ColorStateList {
        // Get the correct disabled color for light or dark theme
        val typedValue = TypedValue()
        val theme = context.theme
        // If the theme does not define disabledColor, the data left in typedValue is used as the
        // color without a check.
        theme.resolveAttribute(R.attr.disabledColor, typedValue, true)
        val disabledColor = typedValue.data

        val pressedColor = makeColorLighter(mainColor, 0.2f)

        // ColorStateList takes the first matching state set, so disabled must come before pressed
        // (a disabled item never shows the pressed color) and the wild card must come last as the
        // fallback.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_pressed),
            StateSet.WILD_CARD
        )
        val colors = intArrayOf(
            disabledColor,
            pressedColor,
            mainColor
        )

        return ColorStateList(states, colors)
    }

    fun makeColorLighter(color: Int, factor: Float): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Moves brightness toward 1 by keeping only factor of the distance left: V = 0.5 with
        // factor 0.2 gives 1 - 0.2 * 0.5 = 0.9. Smaller factors give lighter colors; factor 1
        // leaves the color unchanged.
        hsv[2] = 1 - (factor * (1 - hsv[2]))
        return Color.HSVToColor(hsv)
    }

    fun getColorFromTheme(context: Context, colorStyleableId: Int): Int {
        val typedArray = context.obtainStyledAttributes(intArrayOf(colorStyleableId))
        val color = typedArray.getColor(0, 0)
        // The TypedArray is recycled only after its value has been read.
        typedArray.recycle()
        return color
    }

    fun getColorStateListFromTheme(context: Context, colorStateListStyledableId: Int): ColorStateList? {
        val typedArray = context.obtainStyledAttributes(intArrayOf(colorStateListStyledableId))
        val colorStateList = typedArray.getColorStateList(0)
        typedArray.recycle()
        return colorStateList
    }

    fun getDrawableFromTheme(context: Context, drawableStyledableId: Int): Drawable? {
        val typedArray = context.obtainStyledAttributes(intArrayOf(drawableStyledableId))
        val resourceId = typedArray.getResourceId(0, 0)
        // A resource id of 0 means the attribute is unset or is not a reference, so null is
        // returned instead of calling getDrawable with an invalid id.
        val drawable = if (resourceId == 0) null else context.getDrawable(resourceId)
        typedArray.recycle()
        return drawable
    }

    /**
     * Tint the icons of menu items with a tint color using the iconTintColor attr.
     * @param menu the menu holding the menu items
     * @param context the context of the menu items
     */
    fun tintMenuItemsWithIconTintColorAttr(menu: Menu, context: Context) {
        val iconTintColor = getColorStateListFromTheme(context, R.attr.iconTintColor)
        if (iconTintColor != null) {
            tintMenuItems(menu, iconTintColor)
        }
    }

    /**
     * Tint the icons of menu items with a tint color for toolbars (which always use a dark
     * background color).
     * @param menu the menu holding theMenuItems
     * @param context the context of the MenuItems
     */
    fun tintMenuItemsForToolbar(menu: Menu, context: Context) {
        val iconTintColor = context.resources.getColorStateListBackwardCompatible(
            R.color.cui_primary_text_color_state_list_dark, context.theme
        )
        tintMenuItems(menu, iconTintColor)
    }

    fun tintMenuItems(menu: Menu, color: Int) {
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            // mutate() keeps the tint from reaching other users of the same drawable state. Items
            // without an icon get their icon set to null again.
            val drawable = menuItem.icon?.mutate()
            drawable?.setTint(color)
            menuItem.icon = drawable
        }
    }

    fun tintMenuItems(menu: Menu, colorStateList: ColorStateList) {
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            val drawable = menuItem.icon?.mutate()
            drawable?.setTintList(colorStateList)
            menuItem.icon = drawable
        }
    }

    /**
     * Hide the soft (on-screen) keyboard if it is open.
     * @param dialogFragment DialogFragment
     */
    fun hideKeyboard(dialogFragment: DialogFragment?) {
        val view = dialogFragment?.dialog?.currentFocus
        hideKeyboard(view, dialogFragment?.activity)
    }

    /**
     * Hide the soft (on-screen) keyboard if it is open.
     * @param activity Activity
     */
    fun hideKeyboard(activity: Activity?) {
        val view = activity?.currentFocus
        hideKeyboard(view, activity)
    }

    /**
     * Hide the soft (on-screen) keyboard if it is open.
     * @param fragment Fragment
     */
    fun hideKeyboard(fragment: Fragment?) {
        val view = fragment?.activity?.currentFocus
        hideKeyboard(view, fragment?.activity)
    }

    /**
     * Nothing happens unless a view has focus, because the window token comes from the focused
     * view.
     */
    private fun hideKeyboard(viewWithFocus: View?, activity: Activity?) {
        if (viewWithFocus != null && activity != null) {
            val service = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
            val imm = service as InputMethodManager?
            imm?.hideSoftInputFromWindow(viewWithFocus.windowToken, 0)
        }
    }

    /**
     * Open a file browser to select a file.
     * @receiver The fragment that will open the file browser.
     * @param requestCode The request code to identify the request in the return.
     * @param mimeType The mime type to use as a filter. Default to allow all types.
     * @return `true` if a file explorer was found and opened, otherwise `false`.
     * @see CUIUtils.getCustomContext
     */
    fun Fragment.pickFile(requestCode: Int, mimeType: String = "*/*") : Boolean {
        return pickFile(getCustomContext(), requestCode, mimeType)
    }

    /**
     * Creates a custom context using a fragment when calling the pickFile function.
     * @receiver The fragment to hold the context.
     * @return Returns a custom context.
     * @see CUIUtils.pickFile
     */
    fun Fragment.getCustomContext(): CUICustomContext {
        return CUICustomContext(this)
    }

    /**
     * Open a file browser to select a file.
     * @receiver The activity that will open the file browser.
     * @param requestCode The request code to identify the request in the return.
     * @param mimeType The mime type to use as a filter. Default to allow all types.
     * @return `true` if a file explorer was found and opened, otherwise `false`.
     * @see CUIUtils.getCustomContext
     */
    fun Activity.pickFile(requestCode: Int, mimeType: String = "*/*") : Boolean {
        return pickFile(getCustomContext(), requestCode, mimeType)
    }

    /**
     * Creates a custom context using an activity when calling the pickFile function.
     * @receiver The activity to hold the context.
     * @return Returns a custom context.
     * @see CUIUtils.pickFile
     */
    fun Activity.getCustomContext(): CUICustomContext {
        return CUICustomContext(this)
    }

    /**
     * Open a file browser to select a file.
     * @param context The context that will open the file browser.
     * @param requestCode The request code to identify the request in the return.
     * @param mimeType The mime type to use as a filter. Default to allow all types.
     * @return `true` if a file explorer was found and opened, otherwise `false`.
     */
    fun pickFile(context: CUICustomContext, requestCode: Int, mimeType: String = "*/*") : Boolean {
        // startActivityForResult throws ActivityNotFoundException when no app handles
        // ACTION_GET_CONTENT for this type. In that case the user is shown a dialog and the method
        // returns false.
        try {
            with(context) {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = mimeType
                startActivityForResult(intent, requestCode)
            }
            return true
        } catch (e: ActivityNotFoundException) {
            // The dialog is built with the context held by the custom context, because an
            // AlertDialog needs a themed context to show.
            AlertDialog.Builder(context.context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.cui_core_file_manager_not_found)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
        return false
    }
}
