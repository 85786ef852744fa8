package com.branerix.android.commonui.core.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

/**
 * Class that wrap used general functions used to permit compatibility between context. Some
 * of these functions are used in order to permit compatibility between activities and fragments.
 * @property shouldShowRequestPermissionRationale the call to [ActivityCompat.shouldShowRequestPermissionRationale]
 * or [Fragment.shouldShowRequestPermissionRationale]
 * @property startActivityForResult the call to [Activity.startActivityForResult]
 * or [Fragment.startActivityForResult]
 * @property startActivity the call to [Activity.startActivity]
 * or [Fragment.startActivity]
 * @property requestPermissions the call to [ActivityCompat.requestPermissions]
 * or [Fragment.requestPermissions]
 * @property context The activity context related to this custom wrapper. For an activity, this
 * is the activity, for a fragment, this is the attached activity.
 */
class CUICustomContext {
    val shouldShowRequestPermissionRationale: (String) -> Boolean
    val startActivityForResult: (Intent, Int) -> Unit
    val startActivity: (Intent) -> Unit
    val requestPermissions: (Array<String>, Int) -> Unit
    val context: Context

    /**
     * Permission calls go through ActivityCompat so they work on API levels without the framework
     * methods.
     */
    constructor(activity: Activity) {
        shouldShowRequestPermissionRationale = { permissionName: String ->
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName)
        }
        startActivityForResult = activity::startActivityForResult
        startActivity = activity::startActivity
        requestPermissions =
            { permissions: Array<String>, requestCode: Int ->
                ActivityCompat.requestPermissions(activity,permissions,requestCode)
            }
        context = activity
    }

    /**
     * Fragment calls keep results routed to the fragment's own callbacks rather than the
     * activity's.
     */
    constructor(fragment: Fragment) {
        shouldShowRequestPermissionRationale = fragment::shouldShowRequestPermissionRationale
        startActivityForResult = fragment::startActivityForResult
        startActivity = fragment::startActivity
        requestPermissions = fragment::requestPermissions
        // Must be constructed while the fragment is attached; a detached fragment has no activity
        // and this throws.
        context = fragment.activity!!
    }
}
