/*
 * Declares an empty class with no members or behaviour.
 */
package com.branerix.ln.nonconformancereporting;

public class DataBindingTriggerClass {

}
