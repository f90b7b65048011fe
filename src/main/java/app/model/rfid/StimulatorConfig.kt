/*
 * Rebuilds a stimulator configuration from an Android Parcel and writes it back out. The companion
 * Parceler's write stores the device info, then the application type, and create reads them onto a
 * new instance in that same order.
 */
package app.model.rfid

import model.parcel.util.ParcelHelpers.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import common.model.rfid.BaseStimulatorConfig
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class StimulatorConfig : BaseStimulatorConfig(), Parcelable {

    private companion object : Parceler<StimulatorConfig> {

        override fun create(parcel: Parcel): StimulatorConfig {
            return StimulatorConfig().apply {
                // The class loader lets the parcel resolve DeviceInfo by the class name
                // writeParcelable stores.
                stimulatorRfId = parcel.readParcelable<DeviceInfo>(DeviceInfo::class.java.classLoader)
                applicationType = parcel.readInt()
            }
        }

        override fun StimulatorConfig.write(parcel: Parcel, flags: Int) {
            // Flags 0 writes the nested DeviceInfo with no special write options.
            parcel.writeParcelable(stimulatorRfId, 0)
            writeNullableInt(parcel, applicationType)
        }
    }

}
