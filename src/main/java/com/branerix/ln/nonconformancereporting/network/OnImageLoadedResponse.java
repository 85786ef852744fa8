package com.branerix.ln.nonconformancereporting.network;

import android.graphics.Bitmap;

/**
 * This is an interface class implemented by response receiving
 * classes.
 */

public interface OnImageLoadedResponse {
    /**
     * The bitmap is null when the download or decode failed or the server answered 202.
     */
    void onImageLoaded(Bitmap bitmap,BDEResponse bdeResponse);
    /**
     * Called only when no network is available before the task starts.
     */
    void onImageLoadFailure();
}
