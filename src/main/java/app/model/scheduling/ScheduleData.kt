/*
 * Carries a schedule's header fields, slot records, CRC and raw bytes through an Android Parcel.
 * The companion Parceler's write emits each field in a fixed sequence, and create reads them back
 * in exactly that sequence onto a new instance. Parcel values carry no field names, so adding,
 * removing or reordering a field means changing both methods together.
 */
package app.model.scheduling

import model.parcel.util.ParcelHelpers.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import common.model.scheduling.BaseScheduleData
import common.model.scheduling.BaseSlotConfig
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class ScheduleData : BaseScheduleData(),
    Parcelable {

    private companion object : Parceler<ScheduleData> {
        override fun create(parcel: Parcel): ScheduleData = ScheduleData().apply {
            length = parcel.readInt()
            version = parcel.readInt()
            scheduleName = parcel.readString()
            reserved = parcel.readInt()
            mode = parcel.readInt()
            numOfScheduleToRead = parcel.readInt()
            // readList appends into a list it is given, so an empty list is assigned first;
            // records are resolved with BaseSlotConfig's class loader.
            scheduleRecords = ArrayList()
            parcel.readList(scheduleRecords, BaseSlotConfig::class.java.classLoader)
            crc = parcel.readInt()
            // The array length is written ahead of the array itself
            byteData = ByteArray(parcel.readInt())
            parcel.readByteArray(byteData)
            scheduleNumber = parcel.readInt()
        }

        override fun ScheduleData.write(parcel: Parcel, flags: Int) {
            writeNullableInt(parcel, length)
            writeNullableInt(parcel, version)
            parcel.writeString(scheduleName)
            writeNullableInt(parcel, reserved)
            writeNullableInt(parcel, mode)
            writeNullableInt(parcel, numOfScheduleToRead)
            parcel.writeList(scheduleRecords)
            writeNullableInt(parcel, crc)
            // The size goes before the bytes so create can allocate an array of exactly that
            // length, which readByteArray needs to match the stored length.
            writeNullableInt(parcel, byteData?.size)
            // A null byteData is written as an empty array.
            parcel.writeByteArray(byteData ?: ByteArray(0))
            writeNullableInt(parcel, scheduleNumber)
        }
    }
}
