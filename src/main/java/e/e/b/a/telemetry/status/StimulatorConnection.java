/*
 * The constructor takes the product code from the first payload byte and the device id from the
 * address record's value, so the payload must hold at least one byte. Both are kept for the
 * callers of the controller's getConnection.
 */
package e.e.b.a.telemetry.status;

import app.rf.link.model.ByteField;
import app.rf.link.model.PackedRecord;

/**
 PARSED DATA CLASS: the reply to a ping of the selected stimulator, its product code (byte 0)
 */
public class StimulatorConnection {

    private ByteField productCode;
    private Device device;

    public StimulatorConnection(PackedRecord address, byte[] data) {
        productCode = new ByteField(data[0]);
        device = new Device(address.getValue());
    }

    /**
     * The product code, for example 0x69.
     */
    public int getValue() {
        return productCode.getShortValue();
    }

    public Device getDevice() {
        return device;
    }

    /**
     * The stimulator the connection is to, identified by its serial number.
     */
    public static class Device {
        private int id;

        Device(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
