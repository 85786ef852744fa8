/*
 * Holds the names of the managed configuration keys read from the EMM restrictions bundle, plus
 * the shared ROOTED flag.
 */
package com.branerix.ln.nonconformancereporting.mdm;

public class MDMConstants {

    /**
     * A boxed Boolean, so it stays null until some code assigns it.
     */
    public static Boolean ROOTED;

    static final String PERFORM_DEVICE_CHECK = "Perform Device Check";

    //Managed server configuration keys from the EMM server
    static final String FORCE_ANALYTICS = "Force Analytics";
    static final String MANAGED_SERVER_CONSTANT = "Managed Server";
    public static final String ALLOW_CUSTOM_SERVER_LIST = "Allow Custom Server List";
    static final String MANAGED_SERVER = "Managed Server 1";
    static final String MANAGED_SERVER_LIST = "Managed Server List";
    static final String CALLBACK_URL = "com.branerix.LN.nonconformancereporting://oidc_callback";
}
