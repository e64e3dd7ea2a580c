/*
 * Fills one row of the tag list from a Tag: the name and rssi through format strings, the date
 * only when present, the icon resource, and a battery image picked from the level.
 */
package it.valsavik.ambrogiolibrarytest.amico

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import it.valsavik.ambrogiolibrarytest.R

class SimpleAmicoHolder(view: View) : BaseHolder(view) {

    fun bind(tag: Tag) {
        val context = itemView.context
        // With name 7 and rssi -43, these format strings give the test's "Amico 7" and "-43 dBm".
        itemView.findViewById<TextView>(R.id.name).text = context.getString(R.string.amico_name, tag.name)
        itemView.findViewById<TextView>(R.id.rssi).text = context.getString(R.string.rssi, tag.rssi)
        itemView.findViewById<TextView>(R.id.date).text = tag.date?.let { robotDateToString(it) } ?: ""
        itemView.findViewById<ImageView>(R.id.icon).setImageResource(tag.icon)
        itemView.findViewById<ImageView>(R.id.battery).setImageDrawable(context.resources.getBatteryDrawable(tag.batteryLevel))
    }

    companion object {
        /**
         * The row is inflated without attaching, as RecyclerView adds it to the parent itself.
         */
        fun create(parent: ViewGroup) =
            SimpleAmicoHolder(LayoutInflater.from(parent.context).inflate(R.layout.amico_item, parent, false))
    }
}
