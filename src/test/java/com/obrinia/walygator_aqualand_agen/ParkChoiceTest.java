/*
 * Robolectric tests for the park choice screen, run as the demo user against the shared test
 * server. Each test opens the screen with the demo extras and checks what it starts: the GPS
 * service, the two park homes and the rating screen. They also check which dialogs it shows.
 * prompts() opens the screen once, reads the title and message of every shown dialog, then resets
 * ShadowDialog so the next call sees only its own dialogs.
 */
package com.obrinia.walygator_aqualand_agen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;

import com.obrinia.notation.activity.NotationMainActivity;
import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivity;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivityAqualand;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivityWalygator;
import com.obrinia.walygator_aqualand_agen.domain.Constant;
import com.obrinia.walygator_aqualand_agen.services.GPS_Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The park choice screen, its launch counter, its service and its prompts. */
@RunWith(RobolectricTestRunner.class)
public class ParkChoiceTest {

    /**
     * The shadow of this application records the activities and services each screen starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * storeDemoUser runs after launchApp, so the splash screen starts with nothing stored and the
     * screen here sees a signed-in demo user.
     */
    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
        ParkTestSupport.storeDemoUser();
    }

    private HomeActivity open() {
        return Robolectric.buildActivity(HomeActivity.class,
                ParkTestSupport.withDemoExtras(new Intent(app, HomeActivity.class))).setup().get();
    }

    /**
     * Checks that each of the six demo extras is passed along unchanged.
     */
    private static void assertDemoExtras(Intent i) {
        assertEquals(ParkTestSupport.DEMO_UID, i.getStringExtra("UID"));
        assertEquals(ParkTestSupport.DEMO_EMAIL, i.getStringExtra("EMAIL"));
        assertEquals(ParkTestSupport.DEMO_PARTNER_ID, i.getStringExtra("PARTNER_ID"));
        assertEquals("Camille", i.getStringExtra("FIRSTNAME"));
        assertEquals("Martin", i.getStringExtra("LASTNAME"));
        assertEquals("token", i.getStringExtra("FIREBASE_TOKEN"));
    }

    @Test
    public void sectionsOpenTheirParkAndTheGpsServiceStarts() {
        HomeActivity home = open();

        // Opening the screen starts the GPS service with the same extras; on the first launch it
        // starts no activity.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GPS_Service.class.getName(), service.getComponent().getClassName());
        assertDemoExtras(service);
        assertNull("no rating screen on the first launch", shadowOf(app).getNextStartedActivity());

        home.findViewById(R.id.sectionWalygator).performClick();
        // getNextStartedActivity consumes each intent, so every click is checked against its own
        // start.
        Intent walygator = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivityWalygator.class.getName(), walygator.getComponent().getClassName());
        assertDemoExtras(walygator);

        home.findViewById(R.id.sectionAqualand).performClick();
        Intent aqualand = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivityAqualand.class.getName(), aqualand.getComponent().getClassName());
        assertDemoExtras(aqualand);
    }

    @Test
    public void ratingScreenOpensOnTheThirdLaunchOnly() {
        // The launch count carries over from one opened screen to the next within the test; only
        // the third open starts the rating screen, while launches 1, 2, 4 and 5 start nothing.
        for (int launch = 1; launch <= 5; launch++) {
            open();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (launch == 3) {
                assertEquals(NotationMainActivity.class.getName(), next.getComponent().getClassName());
                assertDemoExtras(next);
            } else {
                assertNull("launch " + launch, next);
            }
        }
    }

    /** Titles and messages of the dialogs the park choice shows, then forgets them. */
    private String prompts() {
        open();
        StringBuilder shown = new StringBuilder();
        // Every shown dialog is cast to the platform AlertDialog, so a dialog of another kind
        // would fail the test.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            ShadowAlertDialog a = shadowOf((AlertDialog) d);
            shown.append(a.getTitle()).append('|').append(a.getMessage()).append('\n');
        }
        ShadowDialog.reset();
        return shown.toString();
    }

    @Test
    public void eachPromptAppearsOnlyInItsOwnCondition() {
        // Online, with GPS on and the default manufacturer, no dialog at all is shown.
        assertEquals("online, GPS on, ordinary phone: no prompt", "", prompts());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved, removed to simulate being offline, then restored so the
        // later checks run online.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.internet_connexion) + "|"
                + app.getString(R.string.dialog_box_internet_open_menu) + "\n", prompts());
        shadowOf(cm).setActiveNetworkInfo(online);

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off, the dialog has an empty title and only the core module's message.
        assertEquals("|" + app.getString(com.obrinia.core.R.string.gps_desactive) + "\n", prompts());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Build.MANUFACTURER is set by reflection and left at the last value, so the skip flag
        // below is tested on a phone that would otherwise be prompted.
        for (String maker : new String[]{"Xiaomi", "HUAWEI"}) {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
            assertTrue(maker, prompts().startsWith(maker + " Protected Apps|"));
        }
        // Once skipProtectedAppCheck is stored in the ProtectedApps preferences, the battery
        // prompt no longer appears.
        app.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE).edit()
                .putBoolean("skipProtectedAppCheck", true).commit();
        assertEquals("battery prompt skipped once refused", "", prompts());
    }

    @Test
    public void languageDefaultsFromTheSystemLocale() {
        android.content.SharedPreferences prefs = ParkTestSupport.prefs();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Each case gives the system locale, the language expected to be stored and the offline
        // dialog's title: a de locale falls back to fr, and en stays en.
        String[][] cases = {{"de", "fr", "Pas de connexion Internet"}, {"en", "en", "No Internet connection"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // The stored language is removed so the screen must derive it again from the locale.
            prefs.edit().remove(Constant.LANGUAGE).commit();
            String shown = prompts();
            assertEquals(c[0], c[1], prefs.getString(Constant.LANGUAGE, null));
            assertTrue(c[0] + ": " + shown, shown.startsWith(c[2] + "|"));
        }
        // The locale is still en from the last case, so keeping fr shows that a stored choice wins
        // over the locale.
        prefs.edit().putString(Constant.LANGUAGE, "fr").commit();
        prompts();
        assertEquals("a stored choice is kept", "fr", prefs.getString(Constant.LANGUAGE, null));
    }
}
