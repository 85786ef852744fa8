/*
 * Data-binding adapters that fill a Spinner with descriptive items and bind its selected index two
 * ways to a MutableLiveData<Int>. Setting "items" builds a new CUIDescriptiveArrayAdapter each
 * time. "currentItemIndex" moves the spinner to the LiveData's index. When the user picks a row,
 * the listener calls onChange, and data binding then reads selectedItemPosition through the
 * inverse adapter and writes it back into the LiveData.
 */
package com.branerix.android.commonui.core.adapters

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import androidx.lifecycle.MutableLiveData
import com.branerix.android.commonui.core.model.CUIDescriptiveArrayItem

@BindingAdapter("items")
fun bindDescriptiveItems(
    spinner: Spinner,
    descriptiveItems: Array<CUIDescriptiveArrayItem>
) {
    val context = spinner.context

    // Create an adapter using the descriptive items and a default spinner layout.
    val adapter = CUIDescriptiveArrayAdapter(
        context, android.R.layout.simple_spinner_item,
        descriptiveItems
    )

    // Specify the layout to use when the list of choices appears.
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

    // Replacing the adapter drops the previous adapter and its items.
    spinner.adapter = adapter
}

@BindingAdapter("currentItemIndex")
fun bindCurrentItem(
    spinner: Spinner,
    currentItemIndexData: MutableLiveData<Int>
) {
    val currentItemIndex = currentItemIndexData.value

    // A null LiveData value leaves the selection as it is. The position check keeps an index that
    // came from the spinner itself, through the inverse binding, from being pushed back into it.
    currentItemIndex?.let { itemIndex ->
        if (spinner.selectedItemPosition != itemIndex) spinner.setSelection(
            itemIndex
        )
    }
}

@InverseBindingAdapter(attribute = "currentItemIndex")
fun inverseBindCurrentItem(spinner: Spinner): Int = spinner.selectedItemPosition


@BindingAdapter("currentItemIndexAttrChanged")
fun bindCurrentItemAttrChanged(
    spinner: Spinner,
    listener: InverseBindingListener
) {
    // Replaces any listener already on the spinner, so only the binding is told of selections.
    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            listener.onChange()
        }

        // Clearing the selection does not notify the binding, so the LiveData keeps its last
        // index.
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }
}
