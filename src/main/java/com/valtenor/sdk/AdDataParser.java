/*
 * Static helpers cover network and time checks, RSSI distance estimates, list filtering and
 * sorting, version comparison, AES string encryption, beacon keys and ad-type codes. They also
 * decode beacon advertisement byte arrays into string-keyed maps. Every filter helper passes a
 * predicate object to filterList. Each field parser reads a fixed offset and returns null when the
 * array is null or too short, and parseAdvertisementData leaves such fields out of the map. An
 * instance is the listener for an app-token verification request: it writes the result straight
 * into the account manager's package-visible fields and then notifies the optional callback.
 */
package com.valtenor.sdk;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.valtenor.sdk.BCBeacon.BCProximity;
import com.valtenor.sdk.BCBeaconUpdates.BCBeaconAdType;
import com.valtenor.sdk.BCSite.BCSiteState;
import com.valtenor.sdk.ValteNorSDK.BCAppTokenVerificationStatus;

import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import static com.valtenor.sdk.BCBeaconUpdates.BCBeaconAdType.*;

/**
 * Instances only handle the app-token verification result; the static members are stand-alone
 * helpers that need no instance.
 */
class AdDataParser implements OperationListener {
    /**
     * The account manager whose mVerifiedApp and mAppTokenStatus the two operation callbacks
     * overwrite.
     */
    private       BCAccountManager         accountManager;
    /**
     * May be null; both the success and error paths check it before notifying.
     */
    private final BCAccountManagerCallback callback;

    AdDataParser(final BCAccountManager accountManager, final BCAccountManagerCallback callback) {
        super();
        this.accountManager = accountManager;
        this.callback = callback;
    }

     /**
      * True only when a context is given and the active network's type is Wi-Fi or mobile; no
      * active network or any other transport type gives false.
      */
     public static boolean isNetworkAvailable(Context context)
     {
            if (context != null)
            {
                   ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                   NetworkInfo activeNetwork = cm.getActiveNetworkInfo();


                   if(activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI  || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) )
                   {
                          return true;
                   }
            }
            return false;
     }

    /* True if the timestamp is missing or older than 30 minutes */
     public static boolean isTimestampStale(final Date timestamp)
            {

                   // Elapsed time is measured in whole seconds against the current clock.
                   long stale = 0;
                   if ( timestamp == null) {
                          return true;
                   }

                   Date now = new Date();
                   // Integer division truncates, so 1800.9 seconds counts as 1800.
                   stale = ( now.getTime() - timestamp.getTime() ) / 1000;

                   // The comparison is strict, so exactly 1800 seconds is still fresh; a timestamp
                   // in the future gives a negative age and is never stale.
                   return stale > (30 * 60);


            }

    public static boolean isBlank(String testString) {
        return testString == null || testString.trim().length() == 0;
    }
    /* Estimate distance from advertised RSSI and TX power */
    public static double estimateDistance (int advertisedRssi, int advertisedTxPower){
        // Computes 10 raised to (rssi - txPower) / -20, a log-distance estimate with exponent 2.
        // Example: rssi -79 and tx -59 give -20 / -20 = 1, so 10; equal values give 1.
        return Math.pow(10, (advertisedRssi - advertisedTxPower) / (-10.0f * 2.0f));
    }

    /**
     * Builds a new list of the elements for which predicate.apply returns true, keeping input
     * order and leaving input unchanged; every filter helper below goes through here.
     */
    public static <T> List<T> filterList( final List<T> input, final BCPredicate<T> predicate) {

        final List<T> result = new ArrayList<T>();
        for (final T t : input) {
            if (predicate.apply(t)) {
                result.add(t);
            }
        }
        return result;
    }

    /* Format the date as an ISO 8601 string in UTC */
    public static String formatUtcDate (final Date date){

        // A new formatter is built on each call, so concurrent callers never share a
        // SimpleDateFormat, which is not thread-safe. The literal Z suffix holds only because the
        // zone is set to UTC next; epoch 0 formats as 1970-01-01T00:00:00Z.
        final SimpleDateFormat mUtcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        mUtcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return mUtcDateFormat.format(date);
    }

    // AES-encrypts the value and returns it Base64-encoded
    public static String encryptString(final String value)
    {
        // Stays null when encryption throws one of the caught exceptions; each of those is only
        // logged under the SecurityUtils tag.
        String output = null;

        Cipher cipher = null;
        try {
            // The bare "AES" transformation leaves the mode and padding to the provider's default,
            // and decryptString must request the same transformation.
            cipher = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            Log.e("SecurityUtils", e.toString());
        } catch (NoSuchPaddingException e) {
            Log.e("SecurityUtils", e.toString());
        }

        // Now specify the encrypt mode.
        SecretKey secretKey = new SecretKeySpec("AES_KEY_16_CHARS".getBytes(),"AES");
        try {
            // The key comes from the fixed string's bytes; decryptString builds the same key, so
            // the two methods round-trip.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        } catch (InvalidKeyException e) {
            Log.e("SecurityUtils", e.toString());
        }

        // Now actually encrypt the text
        try {
            // getBytes uses the platform default charset, and Base64.DEFAULT wraps the output into
            // lines; decryptString reverses both steps.
            output = Base64.encodeToString(cipher.doFinal(value.getBytes()), Base64.DEFAULT);
        } catch (IllegalBlockSizeException e) {
            Log.e("SecurityUtils", e.toString());
        } catch (BadPaddingException e) {
            Log.e("SecurityUtils", e.toString());
        }

        return output;
    }

    /**
     * Keeps beacons accepted by a BeaconProximityPredicate built from the requested proximity.
     */
    public static List<BCBeacon> filterBeaconsByProximity( final List<BCBeacon> beacons, final BCProximity proximity) {
        return filterList(beacons, new BeaconProximityPredicate(proximity));
    }

    public static List<BCSiteActivityMonitor> filterMonitorsByState( final List<BCSiteActivityMonitor> monitors, final BCSiteState siteState ) {
        return filterList(monitors, new SiteStatePredicate(siteState));
    }

    /**
     * Returns 1 if version1 is greater, -1 if version2 is greater and 0 if they are equal,
     * comparing dot-separated integer segments from left to right. A non-numeric segment makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int compareVersions (String version1, String version2){
        int ret = 0;
        // split takes a regex, hence the escaped dot. The ArrayList copy is needed because
        // Arrays.asList is fixed-size and the padding below appends to it.
        List<String> v1List = new ArrayList<String>(Arrays.asList(version1.split("\\.")));
        List<String> v2List = new ArrayList<String>(Arrays.asList(version2.split("\\.")));

        //make both arrays equal length
               if (v1List.size() < v2List.size()) {
                      // Padding with "0" makes "1.2" equal to "1.2.0".
                      while (v1List.size() != v2List.size()) {
                             v1List.add("0");
                      }
               } else if (v1List.size() > v2List.size()) {
                      while (v1List.size() != v2List.size()) {
                             v2List.add("0");
                      }
               }

               // The first differing segment decides and the loop stops there. Example: "1.10" vs
               // "1.9" compares 10 with 9 and returns 1, unlike a plain string comparison.
               for (int i = 0; i < v1List.size(); i++) {
                      int parsed1 = Integer.parseInt(v1List.get(i));
                      int parsed2 = Integer.parseInt(v2List.get(i));


                      if (parsed1 != parsed2) {
                             if (parsed1 > parsed2) {
                                    ret = 1;
                                    //version1 is greater!
                                    break;
                             } else if (parsed1 < parsed2) {
                                    ret = -1;
                                    //version2 is greater!
                                    break;
                             }
                      }
               }

        return ret;
    }

    public static List<BCBeacon> filterBeaconsById(final List<BCBeacon> beacons, final String siteId) {
        // Filtering uses SiteIdPredicate with the given id.
        return filterList(beacons, new SiteIdPredicate(siteId));
    }

    public static List<BCSite> filterSitesByLocation(final List<BCSite> sites, final Location location, final double radiusKm) {
        // Keeps sites that NearLocationPredicate accepts for the given location and radius in
        // kilometres.
        return filterList(sites, new NearLocationPredicate(location, radiusKm));
    }

    /**
     * Reverses encryptString: Base64-decodes with flags 0, decrypts with the same key and
     * transformation, and builds a String with the platform default charset. A caught crypto
     * exception is logged and the method returns null.
     */
    public static String decryptString(final String value) {

        String output = null;

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            Log.e("SecurityUtils", e.toString());
        } catch (NoSuchPaddingException e) {
            Log.e("SecurityUtils", e.toString());
        }

        // Now specify the decrypt mode.
        SecretKey secretKey = new SecretKeySpec("AES_KEY_16_CHARS".getBytes(),"AES");
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
        } catch (InvalidKeyException e) {
            Log.e("SecurityUtils", e.toString());
        }

        // Now actually decrypt the text
        try {
            byte[] data = Base64.decode(value, 0);
            byte[] decdata = cipher.doFinal(data);
            output = new String(decdata);
        } catch (IllegalBlockSizeException e) {
            Log.e("SecurityUtils", e.toString());
        } catch (BadPaddingException e) {
            Log.e("SecurityUtils", e.toString());
        }

        return output;
    }

    public static List<BCLocalNotification> filterLocalNotifications(final List<BCLocalNotification> notifications, final BCSite site, final Date date) {
        // Keeps the notifications that NotificationFirePredicate accepts for the given site and
        // date.
        return filterList(notifications, new NotificationFirePredicate(site, date));
    }

    public static List<BCTeam> filterTeamsByName(final List<BCTeam> teams, final String name) {
        // Filtering uses TeamOwnerPredicate with the given name.
        return filterList(teams, new TeamOwnerPredicate(name));
    }

    /**
     * One shift-register step: the feedback bit b is the XOR of bits 0, 2, 3 and 5 of x, and the
     * result is x shifted right by one with b placed at bit 15. Example: x = 1 gives b = 1, so the
     * result is 0x8000. Bits of x above 16 survive the shift, which is why callers mask the result
     * with 0xFFFF.
     */
    public static long mixBits(long x) {
        long b = 0;
        long c = 0;

        b = ((x >>> 0) ^ (x >>> 2) ^ (x >>> 3) ^ (x >>> 5)) & 1;
        c = (b << 15) | (x >>> 1);

        return c;
    }

    public static String buildBeaconKey(final String uuid, final Integer major, final Integer minor)  {
        // Joins uuid, major and minor with colons. A minor or major that is null or not positive
        // drops the trailing parts, and a blank uuid gives null. Examples: ("U", 5, 7) gives
        // "U:5:7", ("U", 5, 0) gives "U:5" and ("U", 0, 0) gives "U".
        return ((!isBlank(uuid)) ?
                        ((minor != null && minor > 0) ? uuid + ":" + major + ":" + minor :
                                ((major != null && major > 0) ? uuid + ":" + major : "" + uuid)) :
                                null);
    }

    public static <T> List<T> filterByFlag( final List<T> items, final boolean flag ) {
        // Filtering uses SyncedStatePredicate with the flag.
        return filterList(items, new SyncedStatePredicate(flag));
    }

    /**
     * Sorts a copy, so the caller's list keeps its order; the direction is passed to
     * BeaconAccuracyComparator.
     */
    public static List<BCBeacon> sortBeacons(final List<BCBeacon> input, final boolean asc)  {
          List<BCBeacon> output = new ArrayList<BCBeacon>(input);
           Collections.sort(output, new BeaconAccuracyComparator(asc));
        return output;
    }

    public static <T> List<T> filterByString(final List<T> items, final String filter) {
        // Filtering uses TeamIdPredicate with the filter string.
        return filterList(items, new TeamIdPredicate(filter));
    }

    /**
     * Stores the ValteNorSDK_APP parcelable, marks the token VERIFIED and only then calls back. A
     * handler that reads getVerifiedApp or getAppTokenStatus therefore already sees the new
     * values.
     */
    @Override
    public void onOperationSuccess(final BCOperation op, final Bundle results) {
        accountManager.mVerifiedApp = results.getParcelable("ValteNorSDK_APP");
        accountManager.mAppTokenStatus = BCAppTokenVerificationStatus.BC_APP_TOKEN_VERIFICATION_STATUS_VERIFIED;
        if (callback != null) {
            callback.onDidVerifyApp(accountManager.getVerifiedApp());
        }
    }

    /**
     * Unlike sortBeacons, this sorts the given list itself and returns that same list, so the
     * caller's list is reordered.
     */
    public static List<BCTeam> sortTeams(final List<BCTeam> input, final boolean asc) {
         List<BCTeam> output = input;
         Collections.sort(output, new TeamNameComparator(asc));
         return output;
    }

    /**
     * Left empty; this listener reacts only in onOperationSuccess and onOperationError.
     */
    @Override
    public void onSuccess(Bundle successBundle) {

    }

        /**
         * Maps codes 0 to 6 onto ad types. Code 5 maps to IBEACON_4 and code 6 to SECURE_2, so the
         * numbers do not follow the enum names' order. Code 0 and every code outside 1 to 6 give
         * UNKNOWN.
         */
        public static BCBeaconAdType toAdType(int intType) {
                   if ( intType == 0 ) {
                          return BC_BEACON_AD_TYPE_UNKNOWN;
                   }
                   if ( intType == 1 ) {
                          return BC_BEACON_AD_TYPE_SPHYNX_1;
                   }
                   if ( intType == 2 ) {
                          return BC_BEACON_AD_TYPE_IBEACON_2;
                   }
                   if ( intType == 3 ) {
                          return BC_BEACON_AD_TYPE_IBEACON_3;
                   }
                   if ( intType == 4 ) {
                          return BC_BEACON_AD_TYPE_SECURE_1;
                   }
                   if ( intType == 5 ) {
                          return BC_BEACON_AD_TYPE_IBEACON_4;
                   }
                   if ( intType == 6 ) {
                          return BC_BEACON_AD_TYPE_SECURE_2;
                   }
                   return BC_BEACON_AD_TYPE_UNKNOWN;
            }



    /**
     * Reads a fixed layout: byte 2 packs the ad type and mode id, bytes 3-4 the model, 5-6 the
     * firmware, 7-8 the major, 9-10 the minor, 11-12 the target speed, then single bytes 13 to 16
     * for loudness, tx power, measured power and battery. Every value is stored as a string. data
     * needs at least 3 bytes, because byte 2 is indexed without a check.
     */
    static Map<String, String> parseAdvertisementData(byte[] data, Set<String> knownProximityUuids) {
        Map<String, String> dataDict = new HashMap<String, String>();
        byte adType = (byte)(data[2] & 0x0F);
        // The right shift on a byte is arithmetic, so a byte with its top bit set gives a negative
        // mode id; 0x95 gives -7, and the check below then leaves the mode out.
        byte modeId = (byte)(data[2] >> 4);
        dataDict.put("BC_AD_DATA_TYPE_KEY", "BC_AD_DATA_TYPE_VALTENOR_IBEACON_KEY");
        dataDict.put("BC_VALTENOR_AD_DATA_TYPE_KEY", HexUtils.toHexString(new byte[]{adType}, false));
        if (modeId > 0) {
            dataDict.put("BC_VALTENOR_AD_DATA_BEACON_MODE_ID_KEY", HexUtils.toHexString(new byte[]{modeId}, false));
        }
        String modelNumber = parseModelNumber(data, 3);
        if (modelNumber != null) {
            dataDict.put("BC_VALTENOR_AD_DATA_MODEL_NUMBER_KEY", modelNumber);
        }
        String firmwareVersion = parseFirmwareVersion(data, 5);
        if (firmwareVersion != null) {
            dataDict.put("BC_VALTENOR_AD_DATA_FIRMWARE_VERSION_KEY", firmwareVersion);
        }
        Integer targetSpeedInMilliseconds = parseTargetSpeed(data, 11);
        if (targetSpeedInMilliseconds != null) {
            dataDict.put("BC_VALTENOR_AD_DATA_TARGET_SPEED_IN_MILLISECONDS_KEY", targetSpeedInMilliseconds.toString());
        }
        Integer beaconLoudnessLevel = parseBeaconLoudness(data, 13);
        if (beaconLoudnessLevel != null) {
            dataDict.put("BC_VALTENOR_AD_DATA_BEACON_LOUDNESS_LEVEL_KEY", beaconLoudnessLevel.toString());
        }
        Integer txPowerLevel = parseTxPower(data, 14);
        if (txPowerLevel != null) {
            dataDict.put("BC_VALTENOR_AD_DATA_TX_POWER_LEVEL_KEY", txPowerLevel.toString());
        }
        Integer measuredPowerAtOneMeter = parseMeasuredPower(data, 15);
        if (measuredPowerAtOneMeter != null) {
            dataDict.put("BC_VALTENOR_AD_DATA_MEASURED_POWER_AT_1_METER_KEY", measuredPowerAtOneMeter.toString());
        }
        Integer batteryLevel = parseBatteryLevel(data, 16);
        if (batteryLevel != null) {
            dataDict.put("BC_VALTENOR_AD_DATA_BATTERY_LEVEL_KEY", batteryLevel.toString());
        }
        // Start of the UUID fragment: byte 17 normally, or byte 18 when ad type 3 or higher spends
        // byte 17 on a version.
        int idx = 17;
        if (adType >= 3) {
            Integer version = parseBeaconVersion(data, 17);
            if (version != null) {
                dataDict.put("BC_VALTENOR_AD_DATA_VERSION_KEY", version.toString());
            }
            idx++;
        }
        // the proximity UUID part always ends at byte 26
        String proximityUuidString = parseProximityUuid(data, idx, 26 - idx, knownProximityUuids);
        if (proximityUuidString != null) {
            dataDict.put("BC_VALTENOR_AD_DATA_PROXIMITY_UUID_STRING_KEY", proximityUuidString);
        }
        // Major and minor sit at fixed offsets 7 and 9, whatever idx is.
        Integer major = parseMajor(data, 7);
        if (major != null) {
            dataDict.put("BC_VALTENOR_AD_DATA_MAJOR_KEY", major.toString());
        }
        Integer minor = parseMinor(data, 9);
        if (minor != null) {
            dataDict.put("BC_VALTENOR_AD_DATA_MINOR_KEY", minor.toString());
        }
        return dataDict;
    }

    /**
     * Builds a 16-bit seed by XORing bytes 3-4 with the two bytes after proximityUuidPtr. Four
     * chained mixBits steps then turn the seed into keys: three keys XOR the byte pairs at ptr+4
     * to ptr+9 into a 6-byte Bluetooth address, and the fourth XORs ptr+10 and ptr+11 into a
     * sequence number. Null or too-short data yields an empty map.
     */
    static Map<String, String> parseSecureBeaconData (byte[] data, int proximityUuidLength, int proximityUuidPtr)
    {
        Map<String, String> dataDict = new HashMap<String, String>();
        long rawAddr;
        long rawSN;
        long mixedAddr0;
        long mixedAddr1;
        long mixedAddr2;
        long mixedAddr3;
        byte[] decryptedBluetoothAddress = new byte[6];
        String decryptedBluetoothAddressStr = null;
        long sequenceNumberBuffer = 0;
        Long sequenceNumberBufferWrapper = null;
        // The highest index read is ptr + 11, so 12 + ptr bytes are needed, and the max with 3
        // still covers bytes 3 and 4 when ptr is small. Example: ptr 17 needs 29 bytes.
        int minYieldLegnth = 12 + Math.max(proximityUuidPtr, 3);

        if(data != null && data.length >= minYieldLegnth)
        {
            // Big-endian 16 bits: the high byte is shifted and masked to 0xFFFF to drop sign
            // extension, and the low byte is masked with 0xFF. Example: 0x12, 0xAB give 0x12AB.
            rawAddr = 0 | (((int)(data[3 + 0] << 8 & 0xFFFF)) | (int)(data[3 + 1] & 0xFF));
            rawSN = 0 | (((int)(data[proximityUuidPtr + 1] << 8 & 0xFFFF)) | (int)(data[proximityUuidPtr + 2] & 0xFF));

            // Each step's output is masked back to 16 bits before it feeds the next one.
            mixedAddr0  = mixBits(rawSN ^ rawAddr) & 0xFFFF;
            mixedAddr1  = mixBits(mixedAddr0)      & 0xFFFF;
            mixedAddr2  = mixBits(mixedAddr1)      & 0xFFFF;
            mixedAddr3  = mixBits(mixedAddr2)      & 0xFFFF;

            // each pair yields a high byte and a low byte
            decryptedBluetoothAddress[0] =  (byte)((mixedAddr0                                                       ^ ((int)(data[proximityUuidPtr + 4] << 8 & 0xFFFF) | (int)(data[proximityUuidPtr + 5] & 0xFF))) >>> 8);
            // The byte cast keeps only the low 8 bits of the XOR; the line above shifts right by 8
            // first so it takes the high byte.
            decryptedBluetoothAddress[1] =  (byte)((mixedAddr0                                                       ^ ((int)(data[proximityUuidPtr + 4] << 8 & 0xFFFF) | (int)(data[proximityUuidPtr + 5] & 0xFF))));
            decryptedBluetoothAddress[2] =  (byte)((mixedAddr1                                                       ^ ((int)(data[proximityUuidPtr + 6] << 8 & 0xFFFF) | (int)(data[proximityUuidPtr + 7] & 0xFF))) >>> 8);
            decryptedBluetoothAddress[3] =  (byte)((mixedAddr1                                                       ^ ((int)(data[proximityUuidPtr + 6] << 8 & 0xFFFF) | (int)(data[proximityUuidPtr + 7] & 0xFF))));
            decryptedBluetoothAddress[4] =  (byte)((mixedAddr2                                                       ^ ((int)(data[proximityUuidPtr + 8] << 8 & 0xFFFF) | (int)(data[proximityUuidPtr + 9] & 0xFF))) >>> 8);
            decryptedBluetoothAddress[5] =  (byte)((mixedAddr2                                                       ^ ((int)(data[proximityUuidPtr + 8] << 8 & 0xFFFF) | (int)(data[proximityUuidPtr + 9] & 0xFF))));
            // Masking keeps the sequence number in 0 to 65535.
            sequenceNumberBuffer         = (long)((mixedAddr3                                                       ^ ((int)(data[proximityUuidPtr + 10] << 8 & 0xFFFF) | (int)(data[proximityUuidPtr + 11] & 0xFF))) & 0xFFFF);
            sequenceNumberBufferWrapper = Long.valueOf(sequenceNumberBuffer);

            decryptedBluetoothAddressStr = HexUtils.toHexString(decryptedBluetoothAddress, false);
        }

        // Both values are set only inside the length check, so short input leaves these keys out.
        if ( decryptedBluetoothAddressStr != null)
        {
            dataDict.put("BC_VALTENOR_AD_DATA_BLUETOOTH_ADDRESS_STRING_KEY", decryptedBluetoothAddressStr);
        }
        if ( sequenceNumberBufferWrapper != null)
        {
            dataDict.put("BC_VALTENOR_AD_DATA_SEQUENCE_NUMBER_KEY", sequenceNumberBufferWrapper.toString());
        }

        return dataDict;
    }

    /**
     * Hex-encodes proximityUuidLength bytes starting at proximityUuidPtr. With a non-empty known
     * set, it returns the first known UUID whose dash-free last 2 * length hex digits match
     * case-insensitively, or null if none match. Without a known set, it returns the hex formatted
     * 8-4-4-4-12 only when there are at least 16 bytes, so the 8- or 9-byte fragments from
     * parseAdvertisementData give null.
     */
    static String parseProximityUuid(byte[] data, int proximityUuidPtr, int proximityUuidLength, Set<String> knownProximityUuids){
        String proximityUuidString = null;
        if(!(data == null || data.length < proximityUuidPtr + proximityUuidLength)){
            byte[] proximityUuidData = Arrays.copyOfRange(data, proximityUuidPtr, proximityUuidPtr + proximityUuidLength);
            if (!(proximityUuidData == null)){
                proximityUuidString = HexUtils.toHexString(proximityUuidData, false);
                if (knownProximityUuids != null && knownProximityUuids.size() > 0){
                    Iterator iter = knownProximityUuids.iterator();
                    String knownProximityUuid;
                    while(iter.hasNext()){
                        knownProximityUuid = iter.next().toString();
                        String uuid = knownProximityUuid.replace("-", "");
                        // Each known UUID must have at least 2 * proximityUuidLength hex digits
                        // once dashes are removed, or substring throws. Example: an 8-byte
                        // fragment is compared with the last 16 digits.
                        uuid = uuid.substring(uuid.length() - (2 * proximityUuidLength));
                        if (proximityUuidString.equalsIgnoreCase(uuid)){
                            return knownProximityUuid;
                        }
                    }
                }
                else if (proximityUuidString.length() >= (4 * 8)){
                    // Splits the first 32 hex digits at 8, 12, 16 and 20 into the usual UUID
                    // groups; any digits past 32 are dropped.
                    proximityUuidString = proximityUuidString.substring(0, (4 * 2)) + "-" + proximityUuidString.substring((4 * 2), (4 * 3)) + "-" + proximityUuidString.substring((4 * 3), (4 * 4)) + "-" + proximityUuidString.substring((4 * 4), (4 * 5)) + "-" + proximityUuidString.substring((4 * 5), (4 * 8) );
                    return proximityUuidString;
                }
            }
        }
        return null;
    }

    /**
     * Unsigned big-endian 16-bit value from 0 to 65535, or null when data is null or too short.
     * Example: 0x01, 0x02 give 258.
     */
    static Integer parseMajor(byte[] data, int majorPtr){
        Integer majorInteger = null;
        if(!(data == null || data.length < majorPtr + 2)){
            byte[] majorData = Arrays.copyOfRange(data, majorPtr, majorPtr + 2);
            majorInteger = (int)(majorData[0] << 8 & 0xFFFF) | (int)(majorData[1] & 0xFF);
        }
        return majorInteger;
    }

    /**
     * Decodes the minor the same way parseMajor decodes the major, starting at minorPtr.
     */
    static Integer parseMinor(byte[] data, int minorPtr){
        Integer minorInteger = null;
        if(!(data == null || data.length < minorPtr + 2)){
            byte[] minorData = Arrays.copyOfRange(data, minorPtr, minorPtr + 2);
            minorInteger = (int)(minorData[0] << 8 & 0xFFFF) | (int)(minorData[1] & 0xFF);
        }
        return minorInteger;
    }

    /**
     * Hex-encodes 6 bytes at addressPtr. Only version "0.1.0" passes true to HexUtils.toHexString;
     * any other version, null included, passes false.
     */
    static String parseAddressForVersion(byte[] data, int addressPtr, String version){
        String address = null;
        if(!(data == null || data.length < addressPtr + 6)){
            byte[] addressData = Arrays.copyOfRange(data, addressPtr, addressPtr + 6);
            if(!(addressData == null)){
                if("0.1.0".equals(version)){
                    address = HexUtils.toHexString(addressData, true);
                }
                else{
                    address = HexUtils.toHexString(addressData, false);
                }
            }
        }
        return address;
    }

    /**
     * Hex-encodes bytes 3 and 4, prefixes "BC", drops one leading zero and inserts a dash before a
     * trailing letter. Example: hex 012A becomes BC12A and then BC12-A; hex 0120 becomes BC120.
     */
    static String parseModelNumber(byte[] data, int modelNumberPtr){
        String modelNumber = null;
        if(!(data == null || data.length < 5)){
            byte[] bytes = Arrays.copyOfRange(data, 3, 5);
            if(bytes != null){
                String modelNumberString;
                modelNumberString = HexUtils.toHexString(bytes, false);
                boolean hasLeading0 = modelNumberString.length() > 1 && modelNumberString.startsWith("0");
                boolean hasTrailingLetter = modelNumberString.length() > 1 && Character.isLetter(modelNumberString.charAt(modelNumberString.length() - 1));
                modelNumber = new String("BC");
                modelNumber += hasLeading0 ? modelNumberString.substring(1) : modelNumberString;
                //if last character is a letter, add a dash before it.
                if(hasTrailingLetter){
                    // The letter is removed here and added back after the dash; it is taken from
                    // the unprefixed hex, which ends with the same character.
                    modelNumber = modelNumber.substring(0, modelNumber.length()-1);
                    modelNumber += "-" + modelNumberString.charAt(modelNumberString.length() -1);
                }
            }
        }
        return modelNumber;
    }

    static String parseFirmwareVersion(byte[] data, int firmwareVersionPtr){
        String firmwareVersionString = null;
        if(!(data == null || data.length < 7)){
            byte[] bytes = Arrays.copyOfRange(data, 5, 7);
            if(!(bytes == null)){
                firmwareVersionString = HexUtils.toDottedHexString(bytes);
            }
        }
        return firmwareVersionString;
    }

    /**
     * Same unsigned big-endian 16-bit decoding as parseMajor, giving 0 to 65535.
     */
    static Integer parseTargetSpeed(byte[] data, int targetSpeedPtr){
        Integer targetSpeedInt = null;
        if(!(data == null || data.length < targetSpeedPtr + 2)){
            byte[] targetSpeedData = Arrays.copyOfRange(data, targetSpeedPtr, targetSpeedPtr + 2);
            if(!(targetSpeedData == null)){
                targetSpeedInt = (int)(targetSpeedData[0] << 8 & 0xFFFF) | (int)(targetSpeedData[1] & 0xFF);
            }
        }
        return targetSpeedInt;
    }

    /**
     * Signed byte value from -128 to 127 with no masking, so 0xFF reads as -1.
     */
    static Integer parseBeaconLoudness(byte[] data, int beaconLoudnessPtr){
        Integer beaconLoudnessInt = null;
        if(!(data == null || data.length < beaconLoudnessPtr + 1)){
            byte[] beaconLoudnessData = Arrays.copyOfRange(data, beaconLoudnessPtr, beaconLoudnessPtr + 1);
            if(!(beaconLoudnessData == null)){
                beaconLoudnessInt = (int)beaconLoudnessData[0];
            }
        }
        return beaconLoudnessInt;
    }

    static Integer parseTxPower(byte[] data, int txPowerPtr){
        Integer txPowerInt = null;
        if(!(data == null || data.length < txPowerPtr + 1)){
            byte[] txPowerBytes = Arrays.copyOfRange(data, txPowerPtr, txPowerPtr + 1);
            if(!(txPowerBytes == null)){
                Byte b = txPowerBytes[0];
                // The result is the signed byte value; 0xC5 gives -59.
                txPowerInt = b.intValue() <= 127 ? (int)b : b - 256;
            }
        }
        return txPowerInt;
    }

    static Integer parseMeasuredPower(byte[] data, int measuredPowerAtOneMeterPtr){
        Integer measuredPowerInt = null;
        if(!(data == null || data.length < measuredPowerAtOneMeterPtr + 1)){
            byte[] measuredPowerAtOneMeterData = Arrays.copyOfRange(data, measuredPowerAtOneMeterPtr, measuredPowerAtOneMeterPtr + 1);
            if(!(measuredPowerAtOneMeterData == null)){
                Byte b = measuredPowerAtOneMeterData[0];
                // Decoded as a signed byte like tx power; 0xC5 gives -59.
                measuredPowerInt = b.intValue() <= 127 ? (int)b : b - 256;
            }
        }
        return measuredPowerInt;
    }

    static Integer parseBatteryLevel(byte[] data, int batteryLevelPtr){
        Integer batteryLevelInt = null;
        if(!(data == null || data.length < batteryLevelPtr + 1)){
            byte[] batteryLevelBytes = Arrays.copyOfRange(data, batteryLevelPtr, batteryLevelPtr + 1);
            if(!(batteryLevelBytes == null)){
                // Signed byte value, so 0x64 gives 100 and 0xFF gives -1.
                batteryLevelInt = Byte.valueOf(batteryLevelBytes[0]).intValue();
            }
        }
        return batteryLevelInt;
    }

    static Integer parseBeaconVersion(byte[] data, int versionPtr){
        Integer versionInt = null;
        if(!(data == null || data.length < versionPtr + 1)){
            byte[] versionBytes = Arrays.copyOfRange(data, versionPtr, versionPtr + 1);
            if(!(versionBytes == null)){
                // Signed byte value; parseAdvertisementData reads it only for ad type 3 or higher.
                versionInt = Byte.valueOf(versionBytes[0]).intValue();
            }
        }
        return versionInt;
    }

    /**
     * Only HTTP 401 marks the token INVALID; any other status leaves the token status unchanged.
     * Every error is forwarded when a callback is set.
     */
    @Override
    public void onOperationError(BCOperation op, BCError error) {

        if (error.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            accountManager.mAppTokenStatus = BCAppTokenVerificationStatus.BC_APP_TOKEN_VERIFICATION_STATUS_INVALID;
        }

        if (callback != null) {
            callback.onDidFailWithError(error);
        }
    }
}
