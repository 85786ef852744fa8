/*
 * Receives the row events that ServerViewHolder forwards: taps, long taps, drag starts and
 * context-icon clicks. CUIServerSettingsMainAdapter implements it.
 */
package com.branerix.android.commonui.serversettings.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.branerix.android.commonui.serversettings.data.CUIIServer

internal interface CUIServerSettingsMainListener {
    fun serverTapped(server: CUIIServer)
    fun serverLongTapped(server: CUIIServer)
    fun startDrag(viewHolder: RecyclerView.ViewHolder)
    fun onContextMenuIconClicked(server: CUIIServer, view: View)
}
