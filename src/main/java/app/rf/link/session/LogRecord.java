package app.rf.link.session;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.model.UInt32;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Base class for all log record types
 */
public class LogRecord
{
    /**
     * All header fields stay null when parse rejects its input, which happens for null or fewer
     * than 10 bytes.
     */
    private UInt32   timeStamp;
    private String   recordTimestamp;
    private ByteField revision;
    private ByteField logTypeId;
    private String   logType;
    private BitField16 logRecordLength;
    private BitField16 crc;

    /**
     * The payload lies between the 8-byte header and the 2-byte checksum, and its bounds come from
     * the array length, not from logRecordLength. A 20-byte record gives a 10-byte payload
     * (indices 8 to 17). A 10-byte record gives an empty payload.
     */
    private byte[] data;

    private UInt32 recordId;
    private int    version;
    private long   baseTime;

    /**
     * Does not parse. The shown subclasses call parse from their own constructors after this
     * returns.
     */
    LogRecord(UInt32 recordId, int version, long baseTime)
    {
        this.recordId = recordId;
        this.version = version;
        this.baseTime = baseTime;
    }

    /**
     * baseTime is in milliseconds and the record timestamp is in seconds. For example, a baseTime
     * of 1000 and a timeStamp of 60 give 61000 ms. The output uses the default locale and time
     * zone, so the same record formats differently on different devices.
     */
    private String formatTimestamp(long timeStamp)
    {
        long currTime = baseTime + timeStamp * 1000;
        Date date = new Date(currTime);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss zzz", Locale.getDefault());
        return sdf.format(date);
    }

    public BitField16 getCrc()
    {
        return crc;
    }

    /**
     * Returns the internal payload array itself, not a copy.
     */
    public byte[] getData()
    {
        return data;
    }

    public BitField16 getLogRecordLength()
    {
        return logRecordLength;
    }

    public String getLogType()
    {
        return logType;
    }

    public ByteField getLogTypeId()
    {
        return logTypeId;
    }

    int getVersion()
    {
        return version;
    }

    public UInt32 getRecordId()
    {
        return recordId;
    }

    public String getRecordTimestamp()
    {
        return recordTimestamp;
    }

    public ByteField getRevision()
    {
        return revision;
    }

    public UInt32 getTimeStamp()
    {
        return timeStamp;
    }

    /**
     * Base implementation of the parse function
     *
     * @param data Log record payload data
     */
    public void parse(byte[] data)
    {
        // A record holds at least the 8-byte header and the 2-byte checksum
        if (null != data && data.length >= 10)
        {
            // 1st field is RH-UINT 32; Time of entry
            timeStamp = new UInt32(data[0], data[1], data[2], data[3]);
            // Format timestamp
            recordTimestamp = formatTimestamp(timeStamp.getValue());
            // 2nd field is LH-BYTE ; revision
            revision = new ByteField(data[4]);
            // 3rd field is RH-BYTE ; Log type
            logTypeId = new ByteField(data[5]);
            // Produce log type name
            logType = logTypeName(logTypeId.getShortValue());
            // 4th field is LH-BITFIELD16 ; Length of log record
            logRecordLength = new BitField16(data[6], data[7]);
            // copy payload to new array
            this.data = Arrays.copyOfRange(data, 8, data.length - 2);
            // last field is LH-SIGNATURE ; 16-bit unsigned checksum
            crc = new BitField16(data[data.length - 2], data[data.length - 1]);

        }
    }

    /**
     * Codes match the cases in LogRecordSetBuilder.addRecord. Any other value yields UnknownLog.
     */
    private String logTypeName(int typeId)
    {
        switch (typeId)
        {
            case 225:
                return "SystemDataLog";
            case 228:
                return "ChargeLog";
            case 226:
                return "FaultLog";
            case 234:
                return "ImpedanceLog";
            case 240:
                return "MRILog";
            case 233:
                return "MaintenanceLog";
            case 232:
                return "ProgramUsageLog";
            case 235:
                return "ProgramScheduleLog";
            case 236:
                return "RatingLog";
            default:
                return "UnknownLog";
        }
    }
}
