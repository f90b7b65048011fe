/*
 * Loads assignees and education-team info from the service and exposes them to the contact screen
 * as single-shot LiveData events. Construction seeds the team info from shared preferences, so it
 * has a value before any fetch. fetchPatientEducationTeamInfo refreshes that value and writes it
 * back to preferences. fetchContacts builds one ordered row list and publishes it. Both fetches
 * pass the shared isLoading and error events to launchWithCallback.
 */
package com.elsadex.cadence.viewmodel

import androidx.lifecycle.LiveData
import app.extensions.launchWithCallback
import app.cadence.service.CadenceServiceWrapper
import com.elsadex.connect.model.EducationTeamInfo as PatientEducationTeamInfo
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.SingleLiveEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class ContactViewModel(
    private val cadenceService: CadenceServiceWrapper,
    private val sharedPrefs: SharedPrefs,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : BaseViewModel2(mainDispatcher) {

    val isLoading = SingleLiveEvent<Boolean>()
    val error = SingleLiveEvent<Throwable>()
    val patientEducationTeamInfo = SingleLiveEvent<PatientEducationTeamInfo?>()
    /**
     * Mutable source kept private; contacts exposes it only as read-only LiveData.
     */
    private val _contacts = SingleLiveEvent<List<ContactListItem>>()

    val contacts: LiveData<List<ContactListItem>>
        get() = _contacts

    init {
        // Whatever was last saved by fetchPatientEducationTeamInfo becomes the starting value
        // here.
        patientEducationTeamInfo.value = sharedPrefs.getPatientEducationTeamInfo()
    }

    fun fetchContacts(): Job = launchWithCallback(isLoading, error) {
        val allContacts = cadenceService.getAssignees()

        // Only the first assignee flagged attendingSalesrep is pinned; if none is flagged, no
        // pinned row is added.
        val attendingContact = allContacts.firstOrNull { it.attendingSalesrep }
        val patientEducationTeamInfo =  cadenceService.getPatientEducationTeamInfo()

        // Attending sales rep pinned on top, then the education team, then every assignee
        val result = mutableListOf<ContactListItem>()
        if (attendingContact != null) {
            result.add(PinnedContact(attendingContact))
        }
        result.add(PatientEducationContact(patientEducationTeamInfo))

        // Every assignee is listed again as a regular row, so the pinned one appears twice:
        // assignees A and B, with B attending, give Pinned(B), education team, Regular(A),
        // Regular(B).
        result.addAll(allContacts.map { RegularContact(it) })

        _contacts.value = result
    }

    fun fetchPatientEducationTeamInfo(): Job = launchWithCallback(isLoading, error) {
        val patientEducationTeamInfo = cadenceService.getPatientEducationTeamInfo()
        // Saved before publishing, so a later ViewModel's init starts from this fresh value.
        sharedPrefs.savePatientEducationTeamInfo(patientEducationTeamInfo)
        // Qualified with the class name because the local val of the same name shadows the
        // property.
        this@ContactViewModel.patientEducationTeamInfo.value = patientEducationTeamInfo
    }
}
