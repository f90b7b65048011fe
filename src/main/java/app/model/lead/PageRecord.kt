/*
 * Rebuilds a page record from a Parcel through a hand-written Parceler, because its fields live in
 * the base class. create reads the fields back in exactly the order that write emits them. Null
 * numbers and booleans are written as 0 or false. Each byte array is written as its size followed
 * by its bytes.
 */
package app.model.lead

import model.parcel.util.writeNullableInt
import model.parcel.util.readBoolean
import model.parcel.util.writeBoolean
import android.os.Parcel
import android.os.Parcelable
import common.model.lead.BasePageRecord
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class PageRecord : BasePageRecord(), Parcelable {

    // Fields come from the base class, so they are parceled by hand
    private companion object : Parceler<PageRecord> {
        override fun create(parcel: Parcel): PageRecord {
            val data = PageRecord()
            data.pageLength = parcel.readInt()
            data.pageVersion = parcel.readInt()
            data.numberOfDynamicDevices = parcel.readInt()
            // The size written first decides the buffer length, and readByteArray needs a buffer
            // of that exact length. A null leadConfigId is written as 0 plus an empty array, so it
            // comes back as an empty array, not null.
            data.leadConfigId = ByteArray(parcel.readInt())
            parcel.readByteArray(data.leadConfigId)
            data.deviceRecordsArray = ArrayList<DeviceRecord>()
            parcel.readList(data.deviceRecordsArray, DeviceRecord::class.java.classLoader)
            data.crc = parcel.readInt()
            data.byteData = ByteArray(parcel.readInt())
            parcel.readByteArray(data.byteData)
            // A null isCrcValid was written as 0, so it reads back as false.
            data.isCrcValid = parcel.readBoolean()
            return data
        }

        /**
         * The field order here must stay in step with create, since the Parcel holds no field
         * names.
         */
        override fun PageRecord.write(parcel: Parcel, flags: Int) {
            parcel.writeNullableInt(pageLength)
            parcel.writeNullableInt(pageVersion)
            parcel.writeNullableInt(numberOfDynamicDevices)
            parcel.writeNullableInt(leadConfigId?.size)
            parcel.writeByteArray(leadConfigId ?: ByteArray(0))
            parcel.writeList(deviceRecordsArray)
            parcel.writeNullableInt(crc)
            parcel.writeNullableInt(byteData?.size)
            parcel.writeByteArray(byteData ?: ByteArray(0))
            parcel.writeBoolean(isCrcValid)
        }
    }
}
