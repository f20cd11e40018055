/*
 * Holds the account state: app token, user name and password, the logged-in person, the verified
 * app with its token status, and five server-loaded lookup lists. verifyCredentials runs the
 * credentials request at once, or defers it until the SDK service reports that it has started. On
 * success it stores the person, triggers the lookup reloads and calls back. App verification hands
 * the response to an AdDataParser, which writes the verified app and status fields directly. The
 * shared instance comes from the ServiceLocator singleton.
 */
package com.valtenor.sdk;

import android.os.Bundle;

import com.valtenor.sdk.BCOperation.BCOperationType;
import com.valtenor.sdk.ValteNorSDK.BCAppTokenVerificationStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lookup setters are private and are called only from the load methods' success listeners.
 */
public class BCAccountManager {

    protected static final String TAG      = BCAccountManager.class.getSimpleName();

    private String                        mAppToken;
    private String                        mUserName;
    private String                        mPassword;
    private BCPerson                      mLoggedInPerson;
    /**
     * Package-visible so AdDataParser can assign it when app verification completes.
     */
    BCApp                     mVerifiedApp;
    /**
     * Also package-visible for AdDataParser, which sets VERIFIED on success and INVALID on an HTTP
     * 401.
     */
    BCAppTokenVerificationStatus mAppTokenStatus;
    /**
     * The lookup lists are replaced whole by successful loads. They stay null until the first
     * success and keep their old value when a load fails.
     */
    private volatile List<BCPlatformType> mPlatformTypes;
    private volatile List<BCBeaconLoudness> mBeaconLoudnesses;
    private volatile List<BCTargetSpeed>    mTargetSpeeds;
    private volatile List<BCSiteAccessType> mSiteAccessTypes;
    private volatile List<BCBeaconMode>     mBeaconModes;
    /**
     * Set only when verifyCredentials finds no service context; onDidStartService replays
     * verification with it.
     */
    private BCAccountManagerCallback mVerifyCredentialsCallback;

    /**
     * Returns the account manager held by the ServiceLocator singleton instead of constructing
     * one.
     */
    public static BCAccountManager getInstance()
    {
        return ServiceLocator.SingletonHolder.INSTANCE.getAccountManager();
    }

    public String getAppToken() {
        return mAppToken;
    }

    public void setAppToken(String appToken) {
        this.mAppToken = appToken;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public BCPerson getLoggedInPerson() {
        return mLoggedInPerson;
    }

    private void setLoggedInPerson(BCPerson loggedInPerson) {
        this.mLoggedInPerson = loggedInPerson;
    }

    public BCApp getVerifiedApp() {
        return mVerifiedApp;
    }

    private void setVerifiedApp(BCApp verifiedApp) {
        this.mVerifiedApp = verifiedApp;
    }

    public BCAppTokenVerificationStatus getAppTokenStatus() {
        return mAppTokenStatus;
    }

    private void setAppTokenStatus(BCAppTokenVerificationStatus appTokenStatus) {
        this.mAppTokenStatus = appTokenStatus;
    }

    /**
     * The accessors are synchronized and the fields volatile, so a list assigned on a listener
     * thread is visible to readers.
     */
    public synchronized List<BCPlatformType> getPlatformTypes() {
        return mPlatformTypes;
    }

    private synchronized void setPlatformTypes(List<BCPlatformType> platformTypes) {
        this.mPlatformTypes = platformTypes;
    }

    public synchronized List<BCBeaconLoudness> getBeaconLoudnesses() {
        return mBeaconLoudnesses;
    }

    private synchronized void setBeaconLoudnesses(List<BCBeaconLoudness> beaconLoudnesses) {
        this.mBeaconLoudnesses = beaconLoudnesses;
    }

    public synchronized List<BCTargetSpeed> getTargetSpeeds() {
        return mTargetSpeeds;
    }

    private synchronized void setTargetSpeeds(List<BCTargetSpeed> targetSpeeds) {
        this.mTargetSpeeds = targetSpeeds;
    }

    public synchronized List<BCSiteAccessType> getSiteAccessTypes() {
        return mSiteAccessTypes;
    }

    private synchronized void setSiteAccessTypes(List<BCSiteAccessType> siteAccessTypes) {
        this.mSiteAccessTypes = siteAccessTypes;
    }

    public synchronized List<BCBeaconMode> getBeaconModes() {
        return mBeaconModes;
    }

    private synchronized void setBeaconModes(List<BCBeaconMode> beaconModes) {
        this.mBeaconModes = beaconModes;
    }

    /**
     * Only onDidStartService acts, running the verification deferred by verifyCredentials; the
     * other events are ignored.
     */
    final private IValteNorSDKServiceCallback mValteNorSDKServiceCallback = new IValteNorSDKServiceCallback() {

        @Override
        public void onDidStartService() {
            if (mVerifyCredentialsCallback != null) {
                doOperationForVerifyingCredentials(mVerifyCredentialsCallback);
            }
        }

        @Override
        public void onDidStopService() {}

        @Override
        public void onDidEnterBackground() {}

        @Override
        public void onDidEnterForeground() {}

        @Override
        public void onDidEnterASite() {}

        @Override
        public void onDidExitAllSites() {}

        @Override
        public void onScanStart(String scanID, long timestamp) {}

        @Override
        public void onScanStop(String scanID, long timestamp) {}

        @Override
        public void onScanResult(String scanResult) {}

        @Override
        public void onDidFailWithError(BCError error) {}
    };

    public BCAccountManager() {

    }

    /**
     * True from a successful credentials verification until logOff clears the person.
     */
    public boolean isLoggedIn() {

        return mLoggedInPerson != null;
    }

    /**
     * Without a service context, the callback is stored and the service callback is registered
     * under this class's name, so the request runs on onDidStartService. Otherwise the request
     * runs at once.
     */
    public void verifyCredentials(final BCAccountManagerCallback callback) {

        if( ValteNorSDKService.getServiceContext() == null ) {

            mVerifyCredentialsCallback = callback;
            ValteNorSDKService.registerValteNorSDKServiceCallback(this.getClass().getName(), mValteNorSDKServiceCallback);
        }
        else {

            doOperationForVerifyingCredentials(callback);
        }
    }

    /**
     * On success it stores the ValteNorSDK_PERSON parcelable, starts the lookup reloads and then
     * reports the person. On error it only forwards the error, so any earlier logged-in person is
     * kept.
     */
    private void doOperationForVerifyingCredentials(final BCAccountManagerCallback callback) {

        BCGetObjectsRequestOperation verifyCredentialsRequest = new BCGetObjectsRequestOperation();
        verifyCredentialsRequest.setOperationType(BCOperationType.BC_OPERATION_TYPE_VERIFY_CREDENTIALS);
        verifyCredentialsRequest.setIdentifier("account/verifycredentials");

        verifyCredentialsRequest.execute(new OperationListener() {

            @Override
            public void onSuccess(Bundle results) {
            }

            @Override
            public void onOperationSuccess(BCOperation op, Bundle results) {

                BCPerson person = results.getParcelable("ValteNorSDK_PERSON");
                setLoggedInPerson(person);

                reloadLookupModels();

                if (callback != null) {
                    callback.onDidLogInPerson(person);
                }
            }

            @Override
            public void onOperationError(BCOperation op, BCError error) {

                if (callback != null) {
                    callback.onDidFailWithError(error);
                }
            }
        });

    }

    /**
     * The token is appended to the "apps/" path as given, with no encoding; the AdDataParser bound
     * to this manager sets the verification fields before it calls back.
     */
    public void verifyAppWithToken(String appToken, final BCAccountManagerCallback callback) {

        BCGetObjectsRequestOperation request = new BCGetObjectsRequestOperation();
        request.setOperationType(BCOperationType.BC_OPERATION_TYPE_VERIFY_APP_WITH_TOKEN);
        request.setIdentifier("apps/" + appToken);
        request.execute(new AdDataParser(this, callback));
    }



    /**
     * Clears only the person and the API client's headers; the token, user name, password,
     * verified app and lookup lists remain.
     */
    public void logOff(final BCAccountManagerCallback callback) {

        mLoggedInPerson = null;
        ServiceLocator.SingletonHolder.INSTANCE.getApiClient().clearHeaders();
        if (callback != null) {
            callback.onDidLogOff();
        }
    }

    /**
     * Starts five independent requests, each filling one list, so one failing does not stop the
     * others.
     */
    public void reloadLookupModels() {

        loadPlatformTypes();
        loadBeaconLoudnesses();
        loadTargetSpeeds();
        loadSiteAccessTypes();
        loadBeaconModes();
    }

    /**
     * Replaces the platform types with the ValteNorSDK_PLATFORM_TYPES list; errors are ignored.
     */
    public void loadPlatformTypes() {

        BCGetObjectsRequestOperation request = new BCGetObjectsRequestOperation();
        request.setOperationType(BCOperationType.BC_OPERATION_TYPE_GET_PLATFORM_TYPES);
        request.setIdentifier("platformtypes");

        request.execute(new OperationListener() {

            @Override
            public void onSuccess(Bundle successBundle) {
            }

            @Override
            public void onOperationSuccess(BCOperation op, Bundle results) {

                List<BCPlatformType> platformTypes = results.getParcelableArrayList("ValteNorSDK_PLATFORM_TYPES");
                setPlatformTypes(platformTypes);
            }

            @Override
            public void onOperationError(BCOperation op, BCError error) {
            }
        });
    }

    /**
     * Replaces the loudness list from ValteNorSDK_BEACON_LOUDNESSES; errors are ignored.
     */
    public void loadBeaconLoudnesses() {

        BCGetObjectsRequestOperation request = new BCGetObjectsRequestOperation();
        request.setOperationType(BCOperationType.BC_OPERATION_TYPE_GET_BEACON_LOUDNESSES);
        request.setIdentifier("beaconloudnesses");

        request.execute(new OperationListener() {

            @Override
            public void onSuccess(Bundle successBundle) {
            }

            @Override
            public void onOperationSuccess(BCOperation op, Bundle results) {

                List<BCBeaconLoudness> loudnesses = results.getParcelableArrayList("ValteNorSDK_BEACON_LOUDNESSES");
                setBeaconLoudnesses(loudnesses);
            }

            @Override
            public void onOperationError(BCOperation op, BCError error) {
            }
        });
    }

    /**
     * Replaces the target speeds from ValteNorSDK_TARGET_SPEEDS; errors are ignored.
     */
    public void loadTargetSpeeds() {

        BCGetObjectsRequestOperation request = new BCGetObjectsRequestOperation();
        request.setOperationType(BCOperationType.BC_OPERATION_TYPE_GET_TARGET_SPEEDS);
        request.setIdentifier("targetspeeds");

        request.execute(new OperationListener() {

            @Override
            public void onSuccess(Bundle successBundle) {
            }

            @Override
            public void onOperationSuccess(BCOperation op, Bundle results) {

                List<BCTargetSpeed> targetSpeeds = results.getParcelableArrayList("ValteNorSDK_TARGET_SPEEDS");
                setTargetSpeeds(targetSpeeds);
            }

            @Override
            public void onOperationError(BCOperation op, BCError error) {
            }
        });
    }

    /**
     * Replaces the site access types from ValteNorSDK_SITE_ACCESS_TYPES; errors are ignored.
     */
    public void loadSiteAccessTypes() {

        BCGetObjectsRequestOperation request = new BCGetObjectsRequestOperation();
        request.setOperationType(BCOperationType.BC_OPERATION_TYPE_GET_SITE_ACCESS_TYPES);
        request.setIdentifier("siteaccesstypes");

        request.execute(new OperationListener() {

            @Override
            public void onSuccess(Bundle successBundle) {
            }

            @Override
            public void onOperationSuccess(BCOperation op, Bundle results) {

                List<BCSiteAccessType> siteAccessTypes = results.getParcelableArrayList("ValteNorSDK_SITE_ACCESS_TYPES");
                setSiteAccessTypes(siteAccessTypes);
            }

            @Override
            public void onOperationError(BCOperation op, BCError error) {
            }
        });
    }

    /**
     * Replaces the beacon modes from ValteNorSDK_BEACON_MODES; errors are ignored.
     */
    public void loadBeaconModes() {

        BCGetObjectsRequestOperation request = new BCGetObjectsRequestOperation();
        request.setOperationType(BCOperationType.BC_OPERATION_TYPE_GET_BEACON_MODES);
        request.setIdentifier("beaconmodes");

        request.execute(new OperationListener() {

            @Override
            public void onSuccess(Bundle successBundle) {
            }

            @Override
            public void onOperationSuccess(BCOperation op, Bundle results) {

                List<BCBeaconMode> beaconModes = results.getParcelableArrayList("ValteNorSDK_BEACON_MODES");
                setBeaconModes(beaconModes);
            }

            @Override
            public void onOperationError(BCOperation op, BCError error) {
            }
        });
    }

    /**
     * Requests "beacons/<id>" with a version parameter; the listener stores nothing on either
     * outcome.
     */
    public void loadBeaconWithBeaconID(String beaconID, int version) {

        BCGetObjectsRequestOperation request = new BCGetObjectsRequestOperation();
        request.setOperationType(BCOperationType.BC_OPERATION_TYPE_GET_BEACON_WITH_BEACON_ID);
        request.setIdentifier("beacons/" + beaconID);
        Map<String, String> params = new HashMap<String, String>();
        // The version is sent as a decimal string, so 2 becomes "2".
        params.put("version", String.valueOf(version));
        request.params = params;

        request.execute(new OperationListener() {

            @Override
            public void onSuccess(Bundle successBundle) {
            }

            @Override
            public void onOperationSuccess(BCOperation op, Bundle results) {
            }

            @Override
            public void onOperationError(BCOperation op, BCError error) {
            }
        });
    }

}
