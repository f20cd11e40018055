/*
 * Keeps an API key and a shared header map behind read-write locks, and gives new BCHttpClient
 * instances that map. setAuthToken and setCredentials Base64-encode a token and store it as the
 * Authorization header, along with a fixed API version header. createRequest then gives each
 * client a reference to that same map. clearHeaders empties the map in place, so clients already
 * created lose their headers too.
 */
package com.valtenor.sdk;

import android.util.Base64;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class ApiClient {
    private String apiKey;
    private final Lock apiKeyReadLock;
    private final ReentrantReadWriteLock apiKeyLock;
    private final Lock apiKeyWriteLock;
    /**
     * Null until the first token is stored; createRequest passes that null on, and BCHttpClient
     * then fails when it walks the headers.
     */
    private Map<String, String> headers;
    private final Lock headersReadLock;
    private final ReentrantReadWriteLock headersLock;
    private final Lock headersWriteLock;
    private final Lock credentialWriteLock;
    private final ReentrantReadWriteLock credentialLock = new ReentrantReadWriteLock();

    ApiClient() {
        this.credentialLock.readLock();
        this.credentialWriteLock = this.credentialLock.writeLock();
        this.apiKeyLock = new ReentrantReadWriteLock();
        this.apiKeyReadLock = this.apiKeyLock.readLock();
        this.apiKeyWriteLock = this.apiKeyLock.writeLock();
        this.headersLock = new ReentrantReadWriteLock();
        this.headersReadLock = this.headersLock.readLock();
        this.headersWriteLock = this.headersLock.writeLock();
    }

    private void checkWriteLock(String appToken) {
        this.credentialWriteLock.lock();
        this.credentialWriteLock.unlock();
    }

    public final String getApiKey() {
        this.apiKeyReadLock.lock();
        try {
            return this.apiKey;
        } finally {
            this.apiKeyReadLock.unlock();
        }
    }

    public final void setApiKey(String apiKey) {
        this.apiKeyWriteLock.lock();
        try {
            this.apiKey = apiKey;
        } finally {
            this.apiKeyWriteLock.unlock();
        }
    }

    public final BCHttpClient createRequest() {
        this.headersReadLock.lock();
        try {
            BCHttpClient client = new BCHttpClient();
            // The client gets this map by reference, not a copy, so later puts or clearHeaders
            // show up in its requests.
            client.headers = this.headers;
            return client;
        } finally {
            this.headersReadLock.unlock();
        }
    }

    public final void setAuthToken(String appToken) {
        checkWriteLock(appToken);
        putAuthorization(appToken);
    }

    public final void setCredentials(String appToken, String username, String password) {
        checkWriteLock(appToken);
        // Parts are joined with colons before encoding, e.g. token t, user u and password p give
        // t:u:p.
        putAuthorization(appToken + ":" + username + ":" + password);
    }

    public final void clearHeaders() {
        this.headersWriteLock.lock();
        try {
            if (this.headers != null) {
                this.headers.clear();
            }
        } finally {
            this.headersWriteLock.unlock();
        }
    }

    private void putAuthorization(String token) {
        this.headersWriteLock.lock();
        try {
            if (this.headers == null) {
                // Clients can iterate a ConcurrentHashMap while puts or clear run here; the read
                // lock in createRequest covers only the hand-over of the reference.
                this.headers = new ConcurrentHashMap<>();
            }
            // NO_WRAP keeps the Base64 text on one line, as a header value needs. Bytes come from
            // the platform default charset, and each put replaces the earlier token, so only the
            // last one is sent.
            this.headers.put("Authorization", "ValteNor " + new String(Base64.encode(token.getBytes(), Base64.NO_WRAP)));
            this.headers.put("X-Api-Version", "2");
        } finally {
            this.headersWriteLock.unlock();
        }
    }
}
