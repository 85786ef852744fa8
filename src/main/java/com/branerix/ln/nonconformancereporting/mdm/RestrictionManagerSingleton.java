/*
 * Keeps one process-wide wrapper around the system RestrictionsManager and returns its current
 * application restrictions bundle.
 */
package com.branerix.ln.nonconformancereporting.mdm;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

/**
 * Create singleton instance of Restriction Manager
 */

public class RestrictionManagerSingleton {

    private static RestrictionManagerSingleton mRestrictionManagerSingleton = null;
    private RestrictionsManager mRestrictionsManager;

    private RestrictionManagerSingleton(Context context) {
        mRestrictionsManager = (RestrictionsManager) context
                .getSystemService(Context.RESTRICTIONS_SERVICE);
    }

    /**
     * Created on the first call using that context; contexts passed to later calls are ignored.
     */
    public static synchronized RestrictionManagerSingleton getInstance(Context mContext) {

        if (mRestrictionManagerSingleton == null) {
            mRestrictionManagerSingleton = new RestrictionManagerSingleton(mContext);
        }
        return mRestrictionManagerSingleton;
    }

    public Bundle getMdmConfiguration() {
        // Reads the restrictions fresh on every call, so updated configuration shows up without
        // recreating the instance.
        return mRestrictionsManager.getApplicationRestrictions();
    }
}
