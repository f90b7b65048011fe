/*
 * Renders a mixed list of PermTasksViewModel items through ListAdapter: section titles, titles
 * with a progress bar, tasks and a closing contact card. ListAdapter diffs each submitted list
 * with PermTaskDiffCallback. getItemViewType maps each subtype to its layout id,
 * onCreateViewHolder turns that id back into the matching holder, and onBindViewHolder casts the
 * item to the subtype that holder expects. Task taps report the task id, and card taps call
 * onContactMeClicked.
 */
package e.d.a.b.lists

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.cadence.R.id as ViewIds
import contacts.adapter.ItemViewHolder
import app.extensions.formatDisplayDate
import app.extensions.inflate
import app.extensions.throttleClick
import com.elsadex.cadence.R
import com.elsadex.cadence.model.perm.tasks.TaskStatus
import com.elsadex.cadence.view.CircularProgressImageView
import com.elsadex.cadence.viewmodel.PermTasksViewModel

class PermTasksAdapter(
    private val onTaskClicked: (String) -> Unit,
    private val onContactMeClicked: () -> Unit
) : ListAdapter<PermTasksViewModel.ListItem, RecyclerView.ViewHolder>(PermTaskDiffCallback()) {

    /**
     * Layout ids double as view type ids, so each subtype needs a distinct layout or
     * onCreateViewHolder builds the wrong holder.
     */
    override fun getItemViewType(position: Int): Int = when(getItem(position)) {
        is PermTasksViewModel.ListItem.Title -> R.layout.list_item_task_title
        is PermTasksViewModel.ListItem.TitleWithProgress -> R.layout.list_item_task_title_with_progress
        is PermTasksViewModel.ListItem.Task -> R.layout.list_item_task
        is PermTasksViewModel.ListItem.EndItem -> R.layout.contact_me_card
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The casts hold because the view type and the holder come from the same subtype. The
        // contact card's anonymous holder matches no branch and is never bound; its click is set
        // once at creation.
        when(holder) {
            is TitleViewHolder -> holder.bind(item as PermTasksViewModel.ListItem.Title, position)
            is TitleWithProgressViewHolder -> holder.bind(item as PermTasksViewModel.ListItem.TitleWithProgress, position)
            is TaskViewHolder -> holder.bind(item as PermTasksViewModel.ListItem.Task, position)
        }
    }

    /**
     * Any view type that getItemViewType does not produce throws IllegalStateException through
     * error.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when(viewType) {
        R.layout.contact_me_card -> {
            val view = parent.inflate(viewType, false)
            view.setOnClickListener {
                onContactMeClicked()
            }
            object : RecyclerView.ViewHolder(view) {}
        }
        R.layout.list_item_task -> TaskViewHolder(parent.inflate(viewType, false), onTaskClicked)
        R.layout.list_item_task_title -> TitleViewHolder(parent.inflate(viewType, false))
        R.layout.list_item_task_title_with_progress -> TitleWithProgressViewHolder(parent.inflate(viewType, false))
        else -> error("Unexpected view type: $viewType")
    }

    class TitleViewHolder(itemView: View) : ItemViewHolder<PermTasksViewModel.ListItem.Title>(itemView) {
        override fun View.onBind(item: PermTasksViewModel.ListItem.Title, position: Int) {
            findViewById<TextView>(ViewIds.tvTitle).setText(item.title)
        }
    }

    class TitleWithProgressViewHolder(itemView: View) : ItemViewHolder<PermTasksViewModel.ListItem.TitleWithProgress>(itemView) {
        override fun View.onBind(item: PermTasksViewModel.ListItem.TitleWithProgress, position: Int) {
            findViewById<TextView>(ViewIds.tvProgressTitle).setText(item.title)
            findViewById<ProgressBar>(ViewIds.pbCompleteness).progress = item.progress
        }
    }

    class TaskViewHolder(
        itemView: View,
        private val onTaskClicked: (String) -> Unit
    ) : ItemViewHolder<PermTasksViewModel.ListItem.Task>(itemView) {
        override fun View.onBind(item: PermTasksViewModel.ListItem.Task, position: Int) {
            findViewById<CircularProgressImageView>(ViewIds.imgTaskProgress).setProgress(item.progress)
            findViewById<TextView>(ViewIds.tvTaskTitle).text = item.title
            // Description is the task date, else the article progress, else a fixed label
            findViewById<TextView>(ViewIds.tvDescription).text = when {
                // A date wins even when article counts exist. With no date, articlesRead 2 and
                // articlesTotal 5, the text becomes lbl_articles_reviewed filled with 2 and 5.
                item.date != null -> item.date.formatDisplayDate(itemView.context)
                item.articlesRead != null && item.articlesTotal != null -> context.getString(
                    R.string.lbl_articles_reviewed,
                    item.articlesRead,
                    item.articlesTotal
                )
                item.descriptionRes != null -> context.getString(item.descriptionRes)
                else -> ""
            }

            findViewById<TextView>(ViewIds.tvDescription).apply {
                // The text is read back after the when above, so the empty else branch hides the
                // view; enabled is true only for DONE.
                visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
                isEnabled = item.status == TaskStatus.DONE
            }

            // Set on each bind so the callback captures this item's id, not one from an earlier
            // bind of a recycled row.
            throttleClick {
                onTaskClicked(item.id)
            }
        }
    }
}
