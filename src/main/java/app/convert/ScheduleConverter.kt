/*
 * Maps a program schedule and its records into scheduling DTOs, calling toScheduleRecordDto for
 * each record. Wrapped numbers are unwrapped through value or through shortValue with toInt, and
 * any null wrapper leaves its DTO field null.
 */
package app.convert

import app.model.scheduling.ScheduleData
import app.model.scheduling.SlotConfig
import stimulation.settings.ProgramSchedule
import stimulation.settings.ScheduleRecord

fun ProgramSchedule.toScheduleDto(): ScheduleData {
    return ScheduleData().apply {
        length = this@toScheduleDto.length?.value
        version = this@toScheduleDto.version?.value
        scheduleName = this@toScheduleDto.scheduleName
        reserved = this@toScheduleDto.reserved?.value
        mode = this@toScheduleDto.mode?.shortValue?.toInt()
        numOfScheduleToRead = this@toScheduleDto.numOfScheduleToRead?.shortValue?.toInt()
        // Records keep their list order; a null list stays null.
        scheduleRecords = this@toScheduleDto.scheduleRecords?.map(ScheduleRecord::toScheduleRecordDto)
        crc = this@toScheduleDto.crc?.value
        byteData = this@toScheduleDto.rawData
        scheduleNumber = this@toScheduleDto.scheduleNumber
    }
}

/**
 * Slot info, reserved and flags go through shortValue and toInt, while both duration fields are
 * unwrapped through value.
 */
fun ScheduleRecord.toScheduleRecordDto(): SlotConfig {
    return SlotConfig().apply {
        slotInfo = this@toScheduleRecordDto.slotInfo?.shortValue?.toInt()
        reserved = this@toScheduleRecordDto.reserved?.shortValue?.toInt()
        flags = this@toScheduleRecordDto.flags?.shortValue?.toInt()
        minDurTenSecIncrement = this@toScheduleRecordDto.minDurTenSecIncrement?.value
        maxDurTenSecIncrement = this@toScheduleRecordDto.maxDurTenSecIncrement?.value
    }
}
