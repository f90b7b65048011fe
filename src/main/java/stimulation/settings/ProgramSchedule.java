/*
 * Decodes a schedule block. It holds a 2-byte length, a 2-byte version, a 10-byte ASCII name at
 * bytes 4 to 13, 2 reserved bytes, a mode byte at 16, a count byte at 17, twelve 7-byte
 * ScheduleRecord entries at bytes 18 to 101, and a 2-byte CRC. The CRC is taken from the last two
 * bytes of the array rather than from a fixed offset. The schedule number comes from the caller,
 * and the raw array is kept for getRawData.
 */
package stimulation.settings;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.util.ByteUtils;

import java.util.Arrays;

/**
 * Contains settings for a schedule that's made up of 12 records.
 */
public class ProgramSchedule {

    private byte[] rawData;

    private int scheduleNumber;

    private BitField16 length;

    private BitField16 version;

    private String scheduleName;

    private BitField16 reserved;

    private ByteField mode;

    /**
     * Read from byte 17. Parsing always builds all 12 records regardless of this value.
     */
    private ByteField numOfScheduleToRead;

    private ScheduleRecord[] scheduleRecords;

    private BitField16 crc2;

    public ProgramSchedule(int scheduleNumber, byte[] rawData) {
        this.rawData = rawData;
        this.scheduleNumber = scheduleNumber;
        parseFields();
    }

    private void parseFields() {

        if (rawData != null) {

            length = new BitField16(rawData[0], rawData[1]);

            version = new BitField16(rawData[2], rawData[3]);

            scheduleName = ByteUtils.toAsciiString(Arrays.copyOfRange(rawData, 4, 14));

            reserved = new BitField16(rawData[14], rawData[15]);

            mode = new ByteField(rawData[16]);

            numOfScheduleToRead = new ByteField(rawData[17]);

            // Record i starts at 18 + 7i. For example, record 11 covers bytes 95 to 101, so the
            // records need 102 bytes before the CRC.
            scheduleRecords = new ScheduleRecord[12];
            int offset = 18;

            // Each schedule record is 7 bytes long.
            for (int i = 0; i < 12; i++, offset += 7) {
                // Each record gets its own 7-byte copy, indexed from 0.
                scheduleRecords[i] = new ScheduleRecord(Arrays.copyOfRange(rawData, offset, offset + 7));
            }

            // The CRC position depends on the array length. For a 104-byte array it is bytes 102
            // and 103, right after the last record.
            crc2 = new BitField16(rawData[rawData.length - 2], rawData[rawData.length - 1]);
        }
    }

    /**
     * Returns the same array that was passed to the constructor.
     */
    public byte[] getRawData() {
        return rawData;
    }

    public BitField16 getCrc() {
        return crc2;
    }

    public BitField16 getLength() {
        return length;
    }

    public ByteField getMode() {
        return mode;
    }

    public ByteField getNumOfScheduleToRead() {
        return numOfScheduleToRead;
    }

    public BitField16 getReserved() {
        return reserved;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public int getScheduleNumber() {
        return scheduleNumber;
    }

    public ScheduleRecord[] getScheduleRecords() {
        return scheduleRecords;
    }

    public BitField16 getVersion() {
        return version;
    }

    /**
     * Arrays.toString renders each record through String.valueOf, which gives "null" for a null
     * entry and the whole result as "null" if the array is null.
     */
    @Override
    public String toString() {
        return "{" +
                "\"ProgramSchedule\":{" +
                "\"ScheduleNumber\":\"" + scheduleNumber +
                "\", \"Length\":" + length +
                ", \"Version\":" + version +
                ", \"ScheduleName\":\"" + scheduleName +
                "\", \"Reserved\":" + reserved +
                ", \"Mode\":\"" + mode +
                "\", \"NumOfScheduleToRead\":" + numOfScheduleToRead +
                ", \"ScheduleRecords\":" + Arrays.toString(scheduleRecords) +
                ", \"CRC\":" + crc2 +
                '}' +
                '}';
    }
}
