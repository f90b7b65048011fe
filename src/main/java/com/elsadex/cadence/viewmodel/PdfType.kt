/*
 * Lists the two PDF kinds, trial and health data, as enum constants.
 */
package com.elsadex.cadence.viewmodel

enum class PdfType { TRIAL_PDF, HEALTH_DATA_PDF }
