/*
 * Runs the sign-in screen. A user joins through Facebook or Google, or is sent to the mail account
 * creation or login screens. onCreate loads preferences, sets the app language, binds views and
 * prepares both providers. A still-valid Facebook token or a remembered Google account starts
 * account creation at once. Both providers end in createAccount, which sends a message through
 * ObriniaClient. OnSocketCompleted then stores the returned credentials in shared preferences and
 * opens CguActivity. The firebaseToken from the launching intent is passed to every screen opened
 * from here.
 */
package com.obrinia.connexion.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.connexion.R;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to ObriniaClient as the OnSocketCompleted receiver in createAccount, so the server reply
 * for account creation is handled in OnSocketCompleted below.
 */
public class MainActivity extends AppCompatActivity implements OnSocketCompleted {

    /**
     * Receives Facebook login results, which onActivityResult forwards for every request code
     * other than the Google sign-in code.
     */
    private CallbackManager callbackManager;
    private SharedPreferences mSharedPref;
    /**
     * A single editor created in getPrefs and shared by setLanguage and OnSocketCompleted; each
     * writer calls apply itself, so writes are saved in the background.
     */
    private SharedPreferences.Editor editor;
    /**
     * Read in getPrefs and only logged; nothing else in this class reads these values.
     */
    private Boolean firstLoginPref, cguAcceptPref;
    private String passwordPref, emailPref;
    /**
     * langue first holds the raw stored value, which may be "none" from getPrefs; setLanguage then
     * replaces it with "fr", "en" or the stored code.
     */
    private String firebaseToken, langue;

    // GOOGLE
    private int RC_SIGN_IN = 12345;
    /**
     * Built in onCreate with an ID-token request. signIn uses it to get the sign-in intent, and
     * createAccount uses it to sign out after sending.
     */
    private GoogleSignInClient mGoogleSignInClient;
    // FIN GOOGLE

    // xml
    private LoginButton loginButton;
    /**
     * Bound in getUI. btnCreateAccountFacebook does not log in itself; it clicks the hidden
     * Facebook loginButton so the SDK flow and its registered callback run.
     */
    private Button btnCreateAccountFacebook, btnCreateAccountMail, btnConnection, btnCreateAccountGoogle;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so resources for this activity are built with the language already
        // stored under LANGUAGE; on the very first launch nothing is stored yet and setLanguage
        // applies the language later.
        Configuration config = new Configuration();
        SharedPreferences shared = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        String lang;
        lang = shared.getString(ConstantCore.LANGUAGE, "");
        config.setLocale(Locale.forLanguageTag(lang));
        super.attachBaseContext((newBase.createConfigurationContext(config)));
        // Installed after super.attachBaseContext, so code and resources of installed on-demand
        // feature modules are reachable from this activity.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // May be null when the launching intent has no such extra; it is still forwarded as is to
        // the next screens and into the account message.
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
        Log.d("MainActivity", "firebaseToken : " + firebaseToken);


        // Order matters: getPrefs creates mSharedPref and editor, which setLanguage needs, and
        // getUI must bind loginButton before the Facebook setup below uses it.
        getPrefs();
        setLanguage();
        getUI();
        // CONFIGURE SIGN-IN To REQUEST THE API's THAT NEED TO BE ACCESS
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();
        // CREATE A CLIENT TO COMMUNICATE WITH GOOGLE SIGN-IN SERVICES
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        callbackManager = CallbackManager.Factory.create();
        // The "email" permission is needed because getData reads the email field; if it is
        // refused, getString throws and the JSONException is only printed.
        loginButton.setPermissions(Arrays.asList("public_profile", "email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                getData(accessToken);

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("MainActivity", "exception : " + exception);
            }
        });

        boolean isLoggedIn;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A stored, unexpired Facebook token sends a returning user straight into getData without
        // a button press.
        if (accessToken != null && !accessToken.isExpired()) {
            isLoggedIn = true;

        } else {
            isLoggedIn = false;
        }
        Log.d("MainActivity", "isLoggedIn : " + isLoggedIn);
        if (isLoggedIn) {
            getData(accessToken);
        }


        btnCreateAccountFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity before launching the provider flow; without it,
                // Utils.demandeInternet is shown instead.
                if (Utils.getConnectivityStatus(getApplicationContext())) {
                    loginButton.performClick();
                } else {
                    Utils.demandeInternet(MainActivity.this);
                }
            }
        });

        // A remembered Google account takes the same path as a fresh sign-in in
        // handleSignInResult, building the account message from the cached profile and ID token.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        Log.d("MainActivity", "account : " + account);
        if (account != null) {
            Log.d("MainActivity", "account getId: " + account.getId());
            String id_token = account.getIdToken();
            String first_name = account.getGivenName();
            String last_name = account.getFamilyName();
            String email = account.getEmail();
            Log.d("MainActivity", "first_name: " + first_name);
            Log.d("MainActivity", "last_name: " + last_name);
            Log.d("MainActivity", "email: " + email);
            createAccount(first_name, last_name, email, id_token, "google");
            Log.d("MainActivity", "connection avec Google");
        }

        btnCreateAccountGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.getConnectivityStatus(getApplicationContext())) {
                    signIn();
                } else {
                    Utils.demandeInternet(MainActivity.this);
                }
            }
        });


        btnCreateAccountMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens mail account creation without finishing, so pressing back returns to this
                // screen.
                Intent intent = new Intent(MainActivity.this, CreateAccountActivity.class);
                intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                startActivity(intent);
            }
        });

        btnConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                // Finishes before starting LoginActivity so this screen is not left under it in
                // the back stack.
                finish();
                startActivity(intent);
            }
        });
    }

    private void getUI() {
        loginButton = findViewById(R.id.login_button);
        btnCreateAccountFacebook = findViewById(R.id.btnCreateAccountFacebook);
        btnConnection = findViewById(R.id.btnConnection);
        btnCreateAccountMail = findViewById(R.id.btnCreateAccountMail);
        btnCreateAccountGoogle = findViewById(R.id.btnCreateAccountGoogle);

        // Adds the underline flag to the existing paint flags, keeping the others, so the
        // connection button reads as a link.
        btnConnection.setPaintFlags(btnConnection.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * With no stored choice, uses the first system locale: French gives "fr" and anything else
     * gives "en" (a German system stores "en"). The choice is saved, then pushed into the default
     * locale and the base context resources.
     */
    public void setLanguage() {


        String langueapp = mSharedPref.getString(ConstantCore.LANGUAGE, "none");
        Log.d("APPLANGUAGE", "langueapp : " + langueapp);

        if (langueapp.equals("none")) {
            if (ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage().equals("fr")) { // Si le systéme et en français
                //=================================================================langue appli=================================================================//
                editor.putString(ConstantCore.LANGUAGE, "fr");
                editor.apply();
                langue = "fr";

            } else {// sinon en anglais
                editor.putString(ConstantCore.LANGUAGE, "en");
                editor.apply();
                langue = "en";
            }
        } else {
            langue = langueapp;
        }


        //=================================================================Regle la langue=================================================================//
        Locale myLocale = new Locale(langue);
        // Changes the process-wide default locale, which also affects number and date formatting
        // elsewhere in the app.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Updates the configuration in place through the older updateConfiguration call, unlike
        // attachBaseContext, which wraps a new configuration context.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with RC_SIGN_IN go to Google handling; any other code goes to the Facebook
        // callbackManager, so the Google request code must not clash with the Facebook SDK's
        // codes.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * getResult rethrows a failed or cancelled sign-in as ApiException; that case is only logged
     * and no account request is sent.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d("MainActivity", "account getId: " + account.getId());
            // An ID token is present here because the options ask for one with the server client
            // id; it is sent to the server as the Google proof of identity.
            String id_token = account.getIdToken();
            String first_name = account.getGivenName();
            String last_name = account.getFamilyName();
            String email = account.getEmail();
            Log.d("MainActivity", "first_name: " + first_name);
            Log.d("MainActivity", "last_name: " + last_name);
            Log.d("MainActivity", "email: " + email);
            createAccount(first_name, last_name, email, id_token, "google");
            Log.d("MainActivity", "connection avec Google");
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("MainActivity", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Runs an asynchronous Graph "me" request; when it completes, its callback reads the profile
     * and calls createAccount with the Facebook access token string.
     */
    private void getData(final AccessToken accessToken) {

        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            String first_name = object.getString("first_name");
                            String last_name = object.getString("last_name");
                            String email = object.getString("email");

                            Log.d("MainActivity", "data : " + first_name);
                            Log.d("MainActivity", "data : " + last_name);
                            Log.d("MainActivity", "data : " + email);
                            // The Facebook access token string takes the id_token slot, and
                            // "facebook" tells the server which provider issued it.
                            createAccount(first_name, last_name, email, accessToken.getToken(), "facebook");
                            Log.d("MainActivity", "connection avec Facebook");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Request Graph API
        Bundle parameters = new Bundle();
        // Limits the response to the four fields; first_name, last_name and email are read with
        // getString, so a missing one throws and stops account creation.
        parameters.putString("fields", "id,first_name,last_name,email");

        request.setParameters(parameters);
        request.executeAsync();

    }


    /**
     * Builds the account message from the profile, device name, SDK level, app version, MAC
     * address, app id and firebaseToken, sends it, then signs out of both providers. As a result,
     * the next launch does not reuse the same session automatically.
     */
    private void createAccount(String first_name, String last_name, String email, String id_token, String source) {
        ObriniaClient obriniaClient;
        // Turns the SDK level into text; for example, level 33 becomes "33".
        String sdk = Integer.valueOf(Build.VERSION.SDK_INT).toString();

        String message = null;
        try {
            message = ObriniaHelpers.generateCreateAccountMessage(first_name, last_name, email, id_token, getDeviceName(), sdk, Utils.getAppsVersion(), Utils.getMacAddress(getApplicationContext()), source, ConstantCore.APP_ID, firebaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        obriniaClient = new ObriniaClient(MainActivity.this, getApplicationContext());
        obriniaClient.execute(message);
        // Logging out clears the current Facebook access token, so the isLoggedIn check in
        // onCreate is false on the next start.
        LoginManager.getInstance().logOut();
        mGoogleSignInClient.signOut();

    }

    /**
     * The result comes back in onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    /**
     * Avoids repeating the maker when the model already starts with it, ignoring case. For
     * example, maker "maker" and model "maker x1" give "Maker x1", and model "x1" gives "Maker
     * x1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns "" for null or empty input and otherwise uppercases only the first character; for
     * example, "maker" becomes "Maker", and a string already starting in uppercase is returned
     * unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * A null reply or any missing key in it shows the service-problem toast. Only a
     * CREATE_ACCOUNT_BY_API reply whose STATUS is the string "true" acts; other functions or
     * statuses do nothing.
     */
    @Override
    public void OnSocketCompleted(String result) {
//======================================================Récupérer la data======================================================//
        if (result != null) {
            try {
                JSONObject jsonResponse = new JSONObject(result);
                // The reply carries the account's password and UID, so only its function is logged
                Log.d("MainActivity", "response : " + jsonResponse.optString("Function"));


                //========================================Compte crée pour la première fois========================================//
                if (jsonResponse.getString("Function").equals("CREATE_ACCOUNT_BY_API"))
                    if (jsonResponse.getString("STATUS").equals("true")) { //Si l'enregistrement a marché
                        String email = jsonResponse.getString("EMAIL");
                        String password = jsonResponse.getString("PASSWORD");
                        String uid = jsonResponse.getString("UID");
                        String partner_id = jsonResponse.getString("PARTNER_ID");
                        String firstname = jsonResponse.getString("FIRSTNAME");
                        String lastname = jsonResponse.getString("LASTNAME");
                        String numForfait = jsonResponse.getString("FORFAIT");
                        // A JSON null for FORFAIT comes back from getString as the text "null", so
                        // it is turned into an empty string before being passed on.
                        if (numForfait.equals("null")) numForfait = "";
                        // Marks the account as newly created with terms not yet accepted; the
                        // server-issued password and UID are stored so later sign-ins can use
                        // them.
                        editor.putBoolean(ConstantCore.YST_CGU_ACCEPT, false);// cgu accepté
                        editor.putBoolean(ConstantCore.YST_FIRST_LOGIN, true); // Compte créer
                        editor.putString(ConstantCore.YST_USER_MAIL, email);
                        editor.putString(ConstantCore.YST_USER_PASSWORD, password);
                        editor.putString(ConstantCore.YST_UID, uid);
                        editor.putString(ConstantCore.PARTNER_ID, partner_id);
                        editor.putString(ConstantCore.FIRSTNAME, firstname);
                        editor.putString(ConstantCore.LASTNAME, lastname);
                        editor.apply();


                        Intent myIntent = new Intent(MainActivity.this, CguActivity.class);
                        myIntent.putExtra("UID", uid);
                        myIntent.putExtra("EMAIL", email);
                        myIntent.putExtra("PARTNER_ID", partner_id);
                        myIntent.putExtra("FIRSTNAME", firstname);
                        myIntent.putExtra("LASTNAME", lastname);
                        myIntent.putExtra("FIREBASE_TOKEN", firebaseToken);
                        myIntent.putExtra("NUMFORFAIT", numForfait);
                        myIntent.putExtra("DECLENCHEUR", "connexion");// Pour distinguer par quel composant on est passé
                        // Finishes first so back from CguActivity does not return to this sign-in
                        // screen.
                        finish();
                        startActivity(myIntent);
                    }
            } catch (JSONException e) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Must run first in onCreate because it creates mSharedPref and editor, which every later
     * preference read or write here uses.
     */
    private void getPrefs() {
        mSharedPref = this.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        editor = mSharedPref.edit();
        // Récupérer les prefs en mémmoires
        firstLoginPref = mSharedPref.getBoolean(ConstantCore.YST_FIRST_LOGIN, false);
        cguAcceptPref = mSharedPref.getBoolean(ConstantCore.YST_CGU_ACCEPT, false);
        emailPref = mSharedPref.getString(ConstantCore.YST_USER_MAIL, "");
        passwordPref = mSharedPref.getString(ConstantCore.YST_USER_PASSWORD, "");
        // The "none" default is the same marker setLanguage checks to detect that no language was
        // stored.
        langue = mSharedPref.getString(ConstantCore.LANGUAGE, "none");

        Log.d("MainActivity", "firstLoginPref : " + firstLoginPref);
        Log.d("MainActivity", "cguAcceptPref : " + cguAcceptPref);
        Log.d("MainActivity", "emailPref : " + emailPref);
        Log.d("MainActivity", "languepref : " + langue);

    }

    /**
     * Yes calls the superclass back handling directly, because calling onBackPressed here would
     * reach the override and reopen this dialog. No only closes the dialog.
     */
    public void confirmCloseAppli(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setPositiveButton(R.string.dialog_box_yes,new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                MainActivity.super.onBackPressed();
            }
        });
        dialog.setNegativeButton(R.string.dialog_box_no,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        dialog.setMessage(R.string.dialog_box_exit_texte).setTitle("");
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }
    @Override
    public void onBackPressed() {
        // Every back press asks for confirmation instead of closing the screen at once.
        confirmCloseAppli(this);
    }
}
