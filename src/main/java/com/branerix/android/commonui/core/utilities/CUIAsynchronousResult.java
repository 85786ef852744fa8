/*
 * Holds either a result value or an error message; each constructor sets one field and leaves the
 * other null.
 */
package com.branerix.android.commonui.core.utilities;

public class CUIAsynchronousResult<R> {

    private R mResult;
    private String mError;

    /**
     * The argument's static type is T, not String, so this always reaches the result constructor,
     * even when T is String; createErrorResult reaches the error constructor the same way.
     */
    public static <T> CUIAsynchronousResult<T> createSuccessfulResult(T result){
        return new CUIAsynchronousResult<>(result);
    }

    public static <T> CUIAsynchronousResult<T> createErrorResult(String error){
        return new CUIAsynchronousResult<>(error);
    }

    public CUIAsynchronousResult(R result) {
        mResult = result;
    }

    public CUIAsynchronousResult(String error) {
        mError = error;
    }

    public R getResult() {
        return mResult;
    }

    public String getError() {
        return mError;
    }

}
