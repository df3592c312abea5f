/*
 * Every test gets a GPS_Service that Robolectric builds and starts in setUp, once the park test
 * server and the app are up. Fixes go in through GpsServiceJobTest.fix, and files are read from
 * GpsServiceJobTest.gpxFolder, which must then hold only the file this service opened. What the
 * server accepted is read back from ParkTestSupport.state.
 */
package com.obrinia.walygator_aqualand_agen.services;

import static com.obrinia.test.ParkTestSupport.await;
import static com.obrinia.test.ParkTestSupport.withDemoExtras;
import static com.obrinia.walygator_aqualand_agen.services.GpsServiceJobTest.fix;
import static com.obrinia.walygator_aqualand_agen.services.GpsServiceJobTest.gpxFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;

import com.obrinia.test.ParkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

/** The GPS service's rules: the GPX file's name and content, and which uploaded files are deleted. */
@RunWith(RobolectricTestRunner.class)
public class GpsServiceRulesTest {

    private GPS_Service service;

    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
        // create() runs onCreate, and startCommand(0, 1) runs onStartCommand with no flags and
        // start id 1; from here on the tests expect a single GPX file.
        service = Robolectric.buildService(GPS_Service.class, withDemoExtras(new Intent())).create().startCommand(0, 1).get();
    }

    @Test
    public void gpxFileNameAndContent() throws Exception {
        File[] files = gpxFolder().listFiles();
        assertEquals(1, files.length);
        // partnerId_SITE_ID_APP_ID_ddMMyyyy_HHmmss.gpx, stamped with the start time.
        String name = files[0].getName();
        // The prefix 1_65_11_ is 8 characters long. For a name like 1_65_11_01072026_090000.gpx,
        // substring(8, 23) below takes the 15 characters 01072026_090000.
        assertTrue(name, name.matches("1_65_11_\\d{8}_\\d{6}\\.gpx"));
        long stamped = new SimpleDateFormat("ddMMyyyy_HHmmss").parse(name.substring(8, 23)).getTime();
        // Both sides use the default time zone. The one-minute margin allows for the time setUp
        // took, at the stamp's one-second resolution.
        assertTrue(Math.abs(new Date().getTime() - stamped) < 60_000);

        // Only one fix is sent, so the parsed file must hold exactly one trkpt, in one trkseg
        // inside trk.
        fix(48.26, 7.58);
        Element gpx = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(files[0]).getDocumentElement();
        assertEquals("gpx", gpx.getTagName());
        NodeList segments = gpx.getElementsByTagName("trkseg");
        assertEquals(1, segments.getLength());
        assertEquals("trk", segments.item(0).getParentNode().getNodeName());
        NodeList points = gpx.getElementsByTagName("trkpt");
        assertEquals(1, points.getLength());
        Element first = (Element) points.item(0);
        assertEquals("48.26", first.getAttribute("lat"));
        assertEquals("7.58", first.getAttribute("lon"));
        assertEquals("17", first.getAttribute("speed")); // 4.9 m/s is 17.64 km/h, truncated
        // matches needs the whole text to fit, so the time has no fraction and no zone suffix.
        assertTrue(first.getElementsByTagName("time").item(0).getTextContent()
                .matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void uploadDeletesOnlyWhatTheServerAccepts() throws Exception {
        // It is listed before the broken file is written, so this is the service's own file.
        File current = gpxFolder().listFiles()[0];
        fix(48.26, 7.58);
        File broken = new File(gpxFolder(), "1_65_11_01072026_090000.gpx");
        // A truncated document, under a name of the service's form, for the server to refuse.
        Files.write(broken.toPath(), "<gpx><trk><trkseg><trkpt lat=".getBytes(StandardCharsets.UTF_8));

        service.uploadFile(broken.getAbsolutePath());
        service.uploadFile(current.getAbsolutePath());
        // The uploads run one after the other: once the accepted one is deleted, the refused one is answered.
        await(() -> !current.exists());
        // A refused upload leaves its file in place.
        assertTrue(broken.exists());
        String uploads = ParkTestSupport.state().getJSONArray("uploads").toString();
        assertTrue(uploads.contains(current.getName()));
        assertFalse(uploads.contains(broken.getName()));
    }

    /** The service is sticky: once its process was stopped, the system starts it again with no intent. */
    @Test
    public void restartWithoutIntent() {
        assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 2));
    }
}
