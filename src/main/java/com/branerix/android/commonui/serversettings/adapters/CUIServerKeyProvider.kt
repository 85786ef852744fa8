package com.branerix.android.commonui.serversettings.adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * Maps the server IDs used as selection keys to positions in the adapter's current list.
 */
internal class CUIServerKeyProvider(private val adapter: CUIServerSettingsMainAdapter) {

    /**
     * Returns [RecyclerView.NO_POSITION] when no server in the current list has the ID.
     */
    fun getPosition(key: String): Int {
        val item = adapter.getItemById(key) ?: return RecyclerView.NO_POSITION
        return adapter.getAdapterPosition(item)
    }
}
