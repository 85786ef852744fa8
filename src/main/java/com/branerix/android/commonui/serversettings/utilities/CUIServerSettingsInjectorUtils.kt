/*
 * Central place where the server settings library gets its dependencies. The host activity must
 * implement CUIIServerSettingsDelegate: the repository and user delegate are read from it. The
 * barcode generator and QR code processor are fixed defaults that do not depend on the activity.
 */
package com.branerix.android.commonui.serversettings.utilities

import android.app.Activity
import com.branerix.android.commonui.barcodescanner.CUIBarcodeGeneratorZXing
import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeGenerator
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsDelegate
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsUserDelegate
import com.branerix.android.commonui.serversettings.data.defaultdata.CUIIServerQRCodeProcessor
import com.branerix.android.commonui.serversettings.data.defaultdata.CUIServerQRCodeProcessor

/**
 * This class lets us wire up code dependencies and tell our app classes what implementation to use.
 */
object CUIServerSettingsInjectorUtils {
    /**
     * Provides [CUIIServerSettingsRepository] by accessing the injected [CUIIServerSettingsDelegate]
     *
     * @param activity Activity that needs repository dependency
     * @return the injected [CUIIServerSettingsRepository] for the calling code to use
     */
    fun provideServerSettingsRepository(activity: Activity): CUIIServerSettingsRepository {
        // Reads the repository from the delegate on each call rather than caching it.
        return provideServerSettingsDelegate(activity).serverRepository
    }

    /**
     * Provides [CUIIServerSettingsDelegate] by casting the given activity
     *
     * @param activity Activity that implements [CUIIServerSettingsDelegate]
     * @return the injected [CUIIServerSettingsDelegate] for the calling code to use
     */
    fun provideServerSettingsDelegate(activity: Activity): CUIIServerSettingsDelegate {
        // A plain cast: an activity that does not implement the interface makes this throw
        // ClassCastException, which also makes the repository and user-delegate providers fail.
        return activity as CUIIServerSettingsDelegate
    }

    /**
     * Provides [CUIIBarcodeGenerator] with the default implementation [CUIBarcodeGeneratorZXing]
     *
     * @return a [CUIIBarcodeGenerator] for use in this library
     */
    fun provideBarcodeGenerator(): CUIIBarcodeGenerator {
        // Creates a new generator on every call.
        return CUIBarcodeGeneratorZXing()
    }

    /**
     * Provides [CUIIServerQRCodeProcessor] with the default implementation [CUIServerQRCodeProcessor]
     *
     * @return a [CUIIServerQRCodeProcessor] for use in this library
     */
    fun provideQRCodeProcessor(): CUIIServerQRCodeProcessor {
        // Returns the CUIServerQRCodeProcessor object itself, so all callers share one instance.
        return CUIServerQRCodeProcessor
    }

    /**
     * Provides [CUIIServerSettingsUserDelegate] by accessing the injected [CUIIServerSettingsDelegate]
     *
     * @param activity Activity that needs the user delegate
     * @return a [CUIIServerSettingsUserDelegate] for use in this library
     */
    fun provideUserDelegate(activity: Activity): CUIIServerSettingsUserDelegate? {
        // Uses the same cast as provideServerSettingsDelegate, so the same activity requirement
        // applies.
        return provideServerSettingsDelegate(activity).userDelegate
    }
}
