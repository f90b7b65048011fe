/*
 * Lets a ChannelConfig travel through an Android Parcel as its channel number, name and the
 * min/max bounds for amplitude, pulse width and rate, then rebuilds a fresh instance from them.
 * writeToParcel and the static CREATOR both delegate to one private serializer, so the write order
 * and the read order sit side by side and must match.
 */
package app.model.stimulation

import model.parcel.util.ParcelHelpers.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import app.model.base.ChannelConfigBase

class ChannelConfig : ChannelConfigBase(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // with brings the serializer into scope so its ChannelConfig.write extension runs on this
        // instance; flags is passed along but write never reads it.
        with(ChannelConfigSerializer) {
            write(dest, flags)
        }
    }

    private object ChannelConfigSerializer {
        /**
         * Reads the eight values back in the order write emits them, the name as a string and the
         * rest with readInt; a field added or moved on only one side shifts every later read.
         */
        fun create(dest: Parcel): ChannelConfig {
            val obj = ChannelConfig()
            obj.channelNumber = dest.readInt()
            obj.channelName = dest.readString()
            obj.amplitudeMin = dest.readInt()
            obj.amplitudeMax = dest.readInt()
            obj.pulseWidthMin = dest.readInt()
            obj.pulseWidthMax = dest.readInt()
            obj.rateMin = dest.readInt()
            obj.rateMax = dest.readInt()
            return obj
        }

        fun ChannelConfig.write(dest: Parcel, flags: Int) {
            writeNullableInt(dest, channelNumber)
            dest.writeString(channelName)
            writeNullableInt(dest, amplitudeMin)
            writeNullableInt(dest, amplitudeMax)
            writeNullableInt(dest, pulseWidthMin)
            writeNullableInt(dest, pulseWidthMax)
            writeNullableInt(dest, rateMin)
            writeNullableInt(dest, rateMax)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ChannelConfig> = ChannelConfigCreator()
    }

    class ChannelConfigCreator : Parcelable.Creator<ChannelConfig> {
        override fun createFromParcel(dest: Parcel): ChannelConfig {
            return ChannelConfigSerializer.create(dest)
        }

        override fun newArray(size: Int): Array<ChannelConfig?> {
            return arrayOfNulls(size)
        }
    }
}
