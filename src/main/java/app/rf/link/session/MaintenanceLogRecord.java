package app.rf.link.session;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.model.UInt32;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Class that encapsulates a single Maintenance Log Record
 */
public class MaintenanceLogRecord extends LogRecord
{
    private BitField16 actionCode;        // Action code of maintenance log record
    private String     appVersion;        // String representing application software revision in use
    private ByteField  appBuildNumber;    // Build number for this revision
    private String     bootLoaderVersion; // String representing bootloader revision in use
    private ByteField  bootBuildNumber;   // Build number for this revision
    private ByteField  batteryState;      // State of the Battery

    /**
     * Parsing happens during construction. Fields stay null if the record or its payload is too
     * short.
     */
    public MaintenanceLogRecord(byte[] logData,
                                int version,
                                long baseTime,
                                UInt32 recordId)
    {
        super(recordId, version, baseTime);
        parse(logData);
    }

    /**
     * Parse components of a MaintenanceLogRecord
     *
     * @param logData Payload data from MaintenanceLog
     */
    @Override
    public void parse(byte[] logData)
    {
        // Call base class parse first
        super.parse(logData);
        // Proceed if the record was parsed successfully
        byte[] payload = getData();
        // 37 bytes = 2 action code + 16 app version + 1 build + 16 bootloader version + 1 build +
        // 1 battery state. With a shorter payload only the base header fields are set. A repeated
        // parse with short data keeps the values from the earlier parse. Bytes past 37 are
        // ignored.
        if (null != payload && payload.length >= 37)
        {
            // 1st field is LH-BITFIELD16 ; Action code
            actionCode = new BitField16(payload[0], payload[1]);
            // 2nd field is RH-CHAR[16] ; String representing application software revision in use
            byte[] appVerStr = Arrays.copyOfRange(payload, 2, 18);
            // trim drops leading and trailing characters up to U+0020, which includes NUL padding
            // in the fixed 16-byte field.
            appVersion = (new String(appVerStr, StandardCharsets.UTF_8)).trim();
            // 3rd field is LH-BYTE ; build number
            appBuildNumber = new ByteField(payload[18]);
            // 4th field is RH-CHAR[16] ; bootloader version
            byte[] bootLoaderStr = Arrays.copyOfRange(payload, 19, 35);
            // Same padding rule as the app version: 16 bytes from offset 19, trimmed.
            bootLoaderVersion = (new String(bootLoaderStr, StandardCharsets.UTF_8)).trim();
            // 5th field is LH-BYTE ; build number
            bootBuildNumber = new ByteField(payload[35]);
            // 6th field is RH-UINT8 ; battery state
            batteryState = new ByteField(payload[36]);
        }
    }

    public BitField16 getActionCode()
    {
        return actionCode;
    }

    public ByteField getAppBuildNumber()
    {
        return appBuildNumber;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public ByteField getBatteryState()
    {
        return batteryState;
    }

    public ByteField getBootBuildNumber()
    {
        return bootBuildNumber;
    }

    public String getBootLoaderVersion()
    {
        return bootLoaderVersion;
    }

    /**
     * return a JSON representation of the MaintenanceLogRecord
     *
     * @return JSON representation
     */
    @Override
    public String toString()
    {
        // Null fields print as null. A null version string prints inside quotes, as "null".
        return (new StringBuilder()).append("{")
                .append("\"MaintenanceLogRecord\":{")
                .append("\"RecordId\":").append(getRecordId())
                .append(", \"TimeStamp\":").append(getTimeStamp())
                .append(", \"RecordTimestamp\":\"").append(getRecordTimestamp()).append("\"")
                .append(", \"Revision\":").append(getRevision())
                .append(", \"LogTypeId\":").append(getLogTypeId())
                .append(", \"LogType\":\"").append(getLogType()).append("\"")
                .append(", \"LogRecordLength\":").append(getLogRecordLength())
                .append(", \"ActionCode\":").append(actionCode)
                .append(", \"AppVersion\":\"").append(appVersion).append("\"")
                .append(", \"AppBuildNumber\":").append(appBuildNumber)
                .append(", \"BootLoaderVersion\":\"").append(bootLoaderVersion).append("\"")
                .append(", \"BootBuildNumber\":").append(bootBuildNumber)
                .append(", \"BatteryState\":").append(batteryState)
                .append(", \"Crc\":").append(getCrc())
                .append("}")
                .append("}")
                .toString();
    }
}
