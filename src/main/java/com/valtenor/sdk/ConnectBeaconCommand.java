/*
 * Beacon command that, while preparing to connect, marks its state as preparing and asks its
 * beacon for its latest copy with no callback, then defers to the base class on connection.
 */
package com.valtenor.sdk;

/**
 * Beacon command that fetches the latest beacon before connecting
 */
final class ConnectBeaconCommand extends BCBeaconCommand {

    @Override
    public void prepareForConnection() {
        this.mState = BCBeaconCommandState.BC_BEACON_COMMAND_STATE_PREPARING_FOR_CONNECTION;
        this.mBeacon.getLatestBeacon(null);
    }

    @Override
    public void connected() {
        super.connected();
    }


    protected ConnectBeaconCommand() {
        super(null, null);
    }

}
