/*
 * Plain record of an NC origin with ID, description, an inbound/outbound setting and a checked
 * flag. Its label is the description.
 */
package com.branerix.ln.nonconformancereporting.settings;

public class NCOrigin {


    public String orgId;
    public String orgDesc;
    public String openInboundOutbound;
    public boolean isChecked;

    public final static String ORIGIN_INBOUND = "inbound";
    public final static String ORIGIN_OUTBOUND = "outbound";
    public static String ORIGIN_INBOUND_OUTBOUND_BOTH = "both";

    @Override
    public String toString() {
        // Returns the description, which is null unless it has been set.
        return orgDesc;
    }
}
