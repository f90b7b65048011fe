/*
 * Describes a run of records by its starting record id and its record count.
 */
package sync.records;

@SuppressWarnings("ALL")
public class RecordRange {

    private long StartRecId;
    private int NumberOfRecords;

    public RecordRange(long StartRecId, int NumberOfRecords) {
        this.StartRecId = StartRecId;
        this.NumberOfRecords = NumberOfRecords;
    }

    public int getNumberOfRecords() {
        return NumberOfRecords;
    }

    public long getStartRecId() {
        return StartRecId;
    }

    @Override
    public String toString() {
        // Both numbers are written as quoted strings, for example {"StartRecId":"10",
        // "NumberOfRecords":"5"}.
        return "{\"StartRecId\":\""+StartRecId+"\", \"NumberOfRecords\":\""+NumberOfRecords+"\"}";
    }
}
