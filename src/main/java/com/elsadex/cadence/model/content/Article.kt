package com.elsadex.cadence.model.content

import android.os.Parcelable

import com.elsadex.learn.data.Source

import kotlinx.android.parcel.Parcelize

/**
 * One piece of learn content. Screens pass it to each other in Intents, so it is Parcelable.
 */
@Parcelize
data class Article(
    val id: String = "",
    val contentKey: String? = null,
    val title: String = "",
    val category: String = "",
    val description: String? = null,
    val imgUrl: String? = null,
    val videoUrl: String? = null,
    val webUrl: String? = null,
    val sources: List<Source>? = null,
    val contentType: ContentType? = null
) : Parcelable {

    /**
     * A content type the app has no case for arrives as null.
     */
    enum class ContentType { VIDEO }

    /**
     * True when the content carries no category name to show.
     */
    val isCategoryUnknown: Boolean
        get() = category.isBlank()
}
