/*
 * Every property is nullable and starts null, so anything the converter leaves unset stays null
 * and callers must check each one. ElectrodeDataBase and ProgramHostDataBase declare nothing here;
 * they only give subclasses a common type for ProgramBase's electrodeData and programHostData.
 */
package app.common.program

import app.model.stimulation.PulseConfig

/*
 * Bases of the program models in app.model.stimulation, as ProgramConverter fills them.
 */

open class ProgramBase {
    var clinicianProgram: Boolean? = null
    var programNumber: Int? = null
    var programData: ProgramDataBase? = null
    var channelDataList: List<PulseConfig>? = null
    var electrodeData: ElectrodeDataBase? = null
    var programHostData: ProgramHostDataBase? = null
}

open class ProgramDataBase {
    var pgmSyncId: Int? = null
    var hostDataSyncId: Int? = null
    var parameterResolution: Int? = null
    var definedChannelsMask: Int? = null
    var stimulationStatus: Int? = null
    var arbitrationEnableDisable: Int? = null
    var rampEnableDisable: Int? = null
    var warmupTime: Int? = null
    var continuousMode: Int? = null
}

open class ElectrodeDataBase

open class ProgramHostDataBase
