/*
 * Parcels one terminal record by hand: write emits four ints and then the contact list, and create
 * reads them back into a new TerminalRecord in the same order. DeviceRecord reads its terminal
 * list with this class's loader, so this layout sits inside the parent device parcel.
 */
package app.model.device

import model.parcel.util.ParcelHelpers.writeNullableInt
import model.parcel.util.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import common.model.device.BaseTerminalRecord
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import java.util.ArrayList

@Parcelize
class TerminalRecord : BaseTerminalRecord(), Parcelable {

    // create and write must keep the same field order
    private companion object : Parceler<TerminalRecord> {

        override fun create(source: Parcel): TerminalRecord = with(source) {
            TerminalRecord().apply {
                terminalId = readInt()
                input = readInt()
                male = readInt()
                numberOfContacts = readInt()
                // readList fills the list passed in, so an empty ArrayList is set first; items are
                // loaded with DeviceDetailRecord's class loader.
                contactDetailRecordArray = ArrayList()
                readList(contactDetailRecordArray, DeviceDetailRecord::class.java.classLoader)
            }
        }

        override fun TerminalRecord.write(target: Parcel, flags: Int) = with(target) {
            writeNullableInt(target, terminalId)
            writeNullableInt(target, input)
            writeNullableInt(target, male)
            writeNullableInt(target, numberOfContacts)
            writeList(contactDetailRecordArray)
        }
    }
}
