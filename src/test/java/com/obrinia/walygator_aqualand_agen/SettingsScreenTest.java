/*
 * Opens the settings screen with the demo extras and a PARK, and checks its park colours, the
 * language and newsletter choices against the server's stored account, and the intents built for
 * mail, the account deletion request, the phone call and the two links. A language change restarts
 * the screen, so the test reopens it from the restart intent each time. Intents are read by
 * popping the application's started-activity queue, and dialogs are confirmed with yes().
 */
package com.obrinia.walygator_aqualand_agen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.activity.SettingsActivity;
import com.obrinia.walygator_aqualand_agen.domain.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, opened from a park home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test object is built, before setUp runs, and used by both tests.
     */
    private final SharedPreferences prefs = ParkTestSupport.prefs();

    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
        ParkTestSupport.storeDemoUser();
    }

    private SettingsActivity open(Intent intent) {
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private Intent settingsIntent(String park) {
        // The demo extras plus the park, which sets the screen's colours.
        return ParkTestSupport.withDemoExtras(new Intent(app, SettingsActivity.class)).putExtra("PARK", park);
    }

    private static int colorOf(android.view.View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void languageAndNewsletterReachTheServerAndTheScreenRestartsInTheLanguage() throws Exception {
        // Stored as "true" so one tap on the switch must turn it to "false".
        prefs.edit().putString(Constant.NEWSLETTER, "true").commit(); // the demo account subscribes
        SettingsActivity settings = open(settingsIntent("Aqualand"));
        // Aqualand colours the toolbar and the language block title dark blue; the Walygator test
        // below expects a dark green toolbar.
        int blue = app.getColor(R.color.bleuFonceAqualand);
        assertEquals(blue, colorOf(settings.findViewById(R.id.toolbar)));
        assertEquals(blue, colorOf(settings.findViewById(R.id.titleBlocLangue)));

        // English first, then French: each pair is a language code and the toolbar title expected
        // after the restart.
        String[][] choices = {{"en", "Settings"}, {"fr", "Paramètres"}};
        for (String[] choice : choices) {
            settings.findViewById(choice[0].equals("fr") ? R.id.languageFrench : R.id.languageEnglish).performClick();
            // The server's account is polled until it holds the chosen language; a failed read
            // becomes an assertion error so the wait stops on it.
            ParkTestSupport.await(() -> {
                try {
                    return ParkTestSupport.account(ParkTestSupport.DEMO_UID).getString("language").equals(choice[0]);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            assertEquals(choice[0], prefs.getString(Constant.LANGUAGE, null));
            // The restart may come after the server reply, so it is awaited rather than popped
            // directly.
            Intent restart = ParkTestSupport.awaitStarted();
            // Only this screen restarts, not the one of an earlier choice.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertTrue(settings.isFinishing());
            assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
            assertEquals("Aqualand", restart.getStringExtra("PARK"));
            assertEquals(ParkTestSupport.DEMO_UID, restart.getStringExtra("UID"));
            // The restarted screen replaces the finished one, so the next choice and the
            // newsletter tap act on it.
            settings = open(restart);
            assertEquals(choice[1], ((TextView) settings.findViewById(R.id.titleToolbar)).getText().toString());
            assertTrue(((android.widget.RadioButton) settings.findViewById(
                    choice[0].equals("fr") ? R.id.languageFrench : R.id.languageEnglish)).isChecked());
        }

        settings.findViewById(R.id.switchNL).performClick();
        // The switch must write "false" both to preferences and to the server's account.
        ParkTestSupport.await(() -> "false".equals(prefs.getString(Constant.NEWSLETTER, null)));
        assertEquals("false", ParkTestSupport.account(ParkTestSupport.DEMO_UID).getString("newsletter"));
    }

    /** The mail the chooser offers to send. */
    private Intent chosenMail() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        return mail;
    }

    private void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirmation posted, so any intent it starts is queued before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactsDeleteRequestAndLinksBuildTheirIntents() {
        SettingsActivity settings = open(settingsIntent("Walygator"));
        assertEquals(app.getColor(R.color.vertFonceWalygator), colorOf(settings.findViewById(R.id.toolbar)));

        // Contacting the park mails CONTACT_PARC_MAIL with the park subject; contacting the
        // developers mails CONTACT_DEV_MAIL.
        settings.findViewById(R.id.btnMailToSki).performClick();
        Intent mail = chosenMail();
        assertArrayEquals(new String[]{Constant.CONTACT_PARC_MAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.mailStationSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        settings.findViewById(R.id.btnMailToDev).performClick();
        assertArrayEquals(new String[]{Constant.CONTACT_DEV_MAIL}, chosenMail().getStringArrayExtra(Intent.EXTRA_EMAIL));

        settings.findViewById(R.id.btnUnsubscribe).performClick();
        // The deletion request needs confirmation first; the mail then lists the account's last
        // name, first name, email, customer number and app ID.
        yes();
        mail = chosenMail();
        assertArrayEquals(new String[]{Constant.CONTACT_DEV_MAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Demande de suppression de compte", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String line : new String[]{"Nom : Martin", "Prénom : Camille", "Email : " + ParkTestSupport.DEMO_EMAIL,
                "CustomerNumber : " + ParkTestSupport.DEMO_PARTNER_ID, "AppID : " + Constant.APP_ID}) {
            assertTrue(text, text.contains(line));
        }

        // The phone call needs the permission: asked first, the call dialog follows the grant.
        settings.findViewById(R.id.btnTelToSki).performClick();
        // The first tap only asks for CALL_PHONE; no call dialog is shown yet.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric shows no system permission prompt, so the grant is recorded and the result
        // delivered by hand; the call dialog then opens.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        yes();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + Constant.CONTACT_PARC_TEL, call.getDataString());
        // Once granted, a second tap goes straight to the call dialog without asking again.
        settings.findViewById(R.id.btnTelToSki).performClick();
        yes();
        assertEquals("tel:" + Constant.CONTACT_PARC_TEL, shadowOf(app).getNextStartedActivity().getDataString());

        // The app's terms item opens LINK_CGU and the other terms item opens ABOUT_DATA.
        settings.findViewById(R.id.cguApp).performClick();
        assertEquals(Constant.LINK_CGU, shadowOf(app).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.cguObrinia).performClick();
        assertEquals(Constant.ABOUT_DATA, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
