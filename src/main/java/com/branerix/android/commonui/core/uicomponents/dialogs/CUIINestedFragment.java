package com.branerix.android.commonui.core.uicomponents.dialogs;

/**
 * Optional contract for nested fragments that want the host dialog, the skip-on-back behaviour or
 * cancel notification.
 */
public interface CUIINestedFragment
{
    /**
     *
     * @param containerDialogFragment reference to the parent dialog
     */
    void setContainerDialogFragment(CUIDialogFragment containerDialogFragment);

    /**
     *
     * @return true to drop this fragment from the back stack once another fragment is pushed on top of it
     */
    boolean skipOnBackButton();

    /**
     * Will be called if the dialog is canceled.
     */
    void onCancel();
}
