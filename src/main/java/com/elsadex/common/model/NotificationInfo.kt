/*
 * Carries a notification's numeric id with an optional title and message, and is Serializable.
 */
package com.elsadex.common.model

import java.io.Serializable

data class NotificationInfo(
    val notificationId: Int,
    val title: String? = null,
    val message: String? = null
) : Serializable
