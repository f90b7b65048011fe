/*
 * Carries a lead record's six positional and grouping values through an Android Parcel.
 * writeToParcel and CREATOR are both routed to one private Parceler kept in the companion object.
 */
package app.model.lead

import model.parcel.util.writeNullableInt
import model.parcel.util.writeNullableLong
import android.os.Parcel
import android.os.Parcelable
import common.model.lead.BaseLeadRecord
import kotlinx.parcelize.Parceler

class LeadRecord : BaseLeadRecord(), Parcelable {
    companion object {
        private val serializer = LeadRecordSerializer()

        @JvmField
        val CREATOR = LeadRecordCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(serializer) { this@LeadRecord.write(parcel, flags) }
    }

    private class LeadRecordSerializer : Parceler<LeadRecord> {
        override fun create(parcel: Parcel) : LeadRecord {
            val result = LeadRecord()

            result.xoffsetOfDevice     = parcel.readInt()
            // yoffsetOfDevice is the only 64-bit value here, so this read must stay readLong to
            // match writeNullableLong. Any other width would shift every later field.
            result.yoffsetOfDevice     = parcel.readLong()
            result.zoffsetOfDevice     = parcel.readInt()
            result.vertebralLevel      = parcel.readInt()
            result.angle               = parcel.readInt()
            result.groupNumber         = parcel.readInt()

            return result
        }

        /**
         * Fields are written in exactly the order create reads them. Adding a field means
         * inserting it at the same position in both methods.
         */
        override fun LeadRecord.write(parcel: Parcel, flags: Int) {
            parcel.writeNullableInt( xoffsetOfDevice)
            parcel.writeNullableLong(yoffsetOfDevice)
            parcel.writeNullableInt( zoffsetOfDevice)
            parcel.writeNullableInt( vertebralLevel)
            parcel.writeNullableInt( angle)
            parcel.writeNullableInt( groupNumber)
        }
    }

    class LeadRecordCreator : Parcelable.Creator<LeadRecord> {
        override fun newArray(size: Int): Array<LeadRecord?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): LeadRecord {
            return serializer.create(parcel)
        }
    }
}
