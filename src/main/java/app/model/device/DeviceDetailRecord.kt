/*
 * Copies a device detail record into and out of an Android Parcel so it can cross process or
 * component boundaries. writeToParcel hands the record to a private Parceler held in the companion
 * object. The public CREATOR, which Android looks up by name, hands incoming parcels to the same
 * Parceler's create. Because both directions share one Parceler, the field order in write and
 * create must stay identical.
 */
package app.model.device

import model.parcel.util.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import common.model.device.BaseDeviceDetailRecord
import kotlinx.parcelize.Parceler

class DeviceDetailRecord : BaseDeviceDetailRecord(), Parcelable {
    companion object {
        private val serializer = DeviceDetailRecordSerializer()

        @JvmField
        val CREATOR = DeviceDetailRecordCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // write is an extension declared inside the Parceler, so it can only be called with the
        // Parceler in scope as dispatch receiver, and with supplies it.
        with(serializer) { this@DeviceDetailRecord.write(parcel, flags) }
    }

    private class DeviceDetailRecordSerializer : Parceler<DeviceDetailRecord> {
        override fun create(parcel: Parcel) : DeviceDetailRecord {
            val result = DeviceDetailRecord()

            result.contactId = parcel.readInt()
            result.contactIndexId = parcel.readInt()
            result.length = parcel.readInt()
            result.width = parcel.readInt()
            // The count written before the bytes sizes the target array. Parcel.readByteArray then
            // fills it and throws if the length stored with the bytes differs.
            result.offset = ByteArray(parcel.readInt())
            parcel.readByteArray(result.offset)
            result.chargeCurrentPerPhase = parcel.readInt()
            result.wiredContactId = parcel.readInt()

            return result
        }

        override fun DeviceDetailRecord.write(parcel: Parcel, flags: Int) {
            parcel.writeNullableInt(           contactId)
            parcel.writeNullableInt(           contactIndexId)
            parcel.writeNullableInt(           length)
            parcel.writeNullableInt(           width)
            parcel.writeNullableInt(           offset?.size)
            parcel.writeByteArray(             offset ?: ByteArray(0))
            parcel.writeNullableInt(           chargeCurrentPerPhase)
            parcel.writeNullableInt(           wiredContactId)
        }
    }

    class DeviceDetailRecordCreator : Parcelable.Creator<DeviceDetailRecord> {
        override fun newArray(size: Int): Array<DeviceDetailRecord?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): DeviceDetailRecord {
            return serializer.create(parcel)
        }
    }
}
