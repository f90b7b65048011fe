/*
 * Coordinates one bonded LE device as a lazily created singleton, covering scanning, bonding,
 * binding the BluetoothService that owns the connection, and a serialized command pipeline.
 * Scanning checks advertisement records at fixed byte offsets and reports matches as BondInfo
 * objects. connect() binds the service on first use, and the connection then starts from
 * onServiceConnected; later calls connect directly. Commands go from enqueueCommand into
 * pendingCommands and a single-thread executor. Each one waits for commandLock's single permit
 * before writing, so one command is in flight at a time. The permit comes back through
 * completeCommand, or through clearPendingCommands after a timeout or deadlock error.
 */
package app.ble.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.garteren.nm.comm.ble.handler.exception.BluetoothCommandDeadlockException;
import com.garteren.nm.comm.ble.handler.exception.BluetoothCommandMalformationException;
import com.garteren.nm.comm.ble.handler.exception.BluetoothCommandResponseTimeoutException;
import com.garteren.nm.comm.ble.handler.exception.BluetoothCommandSynchronizationException;
import com.garteren.nm.comm.ble.handler.exception.BluetoothDeviceUnknownException;
import com.garteren.nm.comm.ble.service.BluetoothService;

import app.bluetooth.callback.ConnectionCallback;
import app.bluetooth.callback.IntCallback;
import app.bluetooth.callback.ResultCallback;
import app.bluetooth.callback.RssiCallback;
import app.bluetooth.callback.SessionCallback;
import app.bluetooth.callback.TeleDataCallback;
import app.bluetooth.callback.WriteCallback;
import app.bluetooth.receiver.BondStateReceiver;
import app.bluetooth.receiver.GattUpdateReceiver;
import app.bluetooth.receiver.PairingRequestReceiver;
import e.e.c.a.bluetooth.pairing.BondInfo;
import e.e.c.a.bluetooth.pairing.PairedDevice;
import e.e.c.a.bluetooth.pairing.StringAccumulator;
import app.bluetooth.util.BluetoothHelper;
import app.bluetooth.util.HexUtils;
import app.bluetooth.util.Logger;
import app.ble.util.PairingResult;
import app.bluetooth.util.UuidUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class BleManager {

    private static BleManager instance;

    private static final String TAG = BleManager.class.getSimpleName();

    /**
     * Matching scan results, appended by scanCallback; created on the first successful scan start
     * and only ever added to.
     */
    private ArrayList<BondInfo> scanResults;

    /**
     * Commands in submission order; the head is the oldest command not yet completed, which
     * completeCommand removes.
     */
    private final LinkedList<CommandRunnable> pendingCommands = new LinkedList<>();
    /**
     * One worker thread, so runnables wait for the permit one at a time in submission order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Single fair permit: taken by a runnable before it writes and held until completeCommand or
     * clearPendingCommands releases it.
     */
    private final Semaphore commandLock = new Semaphore(1, true);

    private final GattUpdateReceiver receiver = new GattUpdateReceiver();
    /**
     * Set from bindService's result; connect() uses it to choose between binding and connecting
     * directly.
     */
    private boolean bound = false;
    /**
     * Changed only through setConnected; writeBytes drops data while it is false.
     */
    private boolean connected = false;
    private boolean scanning = false;

    private PairedDevice deviceManager;
    private StringAccumulator nameFilter;
    private BluetoothService service;
    private Context context;
    private Handler handler;
    private Runnable responseTimeout;
    private ScanTimeoutTask scanTimeout;
    private SessionCallback scanListener;
    private ConnectionCallback stateListener;
    private ResultCallback errorListener;
    private TeleDataCallback teleDataListener;
    private RssiCallback rssiListener;
    private WriteCallback writeListener;
    private IntCallback bondStateCallback;

    private Handler timeoutHandler;

    private BleManager(Context context) {
        // Handler() binds to the calling thread's Looper, so the first getInstance call must come
        // from a thread that has one.
        timeoutHandler = new Handler();

        // Keeps the application context, so the singleton holds no reference to a caller's
        // activity.
        this.context = context.getApplicationContext();
        deviceManager = new PairedDevice(context);
        if(!BluetoothHelper.isBluetoothEnabled(context)){
            BluetoothHelper.enableAdapter();
        }
    }

    /**
     * Posted by writeBytes 5000 ms after each write and removed by cancelResponseTimeout. If it
     * runs, the reply is treated as lost and the queue is cleared through notifyError.
     */
    class ResponseTimeoutTask implements Runnable {
        @Override
        public void run() {
            try{
                // Thrown and caught at once only to build the exception handed to the error
                // listener.
                throw new BluetoothCommandResponseTimeoutException("Bluetooth peripheral did not respond in time.");
            }catch (BluetoothCommandResponseTimeoutException ex){
                new Logger().error(TAG, "BLE Response Timeout Exception.");
                cancelResponseTimeout();
                notifyError(ex);
            }
        }
    }

    /**
     * Ends a scan once its timeout elapses; unlike stopScan, it checks scanListener for null.
     */
    class ScanTimeoutTask implements Runnable {
        @Override
        public void run() {
            BluetoothHelper.getAdapter().stopLeScan(scanCallback);
            if (scanListener != null) {
                scanListener.onScanFinished();
            }
            scanning = false;
        }
    }

    class CommandRunnable implements Runnable {
        private final Command command;
        private volatile boolean cancelled;

        CommandRunnable(Command command) {
            this.command = command;
            this.cancelled = false;
        }

        void cancel() {
            this.cancelled = true;
        }

        /**
         * Runs on the executor thread. A runnable that gets the permit within 6000 ms writes its
         * command and keeps the permit; a cancelled one hands the permit straight back.
         */
        @Override
        public void run() {
            try {
                if (commandLock.tryAcquire(
                        6000,
                        TimeUnit.MILLISECONDS)) {
                    if (!cancelled) {
                        // The permit stays taken after send returns, even when writeBytes wrote
                        // nothing because no service is bound or connected is false.
                        command.send();
                    } else {
                        commandLock.release();
                    }
                } else {
                    if (cancelled) {
                        commandLock.release();
                    } else {
                        // No permit within 6000 ms while not cancelled is reported as a deadlock;
                        // notifyError then clears the queue and frees the permit.
                        try{
                            throw new BluetoothCommandDeadlockException("Deadlock exception for protected write block. Command lock was not granted.");
                        }catch(BluetoothCommandDeadlockException e){
                            new Logger().error(TAG, "Deadlock exception in BluetoothCommandRunnable.");
                            notifyError(e);
                        }
                    }
                }
            } catch (InterruptedException ex) {
                // On interruption the command is dropped without telling the error listener, and
                // it stays in pendingCommands.
                new Logger().error(TAG, "Thread interruption while waiting for command lock.");
            }
        }
    }

    class Command {
        private byte[] data;

        Command(byte[] bytes) throws BluetoothCommandMalformationException {
            // Data longer than 248 bytes is rejected before anything is queued; exactly 248 bytes
            // is accepted.
            if (bytes.length > 248){
                throw new BluetoothCommandMalformationException("Command size exceeds acceptable range.");
            }else {
                this.data = bytes;
            }
        }

        void send() {
            writeBytes(data);
        }
    }

    /**
     * Each matching record becomes a BondInfo holding the device, the raw scan record as its pin
     * and the id from extractDeviceId. scanListener must be set, as it is called without a null
     * check.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(android.bluetooth.BluetoothDevice device, int rssi, byte[] scanRecord) {

            new Logger().debug(TAG, "Scan results: " + device);
            if (matchesFilter(scanRecord)){
                BondInfo result = new BondInfo();
                result.device = device;
                result.pin = scanRecord;
                result.name = extractDeviceId(scanRecord);

                scanResults.add(result);
                scanListener.onDeviceFound(result);
            }

        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // A failed initialize is only logged; the connection to the stored address is still
            // attempted.
            service = ((BluetoothService.LocalBinder) binder).getService();
            if (!service.initialize()) {
                new Logger().warn(TAG, "Bluetooth initialization failed");
            }
            if (connectDevice(deviceManager.getAddress())) {
                // A running scan is stopped only when connectDevice reports that the connection
                // was started.
                if(isScanning()){
                    stopScan();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    };

    //------------------------------------------------------------------------------------------------------------------

    private String extractDeviceId(byte[] scanRecord) {

            // Bytes 27 to 30 of the record form the id, with HexUtils.clearBit(…, 6) applied to
            // the third byte. Four zero bytes fill the upper half, and the eight bytes are read
            // little-endian, so the result is never negative. For example {0x10, 0x02, 0x00, 0x00}
            // gives 0x10 + 0x02·256 = 528, returned as "528".
            byte[] id = Arrays.copyOfRange(scanRecord, 27, 31);
            ByteBuffer longBuffer = ByteBuffer.allocate(Long.BYTES);
            longBuffer.put(new byte[]{id[0], id[1], HexUtils.clearBit(id[2], 6), id[3]});
            // The flip below is called through Buffer so it links to the Buffer.flip() method that
            // every Java runtime has; it resets the position to 0 for getLong.
            longBuffer.put(new byte[]{0, 0, 0, 0});
            ((Buffer) longBuffer).flip();
            return String.valueOf(longBuffer.order(ByteOrder.LITTLE_ENDIAN).getLong());


    }

    private boolean matchesFilter(byte[] scanRecord)
    {
        // The bytes at offsets 23 and 24 must equal {93, 4}; other records are rejected before any
        // filter is checked.
        byte[] defaultServiceId = new byte[]{93, 4};
        byte[] devicePrefix = Arrays.copyOfRange(scanRecord, 23, 25);
        if (Arrays.equals(devicePrefix, defaultServiceId)) {
            byte[] deviceSuffix = Arrays.copyOfRange(scanRecord, 25, 27);
            // Offsets 25 and 26 must equal every filter value after HexUtils.reverseByteOrder and
            // fromHexString. One mismatch rejects the record, and an empty filter array accepts
            // it.
            String[] filters =  nameFilter.getValues();
            for (int i = 0; i < nameFilter.getValues().length; i++) {
                if (!Arrays.equals(deviceSuffix, HexUtils.fromHexString(HexUtils.reverseByteOrder(filters[i]))))
                {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Clearing first frees the command permit, so new commands can run even when no error listener
     * is set. The report itself is posted through PairingResult.post.
     */
    private void notifyError(Throwable throwable) {
        clearPendingCommands();
        if (errorListener != null) {
            PairingResult.post(() -> reportError(throwable));
        }
    }

    private static void createInstance(Context context) {
        instance = new BleManager(context);
    }

    private IntentFilter bondStateFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // High priority puts this receiver ahead of lower-priority ones for ordered broadcasts of
        // this action.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        return intentFilter;
    }

    /**
     * Only actions listed here reach GattUpdateReceiver; an action GattCallback broadcasts but
     * that is missing here is not delivered to it.
     */
    private IntentFilter gattFilter() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garteren.starlight.ble.action.gatt.connectionstatechanged");
        intentFilter.addAction("com.garteren.starlight.ble.action.gatt.servicesdiscovered");
        intentFilter.addAction("com.garteren.starlight.ble.action.gatt.descriptorwrite");
        intentFilter.addAction("com.garteren.starlight.ble.action.gatt.datawritten");
        intentFilter.addAction("com.garteren.starlight.ble.action.gatt.dataavailable");
        intentFilter.addAction("com.garteren.starlight.ble.action.gatt.rssiread");
        return intentFilter;
    }

    private IntentFilter pairingFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        return intentFilter;
    }

    private boolean isScanning() {
        return scanning;
    }

    private void registerBondReceiver() {
        context.registerReceiver(BondStateReceiver.getInstance(context), bondStateFilter());
    }

    private void registerGattReceiver() {
        context.registerReceiver(receiver, gattFilter());
        // The flag lets connectDevice register the receiver only once.
        receiver.setRegistered(true);
    }

    private void registerPairingReceiver() {
        context.registerReceiver(PairingRequestReceiver.getInstance(), pairingFilter());
        PairingRequestReceiver.getInstance().setConfirmed(true);
    }

    private boolean bindService() {
        Intent gattServiceIntent = new Intent(context, BluetoothService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection continues in
        // serviceConnection.onServiceConnected once the binder arrives.
        bound = context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        return bound;
    }

    private boolean connectDevice(String address) {

        /*----------------------------------*
         * NOT inited at start so initing in connectDevice *
         *----------------------------------*/

        if (!receiver.isRegistered()) {
            registerGattReceiver();
        }
        // stateListener must be set before connect(), as it is called without a null check.
        stateListener.onServicesDiscovered();

        return service.connect(address);
    }

    private void reportError(Throwable throwable) {
        errorListener.onError(throwable);
    }

    private synchronized void writeBytes(byte[] data){
        // Data is dropped without notice when no service is bound or connected is false.
        if (service != null) {
            if(connected) {
                // One ResponseTimeoutTask instance serves all writes, so cancelResponseTimeout
                // removes every pending post of it at once.
                if(responseTimeout == null){
                    responseTimeout = new ResponseTimeoutTask();
                }
                // Arming the timeout before the write means a reply handled right after the write
                // still finds the timeout to cancel.
                timeoutHandler.postDelayed(responseTimeout, 5000);
                service.write(data);
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    public static BleManager getInstance(Context context) {
        // The null check is not synchronized; once the instance exists, later context arguments
        // are ignored.
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    public ConnectionCallback getStateListener() {
        return stateListener;
    }

    public TeleDataCallback getTeleDataListener() {
        return teleDataListener;
    }

    public ResultCallback getErrorListener() {
        return errorListener;
    }

    public RssiCallback getRssiListener() {
        return rssiListener;
    }

    public WriteCallback getWriteListener() {
        return writeListener;
    }

    public String getDeviceName(){
        return deviceManager.getStoredName();
    }

    public void resetService() {
        service.reset();
    }

    public boolean isConnected(){
        return connected;
    }

    public int getBondState(){
        if (deviceManager.getDevice() == null){
            // Integer.MIN_VALUE marks that no device is stored, since it is none of
            // BluetoothDevice's BOND_* values.
            return Integer.MIN_VALUE;
        }else {
            return deviceManager.getBondState();
        }
    }

    public void enqueueCommand(byte[] data) throws BluetoothCommandMalformationException {
        // The queue and the executor receive each command under the same lock, so their orders
        // agree and the queue head is the oldest unfinished command.
        synchronized (pendingCommands) {
            Command command = new Command(data);
            BleManager.CommandRunnable commandRunnable = new BleManager.CommandRunnable(command);
            pendingCommands.add(commandRunnable);
            executor.execute(commandRunnable);
        }
    }

    public boolean unpair() {
        // The bond receiver is registered before removeBond so that the resulting bond state
        // broadcast can reach it.
        registerBondReceiver();
        return deviceManager.removeBond();
    }

    public void cancelResponseTimeout(){
        timeoutHandler.removeCallbacks(responseTimeout);
    }

    public void setConnected(boolean connected){
        this.connected = connected;
    }

    public void setBondStateCallback(IntCallback bondStateCallback) {
        this.bondStateCallback = bondStateCallback;
    }

    public void setStateListener(ConnectionCallback stateListener) {
        this.stateListener = stateListener;
    }

    public void setErrorListener(ResultCallback errorListener) {
        this.errorListener = errorListener;
    }

    public void setScanListener(final SessionCallback scanListener) {
        this.scanListener = scanListener;
    }

    public boolean setPin(byte[] data) {
        // Only 6-byte pins are passed on; any other length returns false without touching the
        // stored device.
        if (data.length == 6){
            if(deviceManager.setPin(data)){
                return true;
            }
        }
        return false;
    }

    public void saveDevice(final BondInfo device) {
        deviceManager.copyFrom(device);
    }

    public void startScan(StringAccumulator deviceFilter) {
        // Default scan length is 15000 ms.
        startScanWithTimeout(deviceFilter, 15000);
    }

    public void startScanWithTimeout(StringAccumulator deviceFilter, long timeout) {
        // Stored before scanning starts, because scanCallback reads it for every record.
        nameFilter = deviceFilter;

        // Only advertisements listing the target service UUID reach scanCallback. When the scan
        // cannot start, the method returns before the listener, the timeout or the scanning flag
        // are touched.
        if (!BluetoothHelper.getAdapter().startLeScan(new UUID[]{(UuidUtils.parseUuid("bb6a9ef0-4a60-469f-853b-717b9b4df301"))},
                scanCallback)) {
            Log.e(TAG, "LE Scan failed.");
            return;
        }

        if (scanResults == null) {
            scanResults = new ArrayList<>();
        }

        // A new task on each call; stopScan removes only the one from the latest call.
        scanTimeout = new ScanTimeoutTask();

        if (handler == null) {
            // Created lazily on the calling thread, which must therefore have a Looper.
            handler = new Handler();
        }

        handler.postDelayed(scanTimeout, timeout);
        scanListener.onScanStarted();
        scanning = true;
    }

    public void stopScan() {
        // Does nothing when no scan is running; scanListener is called here without a null check.
        if (scanning) {
            BluetoothHelper.getAdapter().stopLeScan(scanCallback);
            handler.removeCallbacks(scanTimeout);
            scanListener.onScanFinished();
            scanning = false;
        }
    }

    public void clearPendingCommands() {
        // Cancelling makes runnables still waiting in the executor give the permit back. The
        // release returns the permit held by the command in flight; an empty queue holds none.
        synchronized (pendingCommands) {
            if (pendingCommands.isEmpty()) {
                return;
            }
            for(CommandRunnable pendingRequest : pendingCommands){
                pendingRequest.cancel();
            }
            pendingCommands.clear();
        }
        commandLock.release();
    }

    public void disconnectService(){
        service.disconnect();
    }

    public void connect() {
        // sneakyThrow never returns. The throw keyword only tells the compiler that this branch
        // ends, which lets a checked exception leave a method that does not declare it.
        if(!deviceManager.isBonded()){
            throw sneakyThrow(new BluetoothDeviceUnknownException("There is no target device available."));
        }
        if (!bound) {
            if (!bindService()) {
                new Logger().error(TAG,"bindService failed");
            }
        } else {
            // Already bound: connect directly, since onServiceConnected is not called again for
            // this binding.
            connectDevice(deviceManager.getAddress());
        }
    }

    public void pair() {
        if (isScanning()) {
            stopScan();
        }
        registerBondReceiver();
        registerPairingReceiver();
        // Both receivers are registered before createBond so that the pairing request and the bond
        // changes it triggers can be received.
        deviceManager.createBond();
    }

    /**
     * Call once per finished command. It pops the head and releases its permit; on an empty queue,
     * as for a reply that comes after its timeout cleared the queue, it only logs.
     */
    public void completeCommand(){
        synchronized (pendingCommands) {
            if (!pendingCommands.isEmpty()) {
                pendingCommands.pop();
                commandLock.release();
            } else {
                try{
                    // Only logged: the error listener is not told and no permit is released.
                    throw new BluetoothCommandSynchronizationException("Commands out of sync, queue is empty.");
                }catch(BluetoothCommandSynchronizationException e2){
                    Log.e(TAG,"Bluetooth Command Synchronization Fatal Exception");
                }
            }
        }
    }

    public void requestDisconnect() throws BluetoothDeviceUnknownException {
        // Unlike connect, this method declares the exception, so callers must handle it.
        if(!deviceManager.isBonded()){
            throw new BluetoothDeviceUnknownException("there is no target device available.");
        }
        // With no bound service, the request is ignored.
        if (service != null) {
            service.requestDisconnect();
        }
    }

    public PairedDevice getDeviceManager(){
        return deviceManager;
    }

    public IntCallback getBondStateCallback(){
        return bondStateCallback;
    }

    // Throws a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased, so nothing is checked at runtime. Since T is inferred as
        // RuntimeException at the call site, the compiler asks for no throws clause.
        throw (T) throwable;
    }

}
