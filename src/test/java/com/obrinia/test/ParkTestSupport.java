package com.obrinia.test;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.obrinia.core.domain.ConstantCore;
import com.obrinia.walygator_aqualand_agen.activity.SplashScreenActivity;
import com.obrinia.walygator_aqualand_agen.domain.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the park server replacement (stubs/park_server.py) on a free port of this
 * machine, points the app at it, and lets the main looper run while the app's requests travel.
 */
public final class ParkTestSupport {
    public static final String DEMO_EMAIL = "demo@park.test";
    public static final String DEMO_PASSWORD = "demo1234";
    public static final String DEMO_PASSWORD_MD5 = "6e9bece1914809fb8493146417e722f6";
    public static final String DEMO_UID = "100001";
    public static final String DEMO_PARTNER_ID = "1";

    private static String shared;
    private static String host;
    private static Process own;

    private ParkTestSupport() {
    }

    /** Starts the server once per class loader and points the app at it (a test's own server stops). */
    public static synchronized String startServer() throws IOException {
        stopOwnServer();
        if (shared == null) {
            shared = launch(false);
        }
        return pointAt(shared);
    }

    /**
     * Starts a server of the test's own from the seed data, for a test that needs the seeded state
     * whatever other tests did before, and points the app at it; the next startServer() stops it.
     */
    public static synchronized String startOwnServer() throws IOException {
        stopOwnServer();
        return pointAt(launch(true));
    }

    private static void stopOwnServer() {
        if (own != null) {
            own.destroy();
            own = null;
        }
    }

    private static String launch(boolean ownServer) throws IOException {
        Process server = new ProcessBuilder("python3", "stubs/park_server.py", "--port", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.startsWith("LISTENING ")) {
            throw new IOException("park server did not start: " + line);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        if (ownServer) {
            own = server;
        }
        return "http://127.0.0.1:" + line.substring("LISTENING ".length()).trim();
    }

    /** Points Constant.API_HOST(_UPLOAD), and ConstantCore's copies that the splash screen makes, at the server. */
    private static String pointAt(String server) {
        host = server;
        Constant.API_HOST = host + "/";
        Constant.API_HOST_UPLOAD = host + "/upload";
        ConstantCore.API_HOST = Constant.API_HOST;
        ConstantCore.API_HOST_UPLOAD = Constant.API_HOST_UPLOAD;
        return host;
    }

    /**
     * Starts the app as the phone would (location granted, nothing stored): the splash screen
     * fills ConstantCore and routes to the welcome screen; the started intents are then cleared.
     */
    public static void launchApp() {
        startSplash();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the welcome screen the splash routed to
        }
    }

    /** Opens the splash screen with location granted and lets its delay run out. */
    public static void startSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Stores the demo account as a signed-in user whose terms are accepted. */
    public static void storeDemoUser() {
        prefs().edit()
                .putBoolean(Constant.YST_FIRST_LOGIN, true)
                .putBoolean(Constant.YST_CGU_ACCEPT, true)
                .putString(Constant.YST_USER_MAIL, DEMO_EMAIL)
                .putString(Constant.YST_USER_PASSWORD, DEMO_PASSWORD_MD5)
                .putString(Constant.YST_UID, DEMO_UID)
                .putString(Constant.PARTNER_ID, DEMO_PARTNER_ID)
                .putString(Constant.FIRSTNAME, "Camille")
                .putString(Constant.LASTNAME, "Martin")
                .commit();
    }

    /** The app's stored preferences. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
    }

    /** Opens a screen with the given extras, as the app starts it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The demo user's extras, as the screens pass them to one another. */
    public static Intent withDemoExtras(Intent intent) {
        return intent.putExtra("UID", DEMO_UID).putExtra("EMAIL", DEMO_EMAIL).putExtra("PARTNER_ID", DEMO_PARTNER_ID)
                .putExtra("FIRSTNAME", "Camille").putExtra("LASTNAME", "Martin").putExtra("FIREBASE_TOKEN", "token");
    }

    /** The server's whole state (GET /_state). */
    public static JSONObject state() throws Exception {
        return new JSONObject(get("/_state"));
    }

    /** One account as the server holds it. */
    public static JSONObject account(String uid) throws Exception {
        return state().getJSONObject("accounts").getJSONObject(uid);
    }

    /** The mails the server would have sent (GET /_outbox). */
    public static JSONArray outbox() throws Exception {
        return new JSONArray(get("/_outbox"));
    }

    /** POSTs one request to the server the app is pointed at; returns its reply. */
    public static JSONObject post(JSONObject request) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host + "/").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static String get(String path) throws IOException {
        try (InputStream in = new URL(host + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts, and returns its intent. */
    public static Intent awaitStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
