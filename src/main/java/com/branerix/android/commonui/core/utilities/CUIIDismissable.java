/*
 * Single-method interface for objects that can be dismissed.
 */
package com.branerix.android.commonui.core.utilities;

public interface CUIIDismissable {

    void dismiss();

}
