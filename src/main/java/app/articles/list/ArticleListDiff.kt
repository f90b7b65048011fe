/*
 * Diffs two article lists using ArticleItemCallback's id and equality checks.
 */
package app.articles.list

import com.elsadex.cadence.model.ArticleListItem

class ArticleListDiff(
    oldList: List<ArticleListItem>,
    newList: List<ArticleListItem>
) : BaseListDiffCallback<ArticleListItem>(
    oldList,
    newList,
    ArticleItemCallback()
)
