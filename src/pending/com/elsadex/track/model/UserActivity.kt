/*
 * Models one logged user activity: a timestamp with an optional zone, a kind, and optional sleep,
 * activity and pain ratings that each allow skip.
 */
package com.elsadex.track.model

/**
 * Every property has a default, so an empty instance can be built.
 */
data class UserActivity(
    val activityTimestamp: Long = 0,
    val zoneId: String? = null,
    val type: Type? = null,
    val content: String? = null,
    val sleepLevel: SleepLevel? = null,
    val note: String? = null,
    val activityLevel: Level? = null,
    val painLevel: Level? = null,
    val requestCallback: Boolean = false
) {
    enum class Type { Sleep, Pain, Goal, Assessment, PostTrial }
    enum class SleepLevel { worse, same, better, skip }
    enum class Level { more, same, less, skip }
}
