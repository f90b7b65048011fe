package app.extensions

import com.elsadex.cadence.model.medical.device.MedicalDevicesResponse
import com.elsadex.cadence.util.DateFormatter
import com.elsadex.cadence.util.SharedPrefs

fun SharedPrefs.addReadArticle(articleId: String) {
    readArticles += articleId
}

fun SharedPrefs.cacheMedicalDevices(devicesResponse: MedicalDevicesResponse) {
    medicalDevices = devicesResponse
    // The stored time lets callers tell how old the cached devices are.
    medicalDevicesCachedAt = DateFormatter.getNowMillis()
}

fun SharedPrefs.patientId() = patient.id
