/*
 * Parses one device entry: a three-byte header with device number, device id and terminal count,
 * followed by 15-byte terminal entries. It keeps the number of bytes it consumed, and
 * LeadConfigPage uses that number to find where the next device entry starts.
 */
package lead.config;

import app.rf.link.model.ByteField;

import java.util.Arrays;

@SuppressWarnings("ALL")
public class DeviceRecord {
    private byte[] raw;
    private ByteField deviceNumber;
    private ByteField deviceId;
    private ByteField numberOfTerminals;
    private TerminalRecord[] terminalRecords;
    private int nextOffset;

    /**
     * LeadConfigPage passes the bytes from this entry's start to the end of the page, so any bytes
     * after this entry belong to later entries.
     */
    DeviceRecord(byte[] raw) {
        this.raw = raw;
        parseRecord();
    }

    private void parseRecord() {
        int offset = 0;
        // If the array is null or shorter than three bytes, every field stays null and nextOffset
        // stays 0.
        if (raw != null && raw.length >= 3) {
            deviceNumber = new ByteField(raw[0]);
            deviceId = new ByteField(raw[1]);
            numberOfTerminals = new ByteField(raw[2]);
            offset = 3;

            short numTerminals = numberOfTerminals.getShortValue();

            // each terminal record is 15 bytes long
            int count = Math.min(numTerminals, (raw.length - offset) / 15);
            // The declared count is capped by the number of whole 15-byte entries present: 40
            // bytes with a count of 5 gives min(5, 37/15) = 2 entries and nextOffset 33.
            terminalRecords = new TerminalRecord[count];

            for(int i = 0; i < count; i++) {
                terminalRecords[i] = new TerminalRecord(Arrays.copyOfRange(raw,offset,offset+15));
                offset += 15;
            }
            nextOffset = offset;
        }
    }

    public ByteField getDeviceNumber() {
        return deviceNumber;
    }

    public ByteField getDeviceId() {
        return deviceId;
    }

    public ByteField getNumberOfTerminals() {
        return numberOfTerminals;
    }

    int getNextOffset() {
        return nextOffset;
    }

    public TerminalRecord[] getTerminalRecords() {
        return terminalRecords;
    }

    @Override
    public String toString() {
        return "{\"DeviceRecord\":" +
                "{\"DeviceNumber\":" + deviceNumber +
                ", \"DeviceID\":" + deviceId +
                ", \"NumberOfTerminals\":" + numberOfTerminals +
                ", \"TerminalRecordArray\":" + Arrays.toString(terminalRecords) +
                "}" +
                "}";
    }
}
