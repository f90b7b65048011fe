/*
 * Declares the parcelable parts of a program, electrode data and host data, with @Parcelize
 * generating the parceling from constructor properties. The typealiases let other code use the
 * shorter names ElectrodeData and ProgramHostData.
 */
package app.model.stimulation

import android.os.Parcelable
import app.common.program.ElectrodeDataBase
import app.common.program.ProgramHostDataBase
import kotlinx.parcelize.Parcelize

/*
 * The electrode and host data parts of a program, as ProgramConverter fills them.
 */

@Parcelize
class ElectrodeDataArrayDto(
    var channelMask: Int? = null,
    var electrodesDataArray: List<ElectrodeEntryDto>? = null,
) : ElectrodeDataBase(), Parcelable

/**
 * One entry per element of electrodesDataArray. It has no base class, so all of its state is
 * parceled.
 */
@Parcelize
class ElectrodeEntryDto(
    var electrodes: List<ElectrodeConfig>? = null,
    var caseInformation: Int? = null,
) : Parcelable

/**
 * Only the two constructor properties are parceled; anything ProgramHostDataBase declares is not
 * written.
 */
@Parcelize
class HostDataDto(
    var programName: String? = null,
    var channelHostDataList: List<ChannelConfig>? = null,
) : ProgramHostDataBase(), Parcelable

/**
 * An alias, not a new type: ElectrodeData and ElectrodeDataArrayDto are interchangeable
 * everywhere.
 */
typealias ElectrodeData = ElectrodeDataArrayDto

typealias ProgramHostData = HostDataDto
