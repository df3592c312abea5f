package com.obrinia.core;

import static com.obrinia.test.ParkTestSupport.await;
import static org.junit.Assert.assertEquals;

import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.UploadFile;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The upload's Function follows the file type. The park server only knows the GPS one, so a small
 * local receiver records what each upload names.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {

    private final String uploadHost = ConstantCore.API_HOST_UPLOAD;
    private HttpServer receiver;

    @After
    public void tearDown() {
        ConstantCore.API_HOST_UPLOAD = uploadHost;
        receiver.stop(0);
    }

    @Test
    public void functionChosenByFileTypeAndRoute() throws Exception {
        List<String> functions = Collections.synchronizedList(new ArrayList<>());
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", exchange -> {
            Matcher m = Pattern.compile("\"Function\":\"([A-Z_0-9]*)\"")
                    .matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            functions.add(m.find() ? m.group(1) : "?");
            byte[] reply = "{\"STATUS\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        receiver.start();
        ConstantCore.API_HOST_UPLOAD = "http://127.0.0.1:" + receiver.getAddress().getPort() + "/upload";

        List<String[]> results = Collections.synchronizedList(new ArrayList<>());
        String[][] cases = {{"track.gpx", ""}, {"route.v2.gpx", "42"}, {"ride.mp4", "42"}, {"notes.txt", ""}};
        for (String[] c : cases) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), c[0]);
            Files.write(file.toPath(), "<gpx/>".getBytes(StandardCharsets.UTF_8));
            new UploadFile(results::add, RuntimeEnvironment.getApplication())
                    .execute("type", file.getAbsolutePath(), "1", "", "", c[1], "65", "100001", "", "", "", "", "");
        }
        await(() -> results.size() == cases.length);
        assertEquals(List.of("UPLOAD_UPDATE_POSITION_GPX", "UPLOAD_GPX", "UPLOAD_MP4_PARCOURS", ""), functions);
        // Accepted: the reply first, then the type and path handed in.
        assertEquals("{\"STATUS\":true}", results.get(0)[0]);
        assertEquals("type", results.get(0)[1]);
        assertEquals("track.gpx", new File(results.get(0)[2]).getName());
    }
}
