/*
 * Package-private bridge a command uses to reach its manager: it looks up, connects and
 * disconnects devices, supplies the GATT connection and service for reads and writes, and receives
 * finish or failure reports.
 */
package com.valtenor.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

interface BCBeaconCommandManagerCallback
{
    void onBeaconCommandDidFinish(BCBeaconCommand beaconCommand);
    void onDidFailToFinishWithError(BCBeaconCommand beaconCommand, BCError error);

    BluetoothDevice getPeripheralForIdentifier(String identifier);

    void connectPeripheral(BluetoothDevice peripheral);
    void disconnectPeripheral(BluetoothDevice peripheral);

    BluetoothGatt getBluetoothGatt();
    BluetoothGattService getBluetoothGattService();
}
