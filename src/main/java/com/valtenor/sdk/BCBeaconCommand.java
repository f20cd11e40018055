/*
 * Runs one command against a Bluetooth LE beacon through a manager callback that owns device
 * lookup, connection and the GATT objects. connect() resolves the device by identifier and asks
 * the manager to connect. The read and write helpers use the manager's GATT and service, and
 * finish() or the failure methods report back to the manager. writeOpcode frames each payload as
 * one opcode byte plus data and writes it to a single control characteristic. Login takes two
 * steps: it reads one characteristic, derives a reply with getMilkData and writes it to another,
 * chaining handlers through mCommandResultCallback, which success() invokes.
 */
package com.valtenor.sdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BCBeaconCommand
{
    private final static String TAG = BCBeaconCommand.class.getSimpleName();

    /**
     * Passed to the manager's getPeripheralForIdentifier in connect(); set by the constructor or
     * setPeripheralIdentifier.
     */
    protected String mPeripheralIdentifier;

    /**
     * Resolved in connect() and passed to the manager by disconnect(); it stays null until
     * connect() has found a device.
     */
    protected BluetoothDevice mPeripheral;

    /**
     * Dereferenced in failedWithErrorDescription to flag the beacon for rediscovery, so it must be
     * set for that path.
     */
    protected BCBeacon mBeacon;

    protected AdDataParser mCurrentCommand;

    private BCBeaconCommandCallback mBeaconCommandCallback;
    /**
     * Until registerBeaconCommandManagerCallback sets this, connect() does nothing, the read and
     * write helpers return false, and finish or failure reports reach no one.
     */
    private BCBeaconCommandManagerCallback mBeaconCommandManagerCallback;
    protected BCBeaconCommandState mState;

    /**
     * Only setState updates this; methods that assign mState directly leave it unchanged.
     */
    protected Date mStateChangedAt;
    public int retryCount;

    public String getPeripheralIdentifier()
    {
        return mPeripheralIdentifier;
    }

    public void setPeripheralIdentifier(String value)
    {
        mPeripheralIdentifier = value;
    }

    public BCBeaconCommandState getState()
    {
        return mState;
    }

    /**
     * The timestamp changes only on a real state change, so setting the same state twice keeps the
     * first time.
     */
    public void setState(BCBeaconCommandState value)
    {
        if (value != mState)
        {
            mState = value;

            mStateChangedAt = new Date();
        }
    }

    public Date getStateChangedAt()
    {
        return mStateChangedAt;
    }

    public void setStateChangedAt(Date value)
    {
        mStateChangedAt = value;
    }

    public BluetoothDevice getPeripheral()
    {
        return mPeripheral;
    }

    public void setPeripheral(BluetoothDevice value)
    {
        mPeripheral = value;
    }

    public BCBeaconCommandCallback getBeaconCommandCallback()
    {
        return mBeaconCommandCallback;
    }

    public void setBeaconCommandCallback(BCBeaconCommandCallback value)
    {
        mBeaconCommandCallback = value;
    }

    public BCBeaconCommand(BCBeacon beacon, String peripheralIdentifier)
    {
        mBeacon = beacon;

        mPeripheralIdentifier = peripheralIdentifier;
    }

    public void registerBeaconCommandManagerCallback(BCBeaconCommandManagerCallback callback)
    {
        mBeaconCommandManagerCallback = callback;
    }

    public BCBeaconCommandManagerCallback getBeaconCommandManagerCallback()
    {
        return mBeaconCommandManagerCallback;
    }

    /**
     * Builds a BCError with code -1 whose map has one entry. The key is "com.valtenor." plus the
     * fully qualified runtime class name, e.g. com.valtenor.com.valtenor.sdk.BCBeaconCommand.
     */
    public BCError getErrorWithDescription(String errorDescription)
    {
        String simpleName = "com.valtenor." + getClass().getName();

        Map<String, String> map = new HashMap<String, String>();
        map.put(simpleName, errorDescription);

        return new BCError(-1, errorDescription, map);
    }

    protected void setProgress(int value)
    {
        // If no command callback is set, the progress value is dropped.
        if (getBeaconCommandCallback() != null) {
            getBeaconCommandCallback().onDidUpdateProgress(value);
        }
    }

    public void prepareForConnection() {
        // Assigns mState directly, so mStateChangedAt keeps its old value.
        mState = BCBeaconCommandState.BC_BEACON_COMMAND_STATE_PREPARING_FOR_CONNECTION;
    }

    public void connect()
    {
        // With no manager registered, connect() returns without changing state or reporting
        // anything.
        if (mBeaconCommandManagerCallback != null)
        {
            mPeripheral = mBeaconCommandManagerCallback.getPeripheralForIdentifier(mPeripheralIdentifier);

            if (mPeripheral != null)
            {
                setState(BCBeaconCommandState.BC_BEACON_COMMAND_STATE_CONNECTING);

                mBeaconCommandManagerCallback.connectPeripheral(mPeripheral);
            }
            else
            {
                // A missing device leads through failedWithErrorDescription: the state becomes
                // FAILED, the manager is told if present, and the beacon is flagged for
                // rediscovery.
                String errorDesc = "Peripheral is null";

                failedWithErrorDescription(errorDesc);
            }
        }
    }

    public void connected()
    {
        mState = BCBeaconCommandState.BC_BEACON_COMMAND_STATE_CONNECTED;
    }

    /// Tells the beacon command manager to disconnect its peripheral.
    public void disconnect()
    {
        // The state is set before the manager call, even when no manager is registered;
        // mPeripheral is still null if connect() never resolved one.
        mState = BCBeaconCommandState.BC_BEACON_COMMAND_STATE_DISCONNECTING;

        if (mBeaconCommandManagerCallback != null)
        {
            mBeaconCommandManagerCallback.disconnectPeripheral(mPeripheral);
        }
    }

    public void finish()
    {
        mState = BCBeaconCommandState.BC_BEACON_COMMAND_STATE_FINISHED;

        if (mBeaconCommandManagerCallback != null)
        {
            // The manager receives this command itself, so it can tell which of its commands
            // completed.
            mBeaconCommandManagerCallback.onBeaconCommandDidFinish(this);
        }
    }

    public void failedWithError(BCError error)
    {
        mState = BCBeaconCommandState.BC_BEACON_COMMAND_STATE_FAILED;

        if (mBeaconCommandManagerCallback != null)
        {
            mBeaconCommandManagerCallback.onDidFailToFinishWithError(this, error);
        }
    }

    /**
     * Unlike getErrorWithDescription, the BCError here carries no map. After reporting the error,
     * it asks mBeacon to rediscover its peripheral.
     */
    public void failedWithErrorDescription(String errorDescription)
    {
        BCError error = new BCError(-1, errorDescription);
        failedWithError(error);

        mBeacon.needsToRediscoverPeripheral();
    }

    /** Writes/updates the specified characteristic with the specified data. */
    public boolean writeCharacteristicData(byte[] data, String uuid)
    {
        // True means the write request was issued; the device's answer arrives later through
        // Android's GATT callback. A missing GATT or service sets FAILED without telling the
        // manager, while a missing manager returns false and leaves the state alone.
        boolean isSuccess = false;
        if (mBeaconCommandManagerCallback != null)
        {
            BluetoothGatt gatt = mBeaconCommandManagerCallback.getBluetoothGatt();

            if (gatt != null)
            {
                BluetoothGattService service = mBeaconCommandManagerCallback.getBluetoothGattService();

                if (service != null)
                {
                    // UUID.fromString throws IllegalArgumentException on a malformed string.
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
                    characteristic.setValue(data);
                    gatt.writeCharacteristic(characteristic);
                    isSuccess = true;
                }
                else
                {
                    mState = BCBeaconCommandState.BC_BEACON_COMMAND_STATE_FAILED;
                }
            } else {
                mState = BCBeaconCommandState.BC_BEACON_COMMAND_STATE_FAILED;
            }
        }

        return isSuccess;
    }

    /** Reads the specified characteristic */
    public boolean readCharacteristicData(String uuid)
    {
        // Uses the same lookup as writeCharacteristicData, but a missing GATT leaves the state as
        // is; only a missing service sets FAILED. The value read arrives later, and login()
        // expects it back through success().
        boolean isSuccess = false;
        if (mBeaconCommandManagerCallback != null) {
            BluetoothGatt gatt = mBeaconCommandManagerCallback.getBluetoothGatt();

            if (gatt != null) {
                BluetoothGattService service = mBeaconCommandManagerCallback.getBluetoothGattService();
                if (service != null) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
                    gatt.readCharacteristic(characteristic);
                    isSuccess = true;
                } else {
                    mState = BCBeaconCommandState.BC_BEACON_COMMAND_STATE_FAILED;
                }
            }
        }

        return isSuccess;
    }

    /**
     * @param  loudnessLevel Loudness level.
     * @param  targetSpeedMs Target speed (ms).
     * @param  measuredPowerAt1Meter Dependent on used peripheral.
     * @param  beaconMode Beacon mode.
     * @param  major Specifies the "Major" number used in iBeacon beacon advertising scenarios.
     * @param  minor Specifies the "Minor" number used in iBeacon beacon advertising scenarios.
     */
    public void writeVersionLine1(byte loudnessLevel, int targetSpeedMs, byte measuredPowerAt1Meter, byte beaconMode, int major, int minor) {
        // Holds thirteen payload bytes, with 16-bit values stored low byte first. Example:
        // targetSpeedMs 300 (0x012C) gives data[1]=0x2C and data[2]=0x01; major 0x1234 gives
        // data[5]=0x34 and data[6]=0x12.
        byte[] data = new byte[13];

        data[0] = loudnessLevel;
        // (byte)0xff widens to -1, so the mask keeps every bit and the byte cast alone picks the
        // low byte; bits above 15 are never sent.
        data[1] = (byte)(targetSpeedMs & (byte)0xff);
        data[2] = (byte)((targetSpeedMs >>> 8) & 0xff);
        data[3] = measuredPowerAt1Meter;
        data[4] = beaconMode;
        data[5] = (byte)(major & (byte)0xff);
        data[6] = (byte)((major >>> 8) & 0xff);
        data[7] = (byte)(minor & (byte)0xff);
        data[8] = (byte)((minor >>> 8) & 0xff);
        // Bytes 9 to 12 are the same on every call.
        data[9] = (byte)' ';
        data[10] = (byte)'N';
        data[11] = (byte)0xA0;
        data[12] = (byte)5;

        // writeOpcode prepends opcode 13, so 14 bytes reach the control characteristic.
        writeOpcode(BCBeaconFirmware$BCBeaconOpcode.BC_BEACON_OPCODE_WRITE_VERSION_LINE_1, data);
    }

    /**
     * Write by opcode
     * @param opcode
     * @param data Byte data
     */
    public void writeOpcode(BCBeaconFirmware$BCBeaconOpcode opcode, byte[] data)
    {
        // Builds the frame as the opcode byte followed by the payload. For example,
        // writeVersionLine3 with beaconType 2 produces {15, 2}.
        byte[] opcodeData = new byte[data.length + 1];
        opcodeData[0] = (byte)opcode.getValue();
        System.arraycopy(data, 0, opcodeData, 1, data.length);

        // Returns false when the manager, GATT or service is missing; the failure path then
        // notifies the manager, if any, and flags the beacon for rediscovery.
        if (!writeCharacteristicData(opcodeData, "67A29537-CA4A-4536-ABEC-8B5C0A5B425B"))
        {
            failedWithErrorDescription("Write control data fail");
        }
    }

    /** Writes the specified proximity UUID to the beacon. */
    public void writeVersionLine2(String proximityUUID)
    {
        // A hyphenated 36-character UUID becomes 16 bytes. Input that isn't 32 hex digits after
        // removing hyphens gives an empty array, so only the opcode byte is sent.
        byte[] data = getDataFromHexString(proximityUUID);
        writeOpcode(BCBeaconFirmware$BCBeaconOpcode.BC_BEACON_OPCODE_WRITE_VERSION_LINE_2, data);
    }

    public void writeVersionLine3(byte beaconType) {
        byte[] data = new byte[1];

        // The mask is -1 after widening, so the byte passes through unchanged.
        data[0] = (byte)(beaconType & (byte)0xff);

        writeOpcode(BCBeaconFirmware$BCBeaconOpcode.BC_BEACON_OPCODE_WRITE_VERSION_LINE_3, data);
    }

    /**
     * Returns null unless exactly 4 bytes are given. Only input bytes 1 and 2 are used, as a
     * little-endian 16-bit value passed to AdDataParser.mixBits; the low two bytes of the result
     * become output bytes 1 and 2. Example: input {?, 0x34, 0x12, ?} feeds 0x1234 to mixBits.
     */
    public byte[] getMilkData(byte[] byteWater)
    {
        byte[] milk = null;

        if (byteWater != null && byteWater.length == 4)
    {
        //解密water数据
        long data= byteWater[1]&0xff;
        // Shifting sign-extends a negative byte, so the 0xff00 mask is what limits this term to
        // bits 8 to 15.
        data|=((byteWater[2]<<8)&0xff00);
        data= AdDataParser.mixBits(data);

        //产生2个随机数
        byte rand1= (byte) (int) ((Math.random())*256.0);
        // Math.random()*256 lies in [0,256), so the int cast gives 0 to 255 before narrowing;
        // output bytes 0 and 3 come out random on every call.
        byte rand4= (byte) (int) ((Math.random())*256.0);

        //生产milk数据
        milk = new byte[4];
        milk[0] = rand1;
        milk[1] = (byte) (data &0xff);
        milk[2] = (byte) ((data >>>8) &0xff);
        milk[3]=rand4;
        }

        return milk;
    }

    /**
     * Single-method handler that success() forwards to; login swaps implementations to move to its
     * next step.
     */
    interface BCBeaconCommandResultCallback
    {
        void onSuccess(Object obj);
    }

    /**
     * Default handler: a success sets FINISHED directly, with no timestamp update and no manager
     * notification.
     */
    BCBeaconCommandResultCallback callbackEmpty = new BCBeaconCommandResultCallback() {
        @Override
        public void onSuccess(Object obj)
    {
        mState = BCBeaconCommandState.BC_BEACON_COMMAND_STATE_FINISHED;
    }
    };

    /**
     * Second login step, run when success() delivers the characteristic read by login(). It writes
     * the derived reply; if the write is issued, it moves to LOGIN_WRITE_MILK and installs the
     * caller's callback so the next success() reaches it. If the value isn't 4 bytes, nothing
     * happens and this handler stays installed.
     */
    BCBeaconCommandResultCallback callbackLoginReadWater = new BCBeaconCommandResultCallback() {
        @Override
        public void onSuccess(Object obj)
        {
        // The cast throws ClassCastException if success() receives anything other than a
        // characteristic.
        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) obj;
        if (characteristic != null) {
            final byte[] byteWater = characteristic.getValue();
            final byte[] byteMilk = getMilkData(byteWater);

            if (byteMilk != null) {
                if (!writeCharacteristicData(byteMilk, "233E302C-8BD5-42C7-9868-2F8D67555051")) {
                    failedWithErrorDescription("Write milk fail");
                } else {
                    setState(BCBeaconCommandState.BC_BEACON_COMMAND_STATE_LOGIN_WRITE_MILK);
                    setBeaconCommandResultCallback(mLoginCommandSuccessCallback);
                    // The caller's callback is installed before this field is cleared. If login()
                    // received null, mCommandResultCallback becomes null and later success() calls
                    // do nothing.
                    mLoginCommandSuccessCallback = null;
                }
            }
        }
        }
    };

    /**
     * Starts as callbackEmpty; login() replaces it.
     */
    protected BCBeaconCommandResultCallback mCommandResultCallback = callbackEmpty;
    public void setBeaconCommandResultCallback(BCBeaconCommandResultCallback callback) {

        mCommandResultCallback = callback;
    }
    public void success(Object obj) {
        if(mCommandResultCallback != null) {
            mCommandResultCallback.onSuccess(obj);
        }
    }

    /**
     * Holds the caller's login callback between the read and the reply write.
     */
    private BCBeaconCommandResultCallback mLoginCommandSuccessCallback = null;

    /**
     登录：先读取water数据，读取成功后在回调中写入milk数据
     * @param loginSuccessCb
     */
    public void login(BCBeaconCommandResultCallback loginSuccessCb)
    {
        // The state, the handler and the stored callback change only when the read request was
        // issued; otherwise the command fails.
        if(!readCharacteristicData("9993F233-AC1E-4139-84C2-62DB29EA081C")){
            failedWithErrorDescription("Read water fail");
        }else {
            setState(BCBeaconCommandState.BC_BEACON_COMMAND_STATE_LOGIN_READ_WATER);
            setBeaconCommandResultCallback(callbackLoginReadWater);
            mLoginCommandSuccessCallback = loginSuccessCb;
        }
    }

    /**
     * Maps an uppercase hex digit to 0 to 15. Any other character, lowercase included, yields 0,
     * so getDataFromHexString upper-cases its input first.
     */
    private static byte char2Hex(char c)
    {
        byte b = 0;
        if('0' <= c && c <= '9')
        {
            b = (byte)((c) - '0');
        }
        else if('A' <= c && c <= 'F')
        {
            b = (byte)((c) - 'A' + 10);
        }

        return b;
    }

    private byte[] getDataFromHexString(String hexString)
    {
        byte[] bytes = new byte[]{};

        hexString = hexString.replace("-", "");

        if(hexString.length() == 32)
        {
            hexString = hexString.toUpperCase(Locale.US);

            bytes = new byte[16];

            for(int i=0; i<bytes.length; i++)
            {
                // The even-position character gives the high nibble and the odd one the low
                // nibble: "A5" gives 0xA0 | 0x05 = 0xA5.
                bytes[i] = (byte) (char2Hex(hexString.charAt(i*2)) << 4);
                bytes[i] |= char2Hex(hexString.charAt(i*2 + 1));
            }
        }

        return bytes;
    }

    /**
     * Each constant's value equals its declaration position, 0 to 15. The first eight match
     * BCBeaconFirmware$BCBeaconCommandState in name and value.
     */
    public enum BCBeaconCommandState
    {
        BC_BEACON_COMMAND_STATE_UNKNOWN("Unknown", 0),
        BC_BEACON_COMMAND_STATE_READY("Ready", 1),
        BC_BEACON_COMMAND_STATE_PREPARING_FOR_CONNECTION("Preparing For Connection", 2),
        BC_BEACON_COMMAND_STATE_CONNECTING("Connecting", 3),
        BC_BEACON_COMMAND_STATE_CONNECTED("Connected", 4),
        BC_BEACON_COMMAND_STATE_DISCONNECTING("Disconnected", 5),
        BC_BEACON_COMMAND_STATE_FINISHED("Finished", 6),
        BC_BEACON_COMMAND_STATE_FAILED("Failed", 7),
        BC_BEACON_COMMAND_STATE_LOGIN_READ_WATER("login read water", 8),
        BC_BEACON_COMMAND_STATE_LOGIN_WRITE_MILK("login write milk", 9),
        BC_BEACON_COMMAND_STATE_WRITE_CONTROL_DATA("write control data" , 10),
        BC_BEACON_COMMAND_STATE_WRITE_UUID("write uuid", 11),
        BC_BEACON_COMMAND_STATE_WRITE_VERSION("write version", 12),
        BC_BEACON_COMMAND_STATE_CONFIRM_VERSION("confirm version", 13),
        BC_BEACON_COMMAND_STATE_REFRESH_BEACON("refresh beacon", 14),
        //write data block
        BC_BEACON_COMMAND_STATE_CONTINUE_BLOCK_DATA("continue block data", 15);
        private String mDisplayName;

        public final String getDisplayName()
        {
            return mDisplayName;
        }

        private int mValue;

        public final int getValue()
        {
            return mValue;
        }

        BCBeaconCommandState(String displayName, int value)
        {
            mDisplayName = displayName;
            mValue = value;
        }
    }
};
