/*
 * Drives both park homes under Robolectric the way a user reaches them: each test opens the park
 * choice, taps a park's section, and builds the home from the intent that tap started. Every click
 * is then checked by popping the application's queue of started activities one intent at a time.
 * The order of taps and pops must therefore match, and each helper consumes exactly the intents
 * its own clicks produce. The tests cover the feature buttons and drawer, the social links, logout
 * with its cleared preferences, the offline prompt, and the badge and drawer header filled from
 * the server or from stored values.
 */
package com.obrinia.walygator_aqualand_agen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.obrinia.attractions.activity.MainAttractionsActivity;
import com.obrinia.notifications.activity.ListeNotificationsActivity;
import com.obrinia.profil.activity.ProfilActivity;
import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.activity.AboutActivity;
import com.obrinia.walygator_aqualand_agen.activity.BilleterieActivity;
import com.obrinia.walygator_aqualand_agen.activity.HelpActivity;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivity;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivityAqualand;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivityWalygator;
import com.obrinia.walygator_aqualand_agen.activity.InfosActivity;
import com.obrinia.walygator_aqualand_agen.activity.MeteoActivity;
import com.obrinia.walygator_aqualand_agen.activity.MesPhotosActivity;
import com.obrinia.walygator_aqualand_agen.activity.PlanAttractionActivity;
import com.obrinia.walygator_aqualand_agen.activity.SettingsActivity;
import com.obrinia.walygator_aqualand_agen.activity.SplashScreenActivity;
import com.obrinia.walygator_aqualand_agen.activity.nfc.ActivityEcranUnNFC;
import com.obrinia.walygator_aqualand_agen.domain.Constant;
import com.obrinia.walygator_aqualand_agen.services.GPS_Service;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The two park homes, reached from the park choice as the user does. */
@RunWith(RobolectricTestRunner.class)
public class ParkHomeTest {

    /**
     * Shared by every helper, because started activities and services are recorded on this one
     * application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test in this order: the server, the app launch and the stored demo
        // user, then the Picasso provider that the homes and drawer header load photos through.
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
        ParkTestSupport.storeDemoUser();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /** Opens the park choice, taps the park's section and opens the home it starts. */
    private Activity openPark(Class<? extends Activity> park) {
        HomeActivity choice = Robolectric.buildActivity(HomeActivity.class,
                ParkTestSupport.withDemoExtras(new Intent(app, HomeActivity.class))).setup().get();
        // Only Aqualand maps to its own section; any other class passed here taps the Walygator
        // section.
        choice.findViewById(park == HomeActivityAqualand.class ? R.id.sectionAqualand : R.id.sectionWalygator).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Clearing the queue after taking the park's intent means later next() calls return only
        // what the home itself starts.
        shadowOf(app).clearNextStartedActivities();
        // Building the home from the started intent keeps the extras exactly as the park choice
        // passed them.
        return Robolectric.buildActivity(park, intent).setup().get();
    }

    private Intent next() {
        // Pops one intent per call and returns null once none is queued, which the offline test
        // relies on to prove nothing started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the view and checks the screen it opens, its PARK and whether the user extras travel. */
    private Intent tap(Activity home, int id, Class<?> screen, String park, boolean userExtras) {
        home.findViewById(id).performClick();
        Intent i = next();
        // The screen is matched by class name, so an intent for the right screen with wrong extras
        // still fails on the checks below.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(park, i.getStringExtra("PARK"));
        // With userExtras false the UID must be absent: the weather tap, for example, expects null
        // rather than the demo UID.
        assertEquals(userExtras ? ParkTestSupport.DEMO_UID : null, i.getStringExtra("UID"));
        if (userExtras) {
            assertEquals(ParkTestSupport.DEMO_PARTNER_ID, i.getStringExtra("PARTNER_ID"));
            assertEquals(ParkTestSupport.DEMO_EMAIL, i.getStringExtra("EMAIL"));
            assertEquals("Camille", i.getStringExtra("FIRSTNAME"));
            assertEquals("token", i.getStringExtra("FIREBASE_TOKEN"));
        }
        return i;
    }

    private void tapLink(Activity home, int id, String url, String onlyPackage) {
        home.findViewById(id).performClick();
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
        // Facebook expects a null package, so its link may open in any app; YouTube and Instagram
        // must target their own apps' packages.
        assertEquals(onlyPackage, i.getPackage());
    }

    private void drawerItem(Activity home, int item) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Runs the item as if it were tapped, so the drawer's own selection handling starts the
        // screen.
        nav.getMenu().performIdentifierAction(item, 0);
    }

    /** Feature buttons, links and drawer items common to both homes. */
    private void checkCommon(Activity home, String park) {
        tap(home, R.id.linearMeteo, MeteoActivity.class, park, false);
        tap(home, R.id.btnAttractions, MainAttractionsActivity.class, park, true);
        tap(home, R.id.btnPlans, PlanAttractionActivity.class, park, true);
        tap(home, R.id.btnBilleterie, BilleterieActivity.class, park, false);
        tap(home, R.id.btnInfos, InfosActivity.class, park, false);
        tap(home, R.id.notification, ListeNotificationsActivity.class, park, true);

        // Profile and Help are checked by class only; Settings must also carry the park and the
        // demo UID, and About the demo UID.
        drawerItem(home, R.id.itemProfil);
        assertEquals(ProfilActivity.class.getName(), next().getComponent().getClassName());
        drawerItem(home, R.id.itemSettings);
        Intent settings = next();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(park, settings.getStringExtra("PARK"));
        assertEquals(ParkTestSupport.DEMO_UID, settings.getStringExtra("UID"));
        drawerItem(home, R.id.itemHelp);
        assertEquals(HelpActivity.class.getName(), next().getComponent().getClassName());
        drawerItem(home, R.id.itemAbout);
        Intent about = next();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(ParkTestSupport.DEMO_UID, about.getStringExtra("UID"));
    }

    @Test
    public void walygatorHomeOpensItsScreensLinksAndLogsOut() throws Exception {
        // The Walygator home passes the park name "Walygator" to each common screen.
        Activity home = openPark(HomeActivityWalygator.class);
        checkCommon(home, "Walygator");
        tapLink(home, R.id.btnFacebook, Constant.facebook_walygator, null);
        tapLink(home, R.id.btnYoutube, Constant.youtube_walygator, "com.google.android.youtube");
        tapLink(home, R.id.btnInstagram, "https://www.instagram.com/" + Constant.instagram_walygator, "com.instagram.android");
        backToParkChoiceThenLogout(home, HomeActivityWalygator.class);
    }

    private void backToParkChoiceThenLogout(Activity home, Class<? extends Activity> park) {
        drawerItem(home, R.id.itemChoixParc);
        Intent choice = next();
        assertEquals(HomeActivity.class.getName(), choice.getComponent().getClassName());
        assertEquals(ParkTestSupport.DEMO_UID, choice.getStringExtra("UID"));
        // Choosing another park closes this home, so the logout below needs a freshly opened one.
        assertTrue(home.isFinishing());

        home = openPark(park);
        SharedPreferences prefs = ParkTestSupport.prefs();
        // The language is stored just before logout so the checks below can show it survives while
        // the account values are wiped.
        prefs.edit().putString(Constant.LANGUAGE, "fr").commit();
        shadowOf(app).clearStartedServices();
        home.findViewById(R.id.btnDeconnection).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted on the main thread before anything is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("fr", prefs.getString(Constant.LANGUAGE, null));
        // After logout the mail is an empty string, password and UID are removed, and the terms
        // flag reads as not accepted.
        assertEquals("", prefs.getString(Constant.YST_USER_MAIL, null));
        assertNull(prefs.getString(Constant.YST_USER_PASSWORD, null));
        assertNull(prefs.getString(Constant.YST_UID, null));
        assertTrue(!prefs.getBoolean(Constant.YST_CGU_ACCEPT, false));
        // Logout stops the GPS service, opens the splash screen, and closes both the park home and
        // the park-choice screen.
        assertEquals(GPS_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(SplashScreenActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(HomeActivity.getHomeActivity().isFinishing());
    }

    @Test
    public void aqualandHomeOpensItsScreensPhotosAndBracelets() throws Exception {
        Activity home = openPark(HomeActivityAqualand.class);
        checkCommon(home, "Aqualand");
        tapLink(home, R.id.btnFacebook, Constant.facebook_url_aqualand, null);
        tapLink(home, R.id.btnYoutube, Constant.youtube_aqualand, "com.google.android.youtube");
        tapLink(home, R.id.btnInstagram, "https://www.instagram.com/" + Constant.instagram_aqualand, "com.instagram.android");
        // Bracelets carry the user extras but no PARK, so the expected park is null.
        tap(home, R.id.btnBracelets, ActivityEcranUnNFC.class, null, true);

        // With a stored password the photos screen gets its MD5 at once as the MDP extra.
        assertEquals(ParkTestSupport.DEMO_PASSWORD_MD5,
                tap(home, R.id.btnMesPhotos, MesPhotosActivity.class, null, true).getStringExtra("MDP"));
        // Without the stored password the click must fetch it, so the intent arrives later and
        // awaitStarted waits for it instead of next().
        ParkTestSupport.prefs().edit().remove(Constant.YST_USER_PASSWORD).commit();
        home.findViewById(R.id.btnMesPhotos).performClick();
        Intent photos = ParkTestSupport.awaitStarted();
        assertEquals(MesPhotosActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(ParkTestSupport.DEMO_UID, photos.getStringExtra("UID"));
        // The first argument is the assertion message; the expected MDP is the password_md5 of the
        // demo account held by the server.
        assertEquals("the server's password", ParkTestSupport.account(ParkTestSupport.DEMO_UID)
                .getString("password_md5"), photos.getStringExtra("MDP"));

        backToParkChoiceThenLogout(home, HomeActivityAqualand.class);
    }

    @Test
    public void offlineEveryButtonShowsTheInternetPrompt() {
        for (Class<? extends Activity> park : java.util.Arrays.asList(HomeActivityWalygator.class, HomeActivityAqualand.class)) {
            Activity home = openPark(park);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo online = cm.getActiveNetworkInfo();
            // The home was opened while online; only its clicks run with no active network.
            shadowOf(cm).setActiveNetworkInfo(null);
            // Aqualand has eight buttons to check, the six common ones plus photos and bracelets;
            // Walygator has the six.
            int[] ids = park == HomeActivityAqualand.class
                    ? new int[]{R.id.linearMeteo, R.id.btnAttractions, R.id.btnPlans, R.id.btnBilleterie, R.id.btnInfos,
                            R.id.notification, R.id.btnMesPhotos, R.id.btnBracelets}
                    : new int[]{R.id.linearMeteo, R.id.btnAttractions, R.id.btnPlans, R.id.btnBilleterie, R.id.btnInfos,
                            R.id.notification};
            for (int id : ids) {
                // Reset before each click so the toast checked is the one this click produced.
                ShadowToast.reset();
                home.findViewById(id).performClick();
                // No screen may start offline: next() must be null and the latest toast must be
                // the internet prompt.
                assertNull(next());
                assertEquals(app.getString(R.string.internet_connexion), ShadowToast.getTextOfLatestToast());
            }
            ShadowToast.reset();
            drawerItem(home, R.id.itemProfil);
            assertNull(next());
            assertEquals(app.getString(R.string.internet_connexion), ShadowToast.getTextOfLatestToast());
            // Restoring the saved network keeps the next park and later tests online.
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    private static byte[] png(int width, int height) throws Exception {
        // Encodes a blank RGB image of the given size as PNG bytes; png(7, 5) gives a 7×5 picture
        // whose size the drawer check can recognise after it round-trips through the server.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static int[] profilePhotoSize(Activity home) {
        ImageView photo = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ivProfil);
        // Until a bitmap has loaded the drawable is something else, so {0, 0} is returned instead
        // of failing, and await polls simply keep trying.
        if (!(photo.getDrawable() instanceof BitmapDrawable)) {
            return new int[]{0, 0};
        }
        android.graphics.Bitmap b = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        return new int[]{b.getWidth(), b.getHeight()};
    }

    private static String drawerName(Activity home) {
        return ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.tvNameCustomer)).getText().toString();
    }

    /**
     * Runs the homes against a park server of their own, started from the seed data, so that the
     * unread notifications and the profile are the seeded ones whatever other tests did before.
     */
    @Test
    public void badgeAndDrawerShowTheServersCountNameAndPhotoOrTheStoredPhoto() throws Exception {
        // This test's own server address; the trailing slash lets file paths be appended directly.
        String host = ParkTestSupport.startOwnServer() + "/";
        // The photo is sent Base64 without line breaks and must be accepted, STATUS true, before
        // any home opens.
        JSONObject photo = new JSONObject().put("Function", "UPDATE_PHOTO").put("UID", ParkTestSupport.DEMO_UID)
                .put("PHOTO", android.util.Base64.encodeToString(png(7, 5), android.util.Base64.NO_WRAP));
        assertTrue(ParkTestSupport.post(photo).getBoolean("STATUS"));

        SharedPreferences prefs = ParkTestSupport.prefs();
        List<Class<? extends Activity>> parks = java.util.Arrays.asList(HomeActivityWalygator.class, HomeActivityAqualand.class);
        for (Class<? extends Activity> park : parks) {
            // Stale names are stored before each home, so the checks prove the drawer and the
            // stored first name are replaced by the server's profile.
            prefs.edit().putString(Constant.FIRSTNAME, "Old").putString(Constant.LASTNAME, "Name").commit();
            Activity home = openPark(park);
            View badge = home.findViewById(R.id.frameLayout);
            // The badge is shown and the drawer renamed asynchronously, so both are awaited before
            // the count is read.
            ParkTestSupport.await(() -> badge.getVisibility() == View.VISIBLE && drawerName(home).equals("Camille Martin"));
            // The count is the seeded unread notifications, and the drawer photo must be the 7×5
            // picture uploaded above.
            assertEquals("2", ((TextView) home.findViewById(R.id.countNotif)).getText().toString());
            assertEquals(7, profilePhotoSize(home)[0]);
            assertEquals(5, profilePhotoSize(home)[1]);
            assertEquals("Camille", prefs.getString(Constant.FIRSTNAME, null));
        }

        // A stored photo: Picasso loads it, the server is not asked.
        prefs.edit().putString(Constant.YST_PATH_IMAGE_PROFIL, host + "photos/demo-grand-toboggan-1.png")
                .putString(Constant.FIRSTNAME, "Old").commit();
        // With a stored path the drawer shows the 320×240 file at that URL, and the name keeps the
        // stored first name "Old" ahead of the last name.
        Activity home = openPark(HomeActivityAqualand.class);
        // Picasso hands its results on in batches after a short delay: let the clock run.
        ParkTestSupport.await(() -> {
            // Each poll advances the main looper by 50 ms so Picasso's delayed batch is delivered;
            // without it the bitmap would never appear.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return profilePhotoSize(home)[0] == 320;
        });
        assertEquals(240, profilePhotoSize(home)[1]);
        assertEquals("Old Martin", drawerName(home));

        // A last name left empty comes as "Nom:": the drawer shows the first name alone.
        assertTrue(ParkTestSupport.post(new JSONObject().put("Function", "UPDATE_ACCOUNT")
                .put("UID", ParkTestSupport.DEMO_UID).put("LASTNAME", "")).getBoolean("STATUS"));
        // Removing the stored path sends the homes back to the server, whose empty last name
        // leaves the first name followed by a single space.
        prefs.edit().remove(Constant.YST_PATH_IMAGE_PROFIL).commit();
        for (Class<? extends Activity> park : parks) {
            Activity named = openPark(park);
            // Both homes must build the name the same way from the updated account.
            ParkTestSupport.await(() -> drawerName(named).equals("Camille "));
        }
    }
}
