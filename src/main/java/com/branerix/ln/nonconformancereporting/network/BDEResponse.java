package com.branerix.ln.nonconformancereporting.network;

/**
 * This is the Bean class for all Response messages.
 * <p>
 * It will have Response success flag ,
 * Response Http code
 * Response values are there.
 */

public class BDEResponse {


    /**
     * Body text from the input stream on 2xx, or from the error stream otherwise; stays null if
     * the request threw.
     */
    public String response;
    public int code;
    public boolean isSuccess;
}
