/*
 * Checks the rules beneath the sign-in flows: what the login and creation screens refuse before
 * sending anything, how they show the server's refusals, and how the email is reduced and the
 * password hashed on the way to the server. It reuses logIn and type from ConnexionJobsTest and,
 * like it, starts the server and then launches the app before each test. Accounts created here use
 * their own addresses so the demo account stays as the other tests expect.
 */
package com.obrinia.connexion;

import static com.obrinia.connexion.ConnexionJobsTest.logIn;
import static com.obrinia.test.ParkTestSupport.open;
import static com.obrinia.test.ParkTestSupport.prefs;
import static com.obrinia.connexion.ConnexionJobsTest.type;
import static com.obrinia.test.ParkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obrinia.connexion.activity.CguActivity;
import com.obrinia.connexion.activity.CreateAccountActivity;
import com.obrinia.connexion.activity.LoginActivity;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.test.ParkTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the sign-in jobs rest on: input checks, the server's refusals, email and password forms. */
@RunWith(RobolectricTestRunner.class)
public class ConnexionRulesTest {

    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
    }

    /**
     * Unlike logIn, this keeps one open screen and waits for nothing, so a refused attempt can be
     * followed by another on the same fields.
     */
    private static void tryLogIn(LoginActivity login, String email, String password) {
        type(login, R.id.input_account_mail, email);
        type(login, R.id.input_account_password, password);
        login.findViewById(R.id.btnConnectionMail).performClick();
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersRefusal() {
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("FIREBASE_TOKEN", "token"));
        EditText mail = login.findViewById(R.id.input_account_mail);
        EditText password = login.findViewById(R.id.input_account_password);
        String required = login.getString(R.string.champs_obligatoires);

        // Spaces alone count as empty: the mail field gets the required-field error.
        tryLogIn(login, "   ", ParkTestSupport.DEMO_PASSWORD);
        assertEquals(required, String.valueOf(mail.getError()));
        tryLogIn(login, ParkTestSupport.DEMO_EMAIL, "");
        // A valid mail clears its own error, so each attempt flags only the field still empty.
        assertNull(mail.getError());
        assertEquals(required, String.valueOf(password.getError()));

        tryLogIn(login, ParkTestSupport.DEMO_EMAIL, "wrong-password");
        // The server's refusal text comes back as a toast, after the reply, so it is waited for.
        await(() -> "Mot de passe incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        // requests go out one after the other: an empty field sent would have shown a toast first
        assertEquals(1, ShadowToast.shownToastCount());
        // A refused login opens no screen and stores no password hash.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", prefs().getString(ConstantCore.YST_USER_PASSWORD, ""));
    }

    @Test
    public void emailIsSentLowerCaseWithoutSpacesOrAccentsAndPasswordAsMd5() throws Exception {
        JSONObject account = ConnexionAccounts.create("helene.regles@park.test");
        Intent terms = logIn(" Hélène.Règles @PARK.test", account.getString("PASSWORD"));
        assertEquals(CguActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(account.getString("UID"), terms.getStringExtra("UID"));
        assertEquals("helene.regles@park.test", prefs().getString(ConstantCore.YST_USER_MAIL, ""));
        // What is stored is the MD5 the server holds, not the typed password.
        assertEquals(ParkTestSupport.account(account.getString("UID")).getString("password_md5"),
                prefs().getString(ConstantCore.YST_USER_PASSWORD, ""));

        CreateAccountActivity create = open(CreateAccountActivity.class, new Intent().putExtra("FIREBASE_TOKEN", "token"));
        type(create, R.id.inputCreateAccountFirstName, "Élodie");
        type(create, R.id.inputCreateAccountName, "Noël");
        // Typed identically in both fields, because the two are compared as typed; the server then
        // stores the reduced form checked below.
        type(create, R.id.inputCreateAccountMail, "Élodie.Noël @Park.test");
        type(create, R.id.inputCreateAccountMailConfirm, "Élodie.Noël @Park.test");
        create.findViewById(R.id.btnCreateAccount).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(create.getString(R.string.email_sent), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // the email the server replies with, as it stored it
        assertEquals("elodie.noel@park.test", prefs().getString(ConstantCore.YST_USER_MAIL, ""));
    }

    @Test
    public void accountCreationRefusesEmptyOrMismatchedFields() {
        CreateAccountActivity create = open(CreateAccountActivity.class, new Intent().putExtra("FIREBASE_TOKEN", "token"));
        type(create, R.id.inputCreateAccountName, "Petit");
        type(create, R.id.inputCreateAccountMail, "paul.petit@park.test");
        type(create, R.id.inputCreateAccountMailConfirm, "paul.petit@park.test");
        // The first name is left empty, so the required-field error lands on it.
        create.findViewById(R.id.btnCreateAccount).performClick();
        EditText first = create.findViewById(R.id.inputCreateAccountFirstName);
        assertEquals(create.getString(R.string.champs_obligatoires), String.valueOf(first.getError()));

        type(create, R.id.inputCreateAccountFirstName, "Paul");
        // The confirmation differs only in capitals, and that alone triggers mail_no_idem: the
        // fields are compared before any lowering.
        type(create, R.id.inputCreateAccountMailConfirm, "Paul.Petit@park.test");
        create.findViewById(R.id.btnCreateAccount).performClick();
        assertEquals(create.getString(R.string.mail_no_idem), ShadowToast.getTextOfLatestToast());

        // neither attempt reached the server: the address is still free
        type(create, R.id.inputCreateAccountMailConfirm, "paul.petit@park.test");
        create.findViewById(R.id.btnCreateAccount).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The same address is accepted now, proving the refused attempts never created it.
        assertEquals(create.getString(R.string.email_sent), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
