/*
 * Base holder whose bind runs the subclass's onBind with itemView as the receiver, then returns
 * that view.
 */
package contacts.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: T, position: Int): View {
        itemView.onBind(item, position)
        return itemView
    }

    abstract fun View.onBind(item: T, position: Int)
}
