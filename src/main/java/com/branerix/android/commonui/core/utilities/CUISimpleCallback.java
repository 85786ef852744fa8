/*
 * Single-method callback that receives one value of type T.
 */
package com.branerix.android.commonui.core.utilities;

public interface CUISimpleCallback<T> {

    void callback(T obj);

}
