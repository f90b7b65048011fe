/*
 * Fixed scope list that launchAuthorization requests when no scopes are passed.
 */
package app.fitbit.oauth

object DefaultScopes {
    val scopes: List<FitbitScope> = listOf(
        FitbitScope.ACTIVITY,
        FitbitScope.SLEEP,
        FitbitScope.WEIGHT,
        FitbitScope.NUTRITION,
        FitbitScope.HEARTRATE
    )
}
