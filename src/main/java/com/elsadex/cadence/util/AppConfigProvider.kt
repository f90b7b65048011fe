package com.elsadex.cadence.util

/**
 * Implemented by the application object, which Koin hands out under this type.
 */
interface AppConfigProvider
