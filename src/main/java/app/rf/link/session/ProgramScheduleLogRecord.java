package app.rf.link.session;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.model.UInt32;
import stimulation.settings.ScheduleRecord;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Class that encapsulates a single ProgramSchedule Log Record
 */
public class ProgramScheduleLogRecord extends LogRecord
{
    /**
     * Every field stays null until a payload of at least 114 bytes is parsed.
     */
    private ByteField       logReason;
    private ByteField       reserved0;
    /**
     * The UInt32 fields receive their bytes in stream order because Java evaluates the cursor++
     * arguments left to right.
     */
    private UInt32          currentLsfrSeed;
    private UInt32          startTimeStamp;
    private UInt32          elapsedTimeSeconds;
    private ByteField       currentIndex;
    private ByteField       pgmScheduleNum;
    private String          pgmScheduleName;
    private BitField16      reserved1;
    private ByteField       pgmScheduleMode;
    private ByteField       numRecords;
    /**
     * Always holds exactly 12 entries once parsed, whatever numRecords says.
     */
    private ScheduleRecord[] scheduleRecords;

    public ProgramScheduleLogRecord(byte[] logData,
                                    int version,
                                    long baseTime,
                                    UInt32 recordId)
    {
        super(recordId, version, baseTime);
        parse(logData);
    }

    /**
     * Parse components of a ProgramScheduleLogRecord
     *
     * @param logData Payload data from ProgramScheduleLog
     */
    @Override
    public void parse(byte[] logData)
    {
        // Call base class parse first
        super.parse(logData);
        // Proceed if the record was parsed successfully
        byte[] payload = getData();
        // 114 bytes = 30 bytes of fixed fields (1+1+4+4+4+1+1+10+2+1+1) plus 12 schedule records
        // of 7 bytes each. Bytes past 114 are ignored.
        if (null != payload && payload.length >= 114)
        {
            // this will facilitate indexing through the stream
            int cursor = 0;
            // 1st field is RH_BYTE ; Reason for log entry
            logReason = new ByteField(payload[cursor++]);
            // 2nd field is RH_BYTE ; Reserved
            reserved0 = new ByteField(payload[cursor++]);
            // 3rd field is RH_UINT32 ; LFSR pseudo-random seed
            currentLsfrSeed = new UInt32(payload[cursor++],
                                         payload[cursor++],
                                         payload[cursor++],
                                         payload[cursor++]);
            // 4th field is LH_UINT32 ; Start timestamp
            startTimeStamp = new UInt32(payload[cursor++],
                                        payload[cursor++],
                                        payload[cursor++],
                                        payload[cursor++]);
            // 5th field is LH_UINT32 ; Time elapsed since start of current schedule
            elapsedTimeSeconds = new UInt32(payload[cursor++],
                                            payload[cursor++],
                                            payload[cursor++],
                                            payload[cursor++]);
            // 6th field is LH_BYTE ; Current Schedule index
            currentIndex = new ByteField(payload[cursor++]);
            // 7th field is LH_BYTE ; Program Schedule number
            pgmScheduleNum = new ByteField(payload[cursor++]);
            // 8th field is LH_CHAR[10] ; Program Schedule name
            byte[] pgmNameStr = Arrays.copyOfRange(payload, cursor, cursor + 10);
            // The name spans offsets 16 to 25, so the cursor moves to 26, where the reserved field
            // starts.
            cursor += 10;
            try
            {
                // If the encoding lookup fails, the name stays null and parsing continues with the
                // following fields. trim also removes NUL padding from the 10-byte field.
                pgmScheduleName = (new String(pgmNameStr, "UTF8")).trim();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // 9th field is LH_BITFIELD16 ; Reserved
            reserved1 = new BitField16(payload[cursor++], payload[cursor++]);
            // 10th field is LH_BYTE ; Program Schedule mode
            pgmScheduleMode = new ByteField(payload[cursor++]);
            // 11th field is LH_BYTE ; Number of records
            numRecords = new ByteField(payload[cursor++]);
            // 12th field is LH_SCHEDULERECORD[ 12 ] ; Schedule records
            scheduleRecords = new ScheduleRecord[12];

            // Reads all 12 slots regardless of numRecords. Records start at offset 30, so the last
            // one covers offsets 107 to 113, the final byte the length check requires.
            for (int i = 0; i < 12; i++)
            {
                // Each slot is copied into its own 7-byte array before it is handed to
                // ScheduleRecord.
                byte[] record = Arrays.copyOfRange(payload, cursor, cursor + 7);
                cursor += 7;
                scheduleRecords[i] = new ScheduleRecord(record);
            }
        }
    }

    public ByteField getCurrentIndex()
    {
        return currentIndex;
    }

    public UInt32 getCurrentLsfrSeed()
    {
        return currentLsfrSeed;
    }

    public UInt32 getElapsedTimeSeconds()
    {
        return elapsedTimeSeconds;
    }

    public ByteField getLogReason()
    {
        return logReason;
    }

    public ByteField getNumRecords()
    {
        return numRecords;
    }

    public ByteField getPgmScheduleMode()
    {
        return pgmScheduleMode;
    }

    public String getPgmScheduleName()
    {
        return pgmScheduleName;
    }

    public ByteField getPgmScheduleNum()
    {
        return pgmScheduleNum;
    }

    public ByteField getReserved0()
    {
        return reserved0;
    }

    public BitField16 getReserved1()
    {
        return reserved1;
    }

    /**
     * Returns the internal array itself, so changes made by callers are seen by this record.
     */
    public ScheduleRecord[] getScheduleRecords()
    {
        return scheduleRecords;
    }

    public UInt32 getStartTimeStamp()
    {
        return startTimeStamp;
    }

    /**
     * return a JSON representation of the ProgramScheduleLogRecord
     *
     * @return JSON representation
     */
    @Override
    public String toString()
    {
        // Arrays.toString prints a null array as null and otherwise lists each record's own
        // toString.
        return (new StringBuilder()).append("{")
                .append("\"ProgramScheduleLogRecord\":{")
                .append("\"RecordId\":").append(getRecordId())
                .append(", \"TimeStamp\":").append(getTimeStamp())
                .append(", \"RecordTimestamp\":\"").append(getRecordTimestamp()).append("\"")
                .append(", \"Revision\":").append(getRevision())
                .append(", \"LogTypeId\":").append(getLogTypeId())
                .append(", \"LogType\":\"").append(getLogType()).append("\"")
                .append(", \"LogRecordLength\":").append(getLogRecordLength())
                .append(", \"LogReason\":").append(logReason)
                .append(", \"Reserved0\":").append(reserved0)
                .append(", \"CurrentLsfrSeed\":").append(currentLsfrSeed)
                .append(", \"StartTimeStamp\":").append(startTimeStamp)
                .append(", \"ElapsedTimeSeconds\":").append(elapsedTimeSeconds)
                .append(", \"CurrentIndex\":").append(currentIndex)
                .append(", \"PgmScheduleNum\":").append(pgmScheduleNum)
                .append(", \"PgmScheduleName\":\"").append(pgmScheduleName).append("\"")
                .append(", \"Reserved1\":").append(reserved1)
                .append(", \"PgmScheduleMode\":").append(pgmScheduleMode)
                .append(", \"NumRecords\":").append(numRecords)
                .append(", \"ScheduleRecords\":").append(Arrays.toString(scheduleRecords))
                .append(", \"Crc\":").append(getCrc())
                .append("}")
                .append("}")
                .toString();
    }
}
