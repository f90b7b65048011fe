/*
 * Holds one program's two sync ids as plain ints set once in the constructor, with start and end
 * as second names for them and a JSON-shaped toString.
 */
package sync.records;

/**
 * The program and host data sync ids of one program; start and end name the same two values.
 */
public class SyncId {

    private int programSyncId;
    private int hostDataSyncId;

    public SyncId(int programSyncId, int hostDataSyncId) {
        this.programSyncId = programSyncId;
        this.hostDataSyncId = hostDataSyncId;
    }

    public int getProgramSyncId() {
        return programSyncId;
    }

    public int getHostDataSyncId() {
        return hostDataSyncId;
    }

    /**
     * getStart is programSyncId and getEnd is hostDataSyncId, the same order as a RangePair's
     * start and end.
     */
    public int getStart() {
        return programSyncId;
    }

    public int getEnd() {
        return hostDataSyncId;
    }

    @Override
    public String toString() {
        return "{\"ProgramSyncId\":" + programSyncId + ",\"HostDataSyncId\":" + hostDataSyncId + "}";
    }
}
