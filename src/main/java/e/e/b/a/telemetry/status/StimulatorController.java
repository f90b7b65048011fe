/*
 * Each public method builds one command with the shared header and sends it through
 * RfCommandSender.sendWithRetry with the command's own timeout, then parses the status payload
 * into its result. The ping reply and the device info are cached for the controller's life, and
 * the ping's device id selects the DeltaManager that tracks which log records were read. Program
 * reads follow selectProgram and end with deselectProgram. Log reads select the log with
 * getLogInfo before fetching, and fetchLog stores the range it read in logCache.
 */
package e.e.b.a.telemetry.status;

import android.util.SparseArray;

import com.garteren.napi.device.telemetry.exception.BluetoothCommandException;
import com.garteren.napi.device.telemetry.exception.CommandProtocolErrorCodeException;
import com.garteren.napi.device.telemetry.exception.IllegalArgumentException;
import com.garteren.napi.device.telemetry.exception.InvalidCrcException;
import com.garteren.napi.device.telemetry.exception.RfCommLinkException;

import app.boston.sync.DeltaManager;
import app.rf.link.RfCommandSender;
import app.rf.link.command.BaseCommand;
import app.rf.link.command.ConfigureCommand;
import app.rf.link.command.GetInfoCommand;
import app.rf.link.command.GetStatusCommand;
import app.rf.link.command.PingCommand;
import app.rf.link.command.PollCommand;
import app.rf.link.command.SelectChannelCommand;
import app.rf.link.command.SetChannelCommand;
import app.rf.link.command.SetEnabledCommand;
import app.rf.link.command.SetModeCommand;
import app.rf.link.command.SetOptionCommand;
import app.rf.link.command.SetPowerCommand;
import app.rf.link.command.SetProgramCommand;
import app.rf.link.command.SetScheduleCommand;
import app.rf.link.lead.config.model.DeviceDataPage;
import app.rf.link.model.PackedRecord;
import app.rf.link.model.UInt32;
import app.rf.link.session.LogArray;
import app.rf.link.session.LogHeaderRecord;
import app.rf.link.session.LogRecord;
import app.rf.link.session.LogRecordSet;
import app.rf.link.session.RecordKey;
import app.rf.protocol.PackedBits;
import app.sdk.device.core.telemetry.response.LogListResponse;
import app.sdk.device.core.telemetry.response.StatusResponse;
import app.util.Crc;
import lead.config.LeadConfigPage;
import stimulation.settings.ChannelRecord;
import stimulation.settings.DeviceConfig;
import stimulation.settings.ElectrodesData;
import stimulation.settings.ProgramData;
import stimulation.settings.ProgramHostData;
import stimulation.settings.ProgramSchedule;
import stimulation.settings.WaveformParameters;
import sync.records.RecordRange;

import java.util.concurrent.ExecutionException;

/**
 Commands to the stimulator selected on the remote (DeviceCommands.getStatus), relayed by the
 remote. Every reply is a status frame; its payload is parsed into the data class of the command.
 */
public class StimulatorController {

    private final PackedRecord address;
    private final RfCommandSender transport;
    /**
     * One header object goes into every command this controller builds, including the reused log
     * command.
     */
    private final PackedBits header = new PackedBits(5, 6);
    /**
     * The record range each log read delivered, by log type, for DeltaManager.saveLogRecords.
     */
    private final SparseArray<RecordRange> logCache = new SparseArray<>();
    /**
     * Both caches start null and are never reset in this class, so a second call sends nothing.
     */
    private StimulatorConnection connection;
    private StimulatorInfo deviceInfo;

    public StimulatorController(PackedRecord address) {
        this.address = address;
        transport = RfCommandSender.getInstance();
    }

    private byte[] send(BaseCommand command) throws BluetoothCommandException, RfCommLinkException, InterruptedException, ExecutionException {
        // Returns the raw reply; fetchLog calls this directly because its replies are parsed as
        // log lists, not as status payloads.
        return transport.sendWithRetry(command.build(), command.getTimeout());
    }

    private byte[] read(BaseCommand command) throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        // Every reply except fetchLog's goes through StatusResponse, the only source here of the
        // protocol error and CRC exceptions that send does not throw.
        return new StatusResponse(send(command)).getPayload();
    }

    // A page carries its own checksum in its last two bytes.
    private static boolean isPageCrcValid(byte[] page) {
        // A page of under two bytes is invalid without a CRC check. The result goes to the page
        // object, so a bad page is returned with a flag rather than thrown.
        return page.length >= 2 && Crc.matches(page);
    }

    /**
     * Pings the stimulator once; later calls return the same reply.
     */
    public StimulatorConnection getConnection() throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        if (connection == null) {
            // The address goes both into the ping and into the connection, whose device id later
            // picks the DeltaManager.
            connection = new StimulatorConnection(address, read(new PingCommand(address, header)));
        }
        return connection;
    }

    public StimulatorInfo getDeviceInfo() throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        if (deviceInfo == null) {
            deviceInfo = new StimulatorInfo(read(new GetStatusCommand(header)));
        }
        return deviceInfo;
    }

    public StimulatorStatus initSession() throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        // Not cached: each call sends a new GetInfoCommand.
        return new StimulatorStatus(read(new GetInfoCommand(header)));
    }

    public StimulatorProperties readDeviceId() throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        return new StimulatorProperties(read(new PollCommand(header)));
    }

    public DeviceConfig readConfig() throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        // readConfig, getSensorStatus, readPairingInfo and readHistory send the same command and
        // differ only in its argument, 0 to 3 in that order.
        return new DeviceConfig(read(new SetOptionCommand(header, 0)));
    }

    public ChannelRecord getSensorStatus() throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        return new ChannelRecord(read(new SetOptionCommand(header, 1)));
    }

    /**
     * The dynamic lead configuration page.
     */
    public LeadConfigPage readPairingInfo() throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        byte[] page = read(new SetOptionCommand(header, 2));
        return new LeadConfigPage(page, isPageCrcValid(page));
    }

    /**
     * The static lead configuration page.
     */
    public DeviceDataPage readHistory() throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        byte[] page = read(new SetOptionCommand(header, 3));
        return new DeviceDataPage(page, isPageCrcValid(page));
    }

    /**
     * Selects the program that the program reads below return: 0, or 1 to 16 of either set.
     */
    public void selectProgram(int program, boolean inSecondSet) throws BluetoothCommandException, CommandProtocolErrorCodeException, IllegalArgumentException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        // The payload is dropped; a refused selection shows only as a thrown exception.
        read(new SetProgramCommand(header, program, inSecondSet));
    }

    public ProgramData readProgramData(boolean enabled) throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        return new ProgramData(read(new SetModeCommand(header, enabled)));
    }

    public WaveformParameters readWaveformParameters(int channel, boolean enabled) throws BluetoothCommandException, CommandProtocolErrorCodeException, IllegalArgumentException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        return new WaveformParameters(read(new SetChannelCommand(header, channel, enabled)));
    }

    public ElectrodesData readElectrodes(boolean enabled) throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        return new ElectrodesData(read(new SetEnabledCommand(header, enabled)));
    }

    public ProgramHostData readProgramHostData(boolean enabled) throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        return new ProgramHostData(read(new SetPowerCommand(header, enabled)));
    }

    /**
     * Deselects the program.
     */
    public void deselectProgram() throws BluetoothCommandException, CommandProtocolErrorCodeException, IllegalArgumentException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        // The same command as selectProgram(0, false).
        read(new SetProgramCommand(header, 0, false));
    }

    public ProgramSchedule readSchedule(int schedule) throws BluetoothCommandException, CommandProtocolErrorCodeException, IllegalArgumentException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        // The schedule number is also handed to the result, so the parsed schedule knows which one
        // it is.
        return new ProgramSchedule(schedule, read(new SetScheduleCommand(header, schedule)));
    }

    /**
     * Selects the log file of the type and returns its header.
     */
    public LogHeaderRecord getLogInfo(int logType) throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        // Each call sends a new selection, so fetchLog and getLogSize always select the log before
        // working out ranges.
        return new LogHeaderRecord(read(new SelectChannelCommand(logType, header)));
    }

    // The range not read yet, from the range saved after the last read of this log type.
    private RecordRange unreadRange(int logType, LogHeaderRecord logHeader) throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        // The DeltaManager is picked by the stimulator's id, which pings the stimulator first if
        // getConnection was never called.
        DeltaManager deltas = DeltaManager.getInstance(getConnection().getDevice().getId());
        // Puts the stored name of the log type back into the manager before computeLogDelta runs
        // on the header.
        deltas.setLogTypeName(logType, deltas.loadLogTypeName(logType));
        return deltas.computeLogDelta(logHeader, logType, -1);
    }

    /**
     * The number of records of the type not read yet.
     */
    public int getLogSize(int logType) throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        // Sends only the log selection: no records are read and logCache is untouched.
        return unreadRange(logType, getLogInfo(logType)).getNumberOfRecords();
    }

    /**
     * Reads records of one log type: with unreadOnly, those not read yet, at most the key's code;
     * otherwise the key's code records after the key's offset, the id of the record read last, as
     * the upload reads its ranges (a negative offset starts at the oldest record). Each reply holds as many records as fit in a frame, so the read is repeated from the
     * next record id until enough came or a reply is empty.
     */
    public LogRecordSet fetchLog(int logType, boolean unreadOnly, RecordKey key) throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        LogHeaderRecord logHeader = getLogInfo(logType);
        long start;
        int count;
        // For example, 250 records unread from id 100 and a key code of 200 give start 100 and
        // count 200.
        if (unreadOnly) {
            RecordRange range = unreadRange(logType, logHeader);
            start = range.getStartRecId();
            count = Math.min(range.getNumberOfRecords(), key.getCode());
        } else {
            // Offset 41 starts at record 42; here the count is the key's code, with no limit from
            // the unread range.
            start = key.getOffset() < 0 ? logHeader.getOldestRecId().getValue() : key.getOffset() + 1;
            count = key.getCode();
        }

        LogArray<LogRecord> records = new LogArray<>();
        // One command serves the whole read; only its start id changes between requests.
        ConfigureCommand command = new ConfigureCommand(logHeader, logType, header);
        // A count of zero or less sends no request and returns an empty set, leaving logCache
        // unchanged.
        while (records.size() < count) {
            // The next request starts after what was collected: with start 100 and 60 records in,
            // it asks from 160.
            command.setStartRecId(new UInt32(start + records.size()));
            // Parsed as a log list of this log type, straight from the raw reply.
            LogArray<LogRecord> page = new LogListResponse(send(command)).getRecords(logType, 0L);
            // An empty reply ends the read early, so fewer than count records can come back, for
            // example 120 when only that many are left.
            if (page.isEmpty()) {
                break;
            }
            for (LogRecord record : page) {
                // A reply with more than is needed is cut: with 180 collected and 40 in the reply,
                // 20 are kept.
                if (records.size() < count) {
                    records.add(record);
                }
            }
        }
        if (!records.isEmpty()) {
            // The range stored is the start and the number of records actually read, replacing any
            // earlier range of this log type; a read that got nothing leaves the earlier one.
            logCache.put(logType, new RecordRange(start, records.size()));
        }
        return new LogRecordSet.LogRecordSetBuilder().addRecord(logType, records).build();
    }

    public SparseArray<RecordRange> getLogCache() {
        // Returns the live array, so later reads show up in it and changes by the caller reach
        // this controller.
        return logCache;
    }
}
