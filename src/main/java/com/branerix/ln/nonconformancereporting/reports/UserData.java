/*
 * Holds one user's profile, accounting period, company and site, and app-lock settings as public
 * mutable fields, with no validation and no behaviour besides toString. Callers read and write the
 * fields directly.
 */
package com.branerix.ln.nonconformancereporting.reports;

import android.graphics.Bitmap;

public class UserData {

    public String periodNumber;
    public String periodYear;
    public String profilePhotoPath;
    public String title;
    public String userName;
    public String firstName;
    public String lastName;
    public Bitmap bitmap;
    public String userEmail;
    public String personId;
    public String userCompId;
    public String userCompDesc;
    public String userSiteId;
    public String empName;
    public boolean isDebugEnabled;
    public boolean isSiteImpl;
    public boolean isAssgToMe;
    /**
     * Choices are kept as strings, and a new instance starts at "0" for both camera quality and
     * display period.
     */
    public String cameraQualityChoice = "0";
    public String displayPeriodChoice = "0";
    public String userPin;
    public boolean isOffline = false;
    public boolean hasPasscode;
    /**
     * Fingerprint starts enabled, unlike the other boolean flags, which default to false.
     */
    public boolean hasFingerPrint = true;
    /**
     * Lock time also defaults to a string value, "1", and toString labels it passcodeLockTime.
     */
    public String lockTime = "1";
    public boolean shouldErase;
    public String passcodeFailCount;
    public boolean hasLoggedInFirstTime;
    public String periodStartDate;
    public String periodEndDate;
    public String ifsPersonId;
    public String id;


    @Override
    public String toString() {
        // The output leaves out userCompDesc, empName, periodStartDate and periodEndDate. The
        // bitmap appears through Bitmap's default toString, not its pixel content.
        return "UserData{" +
                "periodNumber='" + periodNumber + '\'' +
                ", periodYear='" + periodYear + '\'' +
                ", profilePhotoPath='" + profilePhotoPath + '\'' +
                ", title='" + title + '\'' +
                ", userName='" + userName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", bitmap=" + bitmap +
                ", userEmail='" + userEmail + '\'' +
                ", personId='" + personId + '\'' +
                ", userCompId='" + userCompId + '\'' +
                ", userSiteId='" + userSiteId + '\'' +
                ", isDebugEnabled=" + isDebugEnabled +
                ", isSiteImpl=" + isSiteImpl +
                ", isAssgToMe=" + isAssgToMe +
                ", cameraQualityChoice='" + cameraQualityChoice + '\'' +
                ", displayPeriodChoice='" + displayPeriodChoice + '\'' +
                ", userPin='" + userPin + '\'' +
                ", isOffline=" + isOffline +
                ", hasPasscode=" + hasPasscode +
                ", hasFingerPrint=" + hasFingerPrint +
                ", passcodeLockTime='" + lockTime + '\'' +
                ", shouldErase=" + shouldErase +
                ", passcodeFailCount='" + passcodeFailCount + '\'' +
                ", hasLoggedInFirstTime=" + hasLoggedInFirstTime +
                ", ifsPersonId='" + ifsPersonId + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
