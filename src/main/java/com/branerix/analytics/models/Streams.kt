/*
 * Holds streams, initially none, and a segmentation strategy defaulting to "DEFAULT".
 */
package com.branerix.analytics.models

data class Streams (
    var streams: ArrayList<Stream> = arrayListOf(),
    val segmentationStrategy: String = "DEFAULT"
)
