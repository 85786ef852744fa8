/*
 * Plain holder for a library's name, license URL and version.
 */
package com.branerix.ln.nonconformancereporting.settings;

public class Dependency {

    public String libName;
    public String libLicenseUrl;
    public String libVersion;
}
