package e.e.b.a.telemetry.device;

import com.garteren.napi.device.telemetry.exception.BluetoothCommandException;
import com.garteren.napi.device.telemetry.exception.CommandProtocolErrorCodeException;
import com.garteren.napi.device.telemetry.exception.InvalidCrcException;
import com.garteren.napi.device.telemetry.exception.RfCommLinkException;

import app.rf.protocol.PackedBits;
import app.rf.link.RfCommandSender;
import app.rf.link.command.AuthCommand;
import app.rf.link.command.BaseCommand;
import app.rf.link.command.GetDataCommand;
import app.rf.link.command.GetVersionCommand;
import app.rf.link.command.SetAddressCommand;
import app.rf.link.model.PackedRecord;
import app.sdk.device.core.telemetry.response.ShortCommandResponse;
import app.sdk.device.core.telemetry.response.StatusResponse;
import app.sdk.device.core.telemetry.response.TripleListResponse;
import e.e.b.a.telemetry.status.StimulatorController;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 Commands to the device
 */
public class DeviceCommands {

    /**
     * One shared instance, created on the first getInstance call, holding the shared
     * RfCommandSender.
     */
    private static DeviceCommands instance = null;

    private RfCommandSender transport;

    private DeviceCommands() {
        transport = RfCommandSender.getInstance();
    }

    public static DeviceCommands getInstance() {
        if (instance == null) {
            instance = new DeviceCommands();
        }
        return instance;
    }

    /**
     * Probes each candidate by selecting it, keeps the accepted ones, then clears the selection.
     * An exception from any command ends the loop before clearSelection, leaving the last probed
     * candidate selected.
     */
    public ArrayList<PackedRecord> getCompatibleDevices() throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {

        ArrayList<PackedRecord> deviceList = new ArrayList<>();
        ArrayList<PackedRecord> candidates = getDeviceList();
        int connectionStatus;

        for (PackedRecord candidate : candidates) {

            StimulatorController status = getStatus(candidate);
            connectionStatus = status.getConnection().getValue();

            // Only these six connection values keep a candidate; every other value drops it.
            switch (connectionStatus) {
                case 0x41:
                case 0x60:
                case 0x68:
                case 0x69:
                case 0xA0:
                case 0xA1:
                    deviceList.add(candidate);
                    break;
                default:
                    break;
            }

        }

        // Runs even when the candidate list is empty, so the result never leaves an address
        // selected.
        clearSelection();

        return deviceList;

    }

    /**
     read the RC device info
     */
    public RcDeviceInfo getDeviceInfo() throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {

        BaseCommand command = new GetVersionCommand(new PackedBits(5, 6));
        byte[] response = transport.sendWithRetry(command.build(), command.getTimeout());
        StatusResponse statusResponse = new StatusResponse(response);
        return statusResponse.getRcDeviceInfo();

    }

    /**
     select the device by its address and return its status
     */
    public StimulatorController getStatus(PackedRecord packedRecord) throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {

        // The SetAddress reply is discarded; the returned controller is built only from the
        // record.
        BaseCommand command = new SetAddressCommand(packedRecord, new PackedBits(5,6));
        transport.sendWithRetry(command.build(), command.getTimeout());

        return new StimulatorController(packedRecord);

    }

    /**
     send the auth command for the device and return the short response
     */
    public ShortCommandResponse getDeviceState(PackedRecord packedRecord, boolean candidateProcess) throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException  {

        AuthCommand command = new AuthCommand(packedRecord, candidateProcess);

        // Unlike the other commands, this goes through sendShort with no timeout.
        byte[]          response = transport.sendShort(command.build());
        return new ShortCommandResponse(response);

    }

    /**
     get list of candidates from the RC-Device
     */
    public ArrayList<PackedRecord> getDeviceList() throws BluetoothCommandException, CommandProtocolErrorCodeException, InvalidCrcException, RfCommLinkException, InterruptedException, ExecutionException {

        BaseCommand command = new GetDataCommand(new PackedBits(5,6));
        byte[] response = transport.sendWithRetry(command.build(), command.getTimeout());
        TripleListResponse triple = new TripleListResponse(response);
        return triple.getTriples();

    }

    public void clearSelection() throws BluetoothCommandException, RfCommLinkException, InterruptedException, ExecutionException {

        // Three 0xFF bytes is the address this class sends to deselect; getCompatibleDevices
        // relies on it after probing.
        PackedRecord packedRecord = new PackedRecord((byte)0xff, (byte)0xff,(byte)0xff);
        BaseCommand command = new SetAddressCommand(packedRecord, new PackedBits(5, 6));
        transport.sendWithRetry(command.build(), command.getTimeout());

    }
}
