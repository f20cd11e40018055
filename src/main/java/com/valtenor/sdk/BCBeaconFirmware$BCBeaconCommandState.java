/*
 * Lists command states, each with a display name and an integer value equal to its declaration
 * position, 0 through 7. Its constants, names and values are the same as the first eight of the
 * state enum nested in BCBeaconCommand, which adds the login and write states 8 to 15.
 */
package com.valtenor.sdk;

public enum BCBeaconFirmware$BCBeaconCommandState {
    BC_BEACON_COMMAND_STATE_UNKNOWN("Unknown", 0),
    BC_BEACON_COMMAND_STATE_READY("Ready", 1),
    BC_BEACON_COMMAND_STATE_PREPARING_FOR_CONNECTION("Preparing For Connection", 2),
    BC_BEACON_COMMAND_STATE_CONNECTING("Connecting", 3),
    BC_BEACON_COMMAND_STATE_CONNECTED("Connected", 4),
    BC_BEACON_COMMAND_STATE_DISCONNECTING("Disconnected", 5),
    BC_BEACON_COMMAND_STATE_FINISHED("Finished", 6),
    BC_BEACON_COMMAND_STATE_FAILED("Failed", 7);

    private String mDisplayName;

    public final String getDisplayName() {
        return mDisplayName;
    }

    private int mValue;

    public final int getValue() {
        return mValue;
    }

    BCBeaconFirmware$BCBeaconCommandState(String displayName, int value) {
        mDisplayName = displayName;
        mValue = value;
    }
}
