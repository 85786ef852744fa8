package com.branerix.ln.nonconformancereporting.network;

import java.security.cert.X509Certificate;

/**
 * This is an interface class implemented by response receiving
 * classes.
 * <p>
 * It contains different call back to the caller.
 */

public interface OnNetworkResponseCallbacks {
    /**
     * Download success passes both arguments as null.
     */
    void onSuccess(BDERequest bdeRequest, BDEResponse bdeResponse);

    /**
     * Request, response and message are all null for offline or download failures.
     */
    void onErrorCallback(BDERequest bdeRequest, BDEResponse bdeResponse, String errorMessage);


    /**
     * Used when the error reply has no body or no parseable message.
     */
    void onNullResponse(BDERequest bdeRequest, BDEResponse bdeResponse);

    void onAuthorizationFailed(BDERequest bdeRequest, BDEResponse bdeResponse);

    void onCertAllow(BDERequest bdeRequest, BDEResponse bdeResponse, X509Certificate cert);

    void onServerNotTrusted(BDERequest bdeRequest, BDEResponse bdeResponse, X509Certificate cert);

}
