/*
 * Holds one SyncId for program 0, plus SyncIds keyed by integer clinician id and by integer
 * patient id. It is built either from objects supplied by the caller or by parsing a JSON string
 * with Gson. toString writes the same top-level keys back out, with each array element being a
 * single-key object that maps an id to its two sync ids.
 */
package sync.records;

import android.util.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

@SuppressWarnings("ALL")
public class SyncIdRecords {

    private ArrayMap<Integer, SyncId> clinicianSyncRecords;
    private ArrayMap<Integer, SyncId> patientSyncRecords;
    private SyncId pgm0SyncId;

    /**
     * A null or empty string skips parsing and leaves all three fields null.
     */
    public SyncIdRecords(String json) {
        if (json != null && !"".equals(json)) {
            parseJson(json);
        }
    }

    public SyncIdRecords(SyncId pgm0SyncId, ArrayMap<Integer, SyncId> clinicianSyncRecords, ArrayMap<Integer, SyncId> patientSyncRecords) {
        this.pgm0SyncId = pgm0SyncId;
        this.clinicianSyncRecords = clinicianSyncRecords;
        this.patientSyncRecords = patientSyncRecords;
    }

    /**
     * Each map entry becomes an object like {"7":{"mProgramSyncId":"p","mHostDataSyncId":"h"}}
     * followed by a comma, and the last comma is removed. An empty map gives an empty string, so
     * the brackets around the call form [].
     */
    private String toJsonArray(ArrayMap<Integer, SyncId> records) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, SyncId> entry : records.entrySet()) {
            sb.append("{");
            sb.append("\"").append(entry.getKey()).append("\"").append(":").append("{");
            sb.append("\"mProgramSyncId\"").append(":").append("\"").append(entry.getValue().getProgramSyncId()).append("\"").append(",");
            sb.append("\"mHostDataSyncId\"").append(":").append("\"").append(entry.getValue().getHostDataSyncId()).append("\"");
            sb.append("}").append("}").append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }

    /**
     * The root must be an object that contains a Pgm0SyncIdRecord object with ProgramSyncId and
     * HostDataSyncId, plus both arrays. Sync ids are read with getAsInt, which accepts plain
     * numbers and also numeric strings such as the ones toJsonArray writes.
     */
    private void parseJson(String json) {
        JsonObject jsonTree = (JsonObject) new JsonParser().parse(json);
        JsonObject pgm0Record = jsonTree.get("Pgm0SyncIdRecord").getAsJsonObject();
        pgm0SyncId = new SyncId(pgm0Record.get("ProgramSyncId").getAsInt(), pgm0Record.get("HostDataSyncId").getAsInt());
        clinicianSyncRecords = new ArrayMap<>();
        patientSyncRecords = new ArrayMap<>();
        for (JsonElement clinician : jsonTree.getAsJsonArray("ClinicianSyncRecord")) {
            JsonObject jObject = clinician.getAsJsonObject();
            // Only the first key of each element is used as the id, and it must parse as an
            // integer; a repeated id overwrites the earlier map entry.
            String clinicianId = jObject.keySet().iterator().next();
            clinicianSyncRecords.put(Integer.parseInt(clinicianId),
                    new SyncId(jObject.get(clinicianId).getAsJsonObject().get("mProgramSyncId").getAsInt(), jObject.get(clinicianId).getAsJsonObject().get("mHostDataSyncId").getAsInt()));
        }
        for (JsonElement patient : jsonTree.getAsJsonArray("PatientSyncRecord")) {
            JsonObject jObject = patient.getAsJsonObject();
            String patientId = jObject.keySet().iterator().next();
            patientSyncRecords.put(Integer.parseInt(patientId),
                    new SyncId(jObject.get(patientId).getAsJsonObject().get("mProgramSyncId").getAsInt(), jObject.get(patientId).getAsJsonObject().get("mHostDataSyncId").getAsInt()));
        }
    }

    public ArrayMap<Integer, SyncId> getClinicianSyncRecords() {
        return clinicianSyncRecords;
    }

    public ArrayMap<Integer, SyncId> getPatientSyncRecords() {
        return patientSyncRecords;
    }

    public SyncId getPgm0SyncId() {
        return pgm0SyncId;
    }

    @Override
    public String toString() {
        // pgm0SyncId is written through SyncId.toString, so the format of the first member depends
        // on that class.
        return "{\"Pgm0SyncIdRecord\":" + pgm0SyncId.toString() + ", \"ClinicianSyncRecord\":[" + toJsonArray(clinicianSyncRecords) + "], \"PatientSyncRecord\":[" + toJsonArray(patientSyncRecords) +"]}";
    }

}
