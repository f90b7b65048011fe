/*
 * Carries a PulseConfig's twenty-two values, timing, amplitude, polarity, steering and two
 * reserved slots, through an Android Parcel and rebuilds a new PulseConfig from them.
 * writeToParcel brings the private serializer into scope and calls its write extension, while the
 * static CREATOR, which Android looks up when unparcelling, calls the serializer's create. The
 * format is purely positional with no field tags, so the read list and the write list must stay in
 * identical order.
 */
package app.model.stimulation

import model.parcel.util.ParcelHelpers.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import app.model.base.PulseConfigBase

class PulseConfig : PulseConfigBase(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(PulseConfigSerializer) {
            write(dest, flags)
        }
    }

    private object PulseConfigSerializer {
        /**
         * Starts from a default PulseConfig and fills each field with readInt in write's order;
         * for example the eleventh value read lands in period because period is the eleventh
         * write, and a missing or extra field on either side would push later values into the
         * wrong properties.
         */
        fun create(dest: Parcel): PulseConfig {
            val obj = PulseConfig()
            obj.channelNumber = dest.readInt()
            obj.delayTime = dest.readInt()
            obj.prePulseAmplitude = dest.readInt()
            obj.prePulseWidth = dest.readInt()
            obj.phase1Amplitude = dest.readInt()
            obj.phase1PulseWidth = dest.readInt()
            obj.interphase = dest.readInt()
            obj.phase2Amplitude = dest.readInt()
            obj.phase2PulseWidth = dest.readInt()
            obj.phase3PulseWidth = dest.readInt()
            obj.period = dest.readInt()
            obj.holdOffTime = dest.readInt()
            obj.burstActiveTime = dest.readInt()
            obj.burstRestTime = dest.readInt()
            obj.rampValue = dest.readInt()
            obj.prePulsePolarity = dest.readInt()
            obj.phase2Polarity = dest.readInt()
            obj.prePulseSteeringPgm = dest.readInt()
            obj.phase1SteeringPgm = dest.readInt()
            obj.phase2SteeringPgm = dest.readInt()
            // The reserved fields are carried as well, keeping their two slots at the end of the
            // sequence.
            obj.reserved1 = dest.readInt()
            obj.reserved2 = dest.readInt()
            return obj
        }

        /**
         * Appends to dest at its current position, so anything written around this object in the
         * same parcel must be read back around it in the same sequence.
         */
        fun PulseConfig.write(dest: Parcel, flags: Int) {
            writeNullableInt(dest, channelNumber)
            writeNullableInt(dest, delayTime)
            writeNullableInt(dest, prePulseAmplitude)
            writeNullableInt(dest, prePulseWidth)
            writeNullableInt(dest, phase1Amplitude)
            writeNullableInt(dest, phase1PulseWidth)
            writeNullableInt(dest, interphase)
            writeNullableInt(dest, phase2Amplitude)
            writeNullableInt(dest, phase2PulseWidth)
            writeNullableInt(dest, phase3PulseWidth)
            writeNullableInt(dest, period)
            writeNullableInt(dest, holdOffTime)
            writeNullableInt(dest, burstActiveTime)
            writeNullableInt(dest, burstRestTime)
            writeNullableInt(dest, rampValue)
            writeNullableInt(dest, prePulsePolarity)
            writeNullableInt(dest, phase2Polarity)
            writeNullableInt(dest, prePulseSteeringPgm)
            writeNullableInt(dest, phase1SteeringPgm)
            writeNullableInt(dest, phase2SteeringPgm)
            writeNullableInt(dest, reserved1)
            writeNullableInt(dest, reserved2)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PulseConfig> = PulseConfigCreator()
    }

    class PulseConfigCreator : Parcelable.Creator<PulseConfig> {
        override fun createFromParcel(dest: Parcel): PulseConfig {
            return PulseConfigSerializer.create(dest)
        }

        override fun newArray(size: Int): Array<PulseConfig?> {
            return arrayOfNulls(size)
        }
    }
}
