/*
 * Holds a select outcome: success flag, rows and error text, all empty by default.
 */
package com.branerix.ln.nonconformancereporting.offline;

import java.util.ArrayList;
import java.util.List;

public class NCDBResult {
    boolean isSuccess;
    List<?> list = new ArrayList<>();
    String errorMessage = "";
}
