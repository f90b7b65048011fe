/*
 * Wraps a payload's first two bytes as ByteField values, built once at construction and returned
 * as-is by the getters.
 */
package e.e.b.a.telemetry.status;

import app.rf.link.model.ByteField;

/**
 PARSED DATA CLASS: device type (byte 0) and status flags (byte 1) of the selected stimulator
 */
public class StimulatorInfo {

    private ByteField deviceType;
    private ByteField statusFlags;

    /**
     * A null or one-byte array throws; any bytes after index 1 are ignored.
     */
    public StimulatorInfo(byte[] data) {
        deviceType = new ByteField(data[0]);
        statusFlags = new ByteField(data[1]);
    }

    public ByteField getDeviceType() {
        return deviceType;
    }

    public ByteField getStatusFlags() {
        return statusFlags;
    }
}
