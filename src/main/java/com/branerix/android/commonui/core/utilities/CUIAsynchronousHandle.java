/*
 * Single-method handle through which pending asynchronous work is cancelled.
 */
package com.branerix.android.commonui.core.utilities;

public interface CUIAsynchronousHandle {

    void cancel();

}
