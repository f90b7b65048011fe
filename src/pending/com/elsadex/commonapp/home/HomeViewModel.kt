/*
 * Holds the home screen's state in one StateFlow of HomeState and fills it from preferences,
 * content providers and the server API. syncData pulls the trial stage and stage-dependent data
 * from the server into preferences. The loaders for tasks, cards, the article and the procedure
 * date read providers and preferences and copy the results into the state. updateProcedureDate,
 * for example, reads the implant date that syncData stores under "key_latest_implant". Most
 * branches depend on the trial stage, the activation flag and ordered comparisons between
 * TrialStage values.
 */
package com.elsadex.commonapp.home

import analytics.AppAnalytics
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import api.CadenceApi
import articles.ArticleProvider
import com.elsadex.campaign.t2p.model.EducationT2PTask
import com.elsadex.common.model.TrialStage
import com.elsadex.common.model.localTrialStartDate
import com.elsadex.commonapp.model.ActivationTask
import com.elsadex.commonapp.model.CheckInTask
import com.elsadex.commonapp.model.EducationTask
import com.elsadex.commonapp.model.GoalTask
import com.elsadex.commonapp.network.model.request.TrialPeriodRequest
import com.elsadex.reminder.data.LatestImplantDate
import com.google.gson.JsonSyntaxException
import contactcard.ContactMeCard
import contactme.ContactMeProvider
import deactivation.UserDeactivationUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import orderpatches.OrderPatchesProvider
import prefs.AppPreferences
import prefs.JsonStore
import referencecard.ReferenceCardProvider
import reminder.ReminderProvider
import t2p.T2PTaskProvider
import tracking.CheckInTrackTask
import tracking.GoalTrackTask
import tracking.TrackTask
import tracking.TrackTaskProvider
import trialreport.TrialReportProvider
import util.DateUtils
import java.time.LocalTime
import java.util.TimeZone

/**
 * Receives every collaborator through the constructor, and the initial state is computed from
 * appPreferences as soon as the instance is built.
 */
class HomeViewModel(
    private val appPreferences: AppPreferences,
    private val appAnalytics: AppAnalytics,
    private val cadenceApi: CadenceApi,
    private val trackTaskProvider: TrackTaskProvider,
    private val articleProvider: ArticleProvider,
    private val t2pTaskProvider: T2PTaskProvider,
    private val reminderProvider: ReminderProvider,
    private val trialReportProvider: TrialReportProvider,
    private val referenceCardProvider: ReferenceCardProvider,
    private val orderPatchesProvider: OrderPatchesProvider,
    private val contactMeProvider: ContactMeProvider,
    private val userDeactivationUseCase: UserDeactivationUseCase,
) : ViewModel() {

    /**
     * createInitialState runs during construction, so the greeting and name reflect that moment,
     * and the other HomeState fields start at their defaults until a loader fills them.
     */
    private val mutableState = MutableStateFlow(HomeState(createInitialState()))
    val state = mutableState.asStateFlow()

    /**
     * The "update_for_you_article" flag is cleared only after the provider returns, so if
     * getForYouArticle throws, the flag stays set.
     */
    private suspend fun fetchForYouArticle() {
        val article = articleProvider.getForYouArticle()

        appPreferences.preferences.edit {
            putBoolean("update_for_you_article", false)
        }
        mutableState.update { it.copy(forYouArticle = article) }
    }

    /**
     * Replaces referenceCards with the provider's cards alone. MutableStateFlow.update may rerun
     * its block when the state changes concurrently, so getCards can be called more than once for
     * a single call.
     */
    private suspend fun loadReferenceCards() {
        mutableState.update {
            val cards = mutableListOf<Any>()
            cards.addAll(referenceCardProvider.getCards())
            it.copy(referenceCards = cards.toList())
        }
    }

    /**
     * Picks the date from the stored trial stage. ImplantScheduled gives the actual implant date
     * tagged false, and Scheduled gives the planned trial start tagged true. Every other stage
     * gives an empty string tagged null. For ImplantScheduled with neither a stored nor a fetched
     * actual date, the state is left unchanged.
     */
    private suspend fun updateProcedureDate() {
        when (appPreferences.getTrialStage()) {
            TrialStage.ImplantScheduled -> {
                // Stored implant date first, the server only when nothing is stored
                val json = reminderProvider.appPreferences.preferences.getString("key_latest_implant", null)
                // Empty or malformed stored JSON counts as nothing stored and falls back to the
                // server, while other exceptions from JsonStore propagate.
                val storedProcedure = if (json.isNullOrEmpty()) {
                    null
                } else {
                    try {
                        JsonStore.fromJson(LatestImplantDate::class.java, json)
                    } catch (e: JsonSyntaxException) {
                        null
                    }
                }
                val patientId = reminderProvider.appPreferences.getPatient()?.id
                // With nothing stored and no patient id, no request is made and procedure stays
                // null.
                val procedure = storedProcedure
                    ?: patientId?.let { id ->
                        reminderProvider.cadenceApi.service.getLatestImplantDate(id)
                    }

                val actualDateProcedure = procedure?.actualProcedureDate
                actualDateProcedure?.let { dateProcedure ->
                    mutableState.update {
                        it.copy(procedureDate = dateProcedure to false)
                    }
                }
            }

            TrialStage.Scheduled -> {
                // A start date of 0 is treated as absent; any other value is formatted with the
                // "yyyy-MM-dd" pattern.
                val procedureDate = appPreferences.getPatient()?.localTrialStartDate
                    ?.takeIf { it != 0L }
                    ?.let { startDate -> DateUtils.format(startDate, "yyyy-MM-dd") }
                // An absent date is passed as an empty string, which the overload ignores, so an
                // earlier date stays in the state instead of being cleared.
                updateProcedureDate(
                    procedureDate ?: "",
                    isPlanned = true
                )
            }
            else -> {
                mutableState.update { it.copy(procedureDate = "" to null) }
            }
        }
    }

    /**
     * An empty dateString leaves the state untouched. The second value of the pair records a
     * planned date (true) versus an actual one (false).
     */
    private fun updateProcedureDate(dateString: String, isPlanned: Boolean) {
        if (dateString.isNotEmpty()) {
            mutableState.update {
                it.copy(procedureDate = dateString to isPlanned)
            }
        }
    }


    /**
     * Builds referenceCards in a fixed order: trial reports, order cards, reference cards, then
     * ContactMeCard only for ImplantCandidate or ImplantScheduled. Whichever of this and
     * loadReferenceCards runs later decides the field's content.
     */
    private suspend fun loadAllTasks() {
        mutableState.update {
            val cards = mutableListOf<Any>()
            cards.addAll(trialReportProvider.getReports())
            cards.addAll(orderPatchesProvider.getOrderCards())
            cards.addAll(referenceCardProvider.getCards())
            val list = mutableListOf<Any>()
            if (contactMeProvider.appPreferences.getTrialStage() in listOf(TrialStage.ImplantCandidate, TrialStage.ImplantScheduled))
               list.add(ContactMeCard)
            cards.addAll(list.toList())
            it.copy(referenceCards = cards.toList())
        }
    }

    /**
     * Activated users get track tasks plus education T2P tasks. Other users get only
     * ActivationTask, and trackTask becomes null.
     */
    private suspend fun loadTasks() {
        var track: TrackTask? = null
        val tasks = mutableListOf<Any>()

        if (appPreferences.isActivated()) {
            val trackTasks = trackTaskProvider.getTasks(true)
            // The goal and check-in cases are tested before the general TrackTask case and become
            // list items. Any other TrackTask becomes the header's track, and a later one
            // overwrites an earlier one.
            trackTasks.forEach { task ->
                when (task) {
                    is GoalTrackTask -> tasks.add(GoalTask(task))
                    is CheckInTrackTask -> tasks.add(CheckInTask(task.checkIn))
                    is TrackTask -> track = task
                }
            }
            // T2P tasks are fetched only when the stage stored in t2pTaskProvider's preferences is
            // ColdInstall or Scheduled; every other stage contributes none.
            val t2pTasks =
                when (t2pTaskProvider.appPreferences.getTrialStage()) {
                    TrialStage.ColdInstall,
                    TrialStage.Scheduled ->
                        t2pTaskProvider.fetchTasks()
                    else -> emptyList()
                }
            // Only EducationT2PTask entries become tasks; other T2P task types are skipped.
            t2pTasks.forEach { task ->
                when (task) {
                    is EducationT2PTask -> {
                        tasks.add(EducationTask(task.article))
                    }
                }
            }
        } else {
            tasks.add(ActivationTask)
        }

        // tasks and trackTask are replaced in the same update, so observers see both change
        // together.
        mutableState.update {
            it.copy(tasks = tasks.toList(), trackTask = track)
        }

    }

    /**
     * Follows one of three paths. ColdInstall saves the stage and learn content, then returns. A
     * warm call with an unchanged stage and no force refreshes at most one flagged item. Anything
     * else runs the full sync. API exceptions propagate to the caller.
     */
    private suspend fun syncData(force: Boolean) {
        val trialStage = cadenceApi.getTrialStage()

        // For activated users the patient record is refreshed first. On ColdInstall the cold
        // patient JSON is stored only when non-null; other stages save the patient and push it to
        // analytics.
        if (appPreferences.isActivated()) {
            when (trialStage) {
                TrialStage.ColdInstall -> {
                    cadenceApi.getColdPatientInfo()?.let {
                        JsonStore.putJson(appPreferences.preferences, "cold_patient", it)
                    }
                }
                else -> {
                    cadenceApi.service.getPatient().run {
                        appPreferences.savePatient(this)
                        appAnalytics.setUserProperties(this)
                    }
                }
            }
        }

        if (trialStage == TrialStage.ColdInstall) {
            appPreferences.saveTrialStage(trialStage)
            appPreferences.getUserId()?.let { appAnalytics.setTrialStage(it, trialStage) }
            // On ColdInstall, learn content is fetched only when forced or when nothing is stored
            // yet.
            if (force || appPreferences.getLearnContent() == null) {
                cadenceApi.getLearnContent().let(appPreferences::saveLearnContent)
            }
            return
        }

        // Same stage after a warm launch: only refresh what is flagged as outdated
        if (!force && !appPreferences.preferences.getBoolean("key_cold_launch", true) &&
            trialStage == appPreferences.getTrialStage()
        ) {
            // A missing "key_cold_launch" defaults to true, so a first sync never takes this path.
            // The when handles only the first set flag in a fixed order: with both
            // update_activities and update_t2p_tasks set, only activities refresh now and T2P
            // tasks wait for a later call. Each flag is cleared only after its data is stored.
            val flags = appPreferences.preferences
            when {
                flags.getBoolean("update_activities", false) -> {
                    JsonStore.putJson(
                        appPreferences.preferences,
                        "key_user_activities",
                        cadenceApi.service.getUserActivities()
                    )
                    appPreferences.preferences.edit { putBoolean("update_activities", false) }
                }
                flags.getBoolean("update_t2p_tasks", false) -> {
                    JsonStore.putJson(appPreferences.preferences, "key_t2p_tasks", cadenceApi.service.getT2PTasks())
                    appPreferences.preferences.edit { putBoolean("update_t2p_tasks", false) }
                }
                flags.getBoolean("update_patch_order", false) -> {
                    // A missing patient id is sent as an empty string here, whereas the
                    // procedure-date branch throws and leaves its flag set.
                    val patientId = appPreferences.getPatient()?.id ?: ""
                    appPreferences.saveLastOrder(cadenceApi.service.getLastOrder(patientId))
                    appPreferences.preferences.edit { putBoolean("update_patch_order", false) }
                }
                flags.getBoolean("update_procedure_date", false) -> {
                    val patientId = appPreferences.getPatient()?.id
                        ?: throw IllegalStateException("Patient ID is null")
                    JsonStore.putJson(
                        appPreferences.preferences,
                        "key_latest_implant",
                        cadenceApi.service.getLatestImplantDate(patientId)
                    )
                    appPreferences.preferences.edit { putBoolean("update_procedure_date", false) }
                }
            }
            return
        }

        // The stored stage still holds the previous sync's value at this point, and the current
        // stage cannot be ColdInstall because that case returned above. So the device time zone is
        // sent exactly on a sync that leaves ColdInstall.
        if (appPreferences.getTrialStage() == TrialStage.ColdInstall) {
            cadenceApi.service.updatePatient(
                mapOf(
                    "patientTZ" to TimeZone.getDefault().id
                )
            )
        }

        // The stage is saved before the fetches below; the cold-launch flag is cleared only once
        // they all succeed, so a sync that throws midway is repeated in full by the next call.
        appPreferences.saveTrialStage(trialStage)
        appPreferences.getUserId()?.let { appAnalytics.setTrialStage(it, trialStage) }
        // The full sync needs a patient id. For users who are not activated, it must already be
        // stored, because the step above fetched the patient only for activated users.
        val patient = appPreferences.getPatient() ?: throw IllegalStateException("Patient ID is null")
        val patientId = patient.id ?: throw IllegalStateException("Patient ID is null")
        // Unlike the ColdInstall path, the full sync always refetches learn content.
        cadenceApi.getLearnContent().let(appPreferences::saveLearnContent)

        // Relies on TrialStage ordering: Scheduled and every later stage store patient settings.
        // isPermUser below is then read from these settings.
        if (trialStage >= TrialStage.Scheduled) {
            JsonStore.putJson(
                appPreferences.preferences,
                "key_patient_settings",
                cadenceApi.service.getPatientSettings()
            )
        }

        // The range is inclusive, so both Scheduled and InTrial fetch user activities.
        if (trialStage in TrialStage.Scheduled..TrialStage.InTrial) {
            JsonStore.putJson(
                appPreferences.preferences,
                "key_user_activities",
                cadenceApi.service.getUserActivities()
            )
            // Trial started without an end date: report the end one week after the start
            if (patient.trialStartDate != 0L && patient.trialEndDate == 0L) {
                // The end date is the start plus 7 days. The patient is then refetched so later
                // syncs see the updated end date.
                val trialEndDate = DateUtils.addDays(patient.trialStartDate, 7).time
                cadenceApi.service.updateTrialPeriod(
                    TrialPeriodRequest(trialEndDate = trialEndDate.time, isAutomatic = true)
                )
                appPreferences.savePatient(cadenceApi.service.getPatient())
            }
        }

        // Implanted or ImplantComplete users, and permanent users at Scheduled or later, get the
        // last order and the medical card. The card is stamped with the device time of the fetch.
        val isImplanted = trialStage == TrialStage.Implanted || trialStage == TrialStage.ImplantComplete
        val isPermUser = trialStage >= TrialStage.Scheduled &&
            appPreferences.getPatientSettings()?.isPermUser == true
        if (isImplanted || isPermUser) {
            appPreferences.saveLastOrder(cadenceApi.service.getLastOrder(patientId))
            appPreferences.saveMedicalCard(
                cadenceApi.service.getMedicalCard(patientId).copy(lastUpdated = System.currentTimeMillis())
            )
        }

        // Covers ImplantCandidate through ImplantScheduled inclusive.
        if (trialStage in TrialStage.ImplantCandidate..TrialStage.ImplantScheduled) {
            JsonStore.putJson(appPreferences.preferences, "key_t2p_tasks", cadenceApi.service.getT2PTasks())
        }

        // The stored implant date is what updateProcedureDate reads for the ImplantScheduled
        // stage.
        if (trialStage == TrialStage.ImplantScheduled) {
            JsonStore.putJson(
                appPreferences.preferences,
                "key_latest_implant",
                cadenceApi.service.getLatestImplantDate(patientId)
            )
        }
        // Reached only when every fetch above has succeeded.
        appPreferences.preferences.edit { putBoolean("key_cold_launch", false) }
    }

    /**
     * Chooses the greeting by local time: 11:59 gives Morning, 12:00 to 17:59 gives Afternoon, and
     * 18:00 onward gives Evening.
     */
    fun createInitialState(): HomeHeader {
        val now = LocalTime.now()
        val greeting = when {
            now.isBefore(LocalTime.NOON) -> Greeting.Morning
            now.isBefore(LocalTime.of(18, 0)) -> Greeting.Afternoon
            else -> Greeting.Evening
        }
        return HomeHeader(
            greeting,
            (if (appPreferences.isActivated()) appPreferences.getName() else null)
        )
    }

    /**
     * Resets only event and leaves every other field as it was.
     */
    fun clearState() {
        mutableState.update {
            it.copy(event = null)
        }
    }
}
