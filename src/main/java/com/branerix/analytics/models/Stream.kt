/*
 * Groups an application with its events and views, both initially empty.
 */
package com.branerix.analytics.models

data class Stream (
    var application: Application,
    var applicationEvents: ArrayList<ApplicationEvent> = arrayListOf(),
    var views: ArrayList<View> = arrayListOf()
)
