/*
 * Each opcode pairs a display name with the integer that BCBeaconCommand.writeOpcode casts to a
 * byte and sends first in a control write. All values fit in one byte.
 */
package com.valtenor.sdk;

/**
 * Defines opcodes written to the Control characteristic of a beacon.
 */
public enum BCBeaconFirmware$BCBeaconOpcode {
    BC_BEACON_OPCODE_ERASE_BLOCK_0("Erase Block 0", 0),
    BC_BEACON_OPCODE_ERASE_BLOCK_1("Erase Block 1", 1),
    BC_BEACON_OPCODE_ERASE_POINTER("Erase Pointer", 2),
    BC_BEACON_OPCODE_GO_DFU("Go DFU", 3),
    BC_BEACON_OPCODE_POWER_ON("Power On", 4),
    /**
     * Values 5 to 10 are unassigned, so from here on getValue() differs from ordinal(); for
     * example, RESTART has ordinal 5 but value 11.
     */
    BC_BEACON_OPCODE_RESTART("Restart", 11),
    BC_BEACON_OPCODE_RESET("Reset", 12),
    BC_BEACON_OPCODE_WRITE_VERSION_LINE_1("Write Version Line 1", 13),
    BC_BEACON_OPCODE_WRITE_VERSION_LINE_2("Write Version Line 2", 14),
    BC_BEACON_OPCODE_WRITE_VERSION_LINE_3("Write Version Line 3", 15),
    BC_BEACON_OPCODE_GO_SECURE_MODE("Go Secure Mode", 16),
    BC_BEACON_OPCODE_GO_IBEACON_MODE("Go iBeacon Mode", 17),
    BC_BEACON_OPCODE_GO_IBEACON_PLUS_SECURE_MODE("Go iBeacon+Secure Mode", 18),
    BC_BEACON_OPCODE_REQUEST_DATA("Request Data", 19),
    BC_BEACON_OPCODE_RESPONSE_DATA("Response Data", 20);

    private String mDisplayName;

    public final String getDisplayName() {
        return mDisplayName;
    }

    private int mValue;

    public final int getValue() {
        return mValue;
    }

    BCBeaconFirmware$BCBeaconOpcode(String displayName, int value) {
        mDisplayName = displayName;
        mValue = value;
    }
}
