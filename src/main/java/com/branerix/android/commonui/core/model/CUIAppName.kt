/*
 * Holds an app name as text or as a drawable and picks the layout resource that shows it. Each
 * public constructor fills at most one of the two.
 */
package com.branerix.android.commonui.core.model

import android.graphics.drawable.Drawable
import com.branerix.android.commonui.core.R

open class CUIAppName protected constructor(appNameText: CharSequence?,
                                            appNameDrawable: Drawable?) {

    val appNameText: CharSequence?
    val appNameDrawable: Drawable?

    init {
        this.appNameText = appNameText
        this.appNameDrawable = appNameDrawable
    }

    constructor(appNameText: CharSequence?) : this(appNameText, null)

    constructor(appNameDrawable: Drawable?) : this(null, appNameDrawable)

    /**
     * Text takes priority: a non-null appNameText selects the text layout. Otherwise the drawable
     * layout is used, even when both values are null.
     */
    open val layout: Int
        get() = if (appNameText != null) R.layout.cui_app_name_text else R.layout.cui_app_name_drawable
}
