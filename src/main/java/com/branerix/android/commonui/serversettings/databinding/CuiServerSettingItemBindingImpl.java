/*
 * Implements the row binding by recording which inputs changed in a bit mask and applying only the
 * affected view updates on the next binding pass. Each setter stores its value, ORs in its own bit
 * and requests a rebind. The bits are: server 0x1, click 0x2, dragged 0x4, context menu 0x8, long
 * click 0x10, edit mode 0x20 and enabled 0x40. invalidateAll sets 0x80, which forces every view
 * update. executeBindings snapshots and clears the mask under the object lock, derives visibility
 * flags, text and backgrounds, and writes each to views only when its guard bits are set.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.branerix.android.commonui.core.uicomponents.CUIBindingAdaptersKt;
import com.branerix.android.commonui.serversettings.BR;
import com.branerix.android.commonui.serversettings.R;
import com.branerix.android.commonui.serversettings.data.CUIIServer;

public class CuiServerSettingItemBindingImpl extends CuiServerSettingItemBinding {

    /**
     * Neither table is present, so mapBindings finds the views only through the tags that the
     * layout gives to bound views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Row body in slot 1; it receives the click, the long click and the selectable background.
     */
    @NonNull
    private final ConstraintLayout mboundView1;
    /**
     * Overlay frame in slot 8; it is hidden only when enabled is true.
     */
    @NonNull
    private final FrameLayout mboundView8;

    public CuiServerSettingItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots are mapped: slot 0 is the root frame, and slots 1 to 8 are the inner views,
        // either passed to the parent or kept here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (ImageView) bindings[6]
            , (ImageView) bindings[7]
            , (ImageView) bindings[3]
            , (TextView) bindings[4]
            , (FrameLayout) bindings[0]
            , (TextView) bindings[5]
            );
        // Clearing the tags removes the lookup markers used by mapBindings, so no bound view keeps
        // a leftover tag.
        this.checked.setTag(null);
        this.contextMenuIcon.setTag(null);
        this.dragHandle.setTag(null);
        this.mboundView1 = (ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView8 = (FrameLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.multiSelectedIcon.setTag(null);
        this.serverName.setTag(null);
        this.serverSettingItemContainer.setTag(null);
        this.serverUrl.setTag(null);
        // Tags the root with this binding so that a later lookup from the view returns this
        // instance.
        setRootTag(root);
        // Schedules the first full pass, so every view is set even before any variable is
        // supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is the one bit no setter uses, and every guard in executeBindings includes
                // it, so plain assignment here still leads to all views being reapplied.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a pass is pending, including the initial all-ones value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches by variable id so generic callers can set values without the concrete
        // setters. The header binding fed in CuiServerSettingsAppNameBindingImpl works this way.
        // Returns false for ids this layout does not declare, and a value of the wrong type fails
        // the cast.
        boolean variableSet = true;
        if (BR.server == variableId) {
            setServer((CUIIServer) variable);
        }
        else if (BR.serverClickListener == variableId) {
            setServerClickListener((View.OnClickListener) variable);
        }
        else if (BR.dragged == variableId) {
            setDragged((Boolean) variable);
        }
        else if (BR.contextMenuClickListener == variableId) {
            setContextMenuClickListener((View.OnClickListener) variable);
        }
        else if (BR.serverLongClickListener == variableId) {
            setServerLongClickListener((View.OnLongClickListener) variable);
        }
        else if (BR.editModeActivated == variableId) {
            setEditModeActivated((Boolean) variable);
        }
        else if (BR.enabled == variableId) {
            setEnabled((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The server feeds text, selection, the MDM icon and the drag handle, so its bit 0x1 appears
     * in both the 0x81 and the 0xa1 guards.
     */
    public void setServer(@Nullable CUIIServer Server) {
        this.mServer = Server;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding are told at once, while the view refresh waits for the
        // scheduled pass.
        notifyPropertyChanged(BR.server);
        super.requestRebind();
    }
    public void setServerClickListener(@Nullable View.OnClickListener ServerClickListener) {
        this.mServerClickListener = ServerClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.serverClickListener);
        super.requestRebind();
    }
    public void setDragged(@Nullable Boolean Dragged) {
        this.mDragged = Dragged;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.dragged);
        super.requestRebind();
    }
    public void setContextMenuClickListener(@Nullable View.OnClickListener ContextMenuClickListener) {
        this.mContextMenuClickListener = ContextMenuClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.contextMenuClickListener);
        super.requestRebind();
    }
    public void setServerLongClickListener(@Nullable View.OnLongClickListener ServerLongClickListener) {
        this.mServerLongClickListener = ServerLongClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.serverLongClickListener);
        super.requestRebind();
    }
    public void setEditModeActivated(@Nullable Boolean EditModeActivated) {
        this.mEditModeActivated = EditModeActivated;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.editModeActivated);
        super.requestRebind();
    }
    public void setEnabled(@Nullable Boolean Enabled) {
        this.mEnabled = Enabled;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.enabled);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, since the local field count is 0, so there is never a
        // field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a setter called during this pass sets bits
            // for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads each field once into a local, so one pass works from one consistent set of values.
        CUIIServer server = mServer;
        View.OnClickListener serverClickListener = mServerClickListener;
        Boolean dragged = mDragged;
        View.OnClickListener contextMenuClickListener = mContextMenuClickListener;
        View.OnLongClickListener serverLongClickListener = mServerLongClickListener;
        Boolean editModeActivated = mEditModeActivated;
        Boolean enabled = mEnabled;
        String serverNameText = null;
        String serverUrlText = null;
        Drawable mdmDrawable = null;
        boolean editMode = false;
        boolean checkedInvisible = false;
        boolean dragHandleInvisible = false;
        boolean multiSelectedInvisible = false;
        // Defaults for absent inputs: style 0, no background attribute, and visibility 0, which is
        // View.VISIBLE.
        int textStyle = 0;
        int containerBackgroundAttr = 0;
        int overlayVisibility = 0;

        if ((dirtyFlags & 0xa1L) != 0) {
            // A null server counts as unselected.
            boolean selected = server != null && server.isSelected();
            // safeUnbox turns a null Boolean into false, so edit mode stays off until it is set.
            editMode = ViewDataBinding.safeUnbox(editModeActivated);
            // Example: if only setServer ran, the mask is 0x1, so this check passes and the 0xa0
            // check below is skipped; multiSelectedInvisible then stays at its default, and it is
            // applied only under 0xa0 anyway.
            if ((dirtyFlags & 0x81L) != 0) {
                textStyle = selected ? 1 : 0;
            }
            if ((dirtyFlags & 0xa0L) != 0) {
                multiSelectedInvisible = !editMode;
            }
            if ((dirtyFlags & 0x81L) != 0) {
                boolean mdmServer = false;
                if (server != null) {
                    serverNameText = server.getName();
                    mdmServer = server.isMDMServer();
                    serverUrlText = server.getURL();
                }
                // Only an MDM server gets a start drawable; null clears any icon set for a server
                // bound earlier.
                mdmDrawable = mdmServer ? AppCompatResources.getDrawable(this.serverName.getContext(), R.drawable.ic_mdm_indication_lunchbox_24dp) : null;
            }
            // Example: a selected server outside edit mode gives false, so the check mark shows;
            // entering edit mode hides it even for the selected server.
            checkedInvisible = !selected || editMode;
            // in edit mode the handle stays visible only for servers that can be reordered
            dragHandleInvisible = !editMode || !(server != null && server.canBeReordered());
        }
        if ((dirtyFlags & 0x84L) != 0) {
            // Only the dragged state gets the theme's windowBackground attribute; otherwise 0 is
            // passed on.
            if (ViewDataBinding.safeUnbox(dragged)) {
                containerBackgroundAttr = android.R.attr.windowBackground;
            }
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            if (ViewDataBinding.safeUnbox(enabled)) {
                // The overlay is removed only when enabled is true; false or null leaves it at 0,
                // which is visible.
                overlayVisibility = View.GONE;
            }
        }
        if ((dirtyFlags & 0xa1L) != 0) {
            CUIBindingAdaptersKt.bindIsInvisible(this.checked, checkedInvisible);
            CUIBindingAdaptersKt.bindIsInvisible(this.dragHandle, dragHandleInvisible);
        }
        if ((dirtyFlags & 0x88L) != 0) {
            this.contextMenuIcon.setOnClickListener(contextMenuClickListener);
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            // The context menu icon is hidden exactly when edit mode is on, and the multi-select
            // icon gets the opposite flag.
            CUIBindingAdaptersKt.bindIsInvisible(this.contextMenuIcon, editMode);
            CUIBindingAdaptersKt.bindIsInvisible(this.multiSelectedIcon, multiSelectedInvisible);
        }
        if ((dirtyFlags & 0x82L) != 0) {
            // The click and the long click both go to the row body in slot 1, not to the outer
            // container.
            this.mboundView1.setOnClickListener(serverClickListener);
        }
        if ((dirtyFlags & 0x90L) != 0) {
            com.branerix.android.commonui.serversettings.adapters.CUIBindingAdaptersKt.bindOnLongClick(this.mboundView1, serverLongClickListener);
        }
        // The selectable background depends on no variable, so it is set only on a full
        // invalidation.
        if ((dirtyFlags & 0x80L) != 0) {
            ViewBindingAdapter.setBackground(this.mboundView1, AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.cui_list_selectable_item_background));
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            this.mboundView8.setVisibility(overlayVisibility);
        }
        if ((dirtyFlags & 0x81L) != 0) {
            // All four text updates share the server bit, so name, start icon, style and URL
            // always change together.
            TextViewBindingAdapter.setDrawableStart(this.serverName, mdmDrawable);
            TextViewBindingAdapter.setText(this.serverName, serverNameText);
            com.branerix.android.commonui.serversettings.adapters.CUIBindingAdaptersKt.bindTextStyle(this.serverName, textStyle);
            TextViewBindingAdapter.setText(this.serverUrl, serverUrlText);
        }
        if ((dirtyFlags & 0x84L) != 0) {
            // Receives 0 when the row is not dragged, or when dragged is null.
            com.branerix.android.commonui.serversettings.adapters.CUIBindingAdaptersKt.bindAttrBackground(this.serverSettingItemContainer, containerBackgroundAttr);
        }
    }
    /**
     * Starts as all ones, so hasPendingBindings reports true until the constructor's invalidateAll
     * narrows the mask to 0x80.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
