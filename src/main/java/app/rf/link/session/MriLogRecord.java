package app.rf.link.session;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.model.UInt32;

/**
 * Class that encapsulates a single MRI Log Record
 */
public class MriLogRecord extends LogRecord
{
    /**
     * All fields stay null until a payload of at least 14 bytes is parsed.
     */
    private ByteField  logSessionId;    // ID of the current log session
    private ByteField  mriStatus;       // Status of MRI-Mode subsystem
    private BitField16 batteryLevel;    // Battery level during log session
    private BitField16 temperature;     // Temperature level during log session
    private BitField16 chargerStatus;   // Status of charger during log session
    private BitField16 vhLevel;         // Vh level during log session
    private BitField16 vdddValue;       // Vddd level during log session
    private BitField16 stimEnableReg;   // Stimulation enable register value

    /**
     * Parsing happens during construction. A short record leaves the fields null rather than
     * throwing.
     */
    public MriLogRecord(byte[] logData,
                        int version,
                        long baseTime,
                        UInt32 recordId)
    {
        super(recordId, version, baseTime);
        parse(logData);
    }

    /**
     * Parse components of a MriLogRecord
     *
     * @param logData Payload data from MriLog
     */
    @Override
    public void parse(byte[] logData)
    {
        // Call base class parse first
        super.parse(logData);
        // Proceed if the record was parsed successfully
        byte[] payload = getData();
        // 14 bytes = two single-byte fields plus six 2-byte fields. Each 2-byte field is passed to
        // BitField16 in stream order: battery at 2, temperature at 4, charger at 6, Vh at 8, Vddd
        // at 10, stim enable at 12. A shorter payload leaves every field here null while the base
        // header is still set. Bytes past 14 are ignored.
        if (null != payload && payload.length >= 14)
        {
            // 1st field is RH_BYTE ; Id of current log session
            logSessionId = new ByteField(payload[0]);
            // 2nd field is LH_BYTE ; Status of MRI-Mode subsystem
            mriStatus = new ByteField(payload[1]);
            // 3rd field is BITFIELD16 ; Battery level during log session
            batteryLevel = new BitField16(payload[2], payload[3]);
            // 4th field is BITFIELD16 ; Temperature level during log session
            temperature = new BitField16(payload[4], payload[5]);
            // 5th field is RH_BITFIELD16 ; Charger status during log session
            chargerStatus = new BitField16(payload[6], payload[7]);
            // 6th field is RH_BITFIELD16 ; Vh level
            vhLevel = new BitField16(payload[8], payload[9]);
            // 7th field is RH_BITFIELD16 ; Vddd level
            vdddValue = new BitField16(payload[10], payload[11]);
            // 8th field is RH_BITFIELD16 ; Stimulation enable status
            stimEnableReg = new BitField16(payload[12], payload[13]);
        }
    }

    public BitField16 getBatteryLevel()
    {
        return batteryLevel;
    }

    public BitField16 getChargerStatus()
    {
        return chargerStatus;
    }

    public ByteField getLogSessionId()
    {
        return logSessionId;
    }

    public ByteField getMriStatus()
    {
        return mriStatus;
    }

    public BitField16 getStimEnableReg()
    {
        return stimEnableReg;
    }

    public BitField16 getTemperature()
    {
        return temperature;
    }

    public BitField16 getVdddValue()
    {
        return vdddValue;
    }

    public BitField16 getVhLevel()
    {
        return vhLevel;
    }

    /**
     * return a JSON representation of the MriLogRecord
     *
     * @return JSON representation
     */
    @Override
    public String toString()
    {
        // Null fields print as null. A null RecordTimestamp prints inside quotes, as "null".
        return (new StringBuilder()).append("{")
                .append("\"MriLogRecord\":{")
                .append("\"RecordId\":").append(getRecordId())
                .append(", \"TimeStamp\":").append(getTimeStamp())
                .append(", \"RecordTimestamp\":\"").append(getRecordTimestamp()).append("\"")
                .append(", \"Revision\":").append(getRevision())
                .append(", \"LogTypeId\":").append(getLogTypeId())
                .append(", \"LogType\":\"").append(getLogType()).append("\"")
                .append(", \"LogRecordLength\":").append(getLogRecordLength())
                .append(", \"LogSessionId\":").append(logSessionId)
                .append(", \"MriStatus\":").append(mriStatus)
                .append(", \"BatteryLevel\":").append(batteryLevel)
                .append(", \"Temperature\":").append(temperature)
                .append(", \"ChargerStatus\":").append(chargerStatus)
                .append(", \"VhLevel\":").append(vhLevel)
                .append(", \"VdddValue\":").append(vdddValue)
                .append(", \"StimEnableReg\":").append(stimEnableReg)
                .append(", \"Crc\":").append(getCrc())
                .append("}")
                .append("}")
                .toString();
    }
}
