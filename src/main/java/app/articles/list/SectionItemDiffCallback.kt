package app.articles.list

import androidx.recyclerview.widget.DiffUtil
import com.elsadex.cadence.model.LearnSection

class SectionItemDiffCallback : DiffUtil.ItemCallback<LearnSection>() {
    override fun areItemsTheSame(oldItem: LearnSection, newItem: LearnSection): Boolean {
        // Sections of the same type are treated as the same item, whatever their content
        return oldItem.javaClass == newItem.javaClass
    }

    /**
     * Compared with equals, so a section whose content changed but kept its class is rebound in
     * place.
     */
    override fun areContentsTheSame(oldItem: LearnSection, newItem: LearnSection) = oldItem == newItem
}
