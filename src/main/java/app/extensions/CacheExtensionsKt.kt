/*
 * Extension functions on SharedPrefs that record a read article, store a medical devices response
 * together with the time it was cached, and read the patient's id.
 */
package app.extensions

import com.elsadex.shortcuts.referenceCard.model.MedicalCard as MedicalDevicesResponse
import com.elsadex.cadence.util.DateFormatter
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.medicalDevices
import com.elsadex.cadence.util.medicalDevicesCachedAt
import com.elsadex.cadence.util.patient
import com.elsadex.cadence.util.readArticles

fun SharedPrefs.addReadArticle(articleId: String) {
    readArticles += articleId
}

fun SharedPrefs.cacheMedicalDevices(devicesResponse: MedicalDevicesResponse) {
    medicalDevices = devicesResponse
    // Written right after the response so the stored time matches the stored devices.
    medicalDevicesCachedAt = DateFormatter.getNowMillis()
}

fun SharedPrefs.patientId() = patient.id
