/*
 * Decodes one channel's 36-byte waveform record. Byte 0 is the channel number. Fourteen two-byte
 * timing and amplitude values occupy bytes 1 to 28, and seven single-byte polarity, steering and
 * reserved fields occupy bytes 29 to 35. Parsing happens once in the constructor, and the getters
 * return the field objects. Program keeps a list of these, one per channel, and prints them
 * through toString.
 */
package stimulation.settings;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;

/**
 * Holds the waveform settings from a specific program's channel.
 */
public class WaveformParameters {

    /**
     * Comes from byte 0 of the record itself and is not checked against the record's position in
     * any list.
     */
    private ByteField channelNumber;

    private BitField16 delayTime;

    private BitField16 prePulseAmplitude;

    private BitField16 prePulseWidth;

    private BitField16 phase1Amplitude;

    private BitField16 phase1PulseWidth;

    private BitField16 interphase;

    private BitField16 phase2Amplitude;

    private BitField16 phase2PulseWidth;

    private BitField16 phase3PulseWidth;

    private BitField16 period;

    /**
     * holdOffTime comes from bytes 21 and 22.
     */
    private BitField16 holdOffTime;

    /**
     * Read from bytes 23 and 24 and exposed through getBurstActiveTime.
     */
    private BitField16 burstActiveTime2;

    private BitField16 burstRestTime;

    private BitField16 rampValue;

    private ByteField prePulsePolarity;

    private ByteField phase2Polarity;

    private ByteField prePulseSteeringPgm;

    private ByteField phase1SteeringPgm;

    private ByteField phase2SteeringPgm;

    /**
     * reserved1 and reserved2 come from bytes 34 and 35. They are still decoded, exposed and
     * printed.
     */
    private ByteField reserved1;

    private ByteField reserved2;

    private byte[] rawData;

    /**
     * A null rawData leaves every field null, and toString then fails on the first field. Fewer
     * than 36 bytes makes parsing throw ArrayIndexOutOfBoundsException partway through.
     */
    public WaveformParameters(byte[] rawData) {
        this.rawData = rawData;
        parseFields();
    }

    private void parseFields() {
        if (rawData != null) {

            channelNumber = new ByteField(rawData[0]);

            // Every two-byte value is passed in record order, lower index first, and BitField16
            // decides how the pair combines. Consecutive values follow each other without gaps.
            delayTime = new BitField16(rawData[1], rawData[2]);

            prePulseAmplitude = new BitField16(rawData[3], rawData[4]);

            prePulseWidth = new BitField16(rawData[5], rawData[6]);

            phase1Amplitude = new BitField16(rawData[7], rawData[8]);

            // Phase 1 uses bytes 7 to 10 and the interphase uses bytes 11 and 12.
            phase1PulseWidth = new BitField16(rawData[9], rawData[10]);

            interphase = new BitField16(rawData[11], rawData[12]);

            phase2Amplitude = new BitField16(rawData[13], rawData[14]);

            phase2PulseWidth = new BitField16(rawData[15], rawData[16]);

            // Phase 3 has only a width in this record, with no amplitude or polarity.
            phase3PulseWidth = new BitField16(rawData[17], rawData[18]);

            // The period comes from bytes 19 and 20.
            period = new BitField16(rawData[19], rawData[20]);

            holdOffTime = new BitField16(rawData[21], rawData[22]);

            burstActiveTime2 = new BitField16(rawData[23], rawData[24]);

            burstRestTime = new BitField16(rawData[25], rawData[26]);

            // rampValue, from bytes 27 and 28, is the last two-byte field, so the single-byte
            // fields begin at byte 29.
            rampValue = new BitField16(rawData[27], rawData[28]);

            // Only the pre-pulse and phase 2 have polarity bytes, at 29 and 30.
            prePulsePolarity = new ByteField(rawData[29]);

            phase2Polarity = new ByteField(rawData[30]);

            // The three steering bytes at 31 to 33 follow the pulse order: pre-pulse, phase 1,
            // phase 2.
            prePulseSteeringPgm = new ByteField(rawData[31]);

            phase1SteeringPgm = new ByteField(rawData[32]);

            phase2SteeringPgm = new ByteField(rawData[33]);

            reserved1 = new ByteField(rawData[34]);

            reserved2 = new ByteField(rawData[35]);
        }
    }

    /**
     * The getter name differs from the field name burstActiveTime2.
     */
    public BitField16 getBurstActiveTime() {
        return burstActiveTime2;
    }

    public BitField16 getBurstRestTime() {
        return burstRestTime;
    }

    public ByteField getChannelNumber() {
        return channelNumber;
    }

    public BitField16 getDelayTime() {
        return delayTime;
    }

    public BitField16 getHoldOffTime() {
        return holdOffTime;
    }

    public BitField16 getInterphase() {
        return interphase;
    }

    public BitField16 getPeriod() {
        return period;
    }

    public BitField16 getPhase1Amplitude() {
        return phase1Amplitude;
    }

    public BitField16 getPhase1PulseWidth() {
        return phase1PulseWidth;
    }

    public ByteField getPhase1SteeringPgm() {
        return phase1SteeringPgm;
    }

    public BitField16 getPhase2Amplitude() {
        return phase2Amplitude;
    }

    public ByteField getPhase2Polarity() {
        return phase2Polarity;
    }

    public BitField16 getPhase2PulseWidth() {
        return phase2PulseWidth;
    }

    public ByteField getPhase2SteeringPgm() {
        return phase2SteeringPgm;
    }

    public BitField16 getPhase3PulseWidth() {
        return phase3PulseWidth;
    }

    public BitField16 getPrePulseAmplitude() {
        return prePulseAmplitude;
    }

    public ByteField getPrePulsePolarity() {
        return prePulsePolarity;
    }

    public ByteField getPrePulseSteeringPgm() {
        return prePulseSteeringPgm;
    }

    public BitField16 getPrePulseWidth() {
        return prePulseWidth;
    }

    public BitField16 getRampValue() {
        return rampValue;
    }

    public ByteField getReserved1() {
        return reserved1;
    }

    public ByteField getReserved2() {
        return reserved2;
    }

    /**
     * Keys follow the record's byte order. Single-byte fields print through getShortValue and
     * two-byte fields through getValue.
     */
    @Override
    public String toString() {
        return "{" +
                "\"ChannelNumber\":" + channelNumber.getShortValue() +
                ",\n\"DelayTime\":" + delayTime.getValue() +
                ",\n\"PrePulseAmplitude\":" + prePulseAmplitude.getValue() +
                ",\n\"PrePulseWidth\":" + prePulseWidth.getValue() +
                ",\n\"Phase1Amplitude\":" + phase1Amplitude.getValue() +
                ",\n\"Phase1PulseWidth\":" + phase1PulseWidth.getValue() +
                ",\n\"Interphase\":" + interphase.getValue() +
                ",\n\"Phase2Amplitude\":" + phase2Amplitude.getValue() +
                ",\n\"Phase2PulseWidth\":" + phase2PulseWidth.getValue() +
                ",\n\"Phase3PulseWidth\":" + phase3PulseWidth.getValue() +
                ",\n\"Period\":" + period.getValue() +
                ",\n\"HoldOffTime\":" + holdOffTime.getValue() +
                ",\n\"BurstActiveTime\":" + burstActiveTime2.getValue() +
                ",\n\"BurstRestTime\":" + burstRestTime.getValue() +
                ",\n\"RampValue\":" + rampValue.getValue() +
                ",\n\"PrePulsePolarity\":" + prePulsePolarity.getShortValue() +
                ",\n\"Phase2Polarity\":" + phase2Polarity.getShortValue() +
                ",\n\"PrePulseSteeringPgm\":" + prePulseSteeringPgm.getShortValue() +
                ",\n\"Phase1SteeringPgm\":" + phase1SteeringPgm.getShortValue() +
                ",\n\"Phase2SteeringPgm\":" + phase2SteeringPgm.getShortValue() +
                ",\n\"Reserved1\":" + reserved1.getShortValue() +
                ",\n\"Reserved2\":" + reserved2.getShortValue() +
                '}';
    }
}
