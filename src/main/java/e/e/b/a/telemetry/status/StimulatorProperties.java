/*
 * Splits a raw payload into a three-byte PackedRecord and a one-byte ByteField at construction,
 * and toString() renders both as a JSON-shaped string.
 */
package e.e.b.a.telemetry.status;

import app.rf.link.model.ByteField;
import app.rf.link.model.PackedRecord;

/**
 PARSED DATA CLASS
 */
public class StimulatorProperties {

    private PackedRecord stimulatorRfId;
    private ByteField applicationType;

    /**
     * data needs at least 4 bytes: the 3-byte RF id, then the application type.
     */
    public StimulatorProperties(byte[] data) {
        // Bytes 0, 1 and 2 go to PackedRecord in that order; anything after index 3 is ignored.
        stimulatorRfId = new PackedRecord(data[0], data[1], data[2]);
        applicationType = new ByteField(data[3]);
    }

    public PackedRecord getStimulatorRfId() {
        return stimulatorRfId;
    }

    public ByteField getApplicationType() {
        return applicationType;
    }

    @Override
    public String toString() {
        // Field values are inserted through their own toString(), unquoted.
        return "{\"StimulatorProperties\":{\"StimulatorRfId\":" + stimulatorRfId +
                ", \"ApplicationType\":" + applicationType + "}}";
    }
}
