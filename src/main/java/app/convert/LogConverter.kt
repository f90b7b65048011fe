/*
 * Turns the session layer's LogRecordSet into the UI's LogBundle, with one extension function per
 * record kind. Each per-kind converter builds a new empty model and lets copyCommonFields fill the
 * header fields shared through LogRecord and BaseLog. It then unwraps the fields specific to that
 * kind, and FaultLogRecord and SystemDataLogRecord also route their nested system data through
 * toSystemData. toLogBundle drives the whole pass by mapping each of the nine record lists with
 * its converter, and the counting and emptiness helpers let callers compare the raw set with the
 * result. No state is shared between calls: each converter reads only its receiver and returns a
 * fresh model.
 */
package app.convert

import app.log.base.BaseLog
import app.log.model.BatteryLog
import app.log.model.ChannelLog
import app.log.model.FaultLog
import app.log.model.ImpedanceLog
import app.log.model.LogBundle
import app.log.model.MaintenanceLog
import app.log.model.RatingLog
import app.log.model.ScheduleLog
import app.log.model.StimulatorStatusLog
import app.log.model.SystemData
import app.log.model.SystemLog
import app.rf.link.session.ChargeLogRecord
import app.rf.link.session.FaultLogRecord
import app.rf.link.session.ImpedanceLogRecord
import app.rf.link.session.LogRecord
import app.rf.link.session.LogRecordSet
import app.rf.link.session.MaintenanceLogRecord
import app.rf.link.session.MriLogRecord
import app.rf.link.session.ProgramScheduleLogRecord
import app.rf.link.session.ProgramUsageLogRecord
import app.rf.link.session.RatingLogRecord
import app.rf.link.session.SystemDataLogRecord
import app.rf.link.session.SystemData as SystemDataRecord

/*
 * Converts log records from the session layer to UI layer models (BaseLog).
 *
 * This converter handles the transformation between:
 * - [LogRecordSet] (from RF Link Session) -> UI log models
 */

// ================================================================================================
// CHARGE LOG
// ================================================================================================

fun ChargeLogRecord.toChargeLog(): BatteryLog {
    // Inside apply, unqualified names refer to the new BatteryLog, so every source value is
    // reached through the this@toChargeLog label. The two types share names such as
    // thermistorValue and batteryVoltage, and without the label the right-hand side would read the
    // model's own property instead of the record's.
    return BatteryLog().apply {
        // Copy common LogRecord fields
        copyCommonFields(this, this@toChargeLog)

        // Map specific fields
        thermistorValue = this@toChargeLog.thermistorValue?.value
        // Each wrapped field is unwrapped with a safe call, so a field the record lacks arrives in
        // the model as null and does not throw.
        chargeCurrent = this@toChargeLog.chargeCurrent?.value
        batteryVoltage = this@toChargeLog.batteryVoltage?.value
        // Fields read through shortValue are widened with toInt, so the model holds them as Int.
        chargeStatus = this@toChargeLog.chargeStatus?.shortValue?.toInt()
        chargeMgmtState = this@toChargeLog.chargeMgmtState?.shortValue?.toInt()
        reserved = this@toChargeLog.reserved?.shortValue?.toInt()
    }
}

// ================================================================================================
// FAULT LOG
// ================================================================================================

fun FaultLogRecord.toFaultLog(): FaultLog {
    return FaultLog().apply {
        // Copy common LogRecord fields
        copyCommonFields(this, this@toFaultLog)

        // Map specific fields
        totalFaults = this@toFaultLog.totalFaults?.value
        faultCode = this@toFaultLog.faultCode?.value
        // sourceFileName is assigned as the record holds it, with no unwrapping step.
        sourceFileName = this@toFaultLog.sourceFileName
        lineNumber = this@toFaultLog.lineNumber?.value

        // Convert value array to List<Int>
        faultMask = this@toFaultLog.faultMask?.map { it.value }

        // Convert nested SystemData
        systemData = this@toFaultLog.systemData?.toSystemData()

        // Convert registers and arrays
        registerSP = this@toFaultLog.registerSP?.value
        registerSR = this@toFaultLog.registerSR?.value
        // stack and both falconChip arrays follow the same element-wise rule as faultMask: a null
        // array stays null, and an array of n entries yields n values in the same order.
        stack = this@toFaultLog.stack?.map { it.value }
        falconChip1 = this@toFaultLog.falconChip1?.map { it.value }
        falconChip2 = this@toFaultLog.falconChip2?.map { it.value }
    }
}

// ================================================================================================
// IMPEDANCE LOG
// ================================================================================================

fun ImpedanceLogRecord.toImpedanceLog(): ImpedanceLog {
    // A null impedanceResult (a payload too short to hold it) gives null, and an empty result
    // gives an empty list.
    return ImpedanceLog().apply {
        // Copy common LogRecord fields
        copyCommonFields(this, this@toImpedanceLog)

        // Map specific fields
        requesterType = this@toImpedanceLog.requesterType?.shortValue?.toInt()
        currentProgramId = this@toImpedanceLog.currentProgramId?.shortValue?.toInt()
        // electrodeMask is unwrapped through value, not shortValue, and stays null when the record
        // lacks it.
        electrodeMask = this@toImpedanceLog.electrodeMask?.value

        // Convert value array to List<Int>
        impedanceResult = this@toImpedanceLog.impedanceResult?.map { it.value }
    }
}

// ================================================================================================
// MAINTENANCE LOG
// ================================================================================================

fun MaintenanceLogRecord.toMaintenanceLog(): MaintenanceLog {
    // The version strings pass through untouched, while the build numbers and battery state are
    // widened from shortValue to Int.
    return MaintenanceLog().apply {
        // Copy common LogRecord fields
        copyCommonFields(this, this@toMaintenanceLog)

        // Map specific fields
        actionCode = this@toMaintenanceLog.actionCode?.value
        appVersion = this@toMaintenanceLog.appVersion
        appBuildNumber = this@toMaintenanceLog.appBuildNumber?.shortValue?.toInt()
        bootLoaderVersion = this@toMaintenanceLog.bootLoaderVersion
        bootBuildNumber = this@toMaintenanceLog.bootBuildNumber?.shortValue?.toInt()
        batteryState = this@toMaintenanceLog.batteryState?.shortValue?.toInt()
    }
}

// ================================================================================================
// MRI LOG
// ================================================================================================

fun MriLogRecord.toMriLog(): StimulatorStatusLog {
    // MriLogRecord becomes a StimulatorStatusLog. Only logSessionId and mriStatus go through
    // shortValue; the other six readings are unwrapped through value, and each stays null when
    // absent.
    return StimulatorStatusLog().apply {
        // Copy common LogRecord fields
        copyCommonFields(this, this@toMriLog)

        // Map specific fields
        logSessionId = this@toMriLog.logSessionId?.shortValue?.toInt()
        mriStatus = this@toMriLog.mriStatus?.shortValue?.toInt()
        batteryLevel = this@toMriLog.batteryLevel?.value
        temperature = this@toMriLog.temperature?.value
        chargerStatus = this@toMriLog.chargerStatus?.value
        vhLevel = this@toMriLog.vhLevel?.value
        vdddValue = this@toMriLog.vdddValue?.value
        stimEnableReg = this@toMriLog.stimEnableReg?.value
    }
}

// ================================================================================================
// PROGRAM SCHEDULE LOG
// ================================================================================================

fun ProgramScheduleLogRecord.toProgramScheduleLog(): ScheduleLog {
    return ScheduleLog().apply {
        // Copy common LogRecord fields
        copyCommonFields(this, this@toProgramScheduleLog)

        // Map specific fields
        logReason = this@toProgramScheduleLog.logReason?.shortValue?.toInt()
        reserved0 = this@toProgramScheduleLog.reserved0?.shortValue?.toInt()
        currentLsfrSeed = this@toProgramScheduleLog.currentLsfrSeed?.value
        // The source property startTimeStamp lands in startTimestamp, so the spelling differs when
        // searching either side.
        startTimestamp = this@toProgramScheduleLog.startTimeStamp?.value
        elapsedTimeSeconds = this@toProgramScheduleLog.elapsedTimeSeconds?.value
        currentIndex = this@toProgramScheduleLog.currentIndex?.shortValue?.toInt()
        pgmScheduleNum = this@toProgramScheduleLog.pgmScheduleNum?.shortValue?.toInt()
        pgmScheduleName = this@toProgramScheduleLog.pgmScheduleName
        // reserved1 is read through value while reserved0 goes through shortValue, so the two
        // reserved fields are unwrapped differently.
        reserved1 = this@toProgramScheduleLog.reserved1?.value
        pgmScheduleMode = this@toProgramScheduleLog.pgmScheduleMode?.shortValue?.toInt()
        // numRecords is copied as reported and is not compared with the size of scheduleRecords;
        // the model keeps both.
        numRecords = this@toProgramScheduleLog.numRecords?.shortValue?.toInt()

        // Convert schedule records
        scheduleRecords = this@toProgramScheduleLog.scheduleRecords?.map {
            // Each schedule entry is turned into its DTO by toScheduleRecordDto. A null list stays
            // null, and entry order is kept.
            it.toScheduleRecordDto()
        }
    }
}

// ================================================================================================
// PROGRAM USAGE LOG
// ================================================================================================

fun ProgramUsageLogRecord.toProgramUsageLog(): ChannelLog {
    // Scalar fields here use the null-safe pattern, while the per-channel arrays below do not.
    return ChannelLog().apply {
        // Copy common LogRecord fields
        copyCommonFields(this, this@toProgramUsageLog)

        // Map specific fields
        programId = this@toProgramUsageLog.programId?.shortValue?.toInt()
        stimulationStatus = this@toProgramUsageLog.stimulationStatus?.shortValue?.toInt()
        equivalentCurrent = this@toProgramUsageLog.equivalentCurrent?.value
        vhMillis = this@toProgramUsageLog.vhMillis?.value

        // Convert value arrays to Int lists
        channelAmplitudes = this@toProgramUsageLog.channelAmplitudes.map { it.value }
        // These arrays are mapped without the safe call used elsewhere, so the model always gets a
        // list; a record with no entries gives an empty list, not null.
        channelPulseWidths = this@toProgramUsageLog.channelPulseWidths.map { it.value }
        channelPeriods = this@toProgramUsageLog.channelPeriods.map { it.value }
        channelCaseElectrodes = this@toProgramUsageLog.channelCaseElectrodes.map { it.shortValue.toInt() }
        // The source names the electrode arrays in the singular (channel1Electrode), while the
        // model uses channel1Electrodes. Each element is widened from shortValue to Int.
        channel1Electrodes = this@toProgramUsageLog.channel1Electrode.map { it.shortValue.toInt() }
        channel2Electrodes = this@toProgramUsageLog.channel2Electrode.map { it.shortValue.toInt() }
        channel3Electrodes = this@toProgramUsageLog.channel3Electrode.map { it.shortValue.toInt() }
        channel4Electrodes = this@toProgramUsageLog.channel4Electrode.map { it.shortValue.toInt() }

        // The remaining scalars return to the null-safe pattern, so any of them can be null in the
        // model.
        logReason = this@toProgramUsageLog.logReason?.shortValue?.toInt()
        reservedByte = this@toProgramUsageLog.reservedByte?.shortValue?.toInt()
        // Timers 0 to 3 each contribute an on/off pair, eight fields in all, copied one to one.
        timer0BurstOn = this@toProgramUsageLog.timer0BurstOn?.value
        timer0BurstOff = this@toProgramUsageLog.timer0BurstOff?.value
        timer1BurstOn = this@toProgramUsageLog.timer1BurstOn?.value
        timer1BurstOff = this@toProgramUsageLog.timer1BurstOff?.value
        timer2BurstOn = this@toProgramUsageLog.timer2BurstOn?.value
        timer2BurstOff = this@toProgramUsageLog.timer2BurstOff?.value
        timer3BurstOn = this@toProgramUsageLog.timer3BurstOn?.value
        timer3BurstOff = this@toProgramUsageLog.timer3BurstOff?.value
    }
}

// ================================================================================================
// RATING LOG
// ================================================================================================

fun RatingLogRecord.toRatingLog(): RatingLog {
    // The rating header fields are null-safe, while ratingData below is mapped directly, so it is
    // always a list.
    return RatingLog().apply {
        // Copy common LogRecord fields
        copyCommonFields(this, this@toRatingLog)

        // Map specific fields
        logReason = this@toRatingLog.logReason?.shortValue?.toInt()
        pgmSlotNum = this@toRatingLog.pgmSlotNum?.shortValue?.toInt()
        flag = this@toRatingLog.flag?.shortValue?.toInt()
        ratingType = this@toRatingLog.ratingType?.shortValue?.toInt()
        // reserved here is read through value, unlike BatteryLog's reserved, which goes through
        // shortValue.
        reserved = this@toRatingLog.reserved?.value

        // Convert rating data array to Int list
        ratingData = this@toRatingLog.ratingData.map { it.shortValue.toInt() }
    }
}

// ================================================================================================
// SYSTEM DATA (nested)
// ================================================================================================

fun SystemDataRecord.toSystemData(): SystemData {
    // Converts the nested system snapshot without calling copyCommonFields, so no header fields
    // are set here. Both toFaultLog and toSystemDataLog use it.
    return SystemData().apply {
        batteryVoltage = this@toSystemData.batteryVoltage?.value
        batteryState = this@toSystemData.batteryState?.value
        highVoltage = this@toSystemData.highVoltage?.value
        thermistorValue = this@toSystemData.thermistorValue?.value
        totalResetCounter = this@toSystemData.totalResetCounter?.value
        magnetResetCounter = this@toSystemData.magnetResetCounter?.value
        commandReset = this@toSystemData.commandReset?.value
        deepHibernationStateCount = this@toSystemData.deepHibernationStateCount?.value
        hibernationStateCount = this@toSystemData.hibernationStateCount?.value
        hibernationStateTotalTime = this@toSystemData.hibernationStateTotalTime?.value
        lowStateTotalTime = this@toSystemData.lowStateTotalTime?.value
        okStateTotalTime = this@toSystemData.okStateTotalTime?.value
        fullStateTotalTime = this@toSystemData.fullStateTotalTime?.value
        // The two MRI counters change case between the types: totalResetsMRICounter becomes
        // totalResetsMriCounter, and totalEnterMRICounter becomes totalEnterMriCounter.
        totalResetsMriCounter = this@toSystemData.totalResetsMRICounter?.value
        totalEnterMriCounter = this@toSystemData.totalEnterMRICounter?.value
        // The four flags and indexes from here on pass through shortValue, and
        // prgScheduleTimeRemaining goes back to value.
        logReason = this@toSystemData.logReason?.shortValue?.toInt()
        scheduleNumber = this@toSystemData.scheduleNumber?.shortValue?.toInt()
        scheduleRecordIndex = this@toSystemData.scheduleRecordIndex?.shortValue?.toInt()
        syncIsRequiredFlag = this@toSystemData.syncIsRequiredFlag?.shortValue?.toInt()
        prgScheduleTimeRemaining = this@toSystemData.prgScheduleTimeRemaining?.value
    }
}

/**
 * Wraps one system data record: the header goes through copyCommonFields and the payload through
 * toSystemData.
 */
fun SystemDataLogRecord.toSystemDataLog(): SystemLog {
    // systemData is converted without a safe call, so toSystemData always runs, and
    // SystemLog.systemData is set whenever this function returns.
    return SystemLog().apply {
        // Copy common LogRecord fields
        copyCommonFields(this, this@toSystemDataLog)

        // Map nested systemData field
        systemData = this@toSystemDataLog.systemData.toSystemData()
    }
}

// ================================================================================================
// HELPER FUNCTIONS
// ================================================================================================

/**
 * Copies common fields from LogRecord (base class) to UI model.
 * All log types inherit from LogRecord, so this copies the common fields.
 */
private fun copyCommonFields(target: BaseLog, source: LogRecord) {
    // Every converter that takes a LogRecord calls this first, so the nine shared header fields
    // are filled the same way for each kind. Note the source spells the first one timeStamp and
    // the target spells it timestamp.
    target.timestamp = source.timeStamp?.value
    target.revision = source.revision?.shortValue?.toInt()
    target.logTypeId = source.logTypeId?.shortValue?.toInt()
    // logType, data and recordTimestamp are assigned as the record holds them, and the rest are
    // unwrapped. The CRC is stored as read and is neither recomputed nor checked here.
    target.logType = source.logType
    target.logRecordLength = source.logRecordLength?.value
    target.crc = source.crc?.value
    target.data = source.data
    target.recordTimestamp = source.recordTimestamp
    target.recordId = source.recordId?.value
}

// ================================================================================================
// LOG COLLECTION CONVERSION
// ================================================================================================

/**
 * Converts [LogRecordSet] (all log types) to [LogBundle] (UI layer).
 *
 * This is the top-level converter that handles all log types in a single call.
 *
 * @return LogBundle containing all converted log groups
 */
fun LogRecordSet.toLogBundle(): LogBundle {
    // Each of the nine groups maps one to one. A group missing from the set stays null in the
    // bundle instead of becoming an empty list, and a group of n records yields n models in the
    // same order.
    return LogBundle().apply {
        chargeLogs = chargeLog?.map { it.toChargeLog() }
        faultLogs = faultLog?.map { it.toFaultLog() }
        impedanceLogs = impedanceLog?.map { it.toImpedanceLog() }
        maintenanceLogs = maintenanceLog?.map { it.toMaintenanceLog() }
        mriLogs = mriLog?.map { it.toMriLog() }
        programScheduleLogs = programScheduleLog?.map { it.toProgramScheduleLog() }
        programUsageLogs = programUsageLog?.map { it.toProgramUsageLog() }
        ratingLogs = ratingLog?.map { it.toRatingLog() }
        systemDataLogs = systemDataLog?.map { it.toSystemDataLog() }
    }
}

/**
 * Checks if bundle contains no logs.
 *
 * @return true if all log lists are empty or null
 */
fun LogBundle.isEmpty(): Boolean {
    // Null and empty groups count alike, so a bundle built from a set whose groups are all null is
    // empty. A single record in any group makes it non-empty.
    return (chargeLogs.isNullOrEmpty() &&
            faultLogs.isNullOrEmpty() &&
            impedanceLogs.isNullOrEmpty() &&
            maintenanceLogs.isNullOrEmpty() &&
            mriLogs.isNullOrEmpty() &&
            programScheduleLogs.isNullOrEmpty() &&
            programUsageLogs.isNullOrEmpty() &&
            ratingLogs.isNullOrEmpty() &&
            systemDataLogs.isNullOrEmpty())
}

/**
 * Checks if bundle is null or contains no logs.
 */
fun LogBundle?.isNullOrEmpty(): Boolean {
    // The null check comes first and short-circuits, so isEmpty is only called on an actual
    // bundle.
    return this == null || this.isEmpty()
}

/**
 * Counts total number of log records in the set.
 */
fun LogRecordSet.countRawLogs(): Int {
    // Missing groups add 0. For example, 3 charge records, a null fault list and 2 rating records
    // give 5.
    return (chargeLog?.size ?: 0) +
            (faultLog?.size ?: 0) +
            (impedanceLog?.size ?: 0) +
            (maintenanceLog?.size ?: 0) +
            (mriLog?.size ?: 0) +
            (programScheduleLog?.size ?: 0) +
            (programUsageLog?.size ?: 0) +
            (ratingLog?.size ?: 0) +
            (systemDataLog?.size ?: 0)
}

/**
 * Counts total number of log entries in UI bundle.
 */
fun LogBundle.countLogs(): Int {
    // Since toLogBundle maps each group one to one, a bundle fresh from it gives the same total as
    // countRawLogs on its source set. With 3 charge and 2 rating logs, both return 5.
    return (chargeLogs?.size ?: 0) +
            (faultLogs?.size ?: 0) +
            (impedanceLogs?.size ?: 0) +
            (maintenanceLogs?.size ?: 0) +
            (mriLogs?.size ?: 0) +
            (programScheduleLogs?.size ?: 0) +
            (programUsageLogs?.size ?: 0) +
            (ratingLogs?.size ?: 0) +
            (systemDataLogs?.size ?: 0)
}
