package sync.records;

import android.util.ArrayMap;

import com.google.gson.k;
import com.google.gson.m;
import com.google.gson.n;

import java.util.Map;

@SuppressWarnings("ALL")
public class SyncIdRecords {

    private ArrayMap<Integer, SyncId> clinicianSyncRecords;
    private ArrayMap<Integer, SyncId> patientSyncRecords;
    private SyncId pgm0SyncId;

    /**
     * A null or empty string leaves all three fields null, so every getter returns null.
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
     * Each entry becomes {"id":{"mProgramSyncId":"..","mHostDataSyncId":".."}}, joined by commas
     * with no surrounding brackets. An empty map gives an empty string.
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
        // Drops the trailing comma left by the last entry.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }

    /**
     * Expects a Pgm0SyncIdRecord object holding ProgramSyncId and HostDataSyncId, plus
     * ClinicianSyncRecord and PatientSyncRecord arrays. Each array element is an object keyed by a
     * numeric id.
     */
    private void parseJson(String json) {
        m jsonTree = (m) new n().c(json);
        m pgm0Record = jsonTree.l("Pgm0SyncIdRecord").c();
        pgm0SyncId = new SyncId(pgm0Record.l("ProgramSyncId").a(), pgm0Record.l("HostDataSyncId").a());
        clinicianSyncRecords = new ArrayMap<>();
        patientSyncRecords = new ArrayMap<>();
        for (k clinician : jsonTree.m("ClinicianSyncRecord")) {
            m jObject = clinician.c();
            // Only the first key of each element is read. A non-numeric key throws
            // NumberFormatException, and a repeated id overwrites the earlier entry.
            String clinicianId = jObject.n().iterator().next();
            clinicianSyncRecords.put(Integer.parseInt(clinicianId),
                    new SyncId(jObject.l(clinicianId).c().l("mProgramSyncId").a(), jObject.l(clinicianId).c().l("mHostDataSyncId").a()));
        }
        for (k patient : jsonTree.m("PatientSyncRecord")) {
            m jObject = patient.c();
            String patientId = jObject.n().iterator().next();
            patientSyncRecords.put(Integer.parseInt(patientId),
                    new SyncId(jObject.l(patientId).c().l("mProgramSyncId").a(), jObject.l(patientId).c().l("mHostDataSyncId").a()));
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
        return "{\"Pgm0SyncIdRecord\":" + pgm0SyncId.toString() + ", \"ClinicianSyncRecord\":[" + toJsonArray(clinicianSyncRecords) + "], \"PatientSyncRecord\":[" + toJsonArray(patientSyncRecords) +"]}";
    }

}
