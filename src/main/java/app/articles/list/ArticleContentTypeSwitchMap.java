/*
 * Maps each Article.ContentType ordinal to a case number: VIDEO gets 1, and every other constant
 * keeps the array default of 0.
 */
package app.articles.list;

import com.elsadex.cadence.model.content.Article;

/**
 * Switch map for article content types
 */
public final class ArticleContentTypeSwitchMap {
    public static final int[] $SwitchMap$com$elsadex$cadence$model$content$Article$ContentType = new int[Article.ContentType.values().length];

    static {
        $SwitchMap$com$elsadex$cadence$model$content$Article$ContentType[Article.ContentType.VIDEO.ordinal()] = 1;
    }
}
