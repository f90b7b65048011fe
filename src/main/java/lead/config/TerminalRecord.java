/*
 * Parses one 15-byte terminal entry: three single-byte fields for this terminal and for the device
 * and terminal it connects to, followed by bytes that are passed on to LeadRecord. toString places
 * the lead's text inside its own JSON-style object.
 */
package lead.config;

import app.rf.link.model.ByteField;

import java.util.Arrays;

@SuppressWarnings("ALL")
public class TerminalRecord {
    private byte[] raw;
    private ByteField terminalNumber;
    private ByteField connectedDeviceNumber;
    private ByteField connectedTerminalNumber;
    private LeadRecord leadRecord;

    /**
     * DeviceRecord always passes exactly 15 bytes, so LeadRecord receives the remaining 12.
     */
    TerminalRecord(byte[] raw) {
        this.raw = raw;
        parse();
    }

    private void parse() {
        // A null array leaves all four fields null.
        if (raw != null) {
            terminalNumber = new ByteField(raw[0]);
            connectedDeviceNumber = new ByteField(raw[1]);
            connectedTerminalNumber = new ByteField(raw[2]);
            leadRecord = new LeadRecord(Arrays.copyOfRange(raw, 3,raw.length));
        }
    }

    public ByteField getConnectedDeviceNumber() {
        return connectedDeviceNumber;
    }

    public ByteField getConnectedTerminalNumber() {
        return connectedTerminalNumber;
    }

    public LeadRecord getLeadRecord() {
        return leadRecord;
    }

    public ByteField getTerminalNumber() {
        return terminalNumber;
    }

    @Override
    public String toString() {
        return "{\"TerminalRecord\":" +
                "{\"TerminalNumber\":" + terminalNumber +
                ", \"ConnectedDeviceNumber\":" + connectedDeviceNumber +
                ", \"ConnectedTerminalNumber\":" + connectedTerminalNumber +
                ", \"LeadRecord\":" + leadRecord +
                "}" +
                "}";
    }
}
