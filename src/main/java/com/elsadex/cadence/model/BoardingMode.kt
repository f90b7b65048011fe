/*
 * OnboardingActivity uses NORMAL when its intent carries no mode.
 */
package com.elsadex.cadence.model

/**
 * How onboarding was reached: a fresh install, or a magic link that carries the patient's account.
 */
enum class BoardingMode {
    NORMAL,
    MAGIC_LINK
}
