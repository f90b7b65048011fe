package app.model.rfid

import model.parcel.util.ParcelHelpers.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import common.model.rfid.BaseDeviceInfo
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class DeviceInfo2 : BaseDeviceInfo(), Parcelable {

    /**
     * create reads fields in the order write emits them; a Parcel holds no names, so both sides
     * must change together.
     */
    private companion object : Parceler<DeviceInfo2> {
        override fun create(parcel: Parcel): DeviceInfo2 = DeviceInfo2().apply {
            // The array length is written ahead of the array itself
            bytes = ByteArray(parcel.readInt())
            // readByteArray throws unless the buffer matches the written length.
            parcel.readByteArray(bytes)
            deviceType = parcel.readInt()
            serialNumber = parcel.readInt()
        }

        override fun DeviceInfo2.write(parcel: Parcel, flags: Int) {
            writeNullableInt(parcel, bytes?.size)
            parcel.writeByteArray(bytes ?: ByteArray(0))
            writeNullableInt(parcel, deviceType)
            writeNullableInt(parcel, serialNumber)
        }
    }
}
