/*
 * Parcels DeviceInfo by hand as a byte array preceded by its length, then deviceType and
 * serialNumber.
 */
package app.model.rfid

import model.parcel.util.ParcelHelpers.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import common.model.rfid.BaseDeviceInfo
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class DeviceInfo : BaseDeviceInfo(), Parcelable {

    /**
     * create reads fields in the order write emits them; a Parcel holds no names, so both sides
     * must change together.
     */
    private companion object : Parceler<DeviceInfo> {
        /**
         * After create, bytes is never null, because it is always assigned a new array.
         */
        override fun create(parcel: Parcel): DeviceInfo = DeviceInfo().apply {
            // The array length is written ahead of the array itself
            bytes = ByteArray(parcel.readInt())
            // readByteArray throws unless the buffer matches the written length.
            parcel.readByteArray(bytes)
            // Read as plain ints, so deviceType and serialNumber are never null after create.
            deviceType = parcel.readInt()
            serialNumber = parcel.readInt()
        }

        override fun DeviceInfo.write(parcel: Parcel, flags: Int) {
            // The size is written on its own because create must allocate the array before
            // readByteArray can fill it.
            writeNullableInt(parcel, bytes?.size)
            // A null array is written as empty, so writeByteArray always receives an array.
            parcel.writeByteArray(bytes ?: ByteArray(0))
            writeNullableInt(parcel, deviceType)
            writeNullableInt(parcel, serialNumber)
        }
    }
}
