/*
 * Names the three availability results: nothing found, found, or found but under a different
 * tenant.
 */
package com.branerix.authentication;

/**
 * Holds the answer of SSODataManager.checkUserDataAvailabilityForServe.
 */
public class SSOData {

    public enum SSODataAvailablity {
        SSODataAvailabilityNotFound,
        SSODataAvailabilityFound,
        SSODataAvailabilityFoundWithDifferentTenant
    }
}
