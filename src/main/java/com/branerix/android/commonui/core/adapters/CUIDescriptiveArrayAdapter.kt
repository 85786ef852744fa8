/*
 * An ArrayAdapter of CUIDescriptiveArrayItem whose shown row displays each item's longDescription.
 * Every constructor passes its arguments on to ArrayAdapter, which keeps the item list, and also
 * stores the context, the row layout, the TextView id (0 when none is given) and one
 * LayoutInflater. getView sends each row through createViewFromResource, which reuses or inflates
 * the row, finds its TextView and writes the item's text into it. getDropDownView is not
 * overridden, so drop-down rows keep ArrayAdapter's own rendering of the item.
 */
package com.branerix.android.commonui.core.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.branerix.android.commonui.core.model.CUIDescriptiveArrayItem

/**
 * A custom ArrayAdapter for a SpinnerView
 */
class CUIDescriptiveArrayAdapter : ArrayAdapter<CUIDescriptiveArrayItem> {

    /**
     * Used only to turn mFieldId into a resource name for the error message when the TextView is
     * missing.
     */
    private val mContext: Context

    // The layout to inflate each row.
    private var mResource: Int

    // The id of the TextView within the row layout, or 0 if the whole row is the TextView
    private val mFieldId: Int

    /**
     * Created once in each constructor and reused for every row that has to be inflated.
     */
    private val mInflater: LayoutInflater

    /**
     * With no TextView id, each row's root view must itself be a TextView; the list starts empty
     * here.
     */
    constructor(context: Context, @LayoutRes resource: Int) : super(context, resource) {
        mContext = context
        mFieldId = 0
        mInflater = LayoutInflater.from(context)
        mResource = resource
    }

    /**
     * With a TextView id, the TextView is looked up inside each inflated row instead of being the
     * row itself.
     */
    constructor(
        context: Context,
        @LayoutRes resource: Int,
        @IdRes textViewResourceId: Int
    ) : super(context, resource, textViewResourceId) {
        mContext = context
        mFieldId = textViewResourceId
        mInflater = LayoutInflater.from(context)
        mResource = resource
    }

    /**
     * The array and list constructors below differ from the two above only in handing the initial
     * items to ArrayAdapter.
     */
    constructor(context: Context, @LayoutRes resource: Int, objects: Array<CUIDescriptiveArrayItem>) : super(
        context,
        resource,
        objects
    ) {
        mContext = context
        mFieldId = 0
        mInflater = LayoutInflater.from(context)
        mResource = resource
    }

    constructor(
        context: Context,
        @LayoutRes resource: Int,
        @IdRes textViewResourceId: Int,
        objects: Array<CUIDescriptiveArrayItem>
    ) : super(context, resource, textViewResourceId, objects) {
        mContext = context
        mFieldId = textViewResourceId
        mInflater = LayoutInflater.from(context)
        mResource = resource
    }

    constructor(context: Context, @LayoutRes resource: Int, objects: List<CUIDescriptiveArrayItem>) : super(
        context,
        resource,
        objects
    ) {
        mContext = context
        mFieldId = 0
        mInflater = LayoutInflater.from(context)
        mResource = resource
    }

    constructor(
        context: Context,
        @LayoutRes resource: Int,
        @IdRes textViewResourceId: Int,
        objects: List<CUIDescriptiveArrayItem>
    ) : super(context, resource, textViewResourceId, objects) {
        mContext = context
        mFieldId = textViewResourceId
        mInflater = LayoutInflater.from(context)
        mResource = resource
    }

    /**
     * The selected row shown in the closed spinner comes from here.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createViewFromResource(mInflater, position, convertView, parent, mResource)
    }

    @SuppressLint("ResourceType")
    private fun createViewFromResource(
        inflater: LayoutInflater,
        position: Int, convertView: View?, parent: ViewGroup,
        resource: Int
    ): View {
        // A recycled convertView already has the layout, so only its text is rewritten; otherwise
        // the row is inflated without being attached to parent.
        val view: View =
            convertView ?: inflater.inflate(resource, parent, false)

        // A missing child view throws RuntimeException, which the ClassCastException handler below
        // does not catch, so it reaches the caller unchanged.
        val text: TextView = try {
            if (mFieldId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                view as TextView
            } else {
                //  Otherwise, find the TextView field within the layout
                view.findViewById(mFieldId) ?: throw RuntimeException(
                    "Failed to find view with ID " +
                            mContext.resources.getResourceName(mFieldId) +
                            " in item layout"
                )
            }
        } catch (ex: ClassCastException) {
            // Reached when mFieldId is 0 but the row's root view is not a TextView; the cast
            // failure is rethrown as IllegalStateException with the original as its cause.
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView")
            throw IllegalStateException(
                "ArrayAdapter requires the resource ID to be a TextView", ex
            )
        }

        val item = getItem(position)

        // A null item or description leaves the TextView empty.
        text.text = item?.longDescription

        return view
    }


}
