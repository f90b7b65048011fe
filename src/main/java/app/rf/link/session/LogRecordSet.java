/*
 * Gathers the results of a log read into one object with a slot per log type, filled through
 * LogRecordSetBuilder. Each addRecord call picks a slot by the same numeric type code that
 * LogRecord maps to type names (225 SystemDataLog through 240 MRILog). It copies the given records
 * and sequence into a fresh LogArray, and build hands all nine slots to the package-private
 * constructor. Slots for types never added stay null, and the getters and toString pass that null
 * through.
 */
package app.rf.link.session;

/**
 * Encapsulates the results of a read-log operation
 */
public class LogRecordSet
{
    private LogArray<ChargeLogRecord>          chargeLog;
    private LogArray<FaultLogRecord>           faultLog;
    private LogArray<ImpedanceLogRecord>       impedanceLog;
    private LogArray<MaintenanceLogRecord>     maintenanceLog;
    private LogArray<MriLogRecord>             mriLog;
    private LogArray<ProgramScheduleLogRecord> programScheduleLog;
    private LogArray<ProgramUsageLogRecord>    programUsageLog;
    private LogArray<RatingLogRecord>          ratingLog;
    private LogArray<SystemDataLogRecord>      systemDataLog;

    /**
     * Only the nested builder calls this constructor; it stores each array as given, and any of
     * them may be null.
     */
    LogRecordSet(LogArray<ChargeLogRecord> chargeLog,
                 LogArray<FaultLogRecord> faultLog,
                 LogArray<ImpedanceLogRecord> impedanceLog,
                 LogArray<MaintenanceLogRecord> maintenanceLog,
                 LogArray<MriLogRecord> mriLog,
                 LogArray<ProgramScheduleLogRecord> programScheduleLog,
                 LogArray<ProgramUsageLogRecord> programUsageLog,
                 LogArray<RatingLogRecord> ratingLog,
                 LogArray<SystemDataLogRecord> systemDataLog)
    {
        this.chargeLog = chargeLog;
        this.faultLog = faultLog;
        this.impedanceLog = impedanceLog;
        this.maintenanceLog = maintenanceLog;
        this.mriLog = mriLog;
        this.programScheduleLog = programScheduleLog;
        this.programUsageLog = programUsageLog;
        this.ratingLog = ratingLog;
        this.systemDataLog = systemDataLog;
    }

    /**
     * Holds one LogArray per type until build. The builder can be reused, and a later build still
     * sees every earlier addRecord.
     */
    public static class LogRecordSetBuilder
    {
        private LogArray<ChargeLogRecord>          chargeLog;
        private LogArray<FaultLogRecord>           faultLog;
        private LogArray<ImpedanceLogRecord>       impedanceLog;
        private LogArray<MaintenanceLogRecord>     maintenanceLog;
        private LogArray<MriLogRecord>             mriLog;
        private LogArray<ProgramScheduleLogRecord> programScheduleLog;
        private LogArray<ProgramUsageLogRecord>    programUsageLog;
        private LogArray<RatingLogRecord>          ratingLog;
        private LogArray<SystemDataLogRecord>      systemDataLog;

        /**
         * The casts below are unchecked because generic types are erased at runtime, so a typeCode
         * that does not match the element type of logArray is not caught here; the caller must
         * pair each code with the matching record class.
         */
        @SuppressWarnings("unchecked")
        public LogRecordSetBuilder addRecord(int typeCode,
                                             LogArray<? extends LogRecord> logArray)
        {
            // A code outside the nine listed ones matches no case and is dropped silently, leaving
            // the builder unchanged. Adding the same code twice replaces the earlier array with a
            // new copy of the second one.
            switch (typeCode)
            {
                case 232: // ProgramUsageLog
                    // A fresh LogArray is filled instead of keeping the caller's instance, then
                    // given the caller's sequence value; every case below follows these same three
                    // steps.
                    programUsageLog = new LogArray<>();
                    programUsageLog.addAllLogs((LogArray<ProgramUsageLogRecord>)logArray);
                    programUsageLog.setSequence(logArray.getSequence());
                    break;

                case 233: // MaintenanceLog
                    maintenanceLog = new LogArray<>();
                    maintenanceLog.addAllLogs((LogArray<MaintenanceLogRecord>)logArray);
                    maintenanceLog.setSequence(logArray.getSequence());
                    break;

                case 234: // ImpedanceLog
                    impedanceLog = new LogArray<>();
                    impedanceLog.addAllLogs((LogArray<ImpedanceLogRecord>)logArray);
                    impedanceLog.setSequence(logArray.getSequence());
                    break;

                case 235: // ProgramScheduleLog
                    programScheduleLog = new LogArray<>();
                    programScheduleLog.addAllLogs((LogArray<ProgramScheduleLogRecord>)logArray);
                    programScheduleLog.setSequence(logArray.getSequence());
                    break;

                case 236: // RatingLog
                    ratingLog = new LogArray<>();
                    ratingLog.addAllLogs((LogArray<RatingLogRecord>)logArray);
                    ratingLog.setSequence(logArray.getSequence());
                    break;

                case 225: // SystemDataLog
                    systemDataLog = new LogArray<>();
                    systemDataLog.addAllLogs((LogArray<SystemDataLogRecord>)logArray);
                    systemDataLog.setSequence(logArray.getSequence());
                    break;

                case 226: // FaultLog
                    faultLog = new LogArray<>();
                    faultLog.addAllLogs((LogArray<FaultLogRecord>)logArray);
                    faultLog.setSequence(logArray.getSequence());
                    break;

                case 228: // ChargeLog
                    chargeLog = new LogArray<>();
                    chargeLog.addAllLogs((LogArray<ChargeLogRecord>)logArray);
                    chargeLog.setSequence(logArray.getSequence());
                    break;

                case 240: // MRILog
                    mriLog = new LogArray<>();
                    mriLog.addAllLogs((LogArray<MriLogRecord>)logArray);
                    mriLog.setSequence(logArray.getSequence());
                    break;
            }
            return this;
        }

        /**
         * Can be called without any addRecord, giving a set whose nine getters all return null.
         */
        public LogRecordSet build()
        {
            return new LogRecordSet(chargeLog,
                                    faultLog,
                                    impedanceLog,
                                    maintenanceLog,
                                    mriLog,
                                    programScheduleLog,
                                    programUsageLog,
                                    ratingLog,
                                    systemDataLog);
        }
    }

    /**
     * Returns null unless an array with code 228 was added to the builder; the other getters
     * follow the same rule for their own codes.
     */
    public LogArray<ChargeLogRecord> getChargeLog()
    {
        return chargeLog;
    }

    public LogArray<FaultLogRecord> getFaultLog()
    {
        return faultLog;
    }

    public LogArray<ImpedanceLogRecord> getImpedanceLog()
    {
        return impedanceLog;
    }

    public LogArray<MaintenanceLogRecord> getMaintenanceLog()
    {
        return maintenanceLog;
    }

    public LogArray<MriLogRecord> getMriLog()
    {
        return mriLog;
    }

    public LogArray<ProgramScheduleLogRecord> getProgramScheduleLog()
    {
        return programScheduleLog;
    }

    public LogArray<ProgramUsageLogRecord> getProgramUsageLog()
    {
        return programUsageLog;
    }

    public LogArray<RatingLogRecord> getRatingLog()
    {
        return ratingLog;
    }

    public LogArray<SystemDataLogRecord> getSystemDataLog()
    {
        return systemDataLog;
    }

    @Override
    public String toString()
    {
        // Emits JSON-shaped text keyed by record class names, with each slot rendered by its own
        // toString. An empty slot appears as the bare word null, so a set built with nothing added
        // starts with {"ChargeLogRecord":null, and continues that way for all nine keys.
        return (new StringBuilder()).append("{")
                .append("\"ChargeLogRecord\":").append(chargeLog)
                .append(", \"FaultLogRecord\":").append(faultLog)
                .append(", \"ImpedanceLogRecord\":").append(impedanceLog)
                .append(", \"MaintenanceLogRecord\":").append(maintenanceLog)
                .append(", \"MriLogRecord\":").append(mriLog)
                .append(", \"ProgramScheduleLogRecord\":").append(programScheduleLog)
                .append(", \"ProgramUsageLogRecord\":").append(programUsageLog)
                .append(", \"RatingLogRecord\":").append(ratingLog)
                .append(", \"SystemDataLogRecord\":").append(systemDataLog)
                .append("}")
                .toString();
    }

}
