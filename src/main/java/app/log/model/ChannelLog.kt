/*
 * Serializes a channel log record into an Android Parcel and rebuilds it from one. writeToParcel
 * hands the object to the private helper's write extension, and the CREATOR's createFromParcel
 * calls the same helper's create, so both directions share one helper. The inherited base fields
 * go first through writeBaseLog and readBaseLog. Then come four program and status values, eight
 * Int lists, the reason and reserved values, and four timer on/off pairs. Reading depends on the
 * exact same sequence of calls, so adding or moving a field means changing create and write
 * together.
 */
package app.log.model

import model.parcel.util.writeNullableInt
import model.parcel.util.writeBaseLog
import model.parcel.util.readBaseLog
import android.os.Parcel
import android.os.Parcelable
import app.log.base.BaseChannelLog
import kotlinx.parcelize.Parceler

class ChannelLog : BaseChannelLog(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelLog> = ChannelLogCreator()
    }

    /**
     * No special content flags are reported for this object.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // with puts the helper in scope so its member extension write can be called on this log;
        // the flags value is passed on, though write does not read it.
        with(ChannelLogHelper) { this@ChannelLog.write(dest, flags) }
    }

    // Fields are read in the same order as they are written.
    private object ChannelLogHelper : Parceler<ChannelLog> {

        /**
         * A fresh log is made with the no-arg constructor and filled in place; readBaseLog runs
         * first because the base fields come first in the parcel.
         */
        override fun create(source: Parcel): ChannelLog = ChannelLog().also { log ->
            with(log) {
                readBaseLog(source)
                programId = source.readInt()
                stimulationStatus = source.readInt()
                equivalentCurrent = source.readInt()
                vhMillis = source.readInt()
                // Each list starts empty and readList appends the entries in the order writeList
                // stored them.
                channelAmplitudes = mutableListOf<Int>()
                    .also { source.readList(it, Int::class.java.classLoader) }
                channelPulseWidths = mutableListOf<Int>()
                    .also { source.readList(it, Int::class.java.classLoader) }
                channelPeriods = mutableListOf<Int>()
                    .also { source.readList(it, Int::class.java.classLoader) }
                channelCaseElectrodes = mutableListOf<Int>()
                    .also { source.readList(it, Int::class.java.classLoader) }
                // The electrode lists follow in channel order 1 to 4, matching the writeList calls
                // in write.
                channel1Electrodes = mutableListOf<Int>()
                    .also { source.readList(it, Int::class.java.classLoader) }
                channel2Electrodes = mutableListOf<Int>()
                    .also { source.readList(it, Int::class.java.classLoader) }
                channel3Electrodes = mutableListOf<Int>()
                    .also { source.readList(it, Int::class.java.classLoader) }
                channel4Electrodes = mutableListOf<Int>()
                    .also { source.readList(it, Int::class.java.classLoader) }
                // The trailing scalars are the reason, the reserved value, then on/off pairs for
                // timers 0 through 3, with on read before off in each pair.
                logReason = source.readInt()
                reservedByte = source.readInt()
                timer0BurstOn = source.readInt()
                timer0BurstOff = source.readInt()
                timer1BurstOn = source.readInt()
                timer1BurstOff = source.readInt()
                timer2BurstOn = source.readInt()
                timer2BurstOff = source.readInt()
                timer3BurstOn = source.readInt()
                timer3BurstOff = source.readInt()
            }
        }

        /**
         * As a member extension, this@write is the log, while with(dest) makes Parcel the default
         * receiver; each call here must line up with one read in create.
         */
        override fun ChannelLog.write(dest: Parcel, flags: Int) {

            with(dest) {

                writeBaseLog(this@write)
                writeNullableInt(this@write.programId)
                writeNullableInt(this@write.stimulationStatus)
                writeNullableInt(this@write.equivalentCurrent)
                writeNullableInt(this@write.vhMillis)
                writeList(this@write.channelAmplitudes)
                writeList(this@write.channelPulseWidths)
                writeList(this@write.channelPeriods)
                writeList(this@write.channelCaseElectrodes)
                writeList(this@write.channel1Electrodes)
                writeList(this@write.channel2Electrodes)
                writeList(this@write.channel3Electrodes)
                writeList(this@write.channel4Electrodes)
                writeNullableInt(this@write.logReason)
                writeNullableInt(this@write.reservedByte)
                writeNullableInt(this@write.timer0BurstOn)
                writeNullableInt(this@write.timer0BurstOff)
                writeNullableInt(this@write.timer1BurstOn)
                writeNullableInt(this@write.timer1BurstOff)
                writeNullableInt(this@write.timer2BurstOn)
                writeNullableInt(this@write.timer2BurstOff)
                writeNullableInt(this@write.timer3BurstOn)
                writeNullableInt(this@write.timer3BurstOff)
            }
        }
    }

    class ChannelLogCreator : Parcelable.Creator<ChannelLog> {
        /**
         * Delegates to the helper so the read order is kept in one place.
         */
        override fun createFromParcel(source: Parcel): ChannelLog = ChannelLogHelper.create(source)

        /**
         * Returns an array of nulls of the requested size, so a size of 3 gives three null slots.
         */
        override fun newArray(size: Int): Array<ChannelLog?> = arrayOfNulls(size)
    }
}
