/*
 * Drives a multi-step log entry flow. Each step other than submit only updates the step, title and
 * trial summary in state. LogStep.Submit sends the mapper's pending entries to the API, sets the
 * update_activities flag, reschedules reminders and moves to the congratulation step. Private save
 * and skip handlers record one analytics event per step and then pass the step chosen by
 * entryMapper to submitLog. Dependencies are cast to ApiClient, StorageImpl and Analytics, so they
 * must be those implementations.
 */
package com.elsadex.track.log

import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import g6.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import l6.Analytics
import l6.StorageImpl
import m7.TrackApi
import m7.TrackEventBus
import m7.TrackStorage
import o7.LogInput
import o7.LogState
import o7.SubmitError
import o7.TrialSummary
import p7.DefaultEntryMapper
import p7.EntryMapper
import p7.LogStep
import r7.ReminderScheduler
import java.net.UnknownHostException

internal class LogViewModel(
    private val trackApi: TrackApi,
    private val trackEventBus: TrackEventBus,
    private val trackStorage: TrackStorage,
    private val reminderScheduler: ReminderScheduler,
) : ViewModel() {
    private val mutableState = MutableStateFlow(LogState(step = LogStep.None, title = null))
    /**
     * Every title, trial summary, pending entry list and next step comes from whichever mapper is
     * set when a call runs, so replacing it mid-flow changes later results.
     */
    internal var entryMapper: EntryMapper = DefaultEntryMapper()

    internal val state: StateFlow<LogState> = mutableState.asStateFlow()

    /**
     * Clears only error; step, title and loading flags stay as they are.
     */
    internal fun resetState() {
        mutableState.update { it.copy(error = null) }
    }

    internal suspend fun submitLog(step: LogStep) {
        // Example: LogStep.Pain only sets step to Pain, with the mapper's title for a null second
        // argument and its trial summary; nothing is sent or logged.
        if (step != LogStep.Submit) {
            mutableState.update {
                it.copy(
                    step = step,
                    title = entryMapper.titleFor(step, null),
                    trialSummary = entryMapper.trialSummaryFor(step),
                )
            }
            return
        }
        // Any exception in the steps below, including ones thrown after submitLogs has returned,
        // ends in the catch block with isLoading reset.
        try {
            mutableState.update { it.copy(isLoading = true) }

            val logs = entryMapper.pendingEntries()
            (trackApi as ApiClient).service.submitLogs(logs)
            (trackStorage as StorageImpl).preferences.sharedPreferences.edit {
                putBoolean("update_activities", true)
            }

            (trackEventBus as Analytics).tracker.logEvent("log added", "submitted" to "yes")

            reminderScheduler.cancel(logs)
            reminderScheduler.schedule(logs)

            mutableState.update {
                it.copy(
                    step = LogStep.Congratulation,
                    title = null,
                    summary = (trackStorage as StorageImpl).preferences.summary(),
                    isLoading = false,
                )
            }
        } catch (e: Exception) {
            val stackTrace = Thread.currentThread().stackTrace
            (trackEventBus as Analytics).tracker.logException(e, stackTrace)
            (trackEventBus as Analytics).tracker.logEvent("log added", "submitted" to "no")

            // Only UnknownHostException maps to NoNetworkConnection; every other failure,
            // including timeouts, becomes GenericError.
            val error = when (e) {
                is UnknownHostException -> SubmitError.NoNetworkConnection
                else -> SubmitError.GenericError
            }

            mutableState.update { it.copy(isLoading = false, error = error) }
        }
    }

    private suspend fun saveEntry(step: LogStep, data: LogInput) {
        when (step) {
            LogStep.Sleep -> (trackEventBus as Analytics).tracker.logEvent("log sleep", "action" to "save")
            LogStep.Pain -> (trackEventBus as Analytics).tracker.logEvent("log pain", "action" to "save")
            LogStep.Activity -> (trackEventBus as Analytics).tracker.logEvent("log activity", "action" to "save")
            LogStep.EndTrial -> {
                // A null or incomplete trial summary counts as not complete and logs the comments
                // event instead.
                val isComplete = (mutableState.value.trialSummary as TrialSummary?)?.isComplete() == true
                if (isComplete) (trackEventBus as Analytics).tracker.logEvent("log trial summary", "action" to "save")
                else (trackEventBus as Analytics).tracker.logEvent("log comments", "action" to "save")
            }
            else -> {}
        }

        // If the mapper resolves to LogStep.Submit, this triggers the network submission;
        // otherwise it only advances the step.
        submitLog(entryMapper.resolveStep(step, data))
    }

    private suspend fun skipEntry(step: LogStep, data: LogInput) {
        when (step) {
            LogStep.Sleep -> (trackEventBus as Analytics).tracker.logEvent("log sleep", "action" to "skip")
            LogStep.Pain -> (trackEventBus as Analytics).tracker.logEvent("log pain", "action" to "skip")
            LogStep.Activity -> (trackEventBus as Analytics).tracker.logEvent("log activity", "action" to "skip")
            LogStep.EndTrial -> {
                val isComplete = (mutableState.value.trialSummary as TrialSummary?)?.isComplete() == true
                if (isComplete) (trackEventBus as Analytics).tracker.logEvent("log trial summary", "action" to "skip")
                else (trackEventBus as Analytics).tracker.logEvent("log comments", "action" to "skip")
            }
            else -> {}
        }

        // Same hand-off as saveEntry; only the analytics action differs.
        submitLog(entryMapper.resolveStep(step, data))
    }
}
