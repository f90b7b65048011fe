/*
 * Being Parcelable, it can travel in Intent extras and fragment arguments alongside the article.
 */
package com.elsadex.cadence.model.content

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Where the patient opened an article from; the article screen gets it with the article.
 */
@Parcelize
enum class ArticleSource : Parcelable {
    FOR_YOU,
    VIDEO_TESTIMONIALS,
    CATEGORY,
    SEARCH
}
