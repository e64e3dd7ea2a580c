/*
 * Feeds (code, name) motor types to a spinner. ArrayAdapter fills each row with its item's
 * toString, such as "(3, name)", and both the closed and drop-down views then have just the name
 * written over that text.
 */
package it.valsavik.ambrogiolibrarytest.arch.ui.impl

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import it.valsavik.ambrogiolibrary.robots.MotorRepository

/** A spinner adapter over motor types (code, name) that shows each type's name. */
class WheelsAdapter(
    context: Context,
    resource: Int,
    val motorRepository: MotorRepository,
    val items: List<Pair<Int, String>>
) : ArrayAdapter<Pair<Int, String>>(context, resource, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
        named(position, super.getView(position, convertView, parent))

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup) =
        named(position, super.getDropDownView(position, convertView, parent))

    /**
     * The cast requires resource to be a layout whose root is a TextView; any other root throws
     * ClassCastException.
     */
    private fun named(position: Int, view: View) = view.apply { (this as TextView).text = items[position].second }

    /** The position of the motor type with this code, or -1. */
    fun findItemPosition(motorCode: Short) = items.indexOfFirst { it.first == motorCode.toInt() }
}
