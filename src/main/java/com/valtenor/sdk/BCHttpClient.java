/*
 * Performs one JSON HTTP request per call over HttpURLConnection and leaves the outcome in fields
 * instead of returning it. Callers set url and headers, call get, post, put or delete, then read
 * response and, on success, responseBody. Each verb opens a connection with the stored headers,
 * sets its method and Content-Type, writes the JSON body for post and put, and hands off to
 * readResponse. Any exception along the way, including a null header map or a bad url, becomes a
 * response with code -1 and the exception text.
 */
package com.valtenor.sdk;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;

import java.net.HttpURLConnection;

import org.json.JSONObject;

final class BCHttpClient {
    /**
     * Set only when the response counts as successful; otherwise it keeps its earlier value, which
     * is null on a fresh client.
     */
    String responseBody;
    String url;
    /**
     * Starts as code -1 with no message, so a client that was never sent reports the same code as
     * a failed one.
     */
    HttpResponse2 response = new HttpResponse2(-1, null);
    Map<String, String> headers;

    public final void get() {
        HttpURLConnection connection = null;
        try {
            connection = openConnection();
            connection.setRequestMethod("GET");
            // Set after openConnection, so it replaces any Content-Type that came from the shared
            // header map.
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setUseCaches(false);
            readResponse(connection);
        } catch (Exception e) {
            this.response = new HttpResponse2(-1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public final void post(JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            String bodyText = body.toString();
            // The length is the byte count of the default-charset encoding. The same encoded
            // bytes are written below, so the two always agree.
            connection.setFixedLengthStreamingMode(bodyText.getBytes().length);
            DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
            dataOutputStream.write(bodyText.getBytes());
            dataOutputStream.flush();
            // Closed before readResponse asks for the status code.
            dataOutputStream.close();
            readResponse(connection);
        } catch (Exception e) {
            this.response = new HttpResponse2(-1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public final void put(JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection();
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            String bodyText = body.toString();
            // Same steps as post; only the method name differs.
            connection.setFixedLengthStreamingMode(bodyText.getBytes().length);
            DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
            dataOutputStream.write(bodyText.getBytes());
            dataOutputStream.flush();
            dataOutputStream.close();
            readResponse(connection);
        } catch (Exception e) {
            this.response = new HttpResponse2(-1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public final void delete() {
        HttpURLConnection connection = null;
        try {
            connection = openConnection();
            connection.setRequestMethod("DELETE");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setUseCaches(false);
            readResponse(connection);
        } catch (Exception e) {
            this.response = new HttpResponse2(-1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection openConnection() throws IOException {
        // A missing or malformed url throws here, and the calling verb turns that into a -1
        // response.
        URL requestUrl = new URL(this.url);
        HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
        // Each stored header becomes a request property; a null map throws at this point, which
        // also ends as a -1 response.
        for (Map.Entry<String, String> header : this.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    private void readResponse(HttpURLConnection connection) {
        try {
            // Overwrites any earlier response, so only the latest call decides the outcome.
            this.response = new HttpResponse2(connection.getResponseCode(), connection.getResponseMessage());
            if (this.response.isSuccessful()) {
                this.responseBody = readStream(connection.getInputStream());
            }
        } catch (Exception e) {
            // A failure while reading the body replaces the status just stored with -1, so the
            // real code is lost.
            this.response = new HttpResponse2(-1, e.toString());
        } finally {
            connection.disconnect();
        }
    }

    private static String readStream(InputStream inputStream) {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // readLine strips line terminators and none are added back, so a body of a,
                // newline, b comes out as ab.
                stringBuffer.append(readLine);
            }
        } catch (Exception e) {
            // Errors are only logged; whatever was read so far is still returned.
            Log.e("BCClientResource", e.toString());
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                Log.e("BCClientResource", e.toString());
            }
        }
        return stringBuffer.toString();
    }
}
