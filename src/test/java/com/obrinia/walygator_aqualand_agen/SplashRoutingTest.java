/*
 * Checks where the splash screen sends the user, given what the shared preferences hold and
 * whether the phone is online. Each test fills or edits the preferences through prefs(), then
 * calls launch(), which starts the splash and returns the Intent of the screen it opened;
 * assertScreen compares that Intent's class name. Tests that launch more than once build on the
 * preferences the earlier launch left, changing one value between launches so that this value
 * alone decides the next route. The permission test builds SplashScreenActivity directly instead
 * of launching it.
 */
package com.obrinia.walygator_aqualand_agen;

import static com.obrinia.test.ParkTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obrinia.connexion.activity.CguActivity;
import com.obrinia.connexion.activity.LoginActivity;
import com.obrinia.connexion.activity.MainActivity;
import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivity;
import com.obrinia.walygator_aqualand_agen.activity.SplashScreenActivity;
import com.obrinia.walygator_aqualand_agen.domain.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every launch can reach the test server whose replies decide
        // the logged-in routes.
        ParkTestSupport.startServer();
    }

    /** Starts the app as the phone does and returns the screen the splash routes to. */
    private static Intent launch() {
        ParkTestSupport.startSplash();
        return ParkTestSupport.awaitStarted();
    }

    private static void assertScreen(Class<?> screen, Intent next) {
        // The Intent holds its target only as a class-name string, so the names are compared
        // rather than Class objects.
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void nothingStoredGoesToWelcomeScreen() {
        assertScreen(MainActivity.class, launch());
    }

    @Test
    public void storedCredentialsLogInAgainThenHomeOrTerms() {
        ParkTestSupport.storeDemoUser();
        // Clearing the stored UID first shows that the UID asserted below was written back by the
        // new login and not left over from storeDemoUser.
        prefs().edit().putString(Constant.YST_UID, "").commit();
        Intent home = launch();
        assertScreen(HomeActivity.class, home);
        // the identity comes from the server's AUTHENTIFICATION reply, and its UID is stored
        assertEquals(ParkTestSupport.DEMO_UID, home.getStringExtra("UID"));
        assertEquals(ParkTestSupport.DEMO_PARTNER_ID, home.getStringExtra("PARTNER_ID"));
        assertEquals(ParkTestSupport.DEMO_UID, prefs().getString(Constant.YST_UID, ""));

        // Same credentials, but the terms are marked as not accepted: the same login now routes to
        // CguActivity, which gets the user's email.
        prefs().edit().putBoolean(Constant.YST_CGU_ACCEPT, false).commit();
        Intent terms = launch();
        assertScreen(CguActivity.class, terms);
        assertEquals(ParkTestSupport.DEMO_EMAIL, terms.getStringExtra("EMAIL"));
    }

    @Test
    public void offlineCachedIdentityGoesStraightToHomeOrTerms() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the phone counts as offline, so the route must come from the
        // cached identity alone.
        shadowOf(cm).setActiveNetworkInfo(null);
        ParkTestSupport.storeDemoUser();
        // a name the server does not hold: the extras come from the cache, not from a login
        prefs().edit().putString(Constant.FIRSTNAME, "Cached").commit();
        Intent home = launch();
        assertScreen(HomeActivity.class, home);
        assertEquals("Cached", home.getStringExtra("FIRSTNAME"));
        assertEquals(ParkTestSupport.DEMO_UID, home.getStringExtra("UID"));

        // Only the terms flag changes, so this offline launch shows that the flag alone picks
        // CguActivity over HomeActivity.
        prefs().edit().putBoolean(Constant.YST_CGU_ACCEPT, false).commit();
        assertScreen(CguActivity.class, launch());

        // a cached identity that lacks a name: the login screen
        prefs().edit().putString(Constant.LASTNAME, "").commit();
        assertScreen(LoginActivity.class, launch());
    }

    @Test
    public void interruptedLocationRequestShowsTheExplanationAndBackAsksAgain() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Empty permission and result arrays model a request that was cut short, with nothing
        // granted and nothing refused.
        splash.onRequestPermissionsResult(100, new String[0], new int[0]);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.active_permissions), shadowOf(explanation).getMessage().toString());
        // Kept so the check after the back press can tell whether a new permission request
        // replaced it.
        Object asked = shadowOf(splash).getLastRequestedPermission();
        explanation.onBackPressed();
        // The dismissal's follow-up work runs on the main looper, so the looper is idled before
        // the last request is read again.
        shadowOf(Looper.getMainLooper()).idle();
        // assertNotSame compares references, so the check passes only if a new request object took
        // the place of the one captured before back.
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void emailOnlyGoesToLoginAndRefusedCredentialsToWelcome() {
        ParkTestSupport.storeDemoUser();
        // An email stored without a password cannot log in by itself, so the user is sent to the
        // login screen to type it.
        prefs().edit().putString(Constant.YST_USER_PASSWORD, "").commit();
        assertScreen(LoginActivity.class, launch());

        // the server refuses a stored password that no longer matches: back to the welcome screen
        prefs().edit().putString(Constant.YST_USER_PASSWORD, "0123456789abcdef0123456789abcdef").commit();
        assertScreen(MainActivity.class, launch());
    }
}
