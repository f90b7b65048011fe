/*
 * The four phases of the patient's trial, in the order they occur.
 */
package com.elsadex.cadence.model.response.userinfo

/**
 * Where today falls against the patient's trial: before it, on its first day, during it, after it.
 */
enum class TrialState {
    EARLY_BIRD,
    DAY_ZERO,
    IN_TRIAL,
    TRIAL_OVER
}
