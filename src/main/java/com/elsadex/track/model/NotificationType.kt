/*
 * Enumerates notification kinds, each exposing its lowercase name as entry.
 */
package com.elsadex.track.model

enum class NotificationType {
    MORNING, AFTERNOON, SUMMARY;

    val entry get() = name.lowercase()
}
