/*
 * Runs a beacon version check as a chain of callbacks, each step starting the next.
 * prepareForConnection fetches the latest beacon data. On arrival the command stores it, connects,
 * logs in, then writes control data, the proximity UUID and the version in turn, raising progress
 * from 10 to 90. After the last write it disconnects, asks the beacon to confirm its version,
 * refreshes mBeacon and finishes. Any error reported to beaconCallback fails the command.
 */
package com.valtenor.sdk;

final class VersionCheckCommand extends BCBeaconCommand {
    /**
     * The latest copy, fetched in prepareForConnection; the write steps read all their values from
     * it, while mBeacon from the base class handles refresh and rediscovery.
     */
    private BCBeacon beacon;
    private BCBeaconCallback beaconCallback;
    BCBeaconCommand.BCBeaconCommandResultCallback connectedCallback;
    BCBeaconCommand.BCBeaconCommandResultCallback controlDataCallback;
    BCBeaconCommand.BCBeaconCommandResultCallback finishedCallback;
    BCBeaconCommand.BCBeaconCommandResultCallback uuidCallback;
    BCBeaconCommand.BCBeaconCommandResultCallback versionCallback;

    public VersionCheckCommand(BCBeacon beacon, String peripheralIdentifier) {
        super(beacon, peripheralIdentifier);
        // Each step issues its action and then installs the callback for the next one; they run in
        // the order connected, control data, uuid, version, finished, which is the reverse of
        // their declaration here.
        this.finishedCallback = new BCBeaconCommand.BCBeaconCommandResultCallback() {
            public final void onSuccess(Object obj) {
                VersionCheckCommand.this.mState = BCBeaconCommand.BCBeaconCommandState.BC_BEACON_COMMAND_STATE_FINISHED;
                VersionCheckCommand.this.setProgress(90);
                // Called before disconnect; confirmVersion then reports back through
                // beaconCallback.
                VersionCheckCommand.this.mBeacon.needsToRediscoverPeripheral();
                VersionCheckCommand.this.disconnect();
                VersionCheckCommand.this.confirmVersion();
            }
        };
        this.versionCallback = new BCBeaconCommand.BCBeaconCommandResultCallback() {
            public final void onSuccess(Object obj) {
                if (VersionCheckCommand.this.beacon != null) {
                    VersionCheckCommand.this.setProgress(80);
                    // Only the low eight bits of the version are written, e.g. 300 becomes 44.
                    VersionCheckCommand.this.writeVersionLine3(Integer.valueOf(VersionCheckCommand.this.beacon.getVersion()).byteValue());
                    VersionCheckCommand.this.setState(BCBeaconCommand.BCBeaconCommandState.BC_BEACON_COMMAND_STATE_WRITE_VERSION);
                    VersionCheckCommand.this.setBeaconCommandResultCallback(VersionCheckCommand.this.finishedCallback);
                }
            }
        };
        this.uuidCallback = new BCBeaconCommand.BCBeaconCommandResultCallback() {
            public final void onSuccess(Object obj) {
                if (VersionCheckCommand.this.beacon != null) {
                    VersionCheckCommand.this.setProgress(70);
                    VersionCheckCommand.this.writeVersionLine2(VersionCheckCommand.this.beacon.getProximityUUIDString());
                    VersionCheckCommand.this.setState(BCBeaconCommand.BCBeaconCommandState.BC_BEACON_COMMAND_STATE_WRITE_UUID);
                    VersionCheckCommand.this.setBeaconCommandResultCallback(VersionCheckCommand.this.versionCallback);
                }
            }
        };
        this.controlDataCallback = new BCBeaconCommand.BCBeaconCommandResultCallback() {
            public final void onSuccess(Object obj) {
                // With no latest beacon stored, the step does nothing and installs no next
                // callback, so the sequence stops here; the uuid and version steps behave the same
                // way.
                if (VersionCheckCommand.this.beacon != null) {
                    VersionCheckCommand.this.setProgress(60);
                    // Loudness level and mode ID are cast to bytes, and a missing measured power
                    // is sent as -80.
                    VersionCheckCommand.this.writeVersionLine1((byte) VersionCheckCommand.this.beacon.getBeaconLoudness().getLevel(), VersionCheckCommand.this.beacon.getTargetSpeed().getMilliseconds(), VersionCheckCommand.this.beacon.getMeasuredPowerAt1Meter() != null ? VersionCheckCommand.this.beacon.getMeasuredPowerAt1Meter().byteValue() : (byte) -80, (byte) VersionCheckCommand.this.beacon.getBeaconMode().getBeaconModeID(), VersionCheckCommand.this.beacon.getMajor(), VersionCheckCommand.this.beacon.getMinor());
                    VersionCheckCommand.this.setState(BCBeaconCommand.BCBeaconCommandState.BC_BEACON_COMMAND_STATE_WRITE_CONTROL_DATA);
                    VersionCheckCommand.this.setBeaconCommandResultCallback(VersionCheckCommand.this.uuidCallback);
                }
            }
        };
        this.connectedCallback = new BCBeaconCommand.BCBeaconCommandResultCallback() {
            public final void onSuccess(Object obj) {
                VersionCheckCommand.this.setState(BCBeaconCommand.BCBeaconCommandState.BC_BEACON_COMMAND_STATE_CONNECTED);
                VersionCheckCommand.this.setProgress(20);
                // login receives controlDataCallback directly rather than through
                // setBeaconCommandResultCallback.
                VersionCheckCommand.this.login(VersionCheckCommand.this.controlDataCallback);
            }
        };
        this.beaconCallback = new BCBeaconCallback() {
            public final void onDidGetBeaconVersion(BCBeaconVersion beaconVersion) {
            }

            public final void onDidGetLatestBeacon(BCBeacon latestBeacon) {
                // Replaces any earlier stored copy; the connected callback is installed after
                // connect is called.
                VersionCheckCommand.this.beacon = latestBeacon;
                VersionCheckCommand.this.setProgress(10);
                VersionCheckCommand.this.connect();
                VersionCheckCommand.this.setBeaconCommandResultCallback(VersionCheckCommand.this.connectedCallback);
            }

            public final void onDidGetLatestBeaconVersion(BCBeaconVersion beaconVersion) {
            }

            public final void onDidUpdateBeacon() {
            }

            public final void onDidConfirmBeaconVersion() {
                // Confirmation leads to a refresh of mBeacon, and only the refresh leads to
                // finish, so finish runs after both.
                VersionCheckCommand.this.mBeacon.refreshBeacon(VersionCheckCommand.this.beaconCallback);
            }

            public final void onDidRefreshBeacon() {
                VersionCheckCommand.this.finish();
            }

            public final void onDidFailWithError(BCError error) {
                VersionCheckCommand.this.failedWithError(error);
            }

            public final void onDidLoadBeaconInsights(BCBeaconInsights beaconInsights) {
            }
        };
    }

    public final void prepareForConnection() {
        this.mBeacon.getLatestBeacon(this.beaconCallback);
        setState(BCBeaconCommand.BCBeaconCommandState.BC_BEACON_COMMAND_STATE_PREPARING_FOR_CONNECTION);
    }

    public final void confirmVersion() {
        if (this.beacon != null) {
            // Nothing happens without a stored beacon, so neither confirmation nor finish follows.
            this.beacon.confirmBeaconVersion(Integer.valueOf(this.beacon.getVersion()), this.beaconCallback);
        }
    }
}
