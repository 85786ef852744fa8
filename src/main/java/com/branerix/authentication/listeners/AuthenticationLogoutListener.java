package com.branerix.authentication.listeners;

import android.content.Context;

/**
 * Receives the outcome of revoking the session's refresh token, on the main thread.
 */
public interface AuthenticationLogoutListener {

    void onLogoutSuccessfully(Context context);

    void onLogoutFailedWithError(Context context, String errorMessage);
}
