package com.elsadex.cadence.model.content

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * An education task's article with its read state, and whether more than one article of the task
 * is still unread. The article screen receives it in its arguments, so it is Parcelable.
 */
@Parcelize
data class ArticleDetails(
    val article: Article,
    val isRead: Boolean,
    val hasNext: Boolean
) : Parcelable
