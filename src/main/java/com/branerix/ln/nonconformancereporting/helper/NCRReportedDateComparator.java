/*
 * Orders NCR records newest first by reportedDate, parsed with DATE_FORMAT_9.
 */
package com.branerix.ln.nonconformancereporting.helper;

import com.branerix.ln.nonconformancereporting.reports.NCR;

import java.util.Comparator;
import java.util.Date;

public class NCRReportedDateComparator implements Comparator<NCR> {

    @Override
    public int compare(NCR  first, NCR second) {
        try {
            Date f2 = DateUtils.getDate(first.reportedDate, DateUtils.DATE_FORMAT_9);
            Date f = DateUtils.getDate(second.reportedDate, DateUtils.DATE_FORMAT_9);
            // Comparing second to first reverses the natural order; an unparsable date makes
            // getDate return null, the call throws, and the pair counts as equal.
            return f.compareTo(f2);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
