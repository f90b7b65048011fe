/*
 * Parcels an ElectrodeConfig as its electrode number, an anode-polarity flag, a percentage and a
 * data byte value, and rebuilds a new instance from those four values in the same order.
 * writeToParcel and CREATOR both delegate to one private serializer, so the two sequences live
 * together.
 */
package app.model.stimulation

import model.parcel.util.ParcelHelpers.writeNullableInt
import model.parcel.util.ParcelHelpers.readBoolean
import model.parcel.util.ParcelHelpers.writeBoolean
import android.os.Parcel
import android.os.Parcelable
import app.model.base.ElectrodeConfigBase

class ElectrodeConfig : ElectrodeConfigBase(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(ElectrodeConfigSerializer) {
            write(dest, flags)
        }
    }

    private object ElectrodeConfigSerializer {
        fun create(source: Parcel): ElectrodeConfig {
            val obj = ElectrodeConfig()
            obj.electrodeNumber = source.readInt()
            // The polarity flag uses the ParcelHelpers boolean reader rather than readInt, so it
            // must stay paired with writeBoolean at the same position in write.
            obj.polarityAnode = readBoolean(source)
            obj.percentage = source.readInt()
            obj.dataByte = source.readInt()
            return obj
        }

        fun ElectrodeConfig.write(dest: Parcel, flags: Int) {
            writeNullableInt(dest, electrodeNumber)
            writeBoolean(dest, polarityAnode)
            writeNullableInt(dest, percentage)
            writeNullableInt(dest, dataByte)
        }
    }

    companion object {
        /**
         * Exposed as a static Java field so the Android runtime can locate it when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ElectrodeConfig> = ElectrodeConfigCreator()
    }

    class ElectrodeConfigCreator : Parcelable.Creator<ElectrodeConfig> {
        override fun createFromParcel(dest: Parcel): ElectrodeConfig {
            return ElectrodeConfigSerializer.create(dest)
        }

        override fun newArray(size: Int): Array<ElectrodeConfig?> {
            return arrayOfNulls(size)
        }
    }
}
