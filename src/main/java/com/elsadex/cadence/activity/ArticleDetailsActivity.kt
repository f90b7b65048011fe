/*
 * Shows one article in a detail fragment, taking the Article and ArticleSource from extras written
 * by createIntent under the same keys read back later. It reports the article to its caller via
 * setResult: at once for non-video content, but for videos only after a child result with request
 * code 10000 and RESULT_OK, which also marks it read in appPreferences.
 */
package com.elsadex.cadence.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import app.extensions.addReadArticle
import app.extensions.getExtra
import app.extensions.switchFragment
import app.learn.categories.PatientArticleDetailFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.content.Article
import com.elsadex.cadence.model.content.ArticleSource

class ArticleDetailsActivity : BaseActivity() {
    companion object ArticleDetailsLauncher {
        fun createIntent(context: Context, article: Article, source: ArticleSource): Intent {
            val intent = Intent(context, ArticleDetailsActivity::class.java)
            intent.putExtra("activity.extra.article", article)
            // The cast selects the Parcelable overload of putExtra, so the source is stored as a
            // Parcelable.
            intent.putExtra("activity.extra.source", source as Parcelable)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_single_fragment)

        val pair = getArticleAndSource()
        if (pair != null) {
            switchFragment(fragment = PatientArticleDetailFragment.create(pair.first, pair.second), addToBackStack = false)
            // Video articles get no result here; their RESULT_OK is set only in onActivityResult.
            if(pair.first.contentType != Article.ContentType.VIDEO) {
                setResult(Activity.RESULT_OK, Intent().putExtra("activity.extra.article", pair.first))
            }
        } else {
            // Without both extras there is nothing to show, so the activity closes.
            finish()
        }
    }

    /**
     * Returns null if either extra is missing; the source is only read once the article is found.
     */
    private fun getArticleAndSource(): Pair<Article, ArticleSource>? {
        val article = this.getExtra<Article>("activity.extra.article")
        if (article != null) {
            val source = getExtra<ArticleSource>("activity.extra.source")
            if (source != null) {
                return article to source
            }
        }

        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        this.getExtra<Article>("activity.extra.article")?.let { article ->
            if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
                appPreferences.addReadArticle(article.id)
                setResult(resultCode, Intent().putExtra("activity.extra.article", article))
            }
        }

    }
}
