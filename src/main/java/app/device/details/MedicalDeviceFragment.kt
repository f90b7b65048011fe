/*
 * onViewCreated builds a liveData whose block reads the medical devices and, only when the MRI
 * card is asked for, the safety card. Each comes from SharedPrefs first and from
 * CadenceServiceWrapper on a miss. The whole read sits in runCatching, so the observer gets either
 * all three values or one failure: success fills and shows the cards, and failure sets only the
 * error text.
 */
package app.device.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.liveData
import app.cadence.service.CadenceServiceWrapper
import app.extensions.cacheMedicalDevices
import app.extensions.patientId
import com.elsadex.cadence.R
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.medicalDevices
import org.koin.android.ext.android.inject

/**
 * The card of the patient's implant at an index of their medical devices, with the MRI safety
 * card below it when asked. Both come from the stored copies, or from the backend, which are then
 * stored.
 */
class MedicalDeviceFragment : Fragment() {

    companion object {
        private const val KEY_DEVICE_INDEX = "key_device_index"
        private const val KEY_SHOW_MRI_CARD = "key_show_mri_card"

        /**
         * The index must fall inside the patient's ipgDevices list; the arguments are read back in
         * onViewCreated and survive re-creation.
         */
        fun create(deviceIndex: Int, showMriCard: Boolean) = MedicalDeviceFragment().apply {
            arguments = bundleOf(KEY_DEVICE_INDEX to deviceIndex, KEY_SHOW_MRI_CARD to showMriCard)
        }
    }

    private val sharedPrefs: SharedPrefs by inject()
    private val cadenceService: CadenceServiceWrapper by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_medical_device, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val showMriCard = requireArguments().getBoolean(KEY_SHOW_MRI_CARD)
        // A new liveData is made with each view, so a re-created view reads the devices again.
        liveData {
            emit(runCatching {
                // The fetched copy is stored only after the call returns, so a failed fetch stores
                // nothing and the next view asks the backend again.
                val card = sharedPrefs.medicalDevices
                    ?: cadenceService.getMedicalDeviceId(sharedPrefs.patientId().orEmpty()).also { sharedPrefs.cacheMedicalDevices(it) }
                // Without showMriCard the safety card is neither read nor fetched, and the null
                // leaves layoutMriCard as the layout has it.
                val mriCard = if (showMriCard) {
                    sharedPrefs.getSafetyCard() ?: cadenceService.getPatientSafetyCard().also { sharedPrefs.saveSafetyCard(it) }
                } else null
                // An index past the end of ipgDevices throws here, inside runCatching, so it ends
                // as the device-unavailable message rather than a crash.
                Triple(card, card.ipgDevices[requireArguments().getInt(KEY_DEVICE_INDEX)], mriCard)
            })
        }.observe(viewLifecycleOwner, Observer { result ->
            fun text(id: Int, value: String) {
                view.findViewById<TextView>(id).text = value
            }
            result.onSuccess { (card, device, mriCard) ->
                text(R.id.tvPatientName, card.patientName)
                text(R.id.tvDeviceName, device.modelDisplayName)
                text(R.id.tvModelNumber, getString(R.string.lbl_model_number, device.modelNumber))
                text(R.id.tvSerialNumber, getString(R.string.lbl_serial_number, device.serialNumber))
                text(R.id.tvImplantDate, getString(R.string.lbl_implant_date, device.implantDate))
                text(R.id.tvPhysician, getString(R.string.lbl_physician, device.physicianName, device.physicianPhone))
                text(R.id.tvPatientCare, getString(R.string.lbl_patient_care, card.patientCareContactPhone, card.patientCareContactEmail))
                view.findViewById<View>(R.id.layoutDeviceCard).visibility = View.VISIBLE
                mriCard?.let {
                    text(R.id.tvMriTitle, it.title)
                    text(R.id.tvMriBody, it.body)
                    text(R.id.tvMriFooter, "${it.footer}\n${it.footerPhoneLabel} ${it.footerPhone}")
                    view.findViewById<View>(R.id.layoutMriCard).visibility = View.VISIBLE
                }
            }.onFailure {
                // On failure neither card layout is made visible; only the error text is set.
                text(R.id.tvDeviceError, getString(R.string.msg_device_unavailable))
            }
        })
    }
}
