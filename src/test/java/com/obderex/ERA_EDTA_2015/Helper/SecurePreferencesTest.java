/*
 * Checks that a login cookie survives across SecurePreferences instances, using a local HTTP
 * server. Before each test the server starts on a port the OS picks, and after each test it stops.
 * The test logs in with a POST, keeps the answer's Set-Cookie through the static storeCookie, and
 * then opens a second instance on the same "user-login" store under other key text. That instance
 * must still read the user name and a cookie that /profile accepts. Storing an answer that sets no
 * cookie must leave the stored value as it was.
 */
package com.obderex.ERA_EDTA_2015.Helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login store: the cookie a login sets reaches the later calls of other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    /**
     * Created anew in startServer for each test and stopped in stopServer.
     */
    private HttpServer server;
    /**
     * Ends in a slash, so the tests append bare paths such as "login".
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        // login sets a session cookie; profile answers 200 only to that cookie
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /login always answers 200 with no body (length -1), so the exchange is closed by hand;
        // no response stream is ever opened to close it.
        server.createContext("/login", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc123; Path=/; HttpOnly");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/profile", exchange -> {
            // Echoes the Cookie header back; String.valueOf turns a missing header into "null", so
            // the body is never null.
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] body = String.valueOf(cookie).getBytes("UTF-8");
            // Only the exact text "JSESSIONID=abc123" gets 200. The cookie the later screen reads
            // must therefore be the name=value pair alone, without the Path and HttpOnly
            // attributes from Set-Cookie.
            exchange.sendResponseHeaders("JSESSIONID=abc123".equals(cookie) ? 200 : 401, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Port 0 asked the OS for a free port, so the port actually bound is read back here.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void theLoginCookieReachesALaterRequestOfAnotherScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // The login screen stores the user and the cookie of the login answer
        SecurePreferences login = new SecurePreferences(context, "user-login", "SECURE_PREFS_KEY", true);
        login.put("username", "ann@example.org");
        HttpResponse loggedIn = new DefaultHttpClient().execute(new HttpPost(base + "login"));
        // storeCookie is static, so what it stores is what the static getString at the end of the
        // test reads.
        SecurePreferences.storeCookie(loggedIn);
        // Releases the connection held by this DefaultHttpClient answer.
        EntityUtils.consumeQuietly(loggedIn.getEntity());

        // Another screen, with its own key text, sends it
        SecurePreferences library = new SecurePreferences(context, "user-login", "YOUR_SECURE_PREFS_KEY", true);
        // The second instance was built with different key text, yet it must still read the user
        // name stored by the first.
        assertEquals("ann@example.org", library.getString("username"));
        HttpGet get = new HttpGet(base + "profile");
        get.setHeader("Cookie", library.getString("myCookie"));
        HttpResponse profile = new DefaultHttpClient().execute(get);
        assertEquals(200, profile.getStatusLine().getStatusCode());

        // An answer that sets no cookie keeps the stored one
        SecurePreferences.storeCookie(profile);
        EntityUtils.consumeQuietly(profile.getEntity());
        assertEquals("JSESSIONID=abc123", SecurePreferences.getString("myCookie"));
    }
}
