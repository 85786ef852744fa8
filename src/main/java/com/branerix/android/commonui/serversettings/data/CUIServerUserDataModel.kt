package com.branerix.android.commonui.serversettings.data

import android.graphics.drawable.Drawable

/**
 * Struct to hold the user data.
 * @param name The name of the user.
 * @param avatar the drawable representing the avatar of the user.
 */
data class CUIServerUserDataModel(val name: String, var avatar: Drawable?)
