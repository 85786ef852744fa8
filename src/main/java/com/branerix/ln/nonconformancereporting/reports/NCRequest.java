/*
 * Holds the period type, period number and year of a request, plus a master-data fetch flag.
 */
package com.branerix.ln.nonconformancereporting.reports;

public class NCRequest {

    public String requestPeriodType;
    public int requestPeriodNumber;
    public int requestYear;
    public boolean isFetchingMasterData;
}
