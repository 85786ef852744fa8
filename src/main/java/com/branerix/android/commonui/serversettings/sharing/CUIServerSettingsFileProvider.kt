/*
 * Empty FileProvider subclass; all file-sharing behavior is inherited from FileProvider.
 */
package com.branerix.android.commonui.serversettings.sharing

import androidx.core.content.FileProvider

class CUIServerSettingsFileProvider : FileProvider()
