package e.e.b.a.telemetry.device;

import app.rf.link.model.ByteField;
import app.rf.link.model.PackedRecord;
import app.util.ByteUtils;

import java.util.Arrays;

/**
 RC device info status
 */
public class RcDeviceInfo {

    private PackedRecord telemetryId;
    private String applicationPartNumber;
    private ByteField applicationBuildNumber;
    private String bootloaderPartNumber;
    private ByteField bootloaderBuildNumber;
    private String wandSeepDataPn;
    private ByteField serialCommunicationStatus;
    private ByteField rfCommProtocolType;
    private ByteField wandCompatibility;
    private byte[] rawData;

    /**
     * Keeps the caller's array itself, not a copy, so later writes to data show through rawData.
     */
    public RcDeviceInfo(byte[] data){
        rawData = data;
        parse(data);
    }

    /**
     * Fixed layout of 50 bytes: 0-2 telemetry id, 3-16 application part number, 17 its build,
     * 18-31 bootloader part number, 32 its build, 33-46 wand part number, 47-49 single status
     * bytes. Any array under 50 bytes throws at the first index past its end.
     */
    private void parse(byte[] rawStatus) {

        // On null input every field stays null, and toString dereferences them.
        if (rawStatus != null) {

            byte mode = rawStatus[0];
            byte x = rawStatus[1];
            byte y = rawStatus[2];

            telemetryId = new PackedRecord(mode, x, y);

            // copyOfRange end is exclusive, so each part number is 14 bytes, e.g. 3 up to 16.
            applicationPartNumber = ByteUtils.toAsciiString(Arrays.copyOfRange(rawStatus, 3, 17));
            applicationBuildNumber = new ByteField(rawStatus[17]);
            bootloaderPartNumber = ByteUtils.toAsciiString(Arrays.copyOfRange(rawStatus, 18, 32));
            bootloaderBuildNumber = new ByteField(rawStatus[32]);
            wandSeepDataPn = ByteUtils.toAsciiString(Arrays.copyOfRange(rawStatus, 33, 47));
            serialCommunicationStatus = new ByteField(rawStatus[47]);
            rfCommProtocolType = new ByteField(rawStatus[48]);
            wandCompatibility = new ByteField(rawStatus[49]);
        }
    }

    public PackedRecord getTelemetryId() {
        return telemetryId;
    }

    @Override
    public String toString() {
        //pretty printed json

        return "{\"RcDeviceInfo\":\n{\n" +
                "\"TelemetryId\":"+telemetryId.getRaw() + ",\n" +
                "\"ApplicationPartNumber\":\""+applicationPartNumber + "\",\n" +
                "\"ApplicationBuildNumber\":" + applicationBuildNumber.getShortValue() + ",\n" +
                "\"BootloaderPartNumber\":\"" +bootloaderPartNumber + "\",\n" +
                "\"BootloaderBuildNumber\":" + bootloaderBuildNumber.getShortValue() + ",\n" +
                "\"WandSeepDataPn\":\"" + wandSeepDataPn + "\",\n" +
                "\"SerialCommunicationStatus\":" + serialCommunicationStatus.getShortValue() + ",\n" +
                "\"RfCommProtocolType\":" + rfCommProtocolType.getShortValue() + ",\n" +
                "\"WandCompatibility\":" + wandCompatibility.getShortValue() +
                "}}";
    }
}
