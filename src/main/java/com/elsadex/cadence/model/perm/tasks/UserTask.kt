package com.elsadex.cadence.model.perm.tasks

import android.os.Parcelable

import java.util.Date

import kotlinx.android.parcel.Parcelize

/**
 * One task of the perm-candidate journey. The task screens receive it in their arguments, so it
 * is Parcelable. contentKeys names the articles of an EDUCATION task.
 */
@Parcelize
data class UserTask(
    val id: String,
    val title: String,
    val header: String? = null,
    val description: String? = null,
    val type: TaskType,
    val status: TaskStatus,
    val date: Date? = null,
    val taskUpdatedDate: Date? = null,
    val contentKeys: List<String>? = null
) : Parcelable
