/*
 * Drives the sign-in screens end to end under Robolectric: each test opens a screen with open,
 * types into its fields, clicks, and takes the next screen's intent from awaitStarted. It then
 * checks the outcome against the server's record through ParkTestSupport.account and against the
 * shared preferences from prefs. Before every test the server is started and then the app
 * launched, and after every test the Facebook and Google test accounts are cleared. The type,
 * assertScreen and logIn helpers are static so ConnexionRulesTest can reuse them. Tests that
 * change an account use new addresses rather than the demo one.
 */
package com.obrinia.connexion;

import static com.obrinia.test.ParkTestSupport.await;
import static com.obrinia.test.ParkTestSupport.awaitStarted;
import static com.obrinia.test.ParkTestSupport.open;
import static com.obrinia.test.ParkTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obrinia.connexion.activity.CguActivity;
import com.obrinia.connexion.activity.ChangePasswordActivity;
import com.obrinia.connexion.activity.CreateAccountActivity;
import com.obrinia.connexion.activity.LoginActivity;
import com.obrinia.connexion.activity.MainActivity;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.test.ParkTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The sign-in jobs, run from their screens against the park server. */
@RunWith(RobolectricTestRunner.class)
public class ConnexionJobsTest {

    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
    }

    @After
    public void tearDown() {
        // Cleared after each test, pass or fail, because both are set on shared static state and
        // would otherwise make a later welcome screen sign in with them.
        LoginManager.getInstance().setTestAccount(null);
        GoogleSignIn.setTestAccount(null);
    }

    /**
     * Replaces the field's whole text, so typing again into the same field overwrites the earlier
     * value; the cast fails if the id is not an EditText.
     */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Compares class names only; next must name an explicit component, or getComponent returns
     * null and this throws.
     */
    static void assertScreen(Class<?> screen, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** Signs in on the login screen; returns the screen it opens. */
    static Intent logIn(String email, String password) {
        // A fresh login screen each call, so text or field errors from an earlier attempt do not
        // carry over.
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("FIREBASE_TOKEN", "token"));
        type(login, R.id.input_account_mail, email);
        type(login, R.id.input_account_password, password);
        login.findViewById(R.id.btnConnectionMail).performClick();
        // The intent of whatever screen the login opened; callers check which one it is, terms or
        // home depending on the stored CGU flag.
        return awaitStarted();
    }

    @Test
    public void welcomeScreenOpensLoginOrAccountCreationAndSignsInWithFacebookOrGoogle() throws Exception {
        // The two mail buttons open their screens; the Facebook and Google buttons create the
        // account on the server and land on the terms.
        MainActivity main = open(MainActivity.class, new Intent().putExtra("FIREBASE_TOKEN", "token"));
        main.findViewById(R.id.btnCreateAccountMail).performClick();
        assertScreen(CreateAccountActivity.class, awaitStarted());
        main.findViewById(R.id.btnConnection).performClick();
        assertScreen(LoginActivity.class, awaitStarted());

        // The Facebook sign-in uses this preset account; its email is what the server must end up
        // storing.
        LoginManager.getInstance().setTestAccount(new AccessToken("fb-1", "fb-token", "Lea", "Facebook", "lea.fb@park.test"));
        main = open(MainActivity.class, new Intent().putExtra("FIREBASE_TOKEN", "token"));
        main.findViewById(R.id.btnCreateAccountFacebook).performClick();
        Intent terms = awaitStarted();
        assertScreen(CguActivity.class, terms);
        // The new account's UID is taken from the terms intent and looked up on the server to see
        // what it stored.
        JSONObject account = ParkTestSupport.account(terms.getStringExtra("UID"));
        assertEquals("lea.fb@park.test", account.getString("email"));
        assertEquals("Lea", terms.getStringExtra("FIRSTNAME"));
        // The preference holds the server's password_md5 as it was returned, not anything typed.
        assertEquals(account.getString("password_md5"), prefs().getString(ConstantCore.YST_USER_PASSWORD, ""));
        // The reply's password is stored, not written to the device log.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains(account.getString("password_md5")));
        }

        GoogleSignIn.setTestAccount(new GoogleSignInAccount("g-1", "g-token", "Hugo", "Google", "hugo.g@park.test"));
        main = open(MainActivity.class, new Intent().putExtra("FIREBASE_TOKEN", "token"));
        main.findViewById(R.id.btnCreateAccountGoogle).performClick();
        // Google sign-in goes through an activity for result: the test answers the started sign-in
        // intent with RESULT_OK itself, and only after that does the terms screen start.
        shadowOf(main).receiveResult(awaitStarted(), Activity.RESULT_OK, new Intent());
        terms = awaitStarted();
        assertScreen(CguActivity.class, terms);
        assertEquals("hugo.g@park.test", ParkTestSupport.account(terms.getStringExtra("UID")).getString("email"));
        // The EMAIL extra must match the Google account's address as well as the server's record.
        assertEquals("hugo.g@park.test", terms.getStringExtra("EMAIL"));
    }

    /**
     * The first login finds the terms not yet accepted and opens them; with YST_CGU_ACCEPT set,
     * the same login goes to ConstantCore.CLASS_HOME with the partner id.
     */
    @Test
    public void loginReachesHomeOrTheTerms() {
        Intent terms = logIn(ParkTestSupport.DEMO_EMAIL, ParkTestSupport.DEMO_PASSWORD);
        assertScreen(CguActivity.class, terms);
        assertEquals(ParkTestSupport.DEMO_UID, terms.getStringExtra("UID"));
        // The MD5 of the demo password is stored, not the typed text.
        assertEquals(ParkTestSupport.DEMO_PASSWORD_MD5, prefs().getString(ConstantCore.YST_USER_PASSWORD, ""));

        // commit rather than apply, so the flag is written before the second login reads it.
        prefs().edit().putBoolean(ConstantCore.YST_CGU_ACCEPT, true).commit();
        Intent home = logIn(ParkTestSupport.DEMO_EMAIL, ParkTestSupport.DEMO_PASSWORD);
        assertEquals(ConstantCore.CLASS_HOME, home.getComponent().getClassName());
        assertEquals(ParkTestSupport.DEMO_PARTNER_ID, home.getStringExtra("PARTNER_ID"));
    }

    @Test
    public void accountCreationConfirmsThenTermsAndKnownEmailIsRefused() throws Exception {
        CreateAccountActivity create = open(CreateAccountActivity.class, new Intent().putExtra("FIREBASE_TOKEN", "token"));
        type(create, R.id.inputCreateAccountFirstName, "Jeanne");
        type(create, R.id.inputCreateAccountName, "Dupont");
        // The same address without an at sign twice: the format error, and nothing is sent.
        type(create, R.id.inputCreateAccountMail, "jeanne.dupont.park.test");
        type(create, R.id.inputCreateAccountMailConfirm, "jeanne.dupont.park.test");
        create.findViewById(R.id.btnCreateAccount).performClick();
        // Read right after the click with no wait: the format check happens on the screen, before
        // any request.
        assertEquals(create.getString(R.string.mail_wrong_format), ShadowToast.getTextOfLatestToast());

        type(create, R.id.inputCreateAccountMail, "jeanne.dupont@park.test");
        type(create, R.id.inputCreateAccountMailConfirm, "jeanne.dupont@park.test");
        create.findViewById(R.id.btnCreateAccount).performClick();
        // The confirmation dialog comes only with the server's reply, hence the wait.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(create.getString(R.string.email_sent), shadowOf(confirmation).getMessage().toString());
        // Pressing the dialog's positive button is what moves on to the terms screen.
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent terms = awaitStarted();
        assertScreen(CguActivity.class, terms);
        // No account_error toast may have shown on the way, even though the terms opened.
        assertFalse(ShadowToast.showedToast(create.getString(R.string.account_error)));
        assertEquals("Jeanne", terms.getStringExtra("FIRSTNAME"));
        assertEquals("Jeanne", ParkTestSupport.account(terms.getStringExtra("UID")).getString("firstname"));

        // the mailed password really logs in
        String password = ConnexionAccounts.mailedPassword("jeanne.dupont@park.test");
        assertNotNull(password);
        // The mailed password must log in to the very account the creation made, same UID.
        assertEquals(terms.getStringExtra("UID"), logIn("jeanne.dupont@park.test", password).getStringExtra("UID"));

        // The fields still hold the now-registered address, so this click asks to create the same
        // account again.
        create.findViewById(R.id.btnCreateAccount).performClick();
        // Waits for a dialog other than the first confirmation, since getLatestAlertDialog keeps
        // returning that one until a new dialog shows.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirmation);
        assertEquals(create.getString(R.string.cpteExisteTitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void forgottenPasswordIsMailedOrRefusedForUnknownEmail() throws Exception {
        // A fresh account, so the reset replaces its password and not the demo one's.
        JSONObject account = ConnexionAccounts.create("oubli@park.test");
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("FIREBASE_TOKEN", "token"));
        type(login, R.id.input_account_mail, "oubli@park.test");
        login.findViewById(R.id.tvReinitMdp).performClick();
        // The reset link carries the typed address on; the started intent is built into a real
        // screen to go on with.
        ChangePasswordActivity change = open(ChangePasswordActivity.class, awaitStarted());
        assertEquals("oubli@park.test", ((TextView) change.findViewById(R.id.input_mail)).getText().toString());
        // Typed in capitals on a phone set to Turkish, the address still names the account.
        type(change, R.id.input_mail, "OUBLI@PARK.TEST");
        Locale phone = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            change.findViewById(R.id.btnSendMail).performClick();
        } finally {
            // Restored in finally so a failing click cannot leave the Turkish locale set for later
            // tests.
            Locale.setDefault(phone);
        }
        // Waiting for the screen to finish lets the server reply arrive before the toast is
        // checked.
        await(change::isFinishing);
        assertEquals(change.getString(R.string.email_password_sent), ShadowToast.getTextOfLatestToast());
        String password = ConnexionAccounts.mailedPassword("oubli@park.test");
        // mailedPassword returns the last mail for the address, which must hold a new password,
        // unlike the one mailed at creation.
        assertFalse(password.equals(account.getString("PASSWORD")));
        assertEquals(account.getString("UID"), logIn("oubli@park.test", password).getStringExtra("UID"));

        // An address with no account, passed as MAIL_USER.
        ChangePasswordActivity unknown = open(ChangePasswordActivity.class, new Intent().putExtra("MAIL_USER", "nobody@park.test"));
        unknown.findViewById(R.id.btnSendMail).performClick();
        await(() -> unknown.getString(R.string.error_send_mail_password).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open for another try.
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void acceptingTheTermsStoresNewsletterAndLanguageThenHome() throws Exception {
        JSONObject account = ConnexionAccounts.create("cgu@park.test");
        String uid = account.getString("UID");
        CguActivity cgu = open(CguActivity.class, ConnexionAccounts.withExtras(new Intent(), account));
        // The terms box is clicked as a user would; the newsletter box is set directly. Both end
        // up checked.
        cgu.findViewById(R.id.cguCheckbox).performClick();
        ((android.widget.CheckBox) cgu.findViewById(R.id.newsletterCheckbox)).setChecked(true);
        cgu.findViewById(R.id.btnStart).performClick();
        Intent home = awaitStarted();
        assertEquals(ConstantCore.CLASS_HOME, home.getComponent().getClassName());
        assertEquals(uid, home.getStringExtra("UID"));
        assertTrue(prefs().getBoolean(ConstantCore.YST_CGU_ACCEPT, false));
        // The server may store these after home has opened, so this polls; a failed lookup becomes
        // an AssertionError because the lambda cannot throw checked exceptions.
        await(() -> {
            try {
                JSONObject stored = ParkTestSupport.account(uid);
                return stored.getString("newsletter").equals("true") && stored.getString("language").equals("en");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
