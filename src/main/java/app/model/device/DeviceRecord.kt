/*
 * Parcels a device record by hand through a Parceler companion: write emits five ints, three
 * strings and a list of terminal records, and create reads them back into a new DeviceRecord in
 * that order. The list items are TerminalRecord parcelables, so parcelling a device runs each
 * terminal's own write and create nested inside this parcel.
 */
package app.model.device

import model.parcel.util.ParcelHelpers.writeNullableInt
import model.parcel.util.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import common.model.device.BaseDeviceRecord
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import java.util.ArrayList

@Parcelize
class DeviceRecord : BaseDeviceRecord(), Parcelable {

    // create and write must keep the same field order
    private companion object : Parceler<DeviceRecord> {

        override fun create(source: Parcel): DeviceRecord = with(source) {
            DeviceRecord().apply {
                deviceId = readInt()
                deviceModel = readString()
                deviceDescription = readString()
                manufacturer = readString()
                deviceType = readInt()
                contactToContactDistance = readInt()
                numberOfTerminals = readInt()
                terminalDetailRecordArray = ArrayList()
                // With TerminalRecord's class loader, readList can recreate each terminal through
                // that class's Parceler; numberOfTerminals is read as its own int and is not
                // compared with the list size here.
                readList(terminalDetailRecordArray, TerminalRecord::class.java.classLoader)
                // position comes after the whole list, so it is read only once every terminal has
                // been consumed from the parcel.
                position = readInt()
            }
        }

        /**
         * with(target) makes the bare writeString and writeList calls go to the target parcel.
         */
        override fun DeviceRecord.write(target: Parcel, flags: Int) = with(target) {
            writeNullableInt(target, deviceId)
            writeString(deviceModel)
            writeString(deviceDescription)
            writeString(manufacturer)
            writeNullableInt(target, deviceType)
            writeNullableInt(target, contactToContactDistance)
            writeNullableInt(target, numberOfTerminals)
            writeList(terminalDetailRecordArray)
            writeNullableInt(target, position)
        }
    }
}
