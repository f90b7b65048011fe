package com.elsadex.learn.data

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

/**
 * A data class representing a content source cited in an article.
 *
 * @property name The name of the source.
 * @property url The URL to the source.
 */
@Keep
@Parcelize
data class Source(
    val name: String,
    val url: String
) : Parcelable
