package com.branerix.android.commonui.serversettings.sharing

import androidx.lifecycle.LiveData
import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult
import com.branerix.android.commonui.core.utilities.CUIEvent
import java.io.File

interface CUIIServerSettingsSharingViewModelDelegate {

    /**
     * After sharing selected servers, the sharedQRCodes live data will update with the results.
     */
    val sharedQRCodes: LiveData<CUIEvent<CUIResult<List<File>>>>
}
