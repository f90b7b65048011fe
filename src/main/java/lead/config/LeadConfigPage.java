/*
 * Parses a configuration page made of a 2-byte length, a 2-byte version, a 1-byte device count, a
 * 16-byte id converted to a UUID, a run of device entries and a closing 2-byte CRC. Device entries
 * vary in size, so each DeviceRecord reports how far it read and parsing resumes at that point.
 * The crcChecked flag is only stored and returned, and no CRC is computed here.
 */
package lead.config;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.util.ByteUtils;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

@SuppressWarnings("ALL")
public class LeadConfigPage {
    private byte[] raw;
    private BitField16 pageLength;
    private BitField16 pageVersion;
    private ByteField numberOfDynamicDevices;
    private UUID leadConfigId;
    private DeviceRecord[] deviceRecords;
    private BitField16 crc;
    private boolean crcChecked;

    public LeadConfigPage(byte[] raw, boolean crcChecked) {
        this.raw = raw;
        this.crcChecked = crcChecked;
        parse();
    }

    private void parse() {
        int offset = 0;
        // A page of 2 to 4 bytes yields only the length; the other fields need at least 5 bytes so
        // that the version and count bytes exist.
        if (raw != null && raw.length >= 2) {

            pageLength = new BitField16(raw[offset], raw[offset+1]);
            offset += 2;

            if (offset < raw.length-2) {
                pageVersion = new BitField16(raw[offset], raw[offset+1]);
                offset += 2;

                numberOfDynamicDevices = new ByteField(raw[offset]);
                offset += 1;
                // Arrays.copyOfRange pads with zeros if the page ends before all 16 id bytes.
                leadConfigId = ByteUtils.toUuid(Arrays.copyOfRange(raw,offset,offset+16));
                offset += 16;

                short numDevices = numberOfDynamicDevices.getShortValue();
                deviceRecords = new DeviceRecord[numDevices];

                int parsed = 0;
                // Each entry needs its 3 header bytes, and each DeviceRecord then reports at least
                // 3 consumed bytes, so the loop always advances and stops when the bytes run out.
                while (parsed < numDevices && offset + 3 <= raw.length) {
                    deviceRecords[parsed] = new DeviceRecord(Arrays.copyOfRange(raw,offset,raw.length));
                    offset += deviceRecords[parsed].getNextOffset();
                    parsed++;
                }
                // If the page holds fewer entries than its count, the array is shortened so it has
                // no null slots; a count of 3 with room for only 2 gives a 2-element array.
                if (parsed < numDevices) {
                    deviceRecords = Arrays.copyOf(deviceRecords, parsed);
                }

                // The CRC is always taken from the last two bytes of the page, independent of how
                // far device parsing reached.
                crc = new BitField16(raw[raw.length-2], raw[raw.length-1]);
            }
        }
    }

    public byte[] getRaw() {
        return raw;
    }
    public BitField16 getCrc() {
        return crc;
    }

    public DeviceRecord[] getDeviceRecords() {
        return deviceRecords;
    }

    public ByteField getNumberOfDynamicDevices() {
        return numberOfDynamicDevices;
    }

    public BitField16 getPageLength() {
        return pageLength;
    }

    public BitField16 getPageVersion() {
        return pageVersion;
    }

    public boolean isCrcChecked() {
        return crcChecked;
    }

    @Override
    public String toString() {
        return "{\"LeadConfigurationPage\":" +
                "{\"PageLength\":" + pageLength +
                ", \"PageVersion\":" + pageVersion +
                ", \"NumberOfDynamicDevices\":" + numberOfDynamicDevices +
                ", \"LeadConfigId\": \"" + Objects.toString(leadConfigId, "null") +
                "\" , \"DeviceRecordsArray\":" + Arrays.toString(deviceRecords) +
                ", \"CRC\":" + crc +
                "}" +
                "}";
    }
}
