/*
 * Maps ContentItem.Type ordinals to case numbers once, in the static block: ARTICLE is 1 and VIDEO
 * is 2, and any other type keeps 0.
 */
package app.articles.list;

/**
 * Switch map for content item types
 */
public final class ContentTypeSwitchMap {
    public static final int[] $SwitchMap$app$main$ui$home$articles$ContentItem$Type = new int[ContentItem.Type.values().length];

    static {
        $SwitchMap$app$main$ui$home$articles$ContentItem$Type[ContentItem.Type.ARTICLE.ordinal()] = 1;
        $SwitchMap$app$main$ui$home$articles$ContentItem$Type[ContentItem.Type.VIDEO.ordinal()] = 2;
    }
}
