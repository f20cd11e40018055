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

/**
 * One-shot HTTPS request holder. Each call sets response, and sets responseBody only on success.
 * Errors never throw; they leave code -1 with the exception text as the message.
 */
final class BCHttpClient {
    String responseBody;
    String url;
    /**
     * Starts at -1 so a client that never ran reads as failed.
     */
    HttpResponse2 response = new HttpResponse2(-1, null);
    Map<String, String> headers;

    public final void get() {
        HttpURLConnection httpsURLConnection = null;
        try {
            httpsURLConnection = openConnection();
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setUseCaches(false);
            readResponse(httpsURLConnection);
        } catch (Exception e) {
            this.response = new HttpResponse2(-1, e.toString());
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }

    public final void post(JSONObject jSONObject) {
        HttpURLConnection httpsURLConnection = null;
        try {
            httpsURLConnection = openConnection();
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setDoOutput(true);
            String jSONObject2 = jSONObject.toString();
            // The length is the byte count of the default-charset encoding. The same encoded
            // bytes are written below, so the two always agree.
            httpsURLConnection.setFixedLengthStreamingMode(jSONObject2.getBytes().length);
            DataOutputStream dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
            dataOutputStream.write(jSONObject2.getBytes());
            dataOutputStream.flush();
            dataOutputStream.close();
            readResponse(httpsURLConnection);
        } catch (Exception e) {
            this.response = new HttpResponse2(-1, e.toString());
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }

    public final void put(JSONObject jSONObject) {
        HttpURLConnection httpsURLConnection = null;
        try {
            httpsURLConnection = openConnection();
            httpsURLConnection.setRequestMethod("PUT");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setDoOutput(true);
            String jSONObject2 = jSONObject.toString();
            httpsURLConnection.setFixedLengthStreamingMode(jSONObject2.getBytes().length);
            DataOutputStream dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
            dataOutputStream.write(jSONObject2.getBytes());
            dataOutputStream.flush();
            dataOutputStream.close();
            readResponse(httpsURLConnection);
        } catch (Exception e) {
            this.response = new HttpResponse2(-1, e.toString());
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }

    public final void delete() {
        HttpURLConnection httpsURLConnection = null;
        try {
            httpsURLConnection = openConnection();
            httpsURLConnection.setRequestMethod("DELETE");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setUseCaches(false);
            readResponse(httpsURLConnection);
        } catch (Exception e) {
            this.response = new HttpResponse2(-1, e.toString());
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }

    private HttpURLConnection openConnection() throws IOException {
        URL url2 = new URL(this.url);
        HttpURLConnection httpsURLConnection = (HttpURLConnection) url2.openConnection();
        // Headers are the map shared from ApiClient; a null map throws here and shows up as
        // response -1.
        for (Map.Entry<String, String> next : this.headers.entrySet()) {
            httpsURLConnection.setRequestProperty(next.getKey(), next.getValue());
        }
        return httpsURLConnection;
    }

    private void readResponse(HttpURLConnection httpsURLConnection) {
        try {
            this.response = new HttpResponse2(httpsURLConnection.getResponseCode(), httpsURLConnection.getResponseMessage());
            // The body is read only on success; responseBody keeps any earlier value otherwise.
            if (this.response.isSuccessful()) {
                this.responseBody = readStream(httpsURLConnection.getInputStream());
            }
        } catch (Exception e) {
            this.response = new HttpResponse2(-1, e.toString());
        } finally {
            httpsURLConnection.disconnect();
        }
    }

    /**
     * Joins the lines without separators, so line breaks in the body are lost.
     */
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
                stringBuffer.append(readLine);
            }
        } catch (Exception e2) {
            Log.e("BCClientResource", e2.toString());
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
