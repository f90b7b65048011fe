/*
 * Moves the nine integer settings of a ProgramData, declared in ProgramDataBase, through an
 * Android Parcel with a hand-written Parceler. write sends each field through writeNullableInt,
 * and create reads them back with readInt in the same sequence. The parcel stores no field names,
 * so each value is identified only by its position. Any reordering, insertion or removal must be
 * made in both methods together.
 */
package app.model.stimulation

import model.parcel.util.ParcelHelpers.writeNullableInt
import model.parcel.util.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import app.common.program.ProgramDataBase
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class ProgramData : ProgramDataBase(), Parcelable {
  // Custom parceling: fields are read in the same order they are written.
  private companion object : Parceler<ProgramData> {
    /**
     * Each assignment inside apply takes the next integer from the parcel's current read position,
     * so the order of these lines decides which field gets which value.
     */
    override fun create(parcel: Parcel): ProgramData {
      return ProgramData().apply {
        this.pgmSyncId = parcel.readInt()
        this.hostDataSyncId = parcel.readInt()
        this.parameterResolution = parcel.readInt()
        this.definedChannelsMask = parcel.readInt()
        this.stimulationStatus = parcel.readInt()
        this.arbitrationEnableDisable = parcel.readInt()
        this.rampEnableDisable = parcel.readInt()
        this.warmupTime = parcel.readInt()
        this.continuousMode = parcel.readInt()
      }
    }
    
    override fun ProgramData.write(parcel: Parcel, flags: Int) {
      writeNullableInt(parcel, this.pgmSyncId)
      writeNullableInt(parcel, this.hostDataSyncId)
      writeNullableInt(parcel, this.parameterResolution)
      writeNullableInt(parcel, this.definedChannelsMask)
      writeNullableInt(parcel, this.stimulationStatus)
      writeNullableInt(parcel, this.arbitrationEnableDisable)
      writeNullableInt(parcel, this.rampEnableDisable)
      writeNullableInt(parcel, this.warmupTime)
      writeNullableInt(parcel, this.continuousMode)
    }
  }
}
