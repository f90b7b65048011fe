/*
 * Tells ListAdapter how PermTasksViewModel list items line up between two list versions.
 * areItemsTheSame settles identity for each subtype, then areContentsTheSame decides through
 * equals whether a matched item must be rebound.
 */
package e.d.a.b.lists

import androidx.recyclerview.widget.DiffUtil
import com.elsadex.cadence.viewmodel.PermTasksViewModel

class PermTaskDiffCallback : DiffUtil.ItemCallback<PermTasksViewModel.ListItem>() {
    /**
     * Relies on ListItem's equals, so a changed field causes a rebind only if equals compares it.
     */
    override fun areContentsTheSame(
        oldItem: PermTasksViewModel.ListItem,
        newItem: PermTasksViewModel.ListItem
    ): Boolean = oldItem == newItem

    // Items are matched by their title resource or task id; the contact card is always the same item
    override fun areItemsTheSame(
        oldItem: PermTasksViewModel.ListItem,
        newItem: PermTasksViewModel.ListItem
    ): Boolean = when(oldItem) {
        is PermTasksViewModel.ListItem.Title -> newItem is PermTasksViewModel.ListItem.Title && oldItem.title ==  newItem.title 
        is PermTasksViewModel.ListItem.TitleWithProgress -> newItem is PermTasksViewModel.ListItem.TitleWithProgress && oldItem.title ==  newItem.title 
        is PermTasksViewModel.ListItem.Task -> newItem is PermTasksViewModel.ListItem.Task && oldItem.id ==  newItem.id 
        is PermTasksViewModel.ListItem.EndItem -> newItem is PermTasksViewModel.ListItem.EndItem
    }
}
