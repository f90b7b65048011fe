/*
 * Turns a stimulation settings program into its DTO tree. toProgramInfoDto is the entry point and
 * passes each part to its own converter. It hands program data to toProgramDataDto and each
 * waveform to toChannelDto. Electrode data goes to toElectrodeDataArrayDto, which reaches
 * toElectrodeDto through the private array converter, and host data goes to toHostDataDto, which
 * maps channel host data with toChannelInfoDto. Nested parts and wrapped numbers are read with
 * safe calls, so a missing one leaves its DTO field null rather than failing. Wrapped numbers are
 * unwrapped through value, or through shortValue widened with toInt; each call fills new DTOs
 * through apply.
 */
package app.convert

import app.model.stimulation.ChannelConfig
import app.model.stimulation.ElectrodeConfig
import app.model.stimulation.ElectrodeDataArrayDto
import app.model.stimulation.ElectrodeEntryDto
import app.model.stimulation.HostDataDto
import app.model.stimulation.PulseConfig
import stimulation.settings.ChannelHostData
import stimulation.settings.ElectrodeSetting
import stimulation.settings.ElectrodesData
import stimulation.settings.Program
import stimulation.settings.ProgramData
import stimulation.settings.ProgramHostData
import stimulation.settings.WaveformParameters

/**
 * Timing and amplitude wrappers are read through value, while polarity, steering and reserved
 * fields go through shortValue and toInt. A null wrapper on either path yields a null DTO field.
 */
fun WaveformParameters.toChannelDto(): PulseConfig {
    return PulseConfig().apply {
        channelNumber = this@toChannelDto.channelNumber?.shortValue?.toInt()
        delayTime = this@toChannelDto.delayTime?.value
        prePulseAmplitude = this@toChannelDto.prePulseAmplitude?.value
        prePulseWidth = this@toChannelDto.prePulseWidth?.value
        phase1Amplitude = this@toChannelDto.phase1Amplitude?.value
        phase1PulseWidth = this@toChannelDto.phase1PulseWidth?.value
        interphase = this@toChannelDto.interphase?.value
        phase2Amplitude = this@toChannelDto.phase2Amplitude?.value
        phase2PulseWidth = this@toChannelDto.phase2PulseWidth?.value
        phase3PulseWidth = this@toChannelDto.phase3PulseWidth?.value
        period = this@toChannelDto.period?.value
        holdOffTime = this@toChannelDto.holdOffTime?.value
        burstActiveTime = this@toChannelDto.burstActiveTime?.value
        burstRestTime = this@toChannelDto.burstRestTime?.value
        rampValue = this@toChannelDto.rampValue?.value
        prePulsePolarity = this@toChannelDto.prePulsePolarity?.shortValue?.toInt()
        phase2Polarity = this@toChannelDto.phase2Polarity?.shortValue?.toInt()
        prePulseSteeringPgm = this@toChannelDto.prePulseSteeringPgm?.shortValue?.toInt()
        phase1SteeringPgm = this@toChannelDto.phase1SteeringPgm?.shortValue?.toInt()
        phase2SteeringPgm = this@toChannelDto.phase2SteeringPgm?.shortValue?.toInt()
        reserved1 = this@toChannelDto.reserved1?.shortValue?.toInt()
        reserved2 = this@toChannelDto.reserved2?.shortValue?.toInt()
    }
}

/**
 * Only rawValue needs unwrapping; electrode number, anode flag and percentage are assigned
 * directly from the source properties.
 */
fun ElectrodeSetting.toElectrodeDto(): ElectrodeConfig {
    return ElectrodeConfig().apply {
        electrodeNumber = this@toElectrodeDto.electrodeNumber
        polarityAnode = this@toElectrodeDto.isAnode
        percentage = this@toElectrodeDto.percentage
        dataByte = this@toElectrodeDto.rawValue?.shortValue?.toInt()
    }
}

fun ChannelHostData.toChannelInfoDto(): ChannelConfig {
    return ChannelConfig().apply {
        channelName = this@toChannelInfoDto.channelName
        amplitudeMin = this@toChannelInfoDto.amplitudeMin?.value
        amplitudeMax = this@toChannelInfoDto.amplitudeMax?.value
        pulseWidthMin = this@toChannelInfoDto.pulseWidthMin?.value
        pulseWidthMax = this@toChannelInfoDto.pulseWidthMax?.value
        rateMin = this@toChannelInfoDto.rateMin?.value
        rateMax = this@toChannelInfoDto.rateMax?.value
    }
}

/**
 * The destructuring drops the key of each channelElectrodes entry and converts only its settings
 * array, so the DTO list keeps the source's iteration order but not the keys.
 */
fun ElectrodesData.toElectrodeDataArrayDto(): ElectrodeDataArrayDto {
    return ElectrodeDataArrayDto().apply {
        channelMask = this@toElectrodeDataArrayDto.channelMask?.shortValue?.toInt()
        electrodesDataArray = this@toElectrodeDataArrayDto.channelElectrodes?.map { (_, values) ->
            values.toElectrodeEntryDto()
        }
    }
}
/**
 * The result type is written with its package because the imported stimulation.settings.Program
 * has the same simple name; the same holds for ProgramData below.
 */
fun Program.toProgramInfoDto(): app.model.stimulation.Program {
    return app.model.stimulation.Program().apply {
        clinicianProgram = this@toProgramInfoDto.isClinicianProgram
        programNumber = this@toProgramInfoDto.programNumber
        programData = this@toProgramInfoDto.programData?.toProgramDataDto()
        // Each waveform is converted in list order; a null list stays null, while an empty list
        // gives an empty one.
        channelDataList = this@toProgramInfoDto.channelDataList?.map(WaveformParameters::toChannelDto)
        electrodeData = this@toProgramInfoDto.electrodeData?.toElectrodeDataArrayDto()
        programHostData = this@toProgramInfoDto.programHostData?.toHostDataDto()
    }
}

fun ProgramData.toProgramDataDto(): app.model.stimulation.ProgramData {
    return app.model.stimulation.ProgramData().apply {
        pgmSyncId = this@toProgramDataDto.pgmSyncId?.value
        hostDataSyncId = this@toProgramDataDto.hostDataSyncId?.value
        parameterResolution = this@toProgramDataDto.parameterResolution?.shortValue?.toInt()
        definedChannelsMask = this@toProgramDataDto.definedChannelsMask?.shortValue?.toInt()
        stimulationStatus = this@toProgramDataDto.stimulationStatus?.shortValue?.toInt()
        arbitrationEnableDisable = this@toProgramDataDto.arbitrationEnableDisable?.shortValue?.toInt()
        rampEnableDisable = this@toProgramDataDto.rampEnableDisable?.shortValue?.toInt()
        warmupTime = this@toProgramDataDto.warmupTime?.value
        continuousMode = this@toProgramDataDto.continuousMode
    }
}
fun ProgramHostData.toHostDataDto(): HostDataDto {
    return HostDataDto().apply {
        programName = this@toHostDataDto.programName
        channelHostDataList = this@toHostDataDto.channelHostDataList?.map(ChannelHostData::toChannelInfoDto)
    }
}

// The first 32 entries describe the electrodes; entry 32 carries the case information.
private fun Array<ElectrodeSetting>.toElectrodeEntryDto(): ElectrodeEntryDto {
    // The array must have at least 33 entries: with fewer than 32, slice throws
    // IndexOutOfBoundsException, and with exactly 32, the read at index 32 throws. Entries past
    // index 32 are ignored, so a 33-entry array gives 32 electrode DTOs plus the case value.
    return ElectrodeEntryDto().apply {
        electrodes = this@toElectrodeEntryDto.slice(0 until 32).map { it.toElectrodeDto() }
        caseInformation = this@toElectrodeEntryDto[32].rawValue?.shortValue?.toInt()
    }
}
