/*
 * Turns GATT callbacks into app-wide broadcasts, one action string per event, sent through the
 * context of the shared instance. A successful connection starts the setup chain. On API 21 and
 * later an MTU request goes out, and onMtuChanged then starts service discovery; older versions
 * discover services at once. Characteristic notifications are broadcast as raw bytes on API 21 and
 * later. On older versions they are first reassembled from several packets in the buffer and
 * pendingLength fields, which carry state from one callback to the next. GattClient hands the same
 * single instance to each connectGatt call, so that reassembly state is shared.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.bluetooth.util.HexUtils;
import app.bluetooth.util.Logger;

public class GattCallback extends BluetoothGattCallback {

    /**
     * Created lazily by getInstance; GattClient passes this one object to each connectGatt call.
     */
    private static GattCallback instance;

    private static final String TAG = GattCallback.class.getSimpleName();

    /**
     * Bytes still expected for the message being reassembled before API 21; set from the first
     * packet and reduced by each later packet's length.
     */
    private int pendingLength;
    /**
     * Hex text of the packets collected so far; the empty string marks that the next packet starts
     * a new message.
     */
    private String buffer = "";
    /**
     * Used for every sendBroadcast; for the shared instance it is the context from the first
     * getInstance call.
     */
    private Context context;

    GattCallback(Context context) {
        this.context = context;
    }


    /*---------------------*
     * Broadcast Helpers *
     *---------------------*/

    private void broadcast(final String action) {
        final Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    private void broadcastRssi(final String action, int rssi) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.garteren.starlight.ble.extra.rssi", rssi);
        context.sendBroadcast(intent);
    }


    /*-----------------------*
     * Broadcast Connections *
     *-----------------------*/

    private void broadcastConnectionState(final String action, BluetoothGatt gatt, int status, int newState) {
        // Only the connected and disconnected states are broadcast; other states such as
        // connecting produce no intent. The extras carry the raw GATT status and the new state, so
        // receivers can tell a failed connection from a successful one.
        final Intent intent = new Intent(action);
        intent.putExtra("com.garteren.starlight.ble.extra.gattstatus", status);
        intent.putExtra("com.garteren.starlight.ble.extra.connstate", newState);

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Setup continues only on a successful connection; a connected state with an error
            // status is still broadcast but starts neither the MTU request nor discovery.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // For this branch, discovery is started in onMtuChanged once the MTU reply
                    // arrives, whatever its status.
                    gatt.requestMtu(251);
                } else {
                    gatt.discoverServices();
                }
            }
            context.sendBroadcast(intent);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            context.sendBroadcast(intent);
        }

    }


    /*-------------------------*
     * Broadcast Characteristic *
     *-------------------------*/

    private void broadcastCharacteristic(final String action, BluetoothGattCharacteristic characteristic) {

        final Intent intent = new Intent(action);
        // get data from characteristic
        final byte[] value = characteristic.getValue();

        // Only notifications, the dataavailable action, go through reassembly; write confirmations
        // are broadcast with their value unchanged.
        if (action.equals("com.garteren.starlight.ble.action.gatt.dataavailable")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.putExtra("com.garteren.starlight.ble.extra.teledata", value);

                context.sendBroadcast(intent);
            } else {
                // Without an MTU request the data arrives in several packets, so collect them first
                if (value == null || value.length == 0) {
                    return;
                }
                // On the first packet of a message, the second byte gives the expected total
                // length, parsed from its hex text in base 16 as an unsigned number, so 0x2A gives
                // 42. A one-byte packet counts as a complete message of length 1.
                if (buffer.equals("")) {
                    if (value.length > 1) {
                        byte[] byteLength = new byte[]{value[1]};
                        String strLength = HexUtils.toHexString(byteLength);
                        pendingLength = Integer.parseInt(strLength, 16);
                    } else {
                        pendingLength = value.length;
                    }
                }

                String valueString = HexUtils.toHexString(value);

                buffer = buffer + valueString;
                // Worked example for a 42-byte message in 20-byte packets: 42 > 20 leaves 22, then
                // 22 > 20 leaves 2. The third packet sees 2 ≤ 20, so all three are decoded back to
                // bytes and broadcast together. The check uses the count from before the current
                // packet is subtracted.
                if (pendingLength > 20) {
                    pendingLength = pendingLength - value.length;
                } else {
                    byte[] byteString = HexUtils.fromHexString(buffer);
                    intent.putExtra("com.garteren.starlight.ble.extra.teledata", byteString);
                    context.sendBroadcast(intent);
                    // Clearing the buffer makes the next packet be read as the start of a new
                    // message.
                    buffer = "";
                }
            }
        } else {
            intent.putExtra("com.garteren.starlight.ble.extra.teledata", value);
            context.sendBroadcast(intent);
        }
    }

    /**
     * The null check is not synchronized; once the instance exists, later context arguments are
     * ignored.
     */
    public static GattCallback getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    private static void createInstance(Context context) {
        instance = new GattCallback(context);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        /*------------------------*
         * Broadcast Action Data *
         *------------------------*/

        broadcastCharacteristic("com.garteren.starlight.ble.action.gatt.dataavailable", characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        /*--------------------------------*
         * Broadcast Action Data Written *
         *--------------------------------*/

        broadcastCharacteristic("com.garteren.starlight.ble.action.gatt.datawritten", characteristic);

    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        Log.d(TAG,"ON CONNECTION STATE CHANGED status: " + status + " new state: " + newState);

        /*-------------------------------*
         * Broadcast Connection State   *
         *-------------------------------*/

        broadcastConnectionState("com.garteren.starlight.ble.action.gatt.connectionstatechanged", gatt, status, newState);
    }

    /**
     * Broadcasts only for a successful write whose descriptor value is the ENABLE_INDICATION_VALUE
     * array object, which GattClient.enableIndication sets when enabling; disabling writes and
     * failed writes send nothing.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        if (status == BluetoothGatt.GATT_SUCCESS) {

            /*--------------------------------*
             * Broadcast Descriptor Complete *
             *--------------------------------*/

            if (descriptor.getValue() == BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) {
                broadcast("com.garteren.starlight.ble.action.gatt.descriptorwrite");
            }
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

        // The status only decides what is logged; discovery below runs either way.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            new Logger().debug(TAG,"ON MTU CHANGED");
        } else {
            new Logger().error(TAG,"ON MTU CHANGED Req Failed with status, " + status);
        }
        // Service discovery is started only here on API 21+. A failed MTU request leaves the
        // default MTU, with which older versions discover too.
        gatt.discoverServices();
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // The broadcast goes out regardless of status, so a failed read still reports its rssi
        // value.
        super.onReadRemoteRssi(gatt, rssi, status);
        broadcastRssi("com.garteren.starlight.ble.action.gatt.rssiread", rssi);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        Log.d(TAG,"ON SERVICES DISCOVERED");

        // A failed discovery is only logged, so listeners receive nothing and setup stops here.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            /*-------------------------------*
             * Broadcast Services Discovered *
             *-------------------------------*/
            broadcast("com.garteren.starlight.ble.action.gatt.servicesdiscovered");
        } else {

            new Logger().warn(TAG,"onServicesDiscovered status: " + status);
        }
    }

}
