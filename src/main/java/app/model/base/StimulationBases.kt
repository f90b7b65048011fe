/*
 * Declares three open holders, for channel limits, per-electrode settings and per-channel pulse
 * parameters. Subclasses inherit the properties, and a fresh instance reads null for every one of
 * them.
 */
package app.model.base

/*
 * Bases of the program models in app.model.stimulation, as ProgramConverter fills them.
 */

open class ChannelConfigBase {
    /**
     * PulseConfigBase also has a channelNumber; nothing here ties a pulse config to a channel
     * config.
     */
    var channelNumber: Int? = null
    var channelName: String? = null
    /**
     * Each min and max is a separate nullable; nothing here checks that a min is not above its
     * max.
     */
    var amplitudeMin: Int? = null
    var amplitudeMax: Int? = null
    var pulseWidthMin: Int? = null
    var pulseWidthMax: Int? = null
    var rateMin: Int? = null
    var rateMax: Int? = null
}

open class ElectrodeConfigBase {
    var electrodeNumber: Int? = null
    /**
     * A nullable Boolean, so null, true and false are three distinct states.
     */
    var polarityAnode: Boolean? = null
    var percentage: Int? = null
    var dataByte: Int? = null
}

open class PulseConfigBase {
    var channelNumber: Int? = null
    var delayTime: Int? = null
    var prePulseAmplitude: Int? = null
    var prePulseWidth: Int? = null
    var phase1Amplitude: Int? = null
    var phase1PulseWidth: Int? = null
    var interphase: Int? = null
    var phase2Amplitude: Int? = null
    var phase2PulseWidth: Int? = null
    var phase3PulseWidth: Int? = null
    var period: Int? = null
    var holdOffTime: Int? = null
    var burstActiveTime: Int? = null
    var burstRestTime: Int? = null
    var rampValue: Int? = null
    var prePulsePolarity: Int? = null
    var phase2Polarity: Int? = null
    var prePulseSteeringPgm: Int? = null
    var phase1SteeringPgm: Int? = null
    var phase2SteeringPgm: Int? = null
    /**
     * The reserved fields are held like any other value and are not interpreted here.
     */
    var reserved1: Int? = null
    var reserved2: Int? = null
}
