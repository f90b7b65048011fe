/*
 * Converts a Program, whose fields come from ProgramBase, to and from an Android Parcel through a
 * hand-written Parceler instead of generated code. write stores the clinician flag, program
 * number, program data, channel list, electrode data and host data in that sequence. create builds
 * a new Program and reads the same values back in the same sequence. Changing the order, or adding
 * a field to only one method, misaligns every later read.
 */
package app.model.stimulation

import model.parcel.util.ParcelHelpers.writeNullableInt
import model.parcel.util.writeNullableInt
import model.parcel.util.ParcelHelpers.readBoolean
import model.parcel.util.readBoolean
import model.parcel.util.ParcelHelpers.writeBoolean
import model.parcel.util.writeBoolean
import android.os.Parcel
import android.os.Parcelable
import app.common.program.ProgramBase
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class Program : ProgramBase(), Parcelable {
    // Custom parceling: fields are read in the same order they are written.
    private companion object : Parceler<Program> {
        override fun create(parcel: Parcel) = Program().apply {
            this.clinicianProgram = readBoolean(parcel)
            this.programNumber = parcel.readInt()
            this.programData = parcel.readParcelable<ProgramData>(ProgramData::class.java.classLoader)
            // The list is replaced with a fresh ArrayList because readList adds items to the list
            // it is given rather than returning one.
            this.channelDataList = ArrayList()
            parcel.readList(this.channelDataList, PulseConfig::class.java.classLoader)
            this.electrodeData = parcel.readParcelable<ElectrodeData>(ElectrodeData::class.java.classLoader)
            this.programHostData = parcel.readParcelable<ProgramHostData>(ProgramHostData::class.java.classLoader)
        }
        override fun Program.write(parcel: Parcel, flags: Int) {
            writeBoolean(parcel, this.clinicianProgram)
            writeNullableInt(parcel, this.programNumber)
            // A null value is written as a null marker, and readParcelable in create turns that
            // marker back into null.
            parcel.writeParcelable(this.programData as ProgramData?, 0)
            parcel.writeList(this.channelDataList)
            parcel.writeParcelable(this.electrodeData as ElectrodeData?, 0)
            parcel.writeParcelable(this.programHostData as ProgramHostData?, 0)
        }
    }
}
