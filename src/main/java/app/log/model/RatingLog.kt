/*
 * Converts a rating log record to and from an Android Parcel using the same layout scheme as the
 * other log models. The base fields are handled by writeBaseLog and readBaseLog, followed by five
 * Int scalars and one Int list. writeToParcel and the CREATOR both route through the private
 * RatingLogHelper, whose create and write must keep the same field order.
 */
package app.log.model

import model.parcel.util.writeNullableInt
import model.parcel.util.writeBaseLog
import model.parcel.util.readBaseLog
import android.os.Parcel
import android.os.Parcelable
import app.log.base.BaseRatingLog
import kotlinx.parcelize.Parceler

class RatingLog : BaseRatingLog(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RatingLog> = RatingLogCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(RatingLogHelper) { this@RatingLog.write(dest, flags) }
    }

    // Fields are read in the same order as they are written.
    private object RatingLogHelper : Parceler<RatingLog> {

        override fun create(source: Parcel): RatingLog = RatingLog().also { log ->
            with(log) {
                // Base fields must be read before logReason, pgmSlotNum, flag, ratingType and
                // reserved, in that order.
                readBaseLog(source)
                logReason = source.readInt()
                pgmSlotNum = source.readInt()
                flag = source.readInt()
                ratingType = source.readInt()
                reserved = source.readInt()
                // ratingData is last in the parcel, so a new field placed after it must also
                // follow writeList in write.
                ratingData = mutableListOf<Int>()
                    .also { source.readList(it, Int::class.java.classLoader) }
            }
        }

        override fun RatingLog.write(dest: Parcel, flags: Int) {

            with(dest) {

                writeBaseLog(this@write)
                writeNullableInt(this@write.logReason)
                writeNullableInt(this@write.pgmSlotNum)
                writeNullableInt(this@write.flag)
                writeNullableInt(this@write.ratingType)
                writeNullableInt(this@write.reserved)
                writeList(this@write.ratingData)
            }
        }
    }

    class RatingLogCreator : Parcelable.Creator<RatingLog> {

        override fun createFromParcel(source: Parcel): RatingLog = RatingLogHelper.create(source)

        /**
         * All slots of the returned array are null.
         */
        override fun newArray(size: Int): Array<RatingLog?> = arrayOfNulls(size)
    }
}
