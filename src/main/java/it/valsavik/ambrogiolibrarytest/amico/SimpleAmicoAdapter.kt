/*
 * Adapter that holds the Tag rows, redraws them all whenever items is replaced and passes row taps
 * to onTagClick.
 */
package it.valsavik.ambrogiolibrarytest.amico

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class SimpleAmicoAdapter(
        friends: List<Tag>?
) : RecyclerView.Adapter<SimpleAmicoHolder>() {

    var items: List<Tag> = friends ?: emptyList()
        set(value) {
            field = value
            // No diff is computed, so every row rebinds.
            notifyDataSetChanged()
        }

    /** Called with the tag of a tapped row. */
    var onTagClick: ((Tag) -> Unit)? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SimpleAmicoHolder.create(parent)

    override fun onBindViewHolder(holder: SimpleAmicoHolder, position: Int) {
        holder.bind(items[holder.adapterPosition])
        // The position is read at tap time, so the tag reported matches the row's current
        // position.
        holder.itemView.setOnClickListener { onTagClick?.invoke(items[holder.adapterPosition]) }
    }

    override fun getItemCount() = items.size


}
