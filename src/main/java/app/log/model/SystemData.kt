/*
 * Converts a system status record (battery, reset counters, hibernation times, schedule state) to
 * and from an Android Parcel. writeToParcel hands the work to the private serializer object, which
 * writes twenty values in a fixed order. The CREATOR rebuilds an instance by reading those values
 * back through the same object. A Parcel carries no field names, so the read sequence in create
 * and the write sequence in write must stay aligned field by field and type by type.
 */
package app.log.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parceler
import model.parcel.util.ParcelHelpers

class SystemData : app.log.base.SystemData(), Parcelable {

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // write is an extension declared inside the Parceler object, so it can only be called with
        // that object in scope; with supplies that scope, and this@SystemData becomes the
        // receiver.
        with(SystemDataSerializer) { this@SystemData.write(dest, flags) }
    }

    private object SystemDataSerializer : Parceler<SystemData> {

        /**
         * Each value is read from the position where write put it: nine ints, four longs, six
         * ints, then one long. Inserting or reordering a field on only one side shifts every later
         * read.
         */
        override fun create(source: Parcel): SystemData {
            return SystemData().apply {
                batteryVoltage = source.readInt()
                batteryState = source.readInt()

                highVoltage = source.readInt()

                thermistorValue = source.readInt()
                totalResetCounter = source.readInt()
                magnetResetCounter = source.readInt()
                commandReset = source.readInt()
                deepHibernationStateCount = source.readInt()
                hibernationStateCount = source.readInt()
                hibernationStateTotalTime = source.readLong()
                lowStateTotalTime = source.readLong()
                okStateTotalTime = source.readLong()
                fullStateTotalTime = source.readLong()
                totalResetsMriCounter = source.readInt()
                totalEnterMriCounter = source.readInt()
                logReason = source.readInt()
                scheduleNumber = source.readInt()
                scheduleRecordIndex = source.readInt()
                syncIsRequiredFlag = source.readInt()
                prgScheduleTimeRemaining = source.readLong()
            }
        }

        /**
         * Ints and longs are passed to ParcelHelpers in the same sequence that create reads them
         * back.
         */
        override fun SystemData.write(dest: Parcel, flags: Int) {
            ParcelHelpers.writeNullableInt(dest, batteryVoltage)
            ParcelHelpers.writeNullableInt(dest, batteryState)
            ParcelHelpers.writeNullableInt(dest, highVoltage)
            ParcelHelpers.writeNullableInt(dest, thermistorValue)
            ParcelHelpers.writeNullableInt(dest, totalResetCounter)
            ParcelHelpers.writeNullableInt(dest, magnetResetCounter)
            ParcelHelpers.writeNullableInt(dest, commandReset)
            ParcelHelpers.writeNullableInt(dest, deepHibernationStateCount)
            ParcelHelpers.writeNullableInt(dest, hibernationStateCount)
            ParcelHelpers.writeNullableLong(dest, hibernationStateTotalTime)
            ParcelHelpers.writeNullableLong(dest, lowStateTotalTime)
            ParcelHelpers.writeNullableLong(dest, okStateTotalTime)
            ParcelHelpers.writeNullableLong(dest, fullStateTotalTime)
            ParcelHelpers.writeNullableInt(dest, totalResetsMriCounter)
            ParcelHelpers.writeNullableInt(dest, totalEnterMriCounter)
            ParcelHelpers.writeNullableInt(dest, logReason)
            ParcelHelpers.writeNullableInt(dest, scheduleNumber)
            ParcelHelpers.writeNullableInt(dest, scheduleRecordIndex)
            ParcelHelpers.writeNullableInt(dest, syncIsRequiredFlag)
            ParcelHelpers.writeNullableLong(dest, prgScheduleTimeRemaining)
        }
    }

    /**
     * Android finds this creator through the static CREATOR field when it rebuilds instances from
     * a parcel.
     */
    private class SystemDataCreator : Parcelable.Creator<SystemData> {
        override fun createFromParcel(source: Parcel): SystemData? { return SystemDataSerializer.create(source) }
        /**
         * Returns an array of the requested size with every slot null, as Parcelable.Creator
         * expects.
         */
        override fun newArray(size: Int): Array<SystemData?> { return arrayOfNulls(size) }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which the Parcelable machinery looks
         * up by reflection.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SystemData> = SystemDataCreator()
    }
}
