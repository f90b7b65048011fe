/*
 * A view model that holds injected analytics and preferences and declares no state or behaviour of
 * its own.
 */
package com.elsadex.commonapp.home.activation

import analytics.AppAnalytics

import androidx.lifecycle.ViewModel

import javax.inject.Inject

import preferences.AppPreferences

class ActivationViewModel @Inject constructor(
    private val appAnalytics: AppAnalytics,
    private val appPreferences: AppPreferences,
) : ViewModel()
