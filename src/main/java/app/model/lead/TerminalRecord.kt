/*
 * Moves a terminal record and its attached lead record through an Android Parcel. writeToParcel
 * and CREATOR both delegate to a private Parceler, and the nested LeadRecord is handled by its own
 * CREATOR.
 */
package app.model.lead

import model.parcel.util.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import common.model.lead.BaseTerminalRecord
import kotlinx.parcelize.Parceler

class TerminalRecord : BaseTerminalRecord(), Parcelable {
    companion object {
        private val serializer = TerminalRecordSerializer()

        @JvmField
        val CREATOR = TerminalRecordCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(serializer) { this@TerminalRecord.write(parcel, flags) }
    }

    private class TerminalRecordSerializer : Parceler<TerminalRecord> {
        override fun create(parcel: Parcel) : TerminalRecord {
            val result = TerminalRecord()

            result.terminalNumber = parcel.readInt()
            result.connectedDeviceNumber = parcel.readInt()
            result.connectedTerminalNumber = parcel.readInt()
            // readParcelable reads the class name that writeParcelable stored, resolves it with
            // LeadRecord's class loader and then calls that class's CREATOR. A null leadRecord
            // written by writeParcelable comes back as null.
            result.leadRecord = parcel.readParcelable<LeadRecord>(LeadRecord::class.java.classLoader)

            return result
        }

        override fun TerminalRecord.write(parcel: Parcel, flags: Int) {
            parcel.writeNullableInt( terminalNumber)
            parcel.writeNullableInt( connectedDeviceNumber)
            parcel.writeNullableInt( connectedTerminalNumber)
            // Flags 0 means no PARCELABLE_WRITE_RETURN_VALUE handling is requested for the nested
            // record.
            parcel.writeParcelable(leadRecord, 0)
        }
    }

    class TerminalRecordCreator : Parcelable.Creator<TerminalRecord> {
        override fun newArray(size: Int): Array<TerminalRecord?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): TerminalRecord {
            return serializer.create(parcel)
        }
    }
}
