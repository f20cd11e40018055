/*
 * Runs queued Bluetooth LE commands against beacons one at a time. A background loop wakes every 5
 * seconds. When no command is current, it starts the next queued one, or, when polling is on,
 * fetches a crowd-sourced command from the beacon manager. It also resets the connection when the
 * current command stays too long in one state. GATT events from Android arrive on gattCallback and
 * go to the current command's success or failure handlers, with failed connections re-queued while
 * retryCount stays above zero. Commands reach the adapter, the open GATT handle and the chosen
 * service through commandManagerCallback, and report completion there, which resets the connection
 * and notifies the command's own callback. The current command and GATT handle are shared between
 * the loop thread and the Bluetooth callback thread; they are swapped out together under
 * commandLock when a connection is torn down.
 */
package com.valtenor.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import java.util.Date;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
final class BeaconCommandManager

{
    private static final String TAG = "BCBeaconCommandManager";

    /**
     * Progress value reported once connectGatt has returned a handle.
     */
    private static final int NORMAL_FLAG = 15;

    /**
     * Progress value reported when the link reaches the connected state.
     */
    private static final int LOWPOWER_FLAG = 18;

    /**
     * GATT handle of the open connection, or null when none is open; set by connectPeripheral and
     * cleared by resetConnection and disconnectPeripheral.
     */
    BluetoothGatt gatt;

    /**
     * Service picked in onServicesDiscovered that commands use for their characteristics.
     */
    BluetoothGattService gattService;

    /**
     * 120000 ms is two minutes: the least time between two crowd-sourced commands that actually
     * started. POLL_THRESHOLD, 30000 ms, is both the polling interval and the stall limit for most
     * command states.
     */
    private static final int COMMAND_THRESHOLD = 120000;
    private static final int POLL_THRESHOLD = 30000;

    /**
     * Read once from the environment in the constructor; when false the loop never asks for
     * crowd-sourced commands.
     */
    boolean pollingEnabled;

    /**
     * Time of the last crowd-sourced poll attempt; null means none yet, so the first idle pass
     * polls at once.
     */
    Date lastPollAt;

    /**
     * 360000 ms is six minutes, the limit applied only to a ConnectBeaconCommand sitting in the
     * connected state.
     */
    private static final int COMMAND_TIMEOUT = 360000;

    /**
     * Time the last crowd-sourced command was started; queued commands do not update it.
     */
    Date lastCommandAt;

    /**
     * Commands waiting to run, in arrival order; filled by enqueueCommand and drained by the loop.
     */
    Queue<BCBeaconCommand> commandQueue;

    private Object queueLock = new Object();

    /**
     * Command being run now, or null when idle; the loop takes a new command only while this is
     * null.
     */
    BCBeaconCommand currentCommand;

    /**
     * Guards the joint swap of currentCommand and gatt so a teardown sees a consistent pair.
     */
    private Object commandLock = new Object();

    private volatile Boolean running;

    /**
     * Static, so one loop thread runs at a time: a later instance (the service started again in
     * this process) stops the earlier loop and starts its own over its own queue.
     */
    private static Thread commandThread;

    /**
     * Each pass first starts work if idle, then applies the per-state watchdog to the current
     * command, then sleeps 5 seconds, so every timeout below fires up to 5 seconds after its
     * limit, e.g. a 30 s limit between 30 and 35 s.
     */
    private final Runnable commandLoop =
            new Runnable() {
                @Override
                public final void run() {
                    while (isRunning() && !Thread.currentThread().isInterrupted()) {
                        // Idle: queued commands take priority over crowd-sourced polling.
                        if (!(currentCommand != null)) {
                            if (commandQueue.peek() != null) {


                                BCBeaconCommand command;

                                synchronized (commandQueue) {
                                    command = commandQueue.poll();
                                }
                                // currentCommand was null when checked, so startCommand accepts
                                // any non-null command here and makes it current.
                                startCommand(command);


                            } else if (pollingEnabled
                                    && (lastPollAt == null
                                    || new Date().getTime() - lastPollAt.getTime() > POLL_THRESHOLD)) {


                                // A poll only fetches a command when two minutes have passed since
                                // the last one that started; otherwise the attempt still counts as
                                // a poll below.
                                if (lastCommandAt == null
                                        || new Date().getTime() - lastCommandAt.getTime() > COMMAND_THRESHOLD) {
                                    com.valtenor.sdk.BCBeaconCommand command =
                                            com.valtenor.sdk.ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager()
                                                    .getNextCrowdSourcedCommand();
                                    if (command != null) {
                                        if (startCommand(command)) {
                                            // Stamped only when the command really started, so a
                                            // null fetch or a refused start does not restart the
                                            // two-minute wait.
                                            lastCommandAt = new Date();
                                        }
                                    }
                                }

                                // Stamped after every attempt, so attempts are at least 30 seconds
                                // apart whether or not a command came back.
                                lastPollAt = new Date();
                            }
                        }

                        if (currentCommand != null) {
                            // Local copy so the state checks below all look at one command even if
                            // a GATT callback resets the field meanwhile.
                            BCBeaconCommand command = currentCommand;

                            if (command.getState()
                                    == BCBeaconCommand.BCBeaconCommandState.BC_BEACON_COMMAND_STATE_PREPARING_FOR_CONNECTION) {
                                // Preparing for more than 30 s since its last state change tears
                                // the connection down without telling the command's callback.
                                if (new Date().getTime() - command.getStateChangedAt().getTime()

                                        > POLL_THRESHOLD) {

                                    resetConnection();
                                }
                            } else if (command.getState()
                                    == BCBeaconCommand.BCBeaconCommandState.BC_BEACON_COMMAND_STATE_CONNECTED) {
                                // In the connected state only a ConnectBeaconCommand is timed out,
                                // after six minutes; any other command type left connected is
                                // never reset by this loop.
                                if (new Date().getTime() - command.getStateChangedAt().getTime()

                                        > COMMAND_TIMEOUT
                                        && command instanceof ConnectBeaconCommand) {


                                    resetConnection();

                                }
                            }
                            else if (command.getState() == BCBeaconCommand.BCBeaconCommandState.BC_BEACON_COMMAND_STATE_CONNECTING) {

                                // A connect attempt stuck over 30 s reports error -1 with the
                                // message "connecting timeout(30s)" (30000 / 1000) to the
                                // command's callback before the reset.
                                if (new Date().getTime() - command.getStateChangedAt().getTime() > POLL_THRESHOLD) {
                                    if(command != null) {
                                        if(command.getBeaconCommandCallback() != null) {
                                            BCError error = new BCError(-1, "connecting timeout(" + POLL_THRESHOLD / 1000 + "s)");
                                            command.getBeaconCommandCallback().onDidComplete(error);
                                        }
                                    }
                                    resetConnection();
                                }
                            }
                            else if (new Date().getTime() - command.getStateChangedAt().getTime()
                                    > POLL_THRESHOLD) {


                                resetConnection();
                            }
                        }

                        try {

                            Thread.sleep(5000);
                        } catch (InterruptedException e) {

                            // The interrupt flag is restored and the loop exits; this is how a
                            // newer instance's constructor stops the previous thread.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            };

    /**
     * Android delivers these calls on its Bluetooth thread, not the loop thread, so each handler
     * reads currentCommand into a local before using it.
     */
    BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {
                @Override
                public final void onConnectionStateChange(
                        BluetoothGatt gatt, int status, int newState) {
                    BCBeaconCommand command = currentCommand;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            // The command continues in onServicesDiscovered once discovery
                            // finishes.
                            gatt.discoverServices();
                            reportProgress(command, LOWPOWER_FLAG);
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED
                                && command != null) {
                            if (command.getState()
                                    == BCBeaconCommand.BCBeaconCommandState
                                    .BC_BEACON_COMMAND_STATE_CONTINUE_BLOCK_DATA) {
                                // A drop during block data transfer puts the same command back on
                                // the queue without using up a retry and without a reset here.
                                enqueueCommand(command);
                            } else if (command.getState()
                                    != BCBeaconCommand.BCBeaconCommandState.BC_BEACON_COMMAND_STATE_FINISHED) {
                                // Retry path: with retryCount 2, the command is re-queued twice
                                // before a third drop fails it. The reset clears currentCommand so
                                // the loop can pick the re-queued command on a later pass.
                                if (command.retryCount > 0) {
                                    command.retryCount--;
                                    enqueueCommand(command);

                                    resetConnection();
                                } else {
                                    command.failedWithErrorDescription(
                                            "Disconnected when status is "
                                                    + command.getState().getDisplayName());
                                }
                            }
                        }
                    } else if (command != null) {
                        // A non-success status follows the same retry-then-fail rule as an
                        // unexpected disconnect.
                        if (command.retryCount > 0) {
                            command.retryCount--;
                            enqueueCommand(command);

                            resetConnection();
                        } else {
                            command.failedWithErrorDescription(
                                    "onConnectionStateChange with fail status code " + status);
                        }
                    } else {
                        // Failure with no command to notify just tears the link down.
                        resetConnection();
                    }
                }

                @Override
                public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    // One read of the field, so a reset on another thread cannot null it between
                    // the check and the use.
                    final BCBeaconCommand currentCommand = BeaconCommandManager.this.currentCommand;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // The scan stops at the first matching service, and also stops early at
                        // the first null service or null UUID, skipping the services after it.
                        for (BluetoothGattService gattService : gatt.getServices()) {
                            if (gattService != null) {
                                if (gattService.getUuid() != null) {
                                    if (gattService.getUuid().toString() != null) {

                                        /* Use the ValteNor service, or a service whose 16-bit UUID part is FEC4 */
                                        String serviceUUID =
                                                gattService.getUuid().toString().toUpperCase(Locale.getDefault());
                                        // Full 128-bit match on the service UUID, compared after
                                        // upper-casing.
                                        if (serviceUUID.equals("DDBFBA71-9C58-4B5F-BE23-E5FDEEF11EF4")) {
                                            BeaconCommandManager.this.gattService =
                                                    gattService;

                                            break;
                                        }

                                        // startsWith with offset 4 checks characters 4 to 7 of the
                                        // UUID text, e.g. "0000FEC4-0000-1000-8000-00805F9B34FB"
                                        // matches.
                                        if (serviceUUID.startsWith("FEC4", 4)) {
                                            BeaconCommandManager.this.gattService = gattService;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }


                        // The command is told discovery succeeded even when no service matched;
                        // the gattService field is then left as it was, and commands read it
                        // through getBluetoothGattService.
                        if (currentCommand != null) {
                            currentCommand.success(null);
                        }

                    } else if (currentCommand != null) {
                        // Discovery failure uses the same retry rule as connection failures.
                        if (currentCommand.retryCount > 0) {
                            currentCommand.retryCount--;
                            enqueueCommand(currentCommand);

                            resetConnection();
                        } else {
                            currentCommand.failedWithErrorDescription(
                                    "onServicesDiscovered with fail status code " + status);
                        }
                    } else {
                        resetConnection();
                    }
                }

                @Override
                public final void onCharacteristicRead(
                        BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // One read of the field, so a reset on another thread cannot null it between
                    // the check and the use.
                    final BCBeaconCommand currentCommand = BeaconCommandManager.this.currentCommand;
                    // A failed read goes straight to the command's failure handler with no retry.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (currentCommand != null) {
                            currentCommand.success(characteristic);
                        }
                    } else if (currentCommand != null) {
                        currentCommand.failedWithErrorDescription(
                                "onCharacteristicRead with fail status code " + status);
                    } else {
                        resetConnection();
                    }
                }

                @Override
                public final void onCharacteristicWrite(
                        BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // One read of the field, so a reset on another thread cannot null it between
                    // the check and the use.
                    final BCBeaconCommand currentCommand = BeaconCommandManager.this.currentCommand;
                    // A failed write goes straight to the command's failure handler with no retry.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (currentCommand != null) {
                            currentCommand.success(characteristic);
                        }
                    } else if (currentCommand != null) {
                        currentCommand.failedWithErrorDescription(
                                "onCharacteristicWrite with fail status code " + status);
                    } else {
                        resetConnection();
                    }
                }

                @Override
                public final void onCharacteristicChanged(
                        BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    // One read of the field, so a reset on another thread cannot null it between
                    // the check and the use.
                    final BCBeaconCommand currentCommand = BeaconCommandManager.this.currentCommand;
                    // Notifications are handed to the command the same way as read results; a
                    // notification with no command resets the link.
                    if (currentCommand != null) {
                        currentCommand.success(characteristic);
                    } else {
                        resetConnection();
                    }
                }

                @Override
                public final void onDescriptorWrite(
                        BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    // One read of the field, so a reset on another thread cannot null it between
                    // the check and the use.
                    final BCBeaconCommand currentCommand = BeaconCommandManager.this.currentCommand;
                    // Only successful descriptor writes with a command present are forwarded; any
                    // other outcome leads to no call here.
                    if (status == BluetoothGatt.GATT_SUCCESS && currentCommand != null) {
                        currentCommand.success(descriptor);
                    }
                }
            };

    /**
     * Each new instance takes over the single static loop thread, stopping the previous one.
     */
    public BeaconCommandManager() {

        pollingEnabled =
                com.valtenor.sdk.ServiceLocator.SingletonHolder.INSTANCE.getEnvironment()
                        .isCrowdSourceBeaconUpdates();

        commandQueue = new ConcurrentLinkedQueue<>();

        currentCommand = null;

        // running is set false just before the check, so the branch below is taken on every
        // construction.
        running = false;
        if (!isRunning()) {
            setRunning(true);

            if (commandThread != null) {
                commandThread.interrupt();
            }
            commandThread =
                    new Thread(commandLoop, "BeaconCommandThread");
            // Minimum priority keeps the 5-second polling loop behind other app threads.
            commandThread.setPriority(Thread.MIN_PRIORITY);
            commandThread.start();
        }
    }

    /**
     * The bridge a command uses to reach the adapter and the connection, and to report its end,
     * which resets the connection here before notifying the command's own callback.
     */
    private BCBeaconCommandManagerCallback commandManagerCallback =
            new BCBeaconCommandManagerCallback() {
                @Override
                public final BluetoothDevice getPeripheralForIdentifier(String identifier) {
                    // The identifier is passed to BluetoothAdapter.getRemoteDevice, which needs a
                    // valid Bluetooth address string.
                    return identifier == null
                            ? null
                            : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(identifier);
                }

                @Override
                public final BluetoothGatt getBluetoothGatt() {
                    // May return null after a reset or before a connection has been opened.
                    return gatt;
                }

                @Override
                public final BluetoothGattService getBluetoothGattService() {
                    return gattService;
                }

                @Override
                @SuppressLint("NewApi")
                public final void connectPeripheral(BluetoothDevice peripheral) {
                    if (peripheral != null) {
                        // autoConnect is true and gattCallback receives the events; the Android
                        // service's context is used.
                        BluetoothGatt newGatt =
                                peripheral.connectGatt(
                                        ValteNorSDKService.getServiceContext(), true, gattCallback);
                        // The field is assigned before the null check, so a failed connectGatt
                        // also leaves gatt null.
                        gatt = newGatt;
                        if (newGatt == null) {
                            BCBeaconCommand command = currentCommand;
                            if (command != null) {
                                command.failedWithErrorDescription("connectGatt returned null");
                            }
                            return;
                        }


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // High connection priority is requested only on Lollipop and later,
                            // where the call exists.
                            newGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                        }
                        newGatt.connect();

                        // Reports progress to the command that is current now, read again from the
                        // field.
                        reportProgress(currentCommand, NORMAL_FLAG);
                    }
                }

                @Override
                public final void disconnectPeripheral(BluetoothDevice peripheral) {
                    BluetoothGatt oldGatt;
                    // resetConnection swaps the handle under the same lock, so whichever runs
                    // first gets it and the other sees null, and one handle is not closed twice.
                    synchronized (commandLock) {
                        oldGatt = gatt;
                        gatt = null;
                    }
                    if (oldGatt != null) {
                        // Unlike resetConnection, this keeps currentCommand set and does not
                        // restart the scanner.
                        gattService = null;

                        oldGatt.disconnect();
                        oldGatt.close();
                    }
                }

                @Override
                public final void onBeaconCommandDidFinish(BCBeaconCommand command) {
                    if (command != null) {

                        // The reset comes before the callback, so the callback runs with the
                        // manager already idle and able to accept the next command.
                        resetConnection();

                        // Success is reported as a BCError with code 0.
                        BCError error = new BCError(0, "no error.");
                        if (command.getBeaconCommandCallback() != null) {
                            command.getBeaconCommandCallback().onDidComplete(error);
                        }

                    }
                }

                @Override
                public final void onDidFailToFinishWithError(BCBeaconCommand command, BCError error) {
                    if (command != null) {

                        // The connection is reset first here too, and the error goes to the
                        // command's callback unchanged.
                        resetConnection();

                        if (command.getBeaconCommandCallback() != null) {
                            command.getBeaconCommandCallback().onDidComplete(error);
                        }
                    }
                }
            };

    boolean isRunning() {
        synchronized (running) {
            return running;
        }
    }

    private void setRunning(boolean b) {
        synchronized (running) {
            running = true;
        }
    }

    /**
     * Appends to the tail; the loop starts it only when no command is current, and the GATT
     * callbacks use this to re-queue retries.
     */
    public final void enqueueCommand(BCBeaconCommand command) {
        synchronized (queueLock) {
            commandQueue.add(command);
        }
    }

    /**
     * Refuses, returning false, a command for the peripheral the current command already targets
     * (case-insensitive match); otherwise it makes the command current without tearing down any
     * earlier one, and returns true.
     */
    boolean startCommand(BCBeaconCommand command) {
        boolean flag = false;
        if (command != null) {
            String peripheralIdentifier = command.getPeripheralIdentifier();

            if (!(currentCommand != null)
                    || !currentCommand.getPeripheralIdentifier().equalsIgnoreCase(peripheralIdentifier)) {


                // Registered before the command becomes current, so it can reach the bridge as
                // soon as it is started.
                command.registerBeaconCommandManagerCallback(commandManagerCallback);

                synchronized (commandLock) {
                    currentCommand = command;
                }

                // BLE scanning is stopped for the command's duration; resetConnection starts it
                // again.
                if (null != ValteNorSDKService.getValteNorBLEScanner()){
                    ValteNorSDKService.getValteNorBLEScanner().stop(ValteNorSDKService.getServiceContext());
                }

                try {

                    // One-second pause after stopping the scanner, before connection work begins.
                    Thread.sleep(1000);
                } catch (InterruptedException interruptedException) {
                    Log.e(TAG, interruptedException.toString());
                }

                // First progress value; 15 and 18 follow from connectPeripheral and
                // onConnectionStateChange.
                reportProgress(command, 5);

                command.prepareForConnection();
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Does nothing when the command or its callback is null.
     */
    static void reportProgress(BCBeaconCommand command, int flag) {
        if (command != null && command.getBeaconCommandCallback() != null) {
            command.getBeaconCommandCallback().onDidUpdateProgress(flag);
        }
    }

    /**
     * Called from the loop thread and from GATT callbacks. It clears the current command so the
     * loop can start another, closes the old handle, waits one second, then restarts scanning.
     */
    void resetConnection() {
        BluetoothGatt oldGatt;
        synchronized (commandLock) {
            currentCommand = null;
            oldGatt = gatt;
            gatt = null;
        }

        if (oldGatt != null) {

            // The chosen service is dropped only when there was a handle to close; otherwise the
            // field keeps its value.
            gattService = null;

            oldGatt.disconnect();
            oldGatt.close();
        }

        try {

            Thread.sleep(1000);
        } catch (InterruptedException interruptedException) {
            Log.e(TAG, interruptedException.toString());
        }
        finally{
            // In the finally block, so scanning restarts even when the pause is interrupted.
            if (null != ValteNorSDKService.getValteNorBLEScanner()){
                ValteNorSDKService.getValteNorBLEScanner().start(ValteNorSDKService.getServiceContext());
            }
        }
    }
}
