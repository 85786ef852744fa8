package com.branerix.android.commonui.serversettings.adapters

import androidx.recyclerview.widget.DiffUtil

import com.branerix.android.commonui.serversettings.data.CUIIServer

/**
 * Two rows show the same server when their IDs match; their contents are the same when every
 * value the row displays is equal, since an implementation's equals may compare the ID alone.
 */
internal class CUIServerDiffCallback : DiffUtil.ItemCallback<CUIIServer>() {

    override fun areItemsTheSame(oldItem: CUIIServer, newItem: CUIIServer): Boolean {
        return oldItem.ID == newItem.ID
    }

    override fun areContentsTheSame(oldItem: CUIIServer, newItem: CUIIServer): Boolean {
        return oldItem.name == newItem.name &&
                oldItem.URL == newItem.URL &&
                oldItem.isSelected == newItem.isSelected &&
                oldItem.isMDMServer == newItem.isMDMServer &&
                oldItem.canBeReordered() == newItem.canBeReordered()
    }
}
