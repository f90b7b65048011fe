package app.articles.list

/**
 * A home content item, of the kinds ContentTypeSwitchMap numbers.
 */
class ContentItem {
    enum class Type { ARTICLE, VIDEO }
}
