/*
 * Acts as one shared front end that turns app requests into radio commands to a wand and, through
 * the wand, to a linked stimulator. Each public method checks on the caller's thread that the
 * handle it needs exists, then submits a task to ThreadManager. The task runs the commands and
 * reports to the given listener, turning the caught device exceptions into onError calls with a
 * formatted code and a description. The wand handle is set by openRcCommSession or
 * readRcDeviceInfo and the stimulator handle by linkStimulator, so calls must come in that order.
 * The change readers fetch only the items flagged in the delta that DeltaManager returns for the
 * device id, then save the new state back.
 */
package app.device;

import android.content.Context;
import android.util.Log;

import com.garteren.napi.device.telemetry.exception.BluetoothCommandException;
import com.garteren.napi.device.telemetry.exception.CommandProtocolErrorCodeException;
import com.garteren.napi.device.telemetry.exception.DeviceNapiUninitialisedException;
import com.garteren.napi.device.telemetry.exception.IllegalArgumentException;
import com.garteren.napi.device.telemetry.exception.InvalidCrcException;
import com.garteren.napi.device.telemetry.exception.RfCommLinkException;

import app.boston.sync.DeltaManager;
import app.boston.sync.ThreadManager;
import app.rf.link.CommandTransport;
import e.e.b.a.telemetry.device.DeviceCommands;
import app.device.listener.ConfigListener;
import app.device.listener.DevicePageListener;
import app.device.listener.EntriesListener;
import app.device.listener.EntryListener;
import app.device.listener.EventListener;
import app.device.listener.FlagListener;
import app.device.listener.IndexedRangeListener;
import app.device.listener.IntListener;
import app.device.listener.MeasurementListener;
import app.device.listener.PageListener;
import app.device.listener.ReadingListener;
import app.device.listener.StatusListener;
import app.device.listener.TimeRangeListener;
import app.rf.link.session.LogHeaderRecord;
import app.rf.link.session.LogRecordSet;
import app.rf.link.session.RecordKey;
import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.model.PackedRecord;
import sync.records.FlaggedPair;
import stimulation.settings.ChannelConfigList;
import stimulation.settings.ChannelRecord;
import stimulation.settings.DeviceConfig;
import stimulation.settings.ElectrodesData;
import stimulation.settings.Program;
import stimulation.settings.ProgramData;
import stimulation.settings.ProgramHostData;
import stimulation.settings.ProgramSchedule;
import stimulation.settings.ProgramSlotList;
import stimulation.settings.WaveformParameters;
import e.e.b.a.telemetry.status.StimulatorController;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import lombok.SneakyThrows;

public class DeviceController {

    private static final String TAG = DeviceController.class.getSimpleName();

    /**
     * Created on the first getInstance call; later calls return the same object and ignore the
     * context they pass.
     */
    private static DeviceController instance;

    /**
     * Null until invokeWandCommand or executeWandConnection runs on the worker thread. A
     * wand-dependent call made before that task finishes still fails ensureWandReady.
     */
    private DeviceCommands wand;
    /**
     * Assigned only in executeLink, from the wand's status reply. Every stimulator read checks it
     * through ensureStimulatorReady before submitting its task.
     */
    private StimulatorController stimulator;

    /**
     * Both stores are initialised once here, since the constructor runs only for the first
     * instance.
     */
    private DeviceController(Context context) {
        PreferenceStore.getInstance().init(context);
        CommandTransport.getInstance().initialize(context);
    }

    public static DeviceController getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceController(context);
        }

        return instance;
    }

    /**
     * ensureWandReady throws on the caller's thread, so a missing wand is never reported through
     * the listener. The link outcome itself arrives later through onEntry or onError.
     */
    public void linkStimulator(final int rfChannel, final boolean connect, final EntryListener listener) {
        ensureWandReady();
        ThreadManager.getInstance().submitAsync(() -> (executeLink(connect, rfChannel, listener)));
    }

    /**
     * No check here, because the task fetches the DeviceCommands instance itself and stores it in
     * wand, which linkStimulator and scanStimulators require.
     */
    public void openRcCommSession(int sessionType, boolean enable, FlagListener listener) {
        ThreadManager.getInstance().submitAsync(() -> (executeWandConnection(sessionType, enable, listener)));
    }

    /**
     * Runs stimulator.initSession and passes its result to onStatus.
     */
    public void openStimulatorSession(StatusListener listener) {
        ensureStimulatorReady();
        ThreadManager.getInstance().submitAsync(() -> (executeDeviceFetch(listener)));
    }

    public void readStimulatorProperties(ConfigListener listener) {
        ensureStimulatorReady();
        ThreadManager.getInstance().submitAsync(() -> (executeProgramInfo(listener)));
    }

    public void scanStimulators(EntriesListener listener) {
        ensureWandReady();
        ThreadManager.getInstance().submitAsync(() -> (executeWandStatus(listener)));
    }

    public void readChangedSchedules(MeasurementListener listener) {
        ensureStimulatorReady();
        ThreadManager.getInstance().submitAsync(() -> (executeChannelsLoad(listener)));
    }

    public void readChangedPrograms(ReadingListener listener) {
        ensureStimulatorReady();
        ThreadManager.getInstance().submitAsync(() -> (executeProgramLoad(listener)));
    }

    /**
     * The limit is not used as a count here; executeMeasurements places it in the RecordKey code
     * of the fetch request.
     */
    public void readChangedLogs(int logType, int limit, boolean saveDelta, IndexedRangeListener listener) {
        ensureStimulatorReady();
        ThreadManager.getInstance().submitAsync(() -> (executeMeasurements(logType, limit, saveDelta, listener)));
    }

    /**
     * The same fetch as the overload above, but with a RecordKey that has no code set.
     */
    public void readChangedLogs(int logType, boolean saveDelta, IndexedRangeListener listener) {
        ensureStimulatorReady();
        ThreadManager.getInstance().submitAsync(() -> (executeMeasure(logType, saveDelta, listener)));
    }

    public void readDynamicLeadConfig(PageListener listener) {
        ensureStimulatorReady();
        ThreadManager.getInstance().submitAsync(() -> (executeStimulationStateRead(listener)));
    }

    public void readLogRange(int logType, TimeRangeListener listener) {
        ensureStimulatorReady();
        ThreadManager.getInstance().submitAsync(() -> (executeLogRead(listener, logType)));
    }

    /**
     * Passes the caller's RecordKey through unchanged and never saves log records to DeltaManager,
     * unlike the readChangedLogs overloads.
     */
    public void readLogs(int logType, RecordKey logRequest, IndexedRangeListener listener) {
        ensureStimulatorReady();
        ThreadManager.getInstance().submitAsync(() -> (executeMeasurementWithSettings(logType, logRequest, listener)));
    }

    /**
     * Like openRcCommSession, this needs no check, since its task assigns wand.
     */
    public void readRcDeviceInfo(EventListener listener) {
        ThreadManager.getInstance().submitAsync(() -> (invokeWandCommand(listener)));
    }

    public void readStaticLeadConfig(DevicePageListener listener) {
        ensureStimulatorReady();
        ThreadManager.getInstance().submitAsync(() -> (fetchStimulatorSettings(listener)));
    }

    public void readUnreadLogsCount(int logType, IntListener listener) {
        ensureStimulatorReady();
        ThreadManager.getInstance().submitAsync(() -> (retrieveChannelValue(listener, logType)));
    }

    /**
     * wand is assigned before getDeviceInfo runs, so it stays set even when that read throws and
     * onError is called.
     */
    private Object invokeWandCommand(EventListener listener) throws InterruptedException, ExecutionException {
        try {
            wand = DeviceCommands.getInstance();
            listener.onEvent(wand.getDeviceInfo());

        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | BluetoothCommandException e) {
            e.printStackTrace();
            String errorCode = e.formatErrorCode();
            listener.onError(errorCode, e.getDescription());
        }

        return null;
    }

    /**
     * Reads the whole config first so DeltaManager can compare it with the copy stored for this
     * device id and mark which programs differ.
     */
    private Object executeProgramLoad(ReadingListener listener) throws InterruptedException, ExecutionException {
        try {
            ProgramSlotList programs = new ProgramSlotList();

            DeviceConfig settings = stimulator.readConfig();
            int id = stimulator.getConnection().getDevice().getId();
            FlaggedPair pair = DeltaManager.getInstance(id).getProgramDelta(settings);
            // When the pair's flag is set, program 0 of the first set is read and placed ahead of
            // the numbered programs.
            if (pair.isFlag()) {
                programs.add(readProgram(0, false));
            }

            programs.addAll(collectPrograms(pair.getFirst(), pair.getSecond()));
            listener.onReading(programs);

            // Saved only after the listener has the programs. If any read throws, this line is
            // skipped and the stored baseline stays as it was, so the next call sees the same
            // delta.
            DeltaManager.getInstance(id).saveProgramDelta(settings);
        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | IllegalArgumentException | BluetoothCommandException e) {
            e.printStackTrace();
            String errorCode = e.formatErrorCode();
            listener.onError(errorCode, e.getDescription());
        }

        return null;
    }

    /**
     * Sends one status request to the wand for the given RF channel and accepts or rejects the
     * stimulator that answers.
     */
    private Object executeLink(boolean connect, int channel, EntryListener listener) throws InterruptedException, ExecutionException {
        try {
            int mode;
            if (connect) {
                // With connect true the request is built as PackedRecord(4, channel), otherwise as
                // PackedRecord(0, channel).
                mode = 4;
            } else {
                mode = 0;
            }

            PackedRecord record = new PackedRecord(mode, channel);
            // stimulator is assigned here, before the type check, so it keeps this controller even
            // on the rejection path below.
            stimulator = wand.getStatus(record);

            short type = stimulator.getDeviceInfo().getDeviceType().getValue();
            boolean opened = stimulator.getDeviceInfo().getStatusFlags().isBitSet(1);

            // Only these stimulator types, or a set status bit 1, can be linked
            if (type == 18 || type == 4 || type == 8 || opened) {
                // The listener receives the request record that was sent, not data read back from
                // the stimulator.
                listener.onEntry(record);
                return null;
            }

            // On rejection the wand selection is cleared and the error code is "fffc", the hex
            // text of 0xfffc.
            wand.clearSelection();
            listener.onError(Integer.toHexString(0xfffc), "Stimulator cannot be linked");
        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | BluetoothCommandException e) {
            e.printStackTrace();
            String errorCode = e.formatErrorCode();
            listener.onError(errorCode, e.getDescription());
        }

        return null;
    }

    /**
     * Builds PackedRecord(2, command) and sends it with the enable flag through getDeviceState.
     */
    private Object executeWandConnection(int command, boolean enable, FlagListener listener) throws InterruptedException, ExecutionException {
        try {
            wand = DeviceCommands.getInstance();
            PackedRecord highWord = new PackedRecord(2, command);
            wand.getDeviceState(highWord, enable);

            // The listener receives the requested enable value, not a state read back from the
            // wand.
            listener.onFlag(enable);
        } catch (RfCommLinkException | BluetoothCommandException | CommandProtocolErrorCodeException | InvalidCrcException e) {
            e.printStackTrace();
            String errorCode = e.formatErrorCode();
            listener.onError(errorCode, e.getDescription());
        }

        return null;
    }

    private Object executeDeviceFetch(StatusListener listener) throws InterruptedException, ExecutionException {
        try {
            listener.onStatus(stimulator.initSession());
        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | BluetoothCommandException e) {
            e.printStackTrace();
            String errorCode = e.formatErrorCode();
            listener.onError(errorCode, e.getDescription());
        }

        return null;
    }

    private Object executeProgramInfo(ConfigListener listener) throws InterruptedException, ExecutionException {
        try {
            listener.onConfig(stimulator.readDeviceId());
        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | BluetoothCommandException e) {
            e.printStackTrace();
            String errorCode = e.formatErrorCode();
            listener.onError(errorCode, e.getDescription());
        }

        return null;
    }

    /**
     * Unlike the other tasks this one declares no exceptions, so it catches ExecutionException and
     * InterruptedException itself.
     */
    private Object executeWandStatus(EntriesListener listener) {
        try {
            listener.onEntries(wand.getCompatibleDevices());
        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | BluetoothCommandException e) {
            e.printStackTrace();
            String errorCode = e.formatErrorCode();
            listener.onError(errorCode, e.getDescription());
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            // These two errors carry no device code, so the code passed is an empty string and the
            // message stands as the description.
            listener.onError("", e.getMessage());
        }

        return null;
    }

    /**
     * Reads the channel status record and asks DeltaManager for a byte field of the schedules that
     * changed on this device.
     */
    private Object executeChannelsLoad(MeasurementListener listener) throws InterruptedException, ExecutionException {
        try {
            ChannelRecord record = stimulator.getSensorStatus();
            int ownerId = stimulator.getConnection().getDevice().getId();
            ChannelConfigList channels = collectChannelConfigs(DeltaManager.getInstance(ownerId).getScheduleDelta(record));
            listener.onMeasurement(channels);
            // As with programs, the new schedule state is saved only after every flagged schedule
            // has been read and delivered.
            DeltaManager.getInstance(ownerId).saveScheduleDelta(record);
        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | BluetoothCommandException | IllegalArgumentException e) {
            e.printStackTrace();
            String errorCode = e.formatErrorCode();
            listener.onError(errorCode, e.getDescription());
        }

        return null;
    }

    /**
     * Maps 32 program slots onto two 16-bit fields. For example i = 20 gives j = 4 and tests bit 3
     * of first, reading program 4 of the second set; i = 3 tests bit 2 of second and reads program
     * 3 of the first set.
     */
    private ArrayList<Program> collectPrograms(BitField16 first, BitField16 second) throws BluetoothCommandException, CommandProtocolErrorCodeException, IllegalArgumentException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        ArrayList<Program> programs = new ArrayList();
        boolean inSecondSet = false;

        // Process the bit field representing the 32 programs
        for (int i = 1; i <= 32; ++i) {
            int j;
            if (i > 16) {
                j = (i - 16);
                // Once i passes 16 it never drops back, so the flag stays true for the rest of the
                // loop.
                inSecondSet = true;
            } else {
                j = i;
            }

            // Programs 17-32 are flagged in the first field, 1-16 in the second
            boolean flag = inSecondSet ? first.isBitSet(j - 1) : second.isBitSet(j - 1);

            if (flag) {
                Program p = readProgram(j, inSecondSet);
                programs.add(p);
            }
        }

        return programs;
    }

    /**
     * Bit n of the field marks channel n + 1; with bits 0 and 2 set, only schedules 1 and 3 are
     * read, in ascending order.
     */
    private ChannelConfigList collectChannelConfigs(ByteField record) throws BluetoothCommandException, CommandProtocolErrorCodeException, IllegalArgumentException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        ChannelConfigList records = new ChannelConfigList();

        for (int i = 1; i <= 4; ++i) {
            if (record.isBitSet(i - 1)) {
                ProgramSchedule channelRecord = readChannelConfig(i);
                records.add(channelRecord);
            }
        }

        return records;
    }

    /**
     * Assembles one program from six device reads after selecting it: program data, four waveform
     * sets, electrodes and host data.
     */
    private Program readProgram(int id, boolean inSecondSet) throws BluetoothCommandException, CommandProtocolErrorCodeException, IllegalArgumentException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        // selectProgram is issued before the reads below, which all pass true.
        stimulator.selectProgram(id, inSecondSet);
        ProgramData metadata = stimulator.readProgramData(true);
        List<WaveformParameters> settings = new ArrayList();

        for (int i = 0; i < 4; ++i) {
            // Waveform sets are numbered 1 to 4 on the device, so the zero-based loop index is
            // shifted by one.
            WaveformParameters parameters = stimulator.readWaveformParameters(i + 1, true);
            settings.add(parameters);
        }

        ElectrodesData electrodes = stimulator.readElectrodes(true);
        ProgramHostData host = stimulator.readProgramHostData(true);
        Program program = new Program(metadata, settings, electrodes, host, id, inSecondSet);
        // deselectProgram runs only when all the reads above return. An exception leaves it unreached.
        stimulator.deselectProgram();
        return program;
    }

    private ProgramSchedule readChannelConfig(int channel) throws BluetoothCommandException, CommandProtocolErrorCodeException, IllegalArgumentException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {
        // One schedule read per channel number, from 1 to 4 as passed by collectChannelConfigs.
        return stimulator.readSchedule(channel);
    }

    private Object executeStimulationStateRead(PageListener listener) throws InterruptedException, ExecutionException {
        try {
            // Runs stimulator.readPairingInfo and passes its result to onPage.
            listener.onPage(stimulator.readPairingInfo());
        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | BluetoothCommandException e) {
            e.printStackTrace();
            String errorCode = e.formatErrorCode();
            listener.onError(errorCode, e.getDescription());
        }

        return null;
    }

    /**
     * Fetches log id with an empty RecordKey. When keepFlag is set, the stimulator's log cache is
     * saved to DeltaManager for this device before the listener hears of the result.
     */
    private Object executeMeasure(int id, boolean keepFlag, IndexedRangeListener listener) throws InterruptedException, ExecutionException {
        try {
            LogRecordSet sensor = stimulator.fetchLog(id, true, RecordKey.newBuilder().build());
            if (keepFlag) {
                DeltaManager.getInstance(stimulator.getConnection().getDevice().getId()).saveLogRecords(stimulator.getLogCache());
            }

            // A null listener is allowed: the fetch and the optional save still run, and only the
            // callback is skipped.
            if(listener != null) {
                listener.onIndexedRange(id, sensor);
            }
        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | BluetoothCommandException e) {
            Log.e(TAG, e.getDescription(), e);
            String errorCode = e.formatErrorCode();
            if (listener != null) {
                listener.onError(errorCode, e.getDescription());
            }
        }

        return null;
    }

    /**
     * The only log fetch that passes false to fetchLog, together with the caller's own RecordKey.
     */
    private Object executeMeasurementWithSettings(int id, RecordKey logRequest, IndexedRangeListener listener) throws InterruptedException, ExecutionException {
        try {
            LogRecordSet sensor = stimulator.fetchLog(id, false, logRequest);
            if(listener != null) {
                listener.onIndexedRange(id, sensor);
            }
        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | BluetoothCommandException e) {
            Log.e(TAG, e.getDescription(), e);
            String errorCode = e.formatErrorCode();
            if (listener != null) {
                listener.onError(errorCode, e.getDescription());
            }
        }

        return null;
    }

    /**
     * The mode argument is the limit given to readChangedLogs. It becomes the RecordKey code, and
     * the rest of the flow matches executeMeasure.
     */
    private Object executeMeasurements(int id, int mode, boolean keepLog, IndexedRangeListener listener) throws InterruptedException, ExecutionException {
        try {
            RecordKey.RecordKeyBuilder builder = RecordKey.newBuilder();
            builder.setCode(mode);
            LogRecordSet sensor = stimulator.fetchLog(id, true, builder.build());
            if (keepLog) {
                DeltaManager.getInstance(stimulator.getConnection().getDevice().getId()).saveLogRecords(stimulator.getLogCache());
            }

            if(listener != null) {
                listener.onIndexedRange(id, sensor);
            }
        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | BluetoothCommandException e) {
            Log.e(TAG, e.getDescription(), e);
            String errorCode = e.formatErrorCode();
            if (listener != null) {
                listener.onError(errorCode, e.getDescription());
            }
        }

        return null;
    }

    /**
     * Reads the log header for id and reports the values of its oldest and newest record ids as a
     * range.
     */
    private Object executeLogRead(TimeRangeListener listener, int id) throws InterruptedException, ExecutionException {
        try {
            // With a null listener no command is sent at all.
            if (listener != null) {
                LogHeaderRecord header = stimulator.getLogInfo(id);
                listener.onTimeRange(header.getOldestRecId().getValue(), header.getNewestRecId().getValue());
            }
        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | BluetoothCommandException e) {
            Log.e(TAG, e.getDescription(), e);
            String errorCode = e.formatErrorCode();
            listener.onError(errorCode, e.getDescription());
        }

        return null;
    }

    @SneakyThrows
    private void ensureStimulatorReady() {
        if (stimulator == null) {
            throw new DeviceNapiUninitialisedException("Stimulator not initialised");
        }
    }

    @SneakyThrows
    private void ensureWandReady() {
        if (wand == null) {
            throw new DeviceNapiUninitialisedException("Wand not initialised");
        }
    }

    private Object fetchStimulatorSettings(DevicePageListener listener) throws InterruptedException, ExecutionException {
        try {
            // Runs stimulator.readHistory and passes its result to onDevicePage.
            listener.onDevicePage(stimulator.readHistory());
        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | BluetoothCommandException e) {
            e.printStackTrace();
            String errorCode = e.formatErrorCode();
            listener.onError(errorCode, e.getDescription());
        }

        return null;
    }

    private Object retrieveChannelValue(IntListener listener, int id) throws InterruptedException, ExecutionException {
        try {
            // Reports the log size that the stimulator returns for log id; readUnreadLogsCount
            // uses this as its count.
            listener.onValue(stimulator.getLogSize(id));
        } catch (CommandProtocolErrorCodeException | InvalidCrcException | RfCommLinkException | BluetoothCommandException e) {
            Log.e(TAG, e.getDescription(), e);
            String errorCode = e.formatErrorCode();
            listener.onError(errorCode, e.getDescription());
        }

        return null;
    }
}
