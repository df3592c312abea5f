/*
 * Collects a first name, a last name and a confirmed email, and asks the web service to create an
 * account. onCreate reads the Firebase token, settles the language and binds the views with their
 * texts. The button checks connectivity and the fields, normalises the email and calls
 * createAccount, which adds device details and sends the request through ObriniaClient. On success
 * OnSocketCompleted stores the returned identity, signs out of Facebook and Google, and shows a
 * dialog whose OK button opens CguActivity with those values. A refusal for an existing email gets
 * its own dialog.
 */
package com.obrinia.connexion.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.connexion.R;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activité qui permet d'afficher les champs nécessaires pour la création d'un compte OBRINIA
 * Permet d'envoyer l'ensemble des données saisies par l'utilisateur au webservice
 */
public class CreateAccountActivity extends AppCompatActivity implements OnSocketCompleted {

    private EditText inputCreateAccountFirstName,inputCreateAccountName,inputCreateAccountMail,inputCreateAccountMailConfirm;
    private TextView createAccountTitle, verifSpams, required;
    /**
     * Read from the launching Intent; included in the create request and forwarded to CguActivity.
     */
    private String firebaseToken;
    /**
     * Holds the raw stored preference after getPrefs; setLanguage then reduces it to "fr" or "en".
     */
    String langue;
    private Button btnCreateAccount;

    // variables passées en intent à la CGU Activity
    String uid;
    /**
     * These fields are filled only from a successful server reply in OnSocketCompleted and read
     * when the success dialog's OK is pressed.
     */
    String partnerId;
    String firstName;
    String lastName;
    String email;

    // Prefs
    private SharedPreferences mSharedPref;
    /**
     * Shared by setLanguage and OnSocketCompleted; both call apply after their writes.
     */
    private SharedPreferences.Editor editor;

    /**
     * Applies the stored language to the base context before resources load, then installs
     * SplitCompat for dynamic-feature access.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration();
        configuration.setLocale(Locale
                .forLanguageTag(newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE,"")));
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        // Read before the click listener is set, so createAccount can include it; null if the
        // extra is absent.
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");

        // getPrefs loads langue, which setLanguage then reads, so the order matters.
        getPrefs();
        setLanguage();

        getUI();

        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.getConnectivityStatus(getApplicationContext())) {
                    // On vérifie que tous les champs sont corrects
                    if (Utils.checkInput(getApplicationContext(), inputCreateAccountFirstName) && Utils.checkInput(getApplicationContext(), inputCreateAccountName)
                            && Utils.checkInput(getApplicationContext(), inputCreateAccountMail) && Utils.checkInput(getApplicationContext(), inputCreateAccountMailConfirm)) {

                        if (!inputCreateAccountMail.getText().toString().contains("@") & !inputCreateAccountMailConfirm.getText().toString().contains("@")) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.mail_wrong_format), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // These locals shadow the fields of the same names; only the server reply
                        // fills the fields.
                        String firstName = inputCreateAccountFirstName.getText().toString();
                        String lastName = inputCreateAccountName.getText().toString();
                        String email = inputCreateAccountMail.getText().toString();

                        // The two entries must match exactly before normalisation, so "Ab" against
                        // "ab" is refused.
                        if (email.equals(inputCreateAccountMailConfirm.getText().toString()) ) {
                            // Normalised by lower-casing with the root locale, removing spaces,
                            // then passing through Utils.convertirChaineSansAccent; the result is
                            // what gets sent.
                            email = email.toLowerCase(Locale.ROOT);
                            email = email.replaceAll(" ", "");
                            String emailCorrect = Utils.convertirChaineSansAccent(email);
                            createAccount(firstName, lastName, emailCorrect);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.mail_no_idem), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Utils.demandeInternet(CreateAccountActivity.this);
                }
            }
        });
    }

    private void getPrefs() {
        mSharedPref = getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        editor = mSharedPref.edit();

        // "none" marks that no language has been stored yet.
        langue = mSharedPref.getString(ConstantCore.LANGUAGE, "none");
    }

    /**
     * Déterminer le language de l'appareil et réinitialiser Locale
     */
    public void setLanguage() {
        // When a language is stored, anything other than "fr" is treated as "en" without being
        // rewritten; e.g. a stored "de" gives "en". When none is stored, the device's first locale
        // decides and the choice is saved. In every case langue ends as "fr" or "en", and it then
        // becomes the default locale and the base context's configuration.
        String langueapp = langue;
        Log.d("APPLANGUAGE", "langueapp : " + langueapp);
        if (langueapp.equals("none")) {
            Locale current = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            String langue = current.getLanguage();
            if (langue.equals("fr")) {
                editor.putString(ConstantCore.LANGUAGE, "fr");
                editor.apply();
                this.langue = "fr";
            } else {
                editor.putString(ConstantCore.LANGUAGE, "en");
                editor.apply();
                this.langue = "en";
            }
        } else {
            if (langueapp.equals("fr")) {
                this.langue = "fr";
            } else {
                this.langue = "en";
            }
        }
        Log.d("APPLANGUAGE", "langueapp : " + langueapp + " " + this.langue);
        Locale locale = new Locale(this.langue);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Avoids repeating the brand when the model already starts with it, ignoring case. Example:
     * manufacturer "acme" and model "Acme One" give "Acme One", while model "X1" gives "Acme X1".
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
     * Null or empty input gives ""; only the first character is upper-cased and the rest is kept
     * as is.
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
     * Cette méthode envoie une requête au webservice afin de créer un nouveau compte
     * @param firstName Le prénom de l'utilisateur souhaitant créer un compte
     * @param lastName Le nom de l'utilisateur souhaitant créer un compte
     * @param email L'email de l'utilisateur souhaitant créer un compte
     */
    private void createAccount(String firstName, String lastName, String email) {
        // The device name, the SDK level as text (e.g. 33 becomes "33"), the app version and the
        // value from Utils.getMacAddress go with the user fields; two slots are sent as empty
        // strings. message stays null if the JSON cannot be built.
        String deviceName = getDeviceName();
        String message = null;
        try {
            message = ObriniaHelpers.generateCreateAccountMessage(firstName, lastName, email, "",
                    deviceName, Integer.valueOf(Build.VERSION.SDK_INT).toString(), Utils.getAppsVersion(), Utils.getMacAddress(getApplicationContext()) , "", ConstantCore.APP_ID, firebaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ObriniaClient mainClient = new ObriniaClient(this, getApplicationContext());
        mainClient.execute(message);
        Log.d("MainActivity","message : "+message);
    }

    /**
     * getString returns the text "true" for either a boolean or a string true in "STATUS". A
     * missing key in the success branch throws before editor.apply, so nothing is saved, and the
     * service_problem toast appears.
     */
    @Override
    public void OnSocketCompleted(String response){
        if (null != response) {
            try {
                JSONObject genObj = new JSONObject(response);
                Log.d("MainActivity","response : "+genObj.toString());
                if(genObj.getString("STATUS").equals("true")){

                    // On récupere les éléments necessaires à la connexion

                    email = genObj.getString("EMAIL");
                    uid = genObj.getString("UID");
                    partnerId = genObj.getString("PARTNER_ID");
                    firstName = genObj.getString("FIRSTNAME");
                    lastName = genObj.getString("LASTNAME");

                    // A new account starts with the terms not yet accepted and as a first login;
                    // the stored password and UID are cleared to empty strings.
                    editor.putBoolean(ConstantCore.YST_CGU_ACCEPT,false);
                    editor.putBoolean(ConstantCore.YST_FIRST_LOGIN,true);
                    editor.putString(ConstantCore.YST_USER_MAIL, email);
                    editor.putString(ConstantCore.YST_USER_PASSWORD, "");
                    editor.putString(ConstantCore.YST_UID, "");

                    editor.putString(ConstantCore.PARTNER_ID, partnerId);
                    editor.putString(ConstantCore.FIRSTNAME, firstName);
                    editor.putString(ConstantCore.LASTNAME, lastName);

                    editor.apply();

                    // on déconnecte l'utilisateur connecté en google et facebook

                    LoginManager.getInstance().logOut();
                    // Ends the Facebook session (above) and the Google one; signOut runs
                    // asynchronously and its result is not awaited before the dialog.
                    GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this,
                            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestIdToken(getString(R.string.server_client_id))
                                    .requestEmail()
                                    .build());
                    mGoogleSignInClient.signOut();

                    // Navigation to the terms screen happens only through this dialog's OK button.
                    openDialogCpteCree();

                } else {
                    // "RAISON" equal to "EMAIL" means the address is already registered. If the
                    // key is missing, the catch shows service_problem.
                    if(genObj.getString("RAISON").equals("EMAIL")){
                        openDialogCpteExistant();
                    } else {
                        Toast.makeText(this,getResources().getString(R.string.account_error), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException ex) {
                Toast.makeText(this,getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this,getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets each title, hint and button text from resources after binding its view.
     */
    public void getUI() {

        createAccountTitle = findViewById(R.id.createAccountTitle);
        createAccountTitle.setText(R.string.title_create_account);

        inputCreateAccountFirstName = findViewById(R.id.inputCreateAccountFirstName);
        inputCreateAccountFirstName.setHint(R.string.hint_first_name);

        inputCreateAccountName = findViewById(R.id.inputCreateAccountName);
        inputCreateAccountName.setHint(R.string.hint_name);

        inputCreateAccountMail = findViewById(R.id.inputCreateAccountMail);
        inputCreateAccountMail.setHint(R.string.hint_mail_1);

        inputCreateAccountMailConfirm = findViewById(R.id.inputCreateAccountMailConfirm);
        inputCreateAccountMailConfirm.setHint(R.string.hint_mail_2);

        btnCreateAccount = findViewById(R.id.btnCreateAccount);
        btnCreateAccount.setText(R.string.button_create_account);

        verifSpams = findViewById(R.id.verifSpams);
        verifSpams.setText(R.string.send_mail);

        required = findViewById(R.id.required);
        required.setText(R.string.champs_obligatoires);
    }

    /**
     * This dialog only closes; the user stays on the form to change the address.
     */
    public void openDialogCpteExistant() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.cpteExisteTitle));
        builder.setMessage(getResources().getString(R.string.cpteExisteTxt));

        // add the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * OK opens CguActivity with the identifiers from the server reply and an empty "NUMFORFAIT".
     * This activity is not finished, so Back from the terms screen returns here.
     */
    public void openDialogCpteCree() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.email_sent));

        // add the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

                Intent intent = new Intent(CreateAccountActivity.this, CguActivity.class);
                intent.putExtra("UID", uid);
                intent.putExtra("EMAIL", email);
                intent.putExtra("PARTNER_ID", partnerId);
                intent.putExtra("FIRSTNAME", firstName);
                intent.putExtra("LASTNAME", lastName);
                intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                intent.putExtra("NUMFORFAIT", "");

                startActivity(intent);
            }

        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
