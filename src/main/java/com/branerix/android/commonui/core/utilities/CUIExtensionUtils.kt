/*
 * Kotlin extension helpers for Android UI code: theme and resource color lookups, ViewModel
 * retrieval with an optional creator, snackbars anchored on a CoordinatorLayout found inside a
 * fragment's view, opening the app's system settings page, resolving a display name for a Uri, and
 * LiveData observers that drop the initial or repeated values. The functions are independent and
 * share no state.
 */
package com.branerix.android.commonui.core.utilities

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.net.Uri
import android.provider.OpenableColumns
import android.provider.Settings
import android.view.View
import android.view.ViewGroup

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.snackbar.Snackbar

fun Resources.getColorBackwardCompatible(id: Int, theme: Resources.Theme? = null) = getColor(id, theme)

fun Resources.getColorStateListBackwardCompatible(id: Int, theme: Resources.Theme?): ColorStateList = getColorStateList(id, theme)

fun Context.getColorFromTheme(@AttrRes attr: Int) = CUIUtils.getColorFromTheme(this, attr)

fun Context.getDrawableFromTheme(@AttrRes attr: Int) = CUIUtils.getDrawableFromTheme(this, attr)

/**
 * Scoped to this fragment; when a creator is given it is wrapped in CUIBaseViewModelFactory, and
 * ViewModelProvider only uses a factory if no ViewModel of type T is already stored for this
 * scope, so later calls return the same instance.
 */
inline fun <reified T : ViewModel> Fragment.getViewModel(noinline creator: (() -> T)? = null): T =
    if (creator == null) {
        ViewModelProvider(this).get(T::class.java)
    } else {
        ViewModelProvider(this, CUIBaseViewModelFactory(creator)).get(T::class.java)
    }

/**
 * Same lookup as the Fragment version but scoped to the activity, so every caller passing the same
 * activity gets one shared instance.
 */
inline fun <reified T : ViewModel> FragmentActivity.getViewModel(noinline creator: (() -> T)? = null): T =
    if (creator == null) {
        ViewModelProvider(this).get(T::class.java)
    } else {
        ViewModelProvider(this, CUIBaseViewModelFactory(creator)).get(T::class.java)
    }

fun Fragment.createSnackBarMessage(@StringRes message: Int, duration: Int): Snackbar {
    // Anchors on the first CoordinatorLayout inside the fragment's view, or on the root view when
    // there is none; requireView throws if the fragment has no view yet.
    return Snackbar.make(maybeFindCoordinatorLayout(), message, duration)
}

fun Fragment.createSnackBarMessage(message: String, duration: Int): Snackbar {
    return Snackbar.make(maybeFindCoordinatorLayout(), message, duration)
}

private fun Fragment.maybeFindCoordinatorLayout(): View {
    return requireView().let { rootView ->
        when (rootView) {
            is ViewGroup ->
                rootView.maybeFindCoordinatorLayout() ?: rootView
            else ->
                rootView
        }
    }
}

/**
 * Depth-first search in child order: returns this if it is a CoordinatorLayout, otherwise the
 * first match in any nested ViewGroup, or null; children that are not ViewGroups are skipped.
 */
private fun ViewGroup.maybeFindCoordinatorLayout(): CoordinatorLayout? {
    return if (this is CoordinatorLayout)
        this
    else {
        for (index in 0 until childCount) {
            getChildAt(index)?.let { child ->
                when (child) {
                    is ViewGroup -> {
                        child.maybeFindCoordinatorLayout()?.let { coordinatorLayout ->
                            return coordinatorLayout
                        }
                    }
                }
            }
        }
        null
    }
}

fun Activity.showSystemPermissionSettings() {
    // The package: URI makes the settings screen open the details page of this app, where the user
    // can change its permissions.
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
    startActivity(intent)
}

fun Fragment.showSystemPermissionSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + requireContext().packageName))
    startActivity(intent)
}

fun Uri.getFileName(contentResolver: ContentResolver): String? {
    // Only content URIs are queried for their DISPLAY_NAME column; no row, a null name or an empty
    // name yields null and falls through to the path-based fallback below.
    return if (scheme == "content") {
        contentResolver.query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))?.ifEmpty { null }
            } else {
                null
            }
        }
    } else {
        null
    } ?: path?.lastIndexOf('/')?.takeIf { it != -1 }?.let { start -> path?.substring(start) }
}

fun <T> LiveData<T>.observeSkipFirst(owner: LifecycleOwner, onChanged: (T) -> Unit): Observer<T> {
    // LiveData delivers its current value to a newly active observer, so when a value is already
    // held that first delivery is dropped; if value is null at registration nothing is skipped.
    // The observer is returned so the caller can remove it.
    var skipNext = value != null
    return Observer<T> {
        if (skipNext) {
            skipNext = false
        } else {
            onChanged(it)
        }
    }.also { observe(owner, it) }
}

/**
 * Each value is compared with equals against the last one seen, starting from the current value,
 * so the initial redelivery and consecutive duplicates are ignored: with A held, emitting A, A, B
 * calls onChanged once, for B.
 */
fun <T> LiveData<T>.observeChanges(owner: LifecycleOwner, onChanged: (T) -> Unit): Observer<T> {
    var previousValue = value
    return Observer<T> {
        if (it != previousValue) {
            previousValue = it
            onChanged(it)
        }
    }.also { observe(owner, it) }
}
