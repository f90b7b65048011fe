/*
 * Makes DeviceRecord parcelable through its companion Parceler, which @Parcelize calls instead of
 * generating code. Three ints are written first, followed by the terminal list.
 */
package app.model.lead

import model.parcel.util.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import common.model.lead.BaseDeviceRecord
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class DeviceRecord : BaseDeviceRecord(), Parcelable {

    // Fields come from the base class, so they are parceled by hand
    private companion object : Parceler<DeviceRecord> {
        /**
         * Reads in the exact order write() emits; null ints come back as 0.
         */
        override fun create(parcel: Parcel): DeviceRecord {
            val data = DeviceRecord()
            data.deviceNumber = parcel.readInt()
            data.deviceId = parcel.readInt()
            data.numberOfTerminals = parcel.readInt()
            // A fresh list for readList to append to; it replaces whatever the new instance held.
            data.terminalRecordArray = ArrayList<TerminalRecord>()
            // readList fills the list created above, loading elements with TerminalRecord's class
            // loader.
            parcel.readList(data.terminalRecordArray, TerminalRecord::class.java.classLoader)
            return data
        }

        /**
         * Order here must mirror create().
         */
        override fun DeviceRecord.write(parcel: Parcel, flags: Int) {
            parcel.writeNullableInt(deviceNumber)
            parcel.writeNullableInt(deviceId)
            // Written independently of the list, so this count and the list's size can differ
            // after a round trip.
            parcel.writeNullableInt(numberOfTerminals)
            // writeList writes each element by its runtime type, which is why create passes
            // TerminalRecord's class loader when reading.
            parcel.writeList(terminalRecordArray)
        }
    }
}
