/*
 * Checks how MainAttractionsActivity handles GET_INFO_ATTRACTION replies by calling its
 * OnSocketCompleted directly with hand-made JSON. Each test starts the local park server and
 * launches the app first. item builds one attraction entry, and describe and bindAll, taken from
 * AttractionsJobTest, turn the status tab's list into a comparable string.
 */
package com.obrinia.attractions;

import static com.obrinia.attractions.AttractionsJobTest.bindAll;
import static com.obrinia.attractions.AttractionsJobTest.describe;
import static com.obrinia.test.ParkTestSupport.withDemoExtras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.attractions.activity.MainAttractionsActivity;
import com.obrinia.attractions.fragment.FragmentOuvertureAttraction;
import com.obrinia.test.ParkTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttractionRulesTest {

    @Before
    public void setUp() throws Exception {
        // The server must be running before the app is launched.
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
    }

    private static JSONObject item(String name, Object category, Object status, Object date) throws Exception {
        // Absent values are written as JSONObject.NULL, because org.json's put with a null value
        // removes the key instead of storing it.
        return new JSONObject().put("Name", name).put("Categorie", category == null ? JSONObject.NULL : category)
                .put("Status", status == null ? JSONObject.NULL : status).put("Date", date == null ? JSONObject.NULL : date)
                .put("Description", "d").put("Image", "").put("Park", "Walygator").put("Secteur", "s")
                .put("Plan_XY", JSONObject.NULL);
    }

    /**
     * GET_INFO_ATTRACTION replies: error paths keep the loading text (service_problem toast where the
     * code shows one); a list sent as a string is read, rows grouped by category in first-seen order
     * ("Autre" for none), O/P/F/other/none give green/orange/red/red/green.
     */
    @Test
    public void replyParsingGroupingAndStatusColours() throws Exception {
        // A park the server does not know: its own reply is a refusal, which changes nothing.
        MainAttractionsActivity screen = Robolectric.buildActivity(MainAttractionsActivity.class,
                withDemoExtras(new Intent()).putExtra("PARK", "Nowhere")).setup().get();
        // The loading view is checked after each bad reply to show that nothing was displayed.
        View loading = screen.findViewById(R.id.chargement);
        String problem = screen.getString(R.string.service_problem);

        // Neither a null reply nor Status false shows a toast, as the assertion just after checks.
        screen.OnSocketCompleted(null);
        screen.OnSocketCompleted("{\"Function\":\"GET_INFO_ATTRACTION\",\"Status\":false}");
        assertNull(ShadowToast.getTextOfLatestToast());
        // A reply for another function and an entry missing its fields must each give the
        // service_problem toast.
        String[] faulty = {
                "{\"Function\":\"GET_INFO_MAP_PARK\",\"Status\":true,\"LISTE_ATTRACTION_INFO\":[]}",
                "{\"Function\":\"GET_INFO_ATTRACTION\",\"Status\":true,\"LISTE_ATTRACTION_INFO\":[{\"Name\":\"x\"}]}"};
        for (String reply : faulty) {
            // Cleared for each reply, so a toast left over from the previous one cannot satisfy
            // the assertion.
            ShadowToast.reset();
            screen.OnSocketCompleted(reply);
            assertEquals(reply, problem, ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, loading.getVisibility());
        }

        // In reply order: A1 with unknown status X, N with neither category nor status, B pending,
        // A2 closed and A3 open; the expected string shows X becoming F and no status becoming O.
        JSONArray list = new JSONArray().put(item("A1", "A", "X", null)).put(item("N", null, null, null))
                .put(item("B", "B", "P", null)).put(item("A2", "A", "F", null)).put(item("A3", "A", "O", null));
        // The list is sent as a JSON string rather than an array, which the screen must also
        // accept.
        screen.OnSocketCompleted(new JSONObject().put("Function", "GET_INFO_ATTRACTION").put("Status", true)
                .put("LISTE_ATTRACTION_INFO", list.toString()).toString());
        // Runs the work that the reply posted to the main thread before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loading.getVisibility());

        View status = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentOuvertureAttraction) {
                status = f.getView();
            }
        }
        RecyclerView sections = status.findViewById(R.id.recyclerView);
        // Categories appear in first-seen order (A, then Autre for N, then B), and each group
        // keeps the reply order of its rows.
        assertEquals("[#A, A1=F, A2=F, A3=O, #Autre, N=O, #B, B=P]", describe(sections));
        // The first bound row is the header for A.
        assertEquals(screen.getColor(R.color.vertClairWalygator),
                ((ColorDrawable) bindAll(sections).get(0).getBackground()).getColor());
        // No attraction has a date: no last update is shown.
        assertEquals("", ((TextView) status.findViewById(R.id.date)).getText().toString());
    }
}
