/*
 * Extends CUIAppName so that one value can be either an app name or a header with its own layout.
 * Because the constructor is private, only the companion factories create instances. Each factory
 * fills exactly one case and passes null for the rest.
 */
package com.branerix.android.commonui.core.model

import android.graphics.drawable.Drawable
import androidx.annotation.LayoutRes

class CUIAppNameOrHeader private constructor(val header: CharSequence?,
                                             private val headerLayout: Int?,
                                             appNameText: CharSequence?,
                                             appNameDrawable: Drawable?)
    : CUIAppName(appNameText, appNameDrawable) {

    /**
     * A non-null headerLayout overrides the inherited choice, so a header always uses the layout
     * passed to createHeader. The header text itself plays no part in the choice.
     */
    override val layout: Int
        get() = headerLayout ?: super.layout

    companion object {

        fun createHeader(header: CharSequence, @LayoutRes headerLayout: Int): CUIAppNameOrHeader =
            CUIAppNameOrHeader(header, headerLayout, null, null)

        fun createAppNameText(appNameText: CharSequence): CUIAppNameOrHeader =
            CUIAppNameOrHeader(null, null, appNameText, null)

        fun createAppNameDrawable(appNameDrawable: Drawable): CUIAppNameOrHeader =
            CUIAppNameOrHeader(null, null, null, appNameDrawable)
    }
}
