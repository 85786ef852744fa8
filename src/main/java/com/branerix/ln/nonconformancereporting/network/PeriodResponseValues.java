/*
 * Plain holder for one period's year, number, dates and employee name.
 */
package com.branerix.ln.nonconformancereporting.network;

public class PeriodResponseValues {
    public long year;
    public long periodNumber;
    public String startDate;
    public String endDate;
    public String empName;

}
