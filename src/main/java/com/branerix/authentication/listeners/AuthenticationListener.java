package com.branerix.authentication.listeners;

import android.content.Context;

/**
 * Receives the outcome of a sign-in or a token refresh from AuthenticationManager. Every callback
 * is delivered on the main thread.
 */
public interface AuthenticationListener {

    void onAuthenticationCompletedSuccessfully(Context context, String accessToken, String refreshToken, String idToken);

    void onAuthenticationFailedWithError(Context context, String errorMessage);

    void onAuthenticationCancelled(Context context);

    /**
     * Cancelled with the redirect that came back, when it carried neither a code nor an error.
     */
    void onAuthenticationCancelled(Context context, String callBackUrl);

    void onProgress(boolean status);
}
