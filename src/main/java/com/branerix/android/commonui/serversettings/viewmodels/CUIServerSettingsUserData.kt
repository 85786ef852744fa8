package com.branerix.android.commonui.serversettings.viewmodels

import androidx.lifecycle.LiveData
import com.branerix.android.commonui.core.model.CUIAppName
import com.branerix.android.commonui.core.model.CUIScaleAndOffset
import com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData

/**
 * This class store information about a User (both signed or not) so as to be displayed in the
 * corresponding fragment.
 * @property viewModel ViewModel used in the fragment
 * @property applicationName Application's name
 * @property scaleAndOffset [LiveData] with the current value for scale and offset
 * @property bottomButtonData Data for the bottom buttons
 */
class CUIServerSettingsUserData(
    val viewModel: CUIServerSettingsUserViewModel,
    val applicationName: CUIAppName,
    val scaleAndOffset: LiveData<CUIScaleAndOffset?>,
    vararg val bottomButtonData: CUIFrameBottomButtonData
)
