/*
 * A HashSet of selected items that passes the whole set to a CUIISelectionMonitor after each
 * mutation. It reports allElementsChecked(true) when its size reaches the total from
 * totalNumberOfElementsProvider, and false when a full set is about to lose elements. The total is
 * read from the provider at each check, so it may change between calls.
 */
package com.branerix.android.commonui.core.utilities

import java.util.HashSet

/**
 * Just like a [HashSet] but it is monitoring the number of selected elements and if necessary calls [CUIISelectionMonitor.allElementsChecked]
 */
class CUISelectionMonitoringHashSet<T>(private val selectionMonitor: CUIISelectionMonitor<T>, private val totalNumberOfElementsProvider: () -> Int) : HashSet<T>() {
    override val size: Int
        get() = super.size

    /**
     * The lambda reads allElements.size at each check, so later changes to a mutable collection
     * are picked up.
     */
    constructor(selectionMonitor: CUIISelectionMonitor<T>, allElements: Collection<T>)
            : this(selectionMonitor, { allElements.size })

    /**
     * For removals this runs before the change, so a full set reports false just before shrinking:
     * with a total of 3 and size 3, remove or clear calls allElementsChecked(false).
     */
    private fun checkAllElementsChecked(elementAdded: Boolean) {
        if (size == totalNumberOfElementsProvider()) {
            selectionMonitor.allElementsChecked(elementAdded)
        }
    }

    override fun add(element: T): Boolean = super.add(element).also {
        checkAllElementsChecked(true)
        selectionMonitor.onSelectedElementsUpdated(this)
    }

    override fun clear() {
        checkAllElementsChecked(false)
        super.clear()
        selectionMonitor.onSelectedElementsUpdated(this)
    }

    override fun remove(element: T): Boolean {
        checkAllElementsChecked(false)
        return super.remove(element).also {
            selectionMonitor.onSelectedElementsUpdated(this)
        }
    }

    override fun addAll(elements: Collection<T>): Boolean =
        super.addAll(elements).also {
            checkAllElementsChecked(true)
            selectionMonitor.onSelectedElementsUpdated(this)
        }

    /**
     * Compares the size before and after retainAll, so false is reported only when the set was
     * full and actually lost elements.
     */
    override fun retainAll(elements: Collection<T>): Boolean {
        val oldSize = size
        val result = super.retainAll(elements)
        if (size < oldSize && oldSize == totalNumberOfElementsProvider()) selectionMonitor.allElementsChecked(false)
        selectionMonitor.onSelectedElementsUpdated(this)
        return result
    }
}
