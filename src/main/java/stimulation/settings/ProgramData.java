/*
 * Decodes an 11-byte program-level header. It holds two 16-bit sync IDs in bytes 0 to 3 and five
 * single-byte fields in bytes 4 to 8. Bytes 9 and 10 carry a warmup time whose top bit is split
 * off as a continuous mode flag. Parsing happens once in the constructor, and the getters return
 * the field objects.
 */
package stimulation.settings;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.util.ByteUtils;

/**
 * Contains program level settings.
 */
public class ProgramData {

    private BitField16 pgmSyncId;

    /**
     * Comes from bytes 2 and 3 and is exposed through getHostDataSyncId.
     */
    private BitField16 hostDataSyncId2;

    private ByteField parameterResolution;

    private ByteField definedChannelsMask;

    private ByteField stimulationStatus;

    private ByteField arbitrationEnableDisable;

    private ByteField rampEnableDisable;

    private BitField16 warmupTime;

    private int continuousMode;

    private byte[] rawData;

    /**
     * A null rawData leaves every field null, and toString would then fail on them. Fewer than 11
     * bytes makes parsing throw ArrayIndexOutOfBoundsException.
     */
    public ProgramData(byte[] rawData) {
        this.rawData = rawData;
        parseFields();
    }

    private void parseFields() {

        if (rawData != null) {

            pgmSyncId = new BitField16(rawData[0], rawData[1]);

            hostDataSyncId2 = new BitField16(rawData[2], rawData[3]);

            parameterResolution = new ByteField(rawData[4]);

            definedChannelsMask = new ByteField(rawData[5]);

            stimulationStatus = new ByteField(rawData[6]);

            arbitrationEnableDisable = new ByteField(rawData[7]);

            rampEnableDisable = new ByteField(rawData[8]);

            // The top bit of the second warmup byte is the continuous mode flag.
            warmupTime = new BitField16(rawData[9],
                    ByteUtils.clearBit(rawData[10], 7));

            // The byte is promoted to a sign-extended int, but masking with 0x80 keeps only bit 7.
            // For example, 0x83 gives 0x80, which shifts to 1, while the warmup time keeps 0x03 as
            // its second byte.
            continuousMode = (rawData[10] & 0x80) >> 7;
        }
    }

    public ByteField getArbitrationEnableDisable() {
        return arbitrationEnableDisable;
    }

    public int getContinuousMode() {
        return continuousMode;
    }

    public ByteField getDefinedChannelsMask() {
        return definedChannelsMask;
    }

    public BitField16 getHostDataSyncId() {
        return hostDataSyncId2;
    }

    public ByteField getParameterResolution() {
        return parameterResolution;
    }

    public BitField16 getPgmSyncId() {
        return pgmSyncId;
    }

    public ByteField getRampEnableDisable() {
        return rampEnableDisable;
    }

    public ByteField getStimulationStatus() {
        return stimulationStatus;
    }

    public BitField16 getWarmupTime() {
        return warmupTime;
    }

    /**
     * Prints numeric values through getValue and getShortValue rather than the field objects' own
     * toString.
     */
    @Override
    public String toString() {
        return "{" +
                "\n\"PgmSyncID\":" + pgmSyncId.getValue() +
                ",\n\"HostDataSyncID\":" + hostDataSyncId2.getValue() +
                ",\n\"ParameterResolution\":" + parameterResolution.getShortValue() +
                ",\n\"DefinedChannelsMask\":" + definedChannelsMask.getShortValue() +
                ",\n\"StimulationStatus\":" + stimulationStatus.getShortValue() +
                ",\n\"ArbitrationEnableDisable\":" + arbitrationEnableDisable.getShortValue() +
                ",\n\"RampEnableDisable\":" + rampEnableDisable.getShortValue() +
                ",\n\"WarmupTime\":" + warmupTime.getValue() +
                ",\n\"ContinuousMode\":" + continuousMode +
                '}';
    }
}
