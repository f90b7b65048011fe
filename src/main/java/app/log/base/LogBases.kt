/*
 * Declares open property holders that the log models extend; every property is nullable and starts
 * as null. BaseLog carries the header common to all records, and each log kind adds its own
 * payload fields on top. SystemData is not a log itself but is embedded in both BaseFaultLog and
 * SystemDataLog. LogBundleBase groups typed lists of the finished models by log kind. ImpedanceLog
 * and MaintenanceLog from app.log.model are imported under aliases because this file declares
 * classes with the same simple names.
 */
package app.log.base

import app.log.model.BatteryLog
import app.log.model.ChannelLog
import app.log.model.FaultLog
import app.log.model.ImpedanceLog as ImpedanceLogModel
import app.log.model.MaintenanceLog as MaintenanceLogModel
import app.log.model.RatingLog
import app.log.model.ScheduleLog
import app.log.model.StimulatorStatusLog
import app.log.model.SystemLog
import app.model.scheduling.SlotConfig

/*
 * Bases of the log models in app.log.model: the fields each log carries, all nullable, as the
 * converters in app.convert fill them and the Parcelers write them.
 */

open class BaseLog {
    /**
     * A holder made with no arguments reads null here and everywhere else until a converter
     * assigns values.
     */
    var timestamp: Long? = null
    var revision: Int? = null
    var logTypeId: Int? = null
    var logType: String? = null
    var logRecordLength: Int? = null
    var crc: Int? = null
    /**
     * Kept by reference: whoever assigns the array shares it with this holder.
     */
    var data: ByteArray? = null
    /**
     * Held as a String beside the numeric timestamp; nothing here derives one from the other.
     */
    var recordTimestamp: String? = null
    var recordId: Long? = null
}

open class BaseBatteryLog : BaseLog() {
    var thermistorValue: Int? = null
    var chargeCurrent: Int? = null
    var batteryVoltage: Int? = null
    var chargeStatus: Int? = null
    var chargeMgmtState: Int? = null
    var reserved: Int? = null
}

open class BaseFaultLog : BaseLog() {
    var totalFaults: Long? = null
    var faultCode: Int? = null
    var sourceFileName: String? = null
    var lineNumber: Int? = null
    /**
     * Like the other List fields, its length is whatever the converter supplies; nothing here
     * fixes it.
     */
    var faultMask: List<Int>? = null
    /**
     * The same SystemData type that SystemDataLog carries.
     */
    var systemData: SystemData? = null
    var registerSP: Int? = null
    var registerSR: Int? = null
    var stack: List<Int>? = null
    var falconChip1: List<Int>? = null
    var falconChip2: List<Int>? = null
}

/**
 * Shares its simple name with the model in app.log.model, which is why that model is imported as
 * ImpedanceLogModel.
 */
open class ImpedanceLog : BaseLog() {
    var requesterType: Int? = null
    var currentProgramId: Int? = null
    var electrodeMask: Long? = null
    var impedanceResult: List<Int>? = null
}

/**
 * Shares its simple name with the model in app.log.model, which is why that model is imported as
 * MaintenanceLogModel.
 */
open class MaintenanceLog : BaseLog() {
    var actionCode: Int? = null
    var appVersion: String? = null
    var appBuildNumber: Int? = null
    var bootLoaderVersion: String? = null
    var bootBuildNumber: Int? = null
    var batteryState: Int? = null
}

open class MriLog : BaseLog() {
    var logSessionId: Int? = null
    var mriStatus: Int? = null
    var batteryLevel: Int? = null
    var temperature: Int? = null
    var chargerStatus: Int? = null
    var vhLevel: Int? = null
    var vdddValue: Int? = null
    var stimEnableReg: Int? = null
}

open class BaseScheduleLog : BaseLog() {
    var logReason: Int? = null
    var reserved0: Int? = null
    var currentLsfrSeed: Long? = null
    var startTimestamp: Long? = null
    var elapsedTimeSeconds: Long? = null
    var currentIndex: Int? = null
    var pgmScheduleNum: Int? = null
    var pgmScheduleName: String? = null
    var reserved1: Int? = null
    var pgmScheduleMode: Int? = null
    /**
     * Set separately from scheduleRecords, so nothing here keeps this count equal to the list
     * size.
     */
    var numRecords: Int? = null
    /**
     * SlotConfig from app.model.scheduling; apart from SystemData, it is the only non-log type
     * these holders carry.
     */
    var scheduleRecords: List<SlotConfig>? = null
}

open class BaseChannelLog : BaseLog() {
    var programId: Int? = null
    var stimulationStatus: Int? = null
    var equivalentCurrent: Int? = null
    var vhMillis: Int? = null
    var channelAmplitudes: List<Int>? = null
    var channelPulseWidths: List<Int>? = null
    var channelPeriods: List<Int>? = null
    var channelCaseElectrodes: List<Int>? = null
    /**
     * The four channels' electrodes, and likewise their burst timers below, are separate named
     * fields rather than one list per kind.
     */
    var channel1Electrodes: List<Int>? = null
    var channel2Electrodes: List<Int>? = null
    var channel3Electrodes: List<Int>? = null
    var channel4Electrodes: List<Int>? = null
    /**
     * logReason is declared separately in BaseScheduleLog, BaseChannelLog, BaseRatingLog and
     * SystemData rather than in BaseLog, so code reading it needs the concrete type.
     */
    var logReason: Int? = null
    var reservedByte: Int? = null
    var timer0BurstOn: Int? = null
    var timer0BurstOff: Int? = null
    var timer1BurstOn: Int? = null
    var timer1BurstOff: Int? = null
    var timer2BurstOn: Int? = null
    var timer2BurstOff: Int? = null
    var timer3BurstOn: Int? = null
    var timer3BurstOff: Int? = null
}

open class BaseRatingLog : BaseLog() {
    var logReason: Int? = null
    var pgmSlotNum: Int? = null
    var flag: Int? = null
    var ratingType: Int? = null
    var reserved: Int? = null
    var ratingData: List<Int>? = null
}

/**
 * Has no BaseLog header of its own; it exists only as a field of BaseFaultLog and SystemDataLog.
 */
open class SystemData {
    var batteryVoltage: Int? = null
    var batteryState: Int? = null
    var highVoltage: Int? = null
    var thermistorValue: Int? = null
    var totalResetCounter: Int? = null
    var magnetResetCounter: Int? = null
    var commandReset: Int? = null
    var deepHibernationStateCount: Int? = null
    var hibernationStateCount: Int? = null
    var hibernationStateTotalTime: Long? = null
    var lowStateTotalTime: Long? = null
    var okStateTotalTime: Long? = null
    var fullStateTotalTime: Long? = null
    var totalResetsMriCounter: Int? = null
    var totalEnterMriCounter: Int? = null
    var logReason: Int? = null
    var scheduleNumber: Int? = null
    var scheduleRecordIndex: Int? = null
    var syncIsRequiredFlag: Int? = null
    var prgScheduleTimeRemaining: Long? = null
}

open class SystemDataLog : BaseLog() {
    var systemData: SystemData? = null
}

/**
 * The nine log lists of a read, by log type.
 */
open class LogBundleBase {
    /**
     * A null list means the kind was never set, which is distinct from an empty list.
     */
    var chargeLogs: List<BatteryLog>? = null
    var faultLogs: List<FaultLog>? = null
    var impedanceLogs: List<ImpedanceLogModel>? = null
    var maintenanceLogs: List<MaintenanceLogModel>? = null
    /**
     * Property names and element types differ here: mriLogs holds StimulatorStatusLog, and
     * programUsageLogs below holds ChannelLog.
     */
    var mriLogs: List<StimulatorStatusLog>? = null
    var programScheduleLogs: List<ScheduleLog>? = null
    var programUsageLogs: List<ChannelLog>? = null
    var ratingLogs: List<RatingLog>? = null
    var systemDataLogs: List<SystemLog>? = null
}
