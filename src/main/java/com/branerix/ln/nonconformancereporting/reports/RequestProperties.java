/*
 * Keeps session data in one process-wide object: the current request period, the company list, the
 * employee's details and the default origin settings. getInstance creates the object on its first
 * call and returns that same object afterwards, so the Context from the first call is the one kept
 * and later Contexts are ignored. isCloudSuiteMTEnv is a separate static flag that is read and set
 * without an instance and is null until set. Setters replace stored values, and getters return the
 * stored references.
 */
package com.branerix.ln.nonconformancereporting.reports;

import android.content.Context;

import com.branerix.ln.nonconformancereporting.settings.Company;

import java.util.ArrayList;

public class RequestProperties {
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static RequestProperties requestProperties;
    private Context context;
    private NCRequest ncRequest;
    private ArrayList<Company> companies = new ArrayList<>();
    private String empName;
    private String empId;
    private String empPicture;
    private String defaultOrginId;
    private String defaultOrginDesc;
    private String defaultOpenInboundOutbound;

    /**
     * A boxed Boolean, null until setCloudSuiteMTEnv is called. Assigning it to a primitive
     * boolean before then throws a NullPointerException.
     */
    static Boolean isCloudSuiteMTEnv;

    private RequestProperties(Context context) {
        this.context = context;
    }

    public static Boolean isCloudSuiteMTEnv() {
        return isCloudSuiteMTEnv;
    }


    public static void setCloudSuiteMTEnv(Boolean cloudSuiteMTEnv) {
        isCloudSuiteMTEnv = cloudSuiteMTEnv;
    }

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance.
     */
    public static synchronized RequestProperties getInstance(Context context) {
        if (requestProperties == null) {
            requestProperties = new RequestProperties(context);
        }
        return requestProperties;
    }


    /**
     * Returns null until setCurrentRequestInfo has been called.
     */
    public NCRequest getCurrentRequestInfo() {
        return ncRequest;
    }

    public void setCurrentRequestInfo(NCRequest ncRequest) {
        this.ncRequest = ncRequest;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it are seen by every
     * caller. It starts as an empty list.
     */
    public ArrayList<Company> getCompanies() {
        return companies;
    }

    /**
     * Replaces the stored list. Passing null makes later getCompanies calls return null.
     */
    public void setCompanies(ArrayList<Company> companies) {
        this.companies = companies;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getEmpPicture() {
        return empPicture;
    }

    public void setEmpPicture(String empPicture) {
        this.empPicture = empPicture;
    }

    public String getDefaultOrginId() {
        return defaultOrginId;
    }

    public void setDefaultOrginId(String defaultOrginId) {
        this.defaultOrginId = defaultOrginId;
    }

    public String getDefaultOrginDesc() {
        return defaultOrginDesc;
    }

    public void setDefaultOrginDesc(String defaultOrginDesc) {
        this.defaultOrginDesc = defaultOrginDesc;
    }

    public String getDefaultOpenInboundOutbound() {
        return defaultOpenInboundOutbound;
    }

    public void setDefaultOpenInboundOutbound(String defaultOpenInboundOutbound) {
        this.defaultOpenInboundOutbound = defaultOpenInboundOutbound;
    }
}
