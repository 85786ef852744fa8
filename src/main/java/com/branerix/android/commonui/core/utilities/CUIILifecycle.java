/*
 * Reports whether an owner is stopped and supplies its context.
 */
package com.branerix.android.commonui.core.utilities;

import android.content.Context;

public interface CUIILifecycle {

    boolean isStopped();

    Context getContext();

}
