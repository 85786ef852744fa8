/*
 * Mutable pair of an asynchronous result and a handle that can cancel the work producing it. Each
 * one-argument constructor leaves the other field null, and either field can be set later.
 */
package com.branerix.android.commonui.core.utilities;

public class CUIAsynchronousData<T> {

    private CUIAsynchronousResult<T> mData;
    private CUIAsynchronousHandle mHandle;

    public CUIAsynchronousData(CUIAsynchronousResult<T> data) {
        mData = data;
    }

    public CUIAsynchronousData(CUIAsynchronousHandle handle) {
        mHandle = handle;
    }

    public CUIAsynchronousData(CUIAsynchronousResult<T> data, CUIAsynchronousHandle handle) {
        mData = data;
        mHandle = handle;
    }

    public CUIAsynchronousResult<T> getData() {
        return mData;
    }

    public CUIAsynchronousHandle getHandle() {
        return mHandle;
    }

    public void setData(CUIAsynchronousResult<T> data) {
        mData = data;
    }

    public void setHandle(CUIAsynchronousHandle handle) {
        mHandle = handle;
    }

}
