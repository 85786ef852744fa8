/*
 * Pairs a short and a long description. toString returns only the short one, while equality and
 * hashing use both.
 */
package com.branerix.android.commonui.core.model

open class CUIDescriptiveArrayItem(val shortDescription: String,
                                            val longDescription: String) {

    override fun toString(): String =
            shortDescription

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        // Comparing javaClass returns false for a null other. It also keeps a subclass instance
        // from equalling a base instance that has the same descriptions.
        if (javaClass != other?.javaClass)
            return false

        other as CUIDescriptiveArrayItem

        if (shortDescription != other.shortDescription)
            return false

        if (longDescription != other.longDescription)
            return false

        return true
    }

    /**
     * Consistent with equals: for example, hashes 5 and 7 give 31 * 5 + 7 = 162.
     */
    override fun hashCode(): Int {
        var result = shortDescription.hashCode()
        result = 31 * result + longDescription.hashCode()
        return result
    }
}
