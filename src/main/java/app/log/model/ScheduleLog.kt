/*
 * Parcels a schedule log record, mixing Int, Long and String scalars with a list of SlotConfig
 * entries. Writing goes from writeToParcel into the helper's write extension, and reading goes
 * from the CREATOR into the helper's create. Both follow one fixed field order, which starts with
 * the inherited base fields. Any change to one side must be mirrored on the other, or every later
 * field is read from the wrong position.
 */
package app.log.model

import model.parcel.util.writeNullableInt
import model.parcel.util.writeNullableLong
import model.parcel.util.writeBaseLog
import model.parcel.util.readBaseLog
import android.os.Parcel
import android.os.Parcelable
import app.log.base.BaseScheduleLog
import app.model.scheduling.SlotConfig
import kotlinx.parcelize.Parceler

class ScheduleLog : BaseScheduleLog(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleLog> = ScheduleLogCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(ScheduleLogHelper) { this@ScheduleLog.write(dest, flags) }
    }

    // Fields are read in the same order as they are written.
    private object ScheduleLogHelper : Parceler<ScheduleLog> {

        override fun create(source: Parcel): ScheduleLog = ScheduleLog().also { log ->
            with(log) {
                readBaseLog(source)
                logReason = source.readInt()
                reserved0 = source.readInt()
                // These three fields are read with readLong to match writeNullableLong on the
                // write side; reading them as Int would shift every later field.
                currentLsfrSeed = source.readLong()
                startTimestamp = source.readLong()
                elapsedTimeSeconds = source.readLong()
                currentIndex = source.readInt()
                pgmScheduleNum = source.readInt()
                // The name is written with writeString and read back with readString, so a null
                // name comes back as null.
                pgmScheduleName = source.readString()
                reserved1 = source.readInt()
                pgmScheduleMode = source.readInt()
                // numRecords is stored as its own value; readList takes the list's length from the
                // parcel data, not from this field.
                numRecords = source.readInt()
                // Elements are SlotConfig objects, so SlotConfig's class loader is passed to
                // readList to resolve them.
                scheduleRecords = mutableListOf<SlotConfig>().also {
                    source.readList(it, SlotConfig::class.java.classLoader)
                }
            }
        }

        override fun ScheduleLog.write(dest: Parcel, flags: Int) {

            with(dest) {

                writeBaseLog(this@write)
                writeNullableInt(this@write.logReason)
                writeNullableInt(this@write.reserved0)
                writeNullableLong(this@write.currentLsfrSeed)
                writeNullableLong(this@write.startTimestamp)
                writeNullableLong(this@write.elapsedTimeSeconds)
                writeNullableInt(this@write.currentIndex)
                writeNullableInt(this@write.pgmScheduleNum)
                writeString(this@write.pgmScheduleName)
                writeNullableInt(this@write.reserved1)
                writeNullableInt(this@write.pgmScheduleMode)
                writeNullableInt(this@write.numRecords)
                // scheduleRecords is written last and read last in create.
                writeList(this@write.scheduleRecords)
            }
        }
    }

    class ScheduleLogCreator : Parcelable.Creator<ScheduleLog> {
        override fun createFromParcel(source: Parcel): ScheduleLog =
            ScheduleLogHelper.create(source)

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<ScheduleLog?> = arrayOfNulls(size)
    }
}
