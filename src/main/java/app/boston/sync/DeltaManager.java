package app.boston.sync;

import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import sync.records.FlaggedPair;
import sync.records.RecordRange;
import app.stim.model.delta.ScheduleDelta;
import sync.records.SyncId;
import sync.records.SyncIdRecords;
import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.session.LogHeaderRecord;
import stimulation.settings.ChannelRecord;
import stimulation.settings.DeviceConfig;
import stimulation.settings.RangePair;
import app.util.ByteUtils;
import app.util.PreferenceStore;

import java.util.Map;

/**
 * @brief DeltaManager class providing delta computation operations
 */
public class DeltaManager {

    /**
     * A single shared instance whose serial number is replaced on every getInstance call.
     */
    private static DeltaManager instance;
    /**
     * Written into every saved entry and compared on every load, so stored data is only used for
     * the serial number passed last.
     */
    private static int serialNumber;
    private SparseArray<String> logTypeNames = new SparseArray<>();

    private DeltaManager() {
    }

    /**
     * Compares the program sync ids reported by the device with the ones stored after the previous sync.
     * <ul>
     * <li>If no info is found in storage, the current program is reported as changed and the clinician and
     *  patient flags of the device are returned as they are.</li>
     * <li>Otherwise the current program is reported as changed if its start or end differs from the stored one,
     *  and for every clinician or patient program that is new or whose start or end differs,
     *  the bit at index (program number - 1) is set in the corresponding flags.</li>
     * </ul>
     *
     * @param stimDetails contains the stimulation details fetched from protocol command
     * @param storedInfo contains details stored in local storage
     *
     * @return the {@link FlaggedPair} containing program delta info, or null if no stimulation details are given
     */
    private FlaggedPair diffPrograms(DeviceConfig stimDetails, SyncIdRecords storedInfo) {

        if (stimDetails == null)
            return null;

        // All three stored parts must be present. Otherwise everything the device reports counts
        // as changed.
        if (storedInfo.getPatientSyncRecords() == null || storedInfo.getClinicianSyncRecords() == null || storedInfo.getPgm0SyncId() == null) {
            Log.d("ACME_DELTA_IMPL", "No stored delta info found");
            return new FlaggedPair(true, stimDetails.getFlagsB(), stimDetails.getFlagsC());
        }
        boolean currentChanged;
        if(stimDetails.getHeader().getStart().getValue() == storedInfo.getPgm0SyncId().getStart() && stimDetails.getHeader().getEnd().getValue() == storedInfo.getPgm0SyncId().getEnd()) {
            currentChanged = false;
        } else {
            Log.d("ACME_DELTA_IMPL", "Change detected in current program");
            currentChanged = true;
        }

        // Two bytes hold 16 flags. Program number n sets bit index n - 1, so program 3 sets index
        // 2.
        byte[] clinicianFlags = {0x00, 0x00};
        for (Map.Entry<Integer, RangePair> entry : stimDetails.getChannels().entrySet()){
            if (storedInfo.getClinicianSyncRecords().containsKey(entry.getKey())){
                if(storedInfo.getClinicianSyncRecords().get(entry.getKey()).getStart() == entry.getValue().getStart().getValue() && storedInfo.getClinicianSyncRecords().get(entry.getKey()).getEnd() == entry.getValue().getEnd().getValue()) {
                    continue;
                }
                Log.d("ACME_DELTA_IMPL", "Change detected in clinician program number : " + entry.getKey());
                ByteUtils.setBitInArray(clinicianFlags, entry.getKey() - 1);
            } else {
                Log.d("ACME_DELTA_IMPL", "New clinician program added with number : " + entry.getKey());
                ByteUtils.setBitInArray(clinicianFlags, entry.getKey() - 1);
            }
        }

        byte[] patientFlags = {0x00, 0x00};
        for (Map.Entry<Integer, RangePair> entry : stimDetails.getExtraChannels().entrySet()){
            if (storedInfo.getPatientSyncRecords().containsKey(entry.getKey())){
                if(storedInfo.getPatientSyncRecords().get(entry.getKey()).getStart() == entry.getValue().getStart().getValue() && storedInfo.getPatientSyncRecords().get(entry.getKey()).getEnd() == entry.getValue().getEnd().getValue()) {
                    continue;
                }
                Log.d("ACME_DELTA_IMPL", "Change detected in patient program number : " + entry.getKey());
                ByteUtils.setBitInArray(patientFlags, entry.getKey() - 1);
            } else {
                Log.d("ACME_DELTA_IMPL", "New patient program added with number : " + entry.getKey());
                ByteUtils.setBitInArray(patientFlags, entry.getKey() - 1);
            }
        }

        BitField16 patFlags = new BitField16(patientFlags[0], patientFlags[1]);
        BitField16 clnFlag = new BitField16(clinicianFlags[0], clinicianFlags[1]);
        // The clinician flags come before the patient flags, in the same argument order as the
        // early return above.
        return new FlaggedPair(currentChanged, clnFlag, patFlags);
    }

    /**
     * Compares the schedule values reported by the device with the ones stored after the previous sync.
     * <ul>
     * <li>If no info is found in storage, the mask of the device is returned as it is.</li>
     * <li>Otherwise, for every schedule that is new or whose value differs from the stored one,
     *  the bit at index (schedule number - 1) is set in the mask.</li>
     * </ul>
     *
     * @param currentSchedule contains the schedule details fetched from protocol command
     * @param storedInfo contains details stored in local storage
     *
     * @return the {@link ByteField} containing schedule delta info, or null if no schedule details are given
     */
    private ByteField diffSchedules(ChannelRecord currentSchedule, ScheduleDelta storedInfo) {

        if (currentSchedule == null)
            return null;

        // With nothing stored, the device's own mask is reported, so every schedule in it counts
        // as changed.
        if (storedInfo.getSchedules() == null) {
            Log.d("ACME_DELTA_IMPL", "No stored delta info found");
            return currentSchedule.getMask();
        }

        // One byte holds 8 flags. Schedule number n sets bit index n - 1.
        byte schedFlags = 0;
        for (Map.Entry<Integer, BitField16> entry : currentSchedule.getRecords().entrySet()){
            if (storedInfo.getSchedules().containsKey(entry.getKey())){
                if(storedInfo.getSchedules().get(entry.getKey()) != entry.getValue().getValue()) {
                    Log.d("ACME_DELTA_IMPL", "Change detected in schedule number : " + entry.getKey());
                    schedFlags = ByteUtils.setBit(schedFlags, entry.getKey() - 1);
                }
            } else {
                Log.d("ACME_DELTA_IMPL", "New schedule added with number : " + entry.getKey());
                schedFlags = ByteUtils.setBit(schedFlags, entry.getKey() - 1);
            }
        }

        return new ByteField(schedFlags);
    }

    private String wrapJson(String jsonData) {
        // Produces, for serial 123, {sStimSerialNumber:"123",jsonData:<data>}. unwrapJson reads
        // back the same two keys.
        return "{sStimSerialNumber:\"" + serialNumber + "\",jsonData:" + jsonData + "}";
    }

    public static synchronized DeltaManager getInstance(int sStimSerialNumber) {
        if(instance == null)
            instance = new DeltaManager();
        // Overwritten even when the instance already exists, which affects all later loads and
        // saves.
        serialNumber = sStimSerialNumber;
        return instance;
    }

    /**
     * loads the saved program delta of the current serial number, if present
     *
     * @return {@link SyncIdRecords} containing program delta info
     * @see SyncIdRecords
     */
    private SyncIdRecords loadStoredPrograms() {
        // A missing key gives the default, which unwrapJson passes through unchanged.
        String jsonData = PreferenceStore.getInstance().getString("JSON_PROGRAMS", "");
        return new SyncIdRecords(unwrapJson(jsonData));
    }

    /**
     * loads the saved schedule delta of the current serial number, if present
     *
     * @return {@link ScheduleDelta} containing schedule delta info
     * @see ScheduleDelta
     */
    private ScheduleDelta loadStoredSchedules() {
        String jsonData = PreferenceStore.getInstance().getString("JSON_SCHEDULES", "");
        return new ScheduleDelta(unwrapJson(jsonData));
    }

    // returns the wrapped json data, or an empty string if it is missing or belongs to another serial number
    private String unwrapJson(String wrapped) {
        // A null value and an empty value are both treated as no stored data.
        if (wrapped == null || "".equals(wrapped))
            return "";

        JsonParser parser = new JsonParser();
        JsonObject dto = (JsonObject) parser.parse(wrapped);
        // Data saved for a different serial number is treated as absent, so the sync starts over
        // for this device.
        if (dto.get("sStimSerialNumber").getAsInt() != serialNumber) {
            return "";
        }
        return dto.get("jsonData").toString();
    }

    /**
     * resolves the newest record id of a log type from the log type data set on this manager
     *
     * <p>Only done when no newest record is known (-1); the newest record is then computed as
     * StartRecId + NumberOfRecords - 1, if both are present.</p>
     *
     * @param logType type of the log
     * @param newestRecord newest record present in the state, or -1
     *
     * @return the newest record id, or -1 if it could not be resolved
     */
    private long resolveLastRecord(int logType, long newestRecord) {

        // resolve from the log type data only when no newest record is known
        if (newestRecord == -1)
        {
            JsonParser parser = new JsonParser();
            // An unknown log type gives null from the array, and unwrapJson turns that into an
            // empty string, so -1 is kept.
            String jsonData = unwrapJson(getLogTypeNames().get(logType));
            JsonObject dto;
            if (jsonData.equals("")) {
                dto = null;
            } else {
                dto = (JsonObject) parser.parse(jsonData);
            }

            if (dto != null && dto.get("StartRecId") != null && dto.get("NumberOfRecords") != null)
            {
                // Last record id = StartRecId + NumberOfRecords - 1. For example, 100 + 20 - 1 =
                // 119.
                newestRecord = dto.get("StartRecId").getAsLong() + dto.get("NumberOfRecords").getAsInt() - 1;
            }
        }

        return newestRecord;
    }

    /**
     * sets the wrapped log data of a log type to delta manager
     * @param logType type of the log
     * @param logTypeName  wrapped json data of the log
     */
    public void setLogTypeName(int logType, String logTypeName) {
        logTypeNames.put(logType, logTypeName);
    }

    /**
     * clears the log data of all log types in delta manager
     */
    public void clearLogTypeNames() {
        logTypeNames.clear();
    }

    /**
     * computes the range of log records to fetch for the given log type
     */
    public RecordRange computeLogDelta(LogHeaderRecord response, int logType, long newestRecord) {

        // Holds the last record id already fetched, or -1 when none is known.
        long oldestRecord = resolveLastRecord(logType, newestRecord);
        int pageSize;
        long startId;

        if (oldestRecord == -1) {
            Log.d("ACME_DELTA_IMPL", "First Time Launch for logtype = " + logType);
            pageSize = response.getNumRecs().getValue();
            startId = response.getOldestRecId().getValue();
        } else if (response.getOldestRecId().getValue() > oldestRecord) {
            Log.d("ACME_DELTA_IMPL", "Oldest value is greater than the newest record for logtype = " + logType);
            pageSize = response.getNumRecs().getValue();
            startId = response.getOldestRecId().getValue();
        } else if (response.getNewestRecId().getValue() > oldestRecord) {
            Log.d("ACME_DELTA_IMPL", "Change detected for logtype = " + logType);
            // Fetches only the records after the last one known, capped at the device's count. For
            // example, last 119, device newest 150 and 61 records give min(61, 31) = 31 records
            // starting at 120.
            pageSize = Math.min(response.getNumRecs().getValue(), (int)(response.getNewestRecId().getValue() - oldestRecord));
            startId = oldestRecord + 1;
        } else {
            Log.d("ACME_DELTA_IMPL", "Data is same for logtype = " + logType);
            pageSize = 0;
            // Nothing new on the device. An empty range (0, 0) is returned.
            startId = 0;
        }

        return new RecordRange(startId, pageSize);
    }

    /**
     * Returns the live array, so changes made by callers affect later delta computations.
     */
    public SparseArray<String> getLogTypeNames() {
        return logTypeNames;
    }

    /**
     * fetches the stored log record data of specified type from Preference
     * @param logType type of the log
     *
     * @return String wrapped json data of the log, or null if none is stored
     */
    public String loadLogTypeName(int logType) {
        // Uses the same key format as saveLogRecords. The stored value is still wrapped with a
        // serial number.
        return PreferenceStore.getInstance().getString("LOG_TYPE#" + logType, null);
    }

    public FlaggedPair getProgramDelta(DeviceConfig stimDetails) {
        return diffPrograms(stimDetails, loadStoredPrograms());
    }

    public ByteField getScheduleDelta(ChannelRecord scheduleContacts) {
        return diffSchedules(scheduleContacts, loadStoredSchedules());
    }

    public void saveLogRecords(SparseArray<RecordRange> rangeArray) {
        // A null or empty array leaves the stored log ranges untouched.
        if (rangeArray == null || rangeArray.size() <= 0)
            return;

        for (int i = 0; i < rangeArray.size(); i++) {
            int key = rangeArray.keyAt(i);
            // get the object by the key.
            String jsonObject = rangeArray.get(key).toString();
            // One entry per log type, stored under the key that loadLogTypeName reads.
            PreferenceStore.getInstance().putString("LOG_TYPE#" + key, wrapJson(jsonObject));
        }
    }

    /**
     * saves program delta info to local storage in json notation
     * @param pgms program details fetched from protocol command
     */
    public void saveProgramDelta(DeviceConfig pgms) {
        if (pgms == null)
            return;

        // The header is always read, so it must be present whenever pgms is not null.
        SyncId pgmZeroSyncId = new SyncId(pgms.getHeader().getStart().getValue(), pgms.getHeader().getEnd().getValue());
        ArrayMap<Integer, SyncId> cMap = new ArrayMap<>();
        ArrayMap<Integer, SyncId> pMap = new ArrayMap<>();
        if(pgms.getChannels() != null) {
            for (Map.Entry<Integer, RangePair> entry : pgms.getChannels().entrySet()) {
                SyncId syncId = new SyncId(entry.getValue().getStart().getValue(), entry.getValue().getEnd().getValue());
                cMap.put(entry.getKey(), syncId);
            }
        }

        if(pgms.getExtraChannels() != null) {
            for (Map.Entry<Integer, RangePair> entry : pgms.getExtraChannels().entrySet()) {
                SyncId syncId = new SyncId(entry.getValue().getStart().getValue(), entry.getValue().getEnd().getValue());
                pMap.put(entry.getKey(), syncId);
            }
        }

        String pgmDelta =  new SyncIdRecords(pgmZeroSyncId, cMap, pMap).toString();
        Log.d("ACME_DELTA_IMPL", "program delta = " + pgmDelta);

        // Stored under the key that loadStoredPrograms reads, replacing the previous entry.
        PreferenceStore.getInstance().putString("JSON_PROGRAMS", wrapJson(pgmDelta));
    }

    /**
     * saves schedule delta info to local storage in json notation
     * @param schedules schedule details fetched from protocol command
     */
    public void saveScheduleDelta(ChannelRecord schedules) {
        if (schedules == null)
            return;

        ArrayMap<Integer, Integer> scheduleIds = new ArrayMap<>();

        for (Map.Entry<Integer, BitField16> entry : schedules.getRecords().entrySet()){
            scheduleIds.put(entry.getKey(), entry.getValue().getValue());
        }

        String scheduleDelta = new ScheduleDelta(scheduleIds).toString();
        Log.d("ACME_DELTA_IMPL", "scheduleDelta = " + scheduleDelta);

        // Stored under the key that loadStoredSchedules reads, replacing the previous entry.
        PreferenceStore.getInstance().putString("JSON_SCHEDULES", wrapJson(scheduleDelta));
    }
}
