/*
 * Moves a page record, including its nested list of device detail records and its raw bytes,
 * through an Android Parcel. writeToParcel and CREATOR both delegate to one private Parceler. For
 * that reason write and create must handle the same eight values in the same order.
 */
package app.model.device

import model.parcel.util.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import common.model.device.BasePageRecord
import kotlinx.parcelize.Parceler
// Aliased so that Parcel's own readBoolean/writeBoolean members don't shadow these helpers
import model.parcel.util.readBoolean as readBooleanCompat
import model.parcel.util.writeBoolean as writeBooleanCompat

class PageRecord : BasePageRecord(), Parcelable {
    companion object {
        private val serializer = PageRecordSerializer()

        @JvmField
        val CREATOR = PageRecordCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(serializer) { this@PageRecord.write(parcel, flags) }
    }

    private class PageRecordSerializer : Parceler<PageRecord> {
        override fun create(parcel: Parcel) : PageRecord {
            val result = PageRecord()

            result.pageLength = parcel.readInt()
            result.pageVersion = parcel.readInt()
            result.numberOfStaticDevices = parcel.readInt()
            // A fresh list is needed because Parcel.readList appends into the list it is given
            // rather than returning one.
            result.deviceDetailRecordArray = ArrayList()

            // Elements are resolved with DeviceRecord's class loader when their stored class
            // names are read back.
            parcel.readList(result.deviceDetailRecordArray, DeviceRecord::class.java.classLoader)
            result.crc = parcel.readInt()
            // The array is sized from the count written just before the bytes. For a 16-byte array
            // the parcel holds 16, then writeByteArray's own length and the 16 bytes, and
            // readByteArray checks that both lengths agree.
            result.byteData = ByteArray(parcel.readInt())
            parcel.readByteArray(result.byteData)
            result.isCrcValid = parcel.readBooleanCompat()

            return result
        }

        override fun PageRecord.write(parcel: Parcel, flags: Int) {
            parcel.writeNullableInt(  pageLength)
            parcel.writeNullableInt(  pageVersion)
            parcel.writeNullableInt(  numberOfStaticDevices)
            // writeList stores each element together with its class name, which is why create
            // passes a class loader when reading the list back.
            parcel.writeList(         deviceDetailRecordArray)
            parcel.writeNullableInt(  crc)
            parcel.writeNullableInt(  byteData?.size)
            parcel.writeByteArray(    byteData ?: ByteArray(0))
            parcel.writeBooleanCompat(isCrcValid)
        }
    }

    class PageRecordCreator : Parcelable.Creator<PageRecord> {
        override fun newArray(size: Int): Array<PageRecord?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): PageRecord {
            return serializer.create(parcel)
        }
    }
}
