/*
 * Decodes one channel's 22-byte host record. It holds a 10-byte ASCII name, then six two-byte
 * limits in this order: minimum and maximum amplitude, pulse width and rate. The constructor
 * parses once. getLength returns 22 so that ProgramHostData can move its running offset to the
 * next channel.
 */
package stimulation.settings;

import app.rf.link.model.BitField16;
import app.util.ByteUtils;

import java.util.Arrays;

/**
 * Contains a program channel's name and its amplitude, pulse width and rate limits.
 */
public class ChannelHostData {

    private int channelNumber;

    private byte[] rawData;

    private int length;

    private String channelName;

    private BitField16 amplitudeMin;

    private BitField16 amplitudeMax;

    private BitField16 pulseWidthMin;

    private BitField16 pulseWidthMax;

    private BitField16 rateMin;

    private BitField16 rateMax;

    /**
     * A null rawData leaves all fields null and length 0. Fewer than 22 bytes makes parsing throw
     * ArrayIndexOutOfBoundsException.
     */
    public ChannelHostData(int channelNumber, byte[] rawData) {
        this.channelNumber = channelNumber;
        this.rawData = rawData;
        parseFields();
    }

    private void parseFields() {

        if (rawData != null) {
            // The name takes bytes 0 to 9. The exclusive end index 10 is also where the limits
            // begin.
            channelName = ByteUtils.toAsciiString(Arrays.copyOfRange(rawData, 0, 10));

            // Each limit is built from two consecutive bytes passed in record order. How they
            // combine into a value is left to BitField16.
            amplitudeMin = new BitField16(rawData[10], rawData[11]);
            amplitudeMax = new BitField16(rawData[12], rawData[13]);
            pulseWidthMin = new BitField16(rawData[14], rawData[15]);
            pulseWidthMax = new BitField16(rawData[16], rawData[17]);
            rateMin = new BitField16(rawData[18], rawData[19]);
            rateMax = new BitField16(rawData[20], rawData[21]);
            // 22 is the 10 name bytes plus six 2-byte limits.
            length = 22;
        }
    }

    public BitField16 getAmplitudeMax() {
        return amplitudeMax;
    }

    public BitField16 getAmplitudeMin() {
        return amplitudeMin;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getLength() {
        return length;
    }

    public BitField16 getPulseWidthMax() {
        return pulseWidthMax;
    }

    public BitField16 getPulseWidthMin() {
        return pulseWidthMin;
    }

    public BitField16 getRateMax() {
        return rateMax;
    }

    public BitField16 getRateMin() {
        return rateMin;
    }

    /**
     * Calls getValue on every limit, so it needs the object to have been built from a non-null
     * rawData.
     */
    @Override
    public String toString() {
        return "\n{" +
                "\"ChannelHostData\":\n" +
                "{\n" +
                "\"ChannelNumber\":\"" + channelNumber + "\",\n" +
                "\"ChannelName\":\"" + channelName + "\",\n" +
                "\"AmplitudeMin\":" + amplitudeMin.getValue() +
                ",\n\"AmplitudeMax\":" + amplitudeMax.getValue() +
                ",\n\"PulseWidthMin\":" + pulseWidthMin.getValue() +
                ",\n\"PulseWidthMax\":" + pulseWidthMax.getValue() +
                ",\n\"RateMin\":" + rateMin.getValue() +
                ",\n\"RateMax\":" + rateMax.getValue() +
                "}" +
                "}";
    }
}
