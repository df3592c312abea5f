/*
 * Runs the GPS service against the test server: uploading a leftover track at start, writing fixes
 * to a GPX file, sending a live position, and uploading the file and opening a new one once it is
 * old enough. The intervals are static Constant fields shared with the service, so the field
 * initializers save them, setUp shortens timeLogRealTime, and restore puts both back after each
 * test. fix() sends one location through the LocationManager shadow, while upload() and
 * lastPosition() read what the server stored.
 */
package com.obrinia.walygator_aqualand_agen.services;

import static com.obrinia.test.ParkTestSupport.await;
import static com.obrinia.test.ParkTestSupport.withDemoExtras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivity;
import com.obrinia.walygator_aqualand_agen.domain.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The GPS service. Its timers read the wall clock (new Date()), which the host's
 * clock (idleFor) does not move: the intervals are shortened here and really waited for.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsServiceJobTest {

    /**
     * A GPX file name put in the service's folder before start, so the service finds it there and
     * uploads it.
     */
    static final String LEFTOVER = "1_65_11_01072026_100000.gpx";
    private final int realTime = Constant.timeLogRealTime;
    private final int upload = Constant.timeUploadLog;

    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
        // A 1-second real-time interval, which the 1100 ms sleep in the test is long enough to
        // pass.
        Constant.timeLogRealTime = 1;
    }

    @After
    public void restore() {
        Constant.timeLogRealTime = realTime;
        // timeUploadLog changes only inside the test, but it is restored here too, so a failure
        // partway through leaves no short interval for later tests.
        Constant.timeUploadLog = upload;
    }

    @Test
    public void tracksPositionsAndUploadsGpx() throws Exception {
        // A track an earlier run could not upload is sent on this start.
        File folder = gpxFolder();
        // The folder and the leftover must exist before the service is created, so it sees them
        // when it starts.
        folder.mkdirs();
        File leftover = new File(folder, LEFTOVER);
        Files.write(leftover.toPath(), ("<gpx><trk><trkseg><trkpt lat=\"48.1\" lon=\"2.1\" speed=\"3\"/>"
                + "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));

        GPS_Service service = Robolectric.buildService(GPS_Service.class, withDemoExtras(new Intent()))
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(ParkTestSupport.DEMO_UID, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("UID"));
        // The leftover disappears only after its upload, so its absence marks the upload done, and
        // the server counted its one trkpt.
        await(() -> !leftover.exists());
        assertEquals(1, upload(LEFTOVER).getInt("points"));

        // Once the leftover is gone, the one file left in the folder is the new track the service
        // opened.
        File track = folder.listFiles()[0];
        fix(48.26, 7.58);
        // Splitting on "<trkpt " gives n + 1 pieces for n points: one fix gives 2 pieces, so the
        // count is 1.
        assertEquals(1, Files.readString(track.toPath()).split("<trkpt ").length - 1);

        // Real time has to pass, because idleFor does not move new Date(); 1100 ms is past the
        // 1-second live interval before the second fix.
        Thread.sleep(1100);
        fix(48.27, 7.59);
        // lastPosition is null until the partner has any position, and the latitude is compared so
        // that the wait ends only when this fix has arrived.
        await(() -> lastPosition() != null && lastPosition().optDouble("LATITUDE") == 48.27);
        assertEquals(7.59, lastPosition().getDouble("LONGITUDE"), 0);
        assertEquals("11", lastPosition().getString("APP_ID")); // the whole message went

        Constant.timeUploadLog = 1; // the file was started over a second ago
        fix(48.28, 7.60);
        // The third fix comes after the shortened upload interval, so the track is uploaded and
        // deleted with 3 points in it.
        await(() -> !track.exists());
        JSONObject stored = upload(track.getName());
        assertEquals(3, stored.getInt("points"));
        assertEquals(ParkTestSupport.DEMO_UID, stored.getString("uid"));
        assertEquals("UPLOAD_UPDATE_POSITION_GPX", stored.getJSONObject("meta").getString("Function"));
        // A new file takes the next fixes.
        assertEquals(1, folder.listFiles().length);
        assertFalse(folder.listFiles()[0].getName().equals(track.getName()));
        fix(48.29, 7.61);
        assertTrue(Files.readString(folder.listFiles()[0].toPath()).contains("lat=\"48.29\""));
    }

    static File gpxFolder() {
        // The same private app folder and gpx subfolder that the service writes its tracks to.
        return new File(RuntimeEnvironment.getApplication().getDir("Obrinia", Context.MODE_PRIVATE), "gpx");
    }

    /** One fix from the phone's GPS, as its location provider reports it. */
    static void fix(double lat, double lon) {
        // Moving the looper clock 1.1 s first runs any delayed work that is due before this fix
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(4.9f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Idling runs the location callbacks posted to the main looper, so the caller reads files
        // that are already written.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject upload(String fileName) throws Exception {
        // The latest upload of that name: file names have a one-second resolution, and the shared
        // server keeps the other tests' uploads.
        JSONArray uploads = ParkTestSupport.state().getJSONArray("uploads");
        for (int i = uploads.length() - 1; i >= 0; i--) {
            if (uploads.getJSONObject(i).getString("file_name").equals(fileName)) {
                return uploads.getJSONObject(i);
            }
        }
        throw new AssertionError("not uploaded: " + fileName);
    }

    private static JSONObject lastPosition() {
        try {
            // Positions are grouped by partner id, and the last entry of the demo partner's array
            // is the newest one.
            JSONArray track = ParkTestSupport.state().getJSONObject("positions").getJSONArray(ParkTestSupport.DEMO_PARTNER_ID);
            return track.getJSONObject(track.length() - 1);
        } catch (Exception e) {
            // Any missing key or bad reply gives null instead of throwing, which lets await keep
            // polling until the position appears.
            return null;
        }
    }
}
