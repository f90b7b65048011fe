package e.e.b.a.telemetry.status;

import app.rf.link.model.ByteField;
import app.rf.link.model.UInt32;

/**
 PARSED DATA CLASS
 */
public class StimulatorStatus {

    private ByteField batteryStatus;
    private ByteField flags;
    private boolean syncRequired;
    private boolean mriMode;
    private boolean storageMode;
    private boolean scheduleMode;
    private boolean scheduleRunning;
    private ByteField protocolVersion;
    private UInt32 eosRemainingCount;

    /**
     * data needs at least 7 bytes: battery, flags, protocol version, then 4 bytes of EOS remaining
     * count. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public StimulatorStatus(byte[] data) {
        parse(data);
    }

    private void unpackFlags() {
        // flags is null only if this runs before parse assigns it; the five booleans then stay
        // false.
        if (flags == null) {
            return;
        }

        syncRequired = flags.isBitSet(0);
        mriMode = flags.isBitSet(1);
        storageMode = flags.isBitSet(2);
        scheduleMode = flags.isBitSet(3);
        scheduleRunning = flags.isBitSet(4);
    }

    private void parse(byte[] rawStatus) {
        batteryStatus = new ByteField(rawStatus[0]);
        flags = new ByteField(rawStatus[1]);
        protocolVersion = new ByteField(rawStatus[2]);
        eosRemainingCount = new UInt32(rawStatus[3], rawStatus[4], rawStatus[5], rawStatus[6]);

        // Must come after flags is assigned, or every flag stays false.
        unpackFlags();
    }

    public ByteField getBatteryStatus() {
        return batteryStatus;
    }

    public ByteField getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        // pretty printed json
        return "{\"StimulatorStatus\":\n" +
                "{\n" +
                "\"BatteryStatus\":" + batteryStatus + ",\n" +
                "\"IsSyncRequired\":" + syncRequired + ",\n" +
                "\"IsInMriMode\":" + mriMode + ",\n" +
                "\"IsInStorageMode\":" + storageMode + ",\n" +
                "\"IsInScheduleMode\":" + scheduleMode + ",\n" +
                "\"IsScheduleRunning\":" + scheduleRunning + ",\n" +
                "\"ProtocolVersion\":" + protocolVersion + ",\n" +
                "\"EOSRemainingCount\":" + eosRemainingCount +
                "}}";
    }
}
