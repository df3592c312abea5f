/*
 * Opens the ticket, weather, info, help and about screens directly with the extras the homes pass,
 * and checks what each shows. Weather and info rows are compared one by one with the entries held
 * in the park server's state under the site Constant.SITE_ID. Tickets check the URL each park
 * loads and that JavaScript is on, while help and about check titles, text, the terms link and the
 * up button.
 */
package com.obrinia.walygator_aqualand_agen;

import static com.obrinia.test.ParkTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.activity.AboutActivity;
import com.obrinia.walygator_aqualand_agen.activity.BilleterieActivity;
import com.obrinia.walygator_aqualand_agen.activity.HelpActivity;
import com.obrinia.walygator_aqualand_agen.activity.InfosActivity;
import com.obrinia.walygator_aqualand_agen.activity.MeteoActivity;
import com.obrinia.walygator_aqualand_agen.domain.Constant;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tickets, weather, park info, help and about, opened as the homes open them. */
@RunWith(RobolectricTestRunner.class)
public class ParkInfoScreensTest {

    /**
     * Used for string resources and for the started-activity queue read after the terms link is
     * clicked.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
        ParkTestSupport.storeDemoUser();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.titleToolbar)).getText().toString();
    }

    @Test
    public void ticketsLoadThePageOfTheParkGiven() {
        // Each pair is a PARK extra and the URL its ticket page must load.
        String[][] parks = {{"Aqualand", "https://tickets.waterpark.example/?lang=fr#"},
                {"Walygator", "https://tickets.themepark.example/#"}};
        for (String[] park : parks) {
            BilleterieActivity tickets = open(BilleterieActivity.class, new Intent().putExtra("PARK", park[0]));
            WebView page = tickets.findViewById(R.id.webviewBillet);
            assertEquals(park[1], shadowOf(page).getLastLoadedUrl());
            assertTrue(page.getSettings().getJavaScriptEnabled());
        }
    }

    /** Waits for the screen's rows and checks each one against the server's entries. */
    private void checkRows(Activity screen, JSONArray entries, String titleKey, java.util.function.Function<org.json.JSONObject, String> text)
            throws Exception {
        LinearLayout rows = screen.findViewById(R.id.listeLignes);
        // Rows are added asynchronously; the wait ends at the first row, and the count check then
        // needs every row to be present.
        ParkTestSupport.await(() -> rows.getChildCount() > 0);
        assertEquals(entries.length(), rows.getChildCount());
        for (int i = 0; i < entries.length(); i++) {
            View row = rows.getChildAt(i);
            assertEquals(entries.getJSONObject(i).getString(titleKey),
                    ((TextView) row.findViewById(R.id.ligneTitre)).getText().toString());
            // Each row's expected text is built from its entry by the given function, so the two
            // screens share this check with their own formats.
            assertEquals(text.apply(entries.getJSONObject(i)), ((TextView) row.findViewById(R.id.ligneTexte)).getText().toString());
        }
        // The loading view must be hidden once the rows are shown.
        assertEquals(View.GONE, screen.findViewById(R.id.chargement).getVisibility());
    }

    @Test
    public void weatherShowsTheServersForecast() throws Exception {
        MeteoActivity weather = open(MeteoActivity.class, new Intent().putExtra("PARK", "Walygator"));
        assertEquals(app.getString(R.string.titleMeteo), title(weather));
        JSONArray days = ParkTestSupport.state().getJSONObject("sites").getJSONObject(Constant.SITE_ID).getJSONArray("weather");
        // With TEMPERATURE "21" and DESCRIPTION "Sunny" the expected row text is "21 °C, Sunny";
        // optString turns a missing key into an empty string.
        checkRows(weather, days, "DATE", day -> day.optString("TEMPERATURE") + " °C, " + day.optString("DESCRIPTION"));
    }

    @Test
    public void parkInfoShowsTheServersEntries() throws Exception {
        InfosActivity infos = open(InfosActivity.class, new Intent().putExtra("PARK", "Aqualand"));
        assertEquals(app.getString(R.string.titleInfos), title(infos));
        JSONArray entries = ParkTestSupport.state().getJSONObject("sites").getJSONObject(Constant.SITE_ID).getJSONArray("info");
        // Info rows show the entry's TITRE as title and its TEXTE as body.
        checkRows(infos, entries, "TITRE", entry -> entry.optString("TEXTE"));
    }

    @Test
    public void helpAndAboutShowTheirContentAndLinks() {
        // French is stored first so the titles read "Aide" and "À propos".
        ParkTestSupport.prefs().edit().putString(Constant.LANGUAGE, "fr").commit();
        HelpActivity help = open(HelpActivity.class, ParkTestSupport.withDemoExtras(new Intent()));
        assertEquals("Aide", title(help));
        assertEquals(help.getString(R.string.help_text),
                ((TextView) help.findViewById(R.id.tvReplayParcoursTuto)).getText().toString());
        // The up arrow must finish the screen.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());

        AboutActivity about = open(AboutActivity.class, ParkTestSupport.withDemoExtras(new Intent()));
        assertEquals("À propos", title(about));
        TextView terms = about.findViewById(R.id.tvCgu);
        assertTrue(terms.getText().toString().contains("mentions légales"));
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), URLSpan.class);
        // Exactly one link sits in the terms text; clicking it must open LINK_CGU with
        // ACTION_VIEW.
        assertEquals(1, links.length);
        links[0].onClick(terms);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Constant.LINK_CGU, open.getDataString());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
