/*
 * Follows the rating screens from their main screen: the happy, neutral and unhappy buttons, the
 * texts sent to the server from the suggestion and improvement screens, and how those two screens
 * handle bad replies. Each next screen is built with Robolectric.buildActivity from the intent the
 * previous one started, read at once from its shadow, while sending waits through awaitStarted
 * because it needs the server's reply. A stored rating is read back as the last entry of the
 * server state's ratings array.
 */
package com.obrinia.notation;

import static com.obrinia.test.ParkTestSupport.withDemoExtras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.notation.activity.EcrireSuggestionActivity;
import com.obrinia.notation.activity.ImproveSuggestionActivity;
import com.obrinia.notation.activity.IndifferentActivity;
import com.obrinia.notation.activity.NotationMainActivity;
import com.obrinia.notation.activity.PasContentActivity;
import com.obrinia.notation.activity.RavisActivity;
import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatingJobTest {

    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
    }

    /** Clicks the view on the screen and returns the screen that it opens, built from its intent. */
    private static <T extends Activity> T click(Activity screen, int view, Class<T> next) {
        // The click starts the next screen at once, so its intent is taken from this screen's
        // shadow without waiting; setup then runs it up to resumed.
        screen.findViewById(view).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** Sends the text typed on the screen; the server stores it, and the app goes home. */
    private static JSONObject send(Activity screen, int field, int button, String text) throws Exception {
        // Cleared first so the thanks toast checked below can only come from this send.
        ShadowToast.reset();
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
        Intent home = ParkTestSupport.awaitStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with CLEAR_TOP and SINGLE_TOP together, so the rating screens above an
        // existing home are closed instead of a second home being stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertEquals(screen.getString(R.string.merciAvis), ShadowToast.getTextOfLatestToast());
        JSONArray ratings = ParkTestSupport.state().getJSONArray("ratings");
        // The newest rating is the last in the array, the one this send added.
        return ratings.getJSONObject(ratings.length() - 1);
    }

    /**
     * Happy leads to the store page; indifferent to a written suggestion and unhappy to an
     * improvement text, each sent with its AVIS (an empty text is sent as it is) before going home.
     */
    @Test
    public void happyIndifferentAndUnhappyRatings() throws Exception {
        // The rating screen gets the demo user's extras, as it would coming from home.
        Intent fromHome = withDemoExtras(new Intent());
        NotationMainActivity rating = Robolectric.buildActivity(NotationMainActivity.class, fromHome).setup().get();

        RavisActivity happy = click(rating, R.id.btnOui, RavisActivity.class);
        // The happy path leaves the app: an ACTION_VIEW on the store's market URI for the app's
        // package.
        happy.findViewById(R.id.giveStars).performClick();
        Intent store = shadowOf(happy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.obrinia.walygator_aqualand_agen"), store.getData());

        // Neutral goes through IndifferentActivity before reaching the written suggestion.
        EcrireSuggestionActivity suggestion = click(click(rating, R.id.btnNeutral, IndifferentActivity.class),
                R.id.makeSuggestion, EcrireSuggestionActivity.class);
        JSONObject stored = send(suggestion, R.id.detailAvis, R.id.btnEnvoyerSuggestion, "Plus d'ombre près des files");
        assertEquals("indifferent", stored.getString("AVIS"));
        assertEquals("Plus d'ombre près des files", stored.getString("TEXT"));
        // The demo partner id travels from the first screen's extras through to the stored rating.
        assertEquals(ParkTestSupport.DEMO_PARTNER_ID, stored.getString("PARTNER_ID"));

        ImproveSuggestionActivity improve = click(click(rating, R.id.btnNon, PasContentActivity.class),
                R.id.dslImprove, ImproveSuggestionActivity.class);
        stored = send(improve, R.id.detailAvis, R.id.btnEnvoyerAmelioration, "");
        assertEquals("mecontent", stored.getString("AVIS"));
        assertEquals("", stored.getString("TEXT"));
    }

    /** A missing answer, a reply without Function or a refusal shows service_problem and stays. */
    @Test
    public void replyErrorsStayOnScreen() {
        // The reply is handed straight to each screen's OnSocketCompleted, with no server
        // involved.
        for (Class<? extends Activity> kind : List.of(EcrireSuggestionActivity.class, ImproveSuggestionActivity.class)) {
            Activity screen = Robolectric.buildActivity(kind, withDemoExtras(new Intent())).setup().get();
            for (String reply : new String[] {null, "{\"Status\":true}", "{\"Function\":\"SEND_AVIS_APP\",\"Status\":false}"}) {
                ((OnSocketCompleted) screen).OnSocketCompleted(reply);
                assertEquals(screen.getString(R.string.service_problem), ShadowToast.getTextOfLatestToast());
                // No screen starts on a bad reply, so the user stays where the text was typed.
                assertNull(shadowOf(screen).getNextStartedActivity());
                // Reset so the next reply's toast is not mistaken for this one's.
                ShadowToast.reset();
            }
        }
    }
}
