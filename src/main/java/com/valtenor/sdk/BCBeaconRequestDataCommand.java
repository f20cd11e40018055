/*
 * Reads data from a beacon over Bluetooth GATT by sending one request string at a time and
 * collecting one response string for each. prepareForConnection connects and installs
 * serviceDiscoveryCallback. Once services are found, that callback takes the first request, turns
 * on indications for the read characteristic, and hands over to
 * callbackReadIndicatorCharacteristic. That callback then does three jobs: it sends request
 * packages to the control characteristic, rebuilds each response from indication fragments, and
 * moves on to the next request until every request has an answer. The send buffer, receive buffer,
 * offsets and queue are shared between the two callbacks and assume one event at a time.
 */
package com.valtenor.sdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * use this command to read data from peripheral
 */
@TargetApi(18)
public class BCBeaconRequestDataCommand extends BCBeaconCommand {

	protected static final String TAG = "BCBeaconRequestDataCommand";
	private static final UUID UUID_INDICATOR = UUID
			.fromString("EB459771-C9D6-4841-8748-DF477740AC0B");
	private static final UUID UUID_CONTROL = UUID
			.fromString("67A29537-CA4A-4536-ABEC-8B5C0A5B425B");

	
	private BCBeaconCommandManagerCallback mgrCallback;
	private BluetoothGatt gatt;
	private BluetoothGattService service;

	private List<String> requestDataArray;
	private Queue<String> requestQueue;
	public List<Object> responseDataArray;

	private byte[] receivingBuffer;
	private int receivingBufferOffset;

	private byte[] sendingBuffer;
	private int sendingBufferOffset;

	
	private int retryCountForOneRequestData;
	private boolean rediscovering;


	/**
	 * Runs after service discovery. It also runs again after each rediscovery it triggers itself,
	 * and the rediscovering flag stops that second pass from taking a new request off the queue.
	 */
	BCBeaconCommandResultCallback serviceDiscoveryCallback = new BCBeaconCommandResultCallback() {
		@Override
		public void onSuccess(Object result) {
			setState(BCBeaconCommandState.BC_BEACON_COMMAND_STATE_CONNECTED);
			setProgress(20);
			// If the queue is already empty, sendNextRequest has already disconnected and finished
			// the command, so nothing more is done here.
			if (!rediscovering && sendNextRequest() == false)
				return;
			rediscovering = false;

			if (!checkBluetoothGatt()) {
				failedWithErrorDescription("getBeaconCommandManagerCallback is null");
				return;
			}

			BluetoothGattCharacteristic readChar = service
					.getCharacteristic(UUID_INDICATOR);
			BluetoothGattCharacteristic writeChar = service
					.getCharacteristic(UUID_CONTROL);

			// Missing characteristics lead to a new discovery with this same callback, up to
			// retryCountForOneRequestData times. That count is reset to the number of requests by
			// every call to sendNextRequest, so with three requests there are three rediscovery
			// attempts before the command fails.
			if (readChar == null || writeChar == null) {
				if (retryCountForOneRequestData > 0) {
					rediscovering = true;
					gatt.discoverServices();
					setBeaconCommandResultCallback(serviceDiscoveryCallback);
					retryCountForOneRequestData--;
				} else {
					failedWithErrorDescription("missing read or write char in gatt service");
				}
				return;
			}

			// Writing ENABLE_INDICATION_VALUE to this descriptor turns on indications. The result
			// of the write comes back to the next callback as a BluetoothGattDescriptor, and that
			// is what starts the sending.
			gatt.setCharacteristicNotification(readChar, true);
			BluetoothGattDescriptor desc = readChar
					.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
			desc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			gatt.writeDescriptor(desc);

			setBeaconCommandResultCallback(callbackReadIndicatorCharacteristic);
		}

	};
	protected BCBeaconCommandResultCallback callbackReadIndicatorCharacteristic = new BCBeaconCommandResultCallback() {
		@Override
		public void onSuccess(Object result) {
			// A descriptor result means indications are on, so the first package of the current
			// request goes out.
			if (result instanceof BluetoothGattDescriptor) {
				Log.d(TAG, "ondescriptorwrite called back");
				
				BluetoothGattCharacteristic writeChar = service
						.getCharacteristic(UUID_CONTROL);

				writeNextDataPackageToChar(writeChar);
				setProgress(25);
				return;
			}
			
			BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) result;
			if (characteristic == null) {
				failedWithErrorDescription("BluetoothGattCharacteristic from callbackReadIndicatorCharacteristic is null");
				return;
			}

			if (characteristic.getUuid().compareTo(UUID_INDICATOR) == 0) {
				byte[] value = characteristic.getValue();
				if (value == null || value.length == 0)
					return;
				// the first byte holds the total length of the response
				int totalLen = value[0] & 0xFF;
				if (totalLen == 0) {
					failedWithErrorDescription("invalid response length from peripheral");
					return;
				}

				if (receivingBuffer == null) {
					receivingBuffer = new byte[totalLen];
					receivingBufferOffset = 0;
				}
				// Only the first fragment sets the size, so the length byte on later fragments is
				// ignored.
				totalLen = receivingBuffer.length;

				// Each fragment holds a length byte and then up to 19 data bytes, and the copy is
				// capped by the room left in the buffer. For a 30-byte response, the first 20-byte
				// fragment copies 19 bytes and the next copies at most 11.
				int len = Math.min(Math.min(19, value.length - 1),
						receivingBuffer.length - receivingBufferOffset);
				System.arraycopy(value, 1, receivingBuffer,
						receivingBufferOffset, len);
				receivingBufferOffset += len;

				
				// Progress covers 25 to 95 across all requests. With 2 requests, 1 response done
				// and 10 of 20 bytes received, it is 25 + 35 + 17.5 = 77.5, which becomes 77.
				int percent = (int) (25 + (float) responseDataArray.size() * 70
						/ (float) requestDataArray.size() + (float) receivingBufferOffset
						* 70 / totalLen / requestDataArray.size());
				setProgress(percent);
				
				if (receivingBufferOffset >= totalLen) {
					// The bytes are decoded with the platform default charset.
					String data = new String(receivingBuffer);
					receivingBuffer = null;
					receivingBufferOffset = 0;
					responseDataArray.add(data);

					if (getBeaconCommandCallback() != null) {
						getBeaconCommandCallback().onDidResponseData(data);
					}

					// all responses are received
					if (responseDataArray.size() == requestDataArray.size()) {
						disconnect();
						mBeacon.needsToRediscoverPeripheral();
						setProgress(100);
						finish();
					} else {
						sendNextRequest();
						BluetoothGattCharacteristic writeChar = service
								.getCharacteristic(UUID_CONTROL);
						writeNextDataPackageToChar(writeChar);
					}
				}

			} else if (characteristic.getUuid().compareTo(UUID_CONTROL) == 0) {
				// A control result means the last package was written. The next package is sent
				// only while request bytes remain, and after that the command waits for
				// indications.
				if (sendingBufferOffset < sendingBuffer.length) {
					writeNextDataPackageToChar(characteristic);
				}
			} else {
				Log.d(TAG, "unknown uuid:"
						+ characteristic.getUuid().toString());
			}

		}

	};

    /**
     * Request data initializer
     * @param beacon BCBeacon instance
     * @param identifier beacon ID
     */
	public BCBeaconRequestDataCommand(BCBeacon beacon, String identifier) {
		super(beacon, identifier);

		requestDataArray = new ArrayList<String>();
		requestQueue = new ConcurrentLinkedQueue<String>();
		retryCount = 5;
	}

    /**
     * Set request data by list of String
     * @param reqDataArray String that stored in a List
     */
	public void setRequestData(List<String> reqDataArray) {
		// The queue is added to and not cleared, so strings already queued stay in front. This
		// must be called before prepareForConnection, because responseDataArray is only created
		// here and the callbacks use it.
		requestDataArray.clear();
		requestDataArray.addAll(reqDataArray);
		requestQueue.addAll(requestDataArray);

		responseDataArray = new ArrayList<Object>();
	}

    /**
     * Set one request data by String
     * @param reqData one single String
     */
	public void setRequestData(String reqData) {
		requestDataArray.clear();
		requestDataArray.add(reqData);
		requestQueue.addAll(requestDataArray);

		responseDataArray = new ArrayList<Object>();
	}

    /**
     * Set number of attempt retries
     * @param cnt retry times
     */
	public void setRetryCount(int cnt) {
		retryCount = cnt;
	}

	@Override
	public void prepareForConnection() {
		setState(BCBeaconCommandState.BC_BEACON_COMMAND_STATE_PREPARING_FOR_CONNECTION);
		// start connecting
		connect();
		setBeaconCommandResultCallback(serviceDiscoveryCallback);
	}



	private boolean checkBluetoothGatt() {
		mgrCallback = getBeaconCommandManagerCallback();
		if (mgrCallback == null)
			return false;
		gatt = mgrCallback.getBluetoothGatt();
		if (gatt == null)
			return false;
		service = mgrCallback.getBluetoothGattService();
		if (service == null)
			return false;
		return true;
	}

	/**
	 * Takes the next request off the queue and resets the send buffer. On an empty queue it
	 * disconnects, marks the peripheral for rediscovery, sets progress to 100, finishes the
	 * command and returns false.
	 */
	private boolean sendNextRequest() {
		retryCountForOneRequestData = requestDataArray.size();
		if (requestQueue.peek() == null) {
			Log.d(TAG, "reqQueue is empty");
			disconnect();
			mBeacon.needsToRediscoverPeripheral();
			setProgress(100);
			finish();
			return false;
		}

		String strReq = requestQueue.poll();
		sendingBuffer = strReq.getBytes();
		sendingBufferOffset = 0;
		return true;
	}




	protected void writeNextDataPackageToChar(
			BluetoothGattCharacteristic writeChar) {
		// each package: opcode, 0xF0, total length, then up to 17 data bytes
		int dataLen = Math.min(17, sendingBuffer.length - sendingBufferOffset);
		byte[] data = new byte[dataLen + 3];
		data[0] = (byte) BCBeaconFirmware$BCBeaconOpcode.BC_BEACON_OPCODE_REQUEST_DATA
				.getValue();
		data[1] = (byte) 0xF0;
		data[2] = (byte) sendingBuffer.length;
		System.arraycopy(sendingBuffer, sendingBufferOffset, data, 3, dataLen);
		writeChar.setValue(data);
		gatt.writeCharacteristic(writeChar);

		sendingBufferOffset += dataLen;

	}

}
