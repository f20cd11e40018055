package com.valtenor.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Scans for BLE advertisements in repeating on/off cycles until stop() is called.
 * BleScanner class uses two threads:
 * queueThread - runs the scan cycle: starts a scan, waits, stops it and pauses.
 * restartThread - Monitors the restart flag and restarts queueThread when a restart is requested.
 */
final class BleScanner {
    BleScanCallback callback;
    /**
     * Each flag is a boxed value that its accessors lock on, and the accessors then assign a new
     * box. So a lock guards the old object only, and two threads can hold different locks for the
     * same field.
     */
    private volatile Integer state;
    private volatile Boolean scanRunning;
    private volatile Boolean screenOn;
    private volatile Integer scanCount;
    private volatile Boolean queueActive;
    private volatile Boolean restartActive;
    private volatile Boolean restartRequested;
    private volatile Boolean stopping;
    private volatile UUID scanUuid;
    BluetoothAdapter bluetoothAdapter;

    private BluetoothLeScanner leScanner;

    private ScanCallback scanCallback;

    /**
     * Static, so every BleScanner instance shares one queue thread and one restart thread. start()
     * on a second instance does not spawn new threads while these are non-null.
     */
    volatile static Thread queueThread;
    private volatile static Thread restartThread;
    private Handler handler;


    /**
     * State that BleScanner is in
     *
     * @return current State
     */
    int getState() {
        int returnValue;
        synchronized (state) {
            returnValue = state;
        }
        return returnValue;
    }

    /**
     * How long each scan runs before it is stopped.
     * Default is 3000 milliseconds
     */
    long getScanDelay() {
        // Despite the name, this is how long a scan stays on. Only state 0 on Lollipop and above
        // shortens it, from 3000 to 500 ms. Every other state keeps 3000.
        long delay = 3000;
        synchronized (state) {
            switch (state) {
                case 0:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        delay = 500;
                    }
                    break;
                case 1:
                case 2:
                    break;
                case 3:
                case 4:
                    break;
            }
        }

        return delay;
    }

    /**
     * Pause between scans, while the scanner is off.
     * Default is 4500 milliseconds
     */
    long getScanDuration() {
        // Despite the name, this is the off pause between scans. For example, state 1 gives 3000
        // ms on then 700 ms off, and state 3 gives 3000 on then 9800 off.
        long duration = 4500;
        synchronized (state) {
            switch (state) {
                case 0:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        duration = 4500;
                    } else {
                        duration = 29400;
                    }
                    break;
                case 1:
                case 2:
                    duration = 700;
                    break;
                case 3:
                case 4:
                    duration = 9800;
                    break;
                default:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        duration = 4500;
                    } else {
                        duration = 29400;
                    }
                    break;
            }
        }

        return duration;
    }


    /**
     * Return true if scanning is running on this instance of BleScanner
     */
    private boolean isScanRunning() {
        boolean returnValue;
        synchronized (scanRunning) {
            returnValue = scanRunning;
        }
        return returnValue;
    }

    /**
     * Set true if scanning is running on this instance of BleScanner
     */
    private void setScanRunning(boolean value) {
        synchronized (scanRunning) {
            scanRunning = value;
        }
    }

    /**
     * Returns true if this queue thread is processing scan queue
     */
    boolean isQueueActive() {
        boolean returnValue;
        synchronized (queueActive) {
            returnValue = queueActive;
        }
        return returnValue;
    }

    /**
     * Set to true if this queue thread is processing scan queue
     */
    void setQueueActive(boolean value) {
        synchronized (queueActive) {
            queueActive = value;
        }
    }

    /**
     * Returns true if restart thread is running
     */
    boolean isRestartActive() {
        boolean returnValue;
        synchronized (restartActive) {
            returnValue = restartActive;
        }
        return returnValue;
    }

    /**
     * Set to true if restart thread is running
     */
    private void setRestartActive(boolean value) {
        synchronized (restartActive) {
            restartActive = value;
        }
    }

    /**
     * Set to true if calling thread has requested a restart of scan queue
     */
    boolean isRestartRequested() {
        boolean returnValue;
        synchronized (restartRequested) {
            returnValue = restartRequested;
        }
        return returnValue;
    }

    /**
     * Set to signal calling thread that scan queue needs to be restarted
     */
    void setRestartRequested(boolean value) {
        synchronized (restartRequested) {
            restartRequested = value;
        }
    }

    /**
     * Returns true while state changes are blocked (set when the screen turns off)
     */
    private boolean isStopping() {
        boolean returnValue;
        synchronized (stopping) {
            returnValue = stopping;
        }
        return returnValue;
    }

    /**
     * Return current uuid for processing queue
     */
    UUID getScanUuid() {
        UUID returnValue;
        synchronized (scanUuid) {
            returnValue = scanUuid;
        }
        return returnValue;
    }

    /**
     * Returns true if screen is on
     */
    public final boolean isScreenOn() {
        boolean returnValue;
        synchronized (screenOn) {
            returnValue = screenOn;
        }
        return returnValue;
    }

    /**
     * Set true if screen is on
     */
    public final void setScreenOn(boolean value) {
        synchronized (screenOn) {
            screenOn = value;
        }
    }

    /**
     * Returns the item count used to choose the scanner state
     */
    int getScanCount() {
        int returnValue;
        synchronized (scanCount) {
            returnValue = scanCount;
        }
        return returnValue;
    }

    /**
     * Sets the item count used to choose the scanner state
     */
    void setScanCount(int value) {
        synchronized (scanCount) {
            scanCount = value;
        }
    }

    /**
     * Extends {@link ScanCallback} and is used as a Bluetooth callback on Lollipop and above.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final class ScanResultCallback extends ScanCallback {

        private BleScanner scanner;

        ScanResultCallback() {
            this.scanner = BleScanner.this;
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            if (result != null && result.getScanRecord() != null) {
                if (callback != null) {
                    // The scan UUID is read at delivery time, so a result that arrives after
                    // stopScan is tagged with whichever session is current.
                    BeaconAdvertisement beaconAdvertisement = new BeaconAdvertisement(scanner.getScanUuid(), new Date(), result.getDevice().getAddress(), result.getRssi(), result.getScanRecord().getBytes());
                    callback.handleScanResult(beaconAdvertisement);
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results go through the single-result path, so null filtering and callback
            // delivery stay in one place.
            for (ScanResult result : results) onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }

        @Override
        public void onScanFailed(int errorCode) {

        }
    }

    // Re-evaluates the scan state after a delayed state change
    private Runnable stateRunnable = new Runnable() {
        @Override
        public void run() {
            // After the 19.6 s delay, state 1 is re-evaluated from the screen and count, and state
            // 3 falls back to 0. Other states have no delayed follow-up.
            if (getState() == 1) {
                updateScanState();
            } else if (getState() == 3) {
                requestState(0);
            }
        }
    };

    /**
     * Scan queue thread.
     * Calls startScan, pauses for delay, then calls stopScan and pauses for duration
     * if stopScan was successful and location services are available.
     * Waits and retries if location services are unavailable or the scan could not be started.
     */
    Runnable queueRunnable = new Runnable() {
        @Override
        public void run() {

            // The cycle is: check location, start the scan, sleep for the "delay", stop the scan,
            // then sleep for the "duration". Every interrupt clears queueActive and restores the
            // interrupt flag, so the loop exits.
            while (isQueueActive()) {
                //Start scan
                if (!LocationController.isLocationServiceEnabled()) {
                    // With location services off, no scan is started. The loop just polls again
                    // after the scan delay.
                    try {
                        Thread.sleep(getScanDelay());
                        continue;
                    } catch (InterruptedException e) {
                        setQueueActive(false);
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else if (!startScan()) {
                    try {
                        Thread.sleep(getScanDelay());
                        continue;
                    } catch (InterruptedException e) {
                        setQueueActive(false);
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else {
                    try {
                        Thread.sleep(getScanDelay());
                    } catch (InterruptedException e) {
                        // The scan is running at this point, so it is stopped before the thread
                        // exits.
                        stopScan();
                        setQueueActive(false);
                        Thread.currentThread().interrupt();
                        break;
                    }
                }

                //Stop scan
                if (!stopScan()) {
                    try {
                        Thread.sleep(getScanDelay());
                    } catch (InterruptedException e) {
                        setQueueActive(false);
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else if (LocationController.isLocationServiceEnabled()) {
                    try {
                        Thread.sleep(getScanDuration());
                    } catch (InterruptedException e) {
                        setQueueActive(false);
                        Thread.currentThread().interrupt();
                        break;
                    }
                }

            }

        }
    };

    /**
     * Scan restart thread.
     * Monitors the restart-requested flag, which is set when the scanner state changes or Bluetooth is turned on.
     * Attempts to restart scan queue signaled by flag.
     */
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {

            while (isRestartActive()) {

                // A request replaces the queue thread wholesale, so new state timings take effect
                // immediately instead of after the current sleep.
                if (isRestartRequested()) {
                    //Kill queue
                    setQueueActive(false);
                    if (queueThread != null) {
                        queueThread.interrupt();
                        // Busy-waits until the old thread ends, so two queue threads never run the
                        // cycle at once.
                        while (queueThread.isAlive()) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                // Interrupts are swallowed here, and waiting continues until the
                                // queue thread dies.
                                Log.e("ValteNorBLEScanner", "mScanScheduleRestartProcessor interrupted");
                            }
                        }
                        queueThread = null;
                    }

                    //Restart queue
                    if (queueThread == null && isRestartActive()) {
                        setQueueActive(true);
                        queueThread = new Thread(queueRunnable, "ScanScheduleQueueProcessor");
                        queueThread.setPriority(Thread.MIN_PRIORITY);
                        queueThread.start();
                    }

                    // The flag is cleared only after the new thread starts, so a request made
                    // during the restart is lost.
                    setRestartRequested(false);

                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // The loop exits only when restartActive is false. An interrupt alone just
                    // drops the pending request.
                    setRestartRequested(false);
                    Thread.currentThread().interrupt();
                }

            }

        }
    };

    /**
     * Registers the screen and Bluetooth receivers and starts the scan threads, unless already running.
     */
    @SuppressLint("NewApi")
    public final void start(Context context) {
        // Calling start twice without stop is a no-op, and receivers are registered only once.
        if (!isScanRunning()) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Use the newer scan callback when available
                scanCallback = new ScanResultCallback();

                if (bluetoothAdapter != null)
                    leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }

            //Register receivers
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenReceiver, screenFilter);
            IntentFilter adapterFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(adapterReceiver, adapterFilter);

            //Enable rescheduling thread
            if (queueThread == null) {
                setQueueActive(true);
                queueThread = new Thread(queueRunnable, "ScanScheduleQueueProcessor");
                queueThread.setPriority(Thread.MIN_PRIORITY);
                queueThread.start();
            }

            //Enable queue restart thread
            if (restartThread == null) {
                setRestartActive(true);
                restartThread = new Thread(restartRunnable, "ScanScheduleRestartProcessor");
                restartThread.setPriority(Thread.MIN_PRIORITY);
                restartThread.start();
            }

            setScanRunning(true);
        }
    }


    /**
     * Unregisters the receivers, stops the scan threads and the BLE scan, if running.
     */
    @SuppressLint("NewApi")
    public final void stop(Context context) {
        if (isScanRunning()) {
            //Unregister receivers
            context.unregisterReceiver(screenReceiver);
            context.unregisterReceiver(adapterReceiver);

            //Kill scan work threads
            setQueueActive(false);
            setRestartActive(false);
            setRestartRequested(false);
            if (queueThread != null) queueThread.interrupt();
            if (restartThread != null) restartThread.interrupt();
            // Either thread may already be null, or be nulled by the restart thread while this
            // waits, so each field is read once per check. It blocks the caller until both have
            // exited.
            Thread queue = queueThread, restart = restartThread;
            while ((queue != null && queue.isAlive()) || (restart != null && restart.isAlive())) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.e("ValteNorBLEScanner", "stopScanning interrupted");
                }
                queue = queueThread;
                restart = restartThread;
            }
            queueThread = null;
            restartThread = null;

            //Stop BLE scan
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (leScanner != null && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    leScanner.stopScan(scanCallback);
                }
                leScanner = null;
            } else {
                if (bluetoothAdapter != null) {
                    if (bluetoothAdapter.isEnabled()) bluetoothAdapter.stopLeScan(leCallback);
                    bluetoothAdapter = null;
                }
            }

            setScanRunning(false);
        }
    }


    /**
     * Re-requests state 1 if it is current, otherwise re-evaluates the scan state.
     */
    public final void refreshScan() {
        if (getState() == 1) {
            requestState(1);
        } else {
            updateScanState();
        }
    }

    /**
     * Switches to the given state; states 1 and 3 are re-evaluated after a delay.
     */
    void requestState(int newState) {
        // Only one delayed re-evaluation is ever pending, because each request cancels the
        // previous one.
        handler.removeCallbacks(stateRunnable);
        if (newState == 1) {
            handler.postDelayed(stateRunnable, 19600);
        } else if (newState == 3) {
            // State 3 waits 39.2 s (2 × 19600) before falling back to state 0.
            handler.postDelayed(stateRunnable, 19600 * 2);
        }

        // Requesting the current state again only re-arms the timer; it does not restart the
        // queue.
        if (getState() != newState) {
            setState(newState);
        }
    }

    /**
     * Update Ble scanner's state
     */
    void setState(int newState) {
        // While the screen is off (stopping is true), state changes are ignored, so the state
        // stays 0 until the screen turns on.
        if (!isStopping()) {
            synchronized (state) {
                state = newState;
            }
            // Any accepted change makes the restart thread rebuild the queue thread within about
            // 100 ms.
            setRestartRequested(true);
        }
    }

    /**
     * Update Ble scanner's state based on screen state and items that scanner has
     */
    void updateScanState() {
        // Screen on with items gives 4, and with none gives 0. Screen off with items gives 2, and
        // with none gives 3.
        if (isScreenOn()) {
            if (getScanCount() > 0) {
                requestState(4);
            } else {
                requestState(0);
            }
        } else {
            if (getScanCount() > 0) {
                requestState(2);
            } else {
                requestState(3);
            }
        }
    }

    /**
     * Starts Bluetooth scanning.
     * Attempt to start Bluetooth scanning.
     *
     * @return true if scanning was started
     */
    @SuppressLint("NewApi")
    boolean startScan() {
        // Check whether a Bluetooth adapter is present
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        }

        try {
            // New id for this scan session
            UUID uuid = UUID.randomUUID();
            synchronized (scanUuid) {
                scanUuid = uuid;
            }
            if (callback != null) callback.recordEnter(uuid.toString(), new Date().getTime());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Use the newer Bluetooth scan function on Lollipop+
                ScanSettings.Builder builder = new ScanSettings.Builder();
                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                if (leScanner != null) {
                    leScanner.startScan(null, builder.build(), scanCallback);
                } else {
                    // The scanner can be null if it was fetched while Bluetooth was off. It is
                    // fetched now, and this cycle reports failure so the next one uses it.
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
                        leScanner = bluetoothAdapter.getBluetoothLeScanner();
                    return false;
                }
            } else {
                // Fall back to the older Bluetooth scan function
                if (!bluetoothAdapter.startLeScan(leCallback)) {
                    // A failed legacy start is followed by a stop, so no half-registered callback
                    // is left behind.
                    bluetoothAdapter.stopLeScan(leCallback);
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e("ValteNorBLEScanner", "Could not start scanning: " + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Stops Bluetooth scanning.
     * Attempt to stop Bluetooth scanning.
     *
     * @return true if scanning was stopped
     */
    @SuppressLint("NewApi")
    boolean stopScan() {
        // Check whether a Bluetooth adapter is present
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        }

        try {
            // recordExit is sent even if no scan was actually started this cycle, using the last
            // session UUID.
            if (callback != null) callback.recordExit(getScanUuid().toString(), new Date().getTime());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Use the newer Bluetooth stop scan function on Lollipop+
                if (leScanner != null) {
                    leScanner.stopScan(scanCallback);
                }
            } else {
                // Fall back to the older Bluetooth stop scan function
                bluetoothAdapter.stopLeScan(leCallback);
            }
        } catch (Exception e) {
            Log.e("ValteNorBLEScanner", "Could not stop scanning: " + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Extends {@link android.bluetooth.BluetoothAdapter.LeScanCallback} and is used as a Bluetooth
     * callback below Lollipop.
     */
    @SuppressLint("NewApi")
    private final BluetoothAdapter.LeScanCallback leCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (callback != null) {
                BeaconAdvertisement beaconAdvertisement = new BeaconAdvertisement(getScanUuid(), new Date(), device.getAddress(), rssi, scanRecord);
                callback.handleScanResult(beaconAdvertisement);
            }
        }
    };

    /**
     * Receives updates on screen state.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // The state is set to 0 before stopping is raised, so this change is accepted.
                // Later ones are blocked until the screen turns on.
                setState(0);
                synchronized (stopping) {
                    stopping = true;
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                synchronized (stopping) {
                    // Stopping is cleared first, or the following requestState(1) would be
                    // ignored.
                    stopping = false;
                }
                requestState(1);
            }
        }
    };

    /**
     * Receive updates on Bluetooth adapter state.
     */
    private final BroadcastReceiver adapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any adapter state broadcast is checked against the live adapter state, not the
            // intent extras. Turning on forces a queue restart.
            if (bluetoothAdapter.isEnabled()) {
                if (callback != null) callback.onScanStart();
                setRestartRequested(true);
            } else {
                if (callback != null) callback.onScanStop();
            }
        }
    };


    /**
     * Creates the scanner with the callback that receives scan results and events.
     */
    public BleScanner(BleScanCallback callback) {
        this.callback = callback;

        // Initial scan state
        state = 1;

        //Scan scheduling
        handler = new Handler(Looper.getMainLooper());
        scanRunning = false;
        queueActive = false;
        restartActive = false;
        restartRequested = false;
        stopping = false;
        // A non-null initial UUID is needed because getScanUuid locks on it and stopScan
        // dereferences it.
        scanUuid = UUID.randomUUID();
        screenOn = true;
        scanCount = 0;
    }
}
