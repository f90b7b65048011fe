/*
 * The wearable sources that health data and linked accounts can come from.
 */
package com.elsadex.cadence.model.response.wearables

enum class HealthApp { FITBIT, GOOGLE }
