/*
 * Holds a list row view that binds no data and has no behavior.
 */
package app.tracking.summary

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
