/*
 * Each constant's scope field is the lowercase spelling of its name, and adding a scope means
 * adding a constant.
 */
package app.fitbit.oauth

/**
 * The Fitbit OAuth 2 scopes the app asks for, each with the name the authorization page takes.
 */
enum class FitbitScope(val scope: String) {
    ACTIVITY("activity"),
    SLEEP("sleep"),
    HEARTRATE("heartrate"),
    WEIGHT("weight"),
    NUTRITION("nutrition")
}
