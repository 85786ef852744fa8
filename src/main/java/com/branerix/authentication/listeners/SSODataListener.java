package com.branerix.authentication.listeners;

import android.content.Context;

/**
 * Receives the results of SSODataManager's add, update and remove calls.
 */
public interface SSODataListener {

    void onError(String errorMessage);

    void oSuccessfullyAddedUserDetails();

    void onSuccessfullyUpdatedUserDetails();

    void onPermissionError(Context context, String errorMessage);
}
