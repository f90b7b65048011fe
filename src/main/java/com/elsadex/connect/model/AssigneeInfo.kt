package com.elsadex.connect.model

import android.os.Parcelable

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * Every field has a default, so an empty instance can be built; only attendingSalesrep and the
 * cached color can change after construction.
 */
@Parcelize
data class AssigneeInfo(
    val id: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val repDesignation: String = "",
    val email: String = "",
    val phone: String = "",
    var attendingSalesrep: Boolean = false,
) : Parcelable {

    /**
     * Avatar colour picked by the contact lists; 0 until one is picked. It stays out of equals and
     * the Parcel, so it is picked again after the contact is passed on.
     */
    @IgnoredOnParcel
    var color: Int = 0

    /**
     * First and last name joined by a space; a blank part is left out.
     */
    fun fullName(): String = listOf(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")
}
