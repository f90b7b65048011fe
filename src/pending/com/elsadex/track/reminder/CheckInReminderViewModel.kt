/*
 * Fetches check-in reminders from the server, passes them to the scheduler and tracks progress in
 * a state flow. A load first sets isLoading. Success then marks the state as loaded, while a
 * failure is reported and mapped to a reminder error.
 */
package com.elsadex.track.reminder

import androidx.lifecycle.ViewModel

import api.TrackApiImpl

import events.TrackEventBusImpl

import java.net.UnknownHostException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import reminders.ReminderError
import reminders.RemindersScheduler

import reminderstate.initialCheckInReminderState

import tracking.TrackApi
import tracking.TrackEventBus
import tracking.TrackStorage

class CheckInReminderViewModel(
    val trackApi: TrackApi,
    val trackEventBus: TrackEventBus,
    val trackStorage: TrackStorage,
    val remindersScheduler: RemindersScheduler
) : ViewModel() {

    /**
     * The initial state is derived from the storage and the scheduler before any load.
     */
    val stateFlow = MutableStateFlow(initialCheckInReminderState(trackStorage, remindersScheduler))
    val state = stateFlow.asStateFlow()

    /**
     * Returns true once reminders are fetched and scheduled. Any throwable, including one raised
     * while scheduling, yields false instead of propagating.
     */
    suspend fun loadCheckInReminders(): Boolean {
        stateFlow.update { it.copy(isLoading = true) }
        return try {
            // Casts to the concrete implementation to reach its service, so any other TrackApi
            // type throws here and lands in the catch.
            remindersScheduler.scheduleReminders((trackApi as TrackApiImpl).service.getReminders())

            stateFlow.update { it.copy(isLoading = false, isLoaded = true) }
            true
        } catch (cause: Throwable) {
            (trackEventBus as TrackEventBusImpl).errorReporter.report(cause, Thread.currentThread().stackTrace)

            // A missing host is treated as no network connection, and every other failure becomes
            // a generic error.
            val error = if (cause is UnknownHostException) ReminderError.NoNetworkConnection else ReminderError.GenericError
            stateFlow.update { it.copy(isLoading = false, error = error) }
            false
        }
    }
}
