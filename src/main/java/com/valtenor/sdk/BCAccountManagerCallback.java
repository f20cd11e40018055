package com.valtenor.sdk;

/**
 * Callback methods for the results of {@link BCAccountManager} requests.
 */
public interface BCAccountManagerCallback {
    /**
     * A person logged in.
     */
    void onDidLogInPerson(BCPerson person);

    /**
     * The app token was verified.
     */
    void onDidVerifyApp(BCApp app);

    /**
     * A request has failed.
     */
    void onDidFailWithError(BCError error);

    /**
     * The logged in person logged off.
     */
    void onDidLogOff();
}
