/*
 * Opens a GATT connection to one device on construction and keeps the handle for later closing,
 * writing and indication setup, with each event reported through the shared GattCallback. When the
 * four-argument connectGatt can be found by reflection, the connection uses the LE transport;
 * otherwise the three-argument API is used. After service discovery, getTargetCharacteristic looks
 * up the target service and returns its ...303 characteristic. As a side effect it turns on
 * indications for the ...302 characteristic by writing that characteristic's descriptor.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import app.bluetooth.util.Logger;
import app.ble.util.PairingResult;
import app.bluetooth.util.UuidUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GattClient {

    private static final String TAG = GattClient.class.getSimpleName();

    /**
     * Handle from connect; close sets it to null, after which disconnect, write and
     * getTargetCharacteristic cannot be used.
     */
    private BluetoothGatt gatt;

    /**
     * autoConnect is false, so the system makes a direct connection attempt rather than waiting
     * for the device to show up.
     */
    public GattClient(Context context, BluetoothDevice device) {
        gatt = connect(context, device, false);
    }

    /*----------*
     * Services *
     *----------*/

    private BluetoothGattService getTargetService() {

        // getService returns null until discovery has finished, or when the device lacks this
        // service.
        return gatt.getService(
                UuidUtils.parseUuid(
                        "bb6a9ef0-4a60-469f-853b-717b9b4df301"));
    }

    /*------------------------*
     * Connectivity to Device *
     *------------------------*/

    private BluetoothGatt connect(Context context, BluetoothDevice device, boolean autoConnect) {

        Method connectGattMethod = null;

        try {
            // Looks up the overload that takes a transport argument; if the lookup fails, the
            // plain connectGatt call below is used instead.
            connectGattMethod = device.getClass().getMethod(
                    "connectGatt",
                    new Class[]{Context.class, boolean.class, BluetoothGattCallback.class, int.class});
        } catch (NoSuchMethodException e) {
            new Logger().error(TAG, "connectGattMethod not initialized" + e);
        }

        if (connectGattMethod != null) {
            // A one-element array lets the anonymous Runnable store the handle, since captured
            // locals must be effectively final.
            final BluetoothGatt[] gatt = new BluetoothGatt[1];
            final Method connectMethod = connectGattMethod;
            PairingResult.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // TRANSPORT_LE makes the connection use Bluetooth LE even for devices that
                        // also support the classic transport.
                        gatt[0] = (BluetoothGatt) connectMethod.invoke(
                                device, context, autoConnect, GattCallback.getInstance(context),
                                BluetoothDevice.TRANSPORT_LE
                        );
                    } catch (IllegalAccessException | InvocationTargetException ex) {
                        new Logger().error(TAG, "connectGatt failed " + ex.getMessage());
                    }
                }
            });

            return gatt[0];

        } else {
            // Invoke  api
            return device.connectGatt(context, autoConnect,
                    GattCallback.getInstance(context));
        }

    }

    public void close() {

        // After the handle has been cleared, further calls do nothing.
        if (gatt == null) {
            return;
        }

        gatt.close();
        gatt = null;
    }

    public void disconnect(){
        gatt.disconnect();
    }

    /*--------------*
     * Gatt Profile *
     *--------------*/

    public BluetoothGattCharacteristic getTargetCharacteristic() {

        // Each call enables notification again and issues a new descriptor write. It returns null
        // when the service is not found, for example before discovery.
        BluetoothGattService targetGattService = getTargetService();
        BluetoothGattCharacteristic characteristic = null;
        // Use GATT indications from the indicate characteristic
        if (targetGattService != null) {
            characteristic = targetGattService.getCharacteristic(
                    UuidUtils.parseUuid("bb6a9ef0-4a60-469f-853b-717b9b4df303"));

            // Indications are enabled on the ...302 characteristic, not on the one returned.
            enableIndication(
                    targetGattService.getCharacteristic(
                            UuidUtils.parseUuid("bb6a9ef0-4a60-469f-853b-717b9b4df302")),
                    true);
        } else {
            new Logger().debug(TAG, "targetGattService = null");
        }

        return characteristic;

    }

    public void write(BluetoothGattCharacteristic characteristic) {
        // The result arrives in GattCallback.onCharacteristicWrite, which broadcasts the
        // datawritten action; the boolean from writeCharacteristic is not checked.
        gatt.writeCharacteristic(characteristic);
    }

    /*--------------------*
     * Supporting methods *
     *--------------------*/

    private void enableIndication(BluetoothGattCharacteristic characteristic, boolean enabled) {

        // Enable or disable for notification
        gatt.setCharacteristicNotification(characteristic, enabled);

        /*----------*
         * Indicate *
         *----------*/

        if (UuidUtils.parseUuid("bb6a9ef0-4a60-469f-853b-717b9b4df302").equals(characteristic.getUuid())) {
            // Now get the BluetoothGattDescriptor from the BluetoothGattCharacteristic
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UuidUtils.parseUuid("2902"));
            // setCharacteristicNotification only changes local delivery; the descriptor write asks
            // the device to send indications, and only the ...302 characteristic gets one.
            if (enabled) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            // True only means the write was started; its outcome comes later through
            // GattCallback.onDescriptorWrite.
            if (gatt.writeDescriptor(descriptor)) {
                new Logger().debug(TAG, "setCharacteristicNotification: listener activated or deactivated: " + enabled);
            }
        }
    }

}
