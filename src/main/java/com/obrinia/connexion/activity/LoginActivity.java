/*
 * Shows an email/password sign-in screen, sends the credentials to a server and routes the user
 * according to the reply. The locale is applied twice: attachBaseContext builds a context from the
 * stored language before the activity exists, and onCreate later runs getPrefs before setLanguage
 * so the "none" default can be replaced by the device language. A login click normalizes the email
 * and hashes the password into fields, and authentification hands a generated message to
 * ObriniaClient with this activity as callback. OnSocketCompleted then reads those same fields to
 * save the session in shared preferences and opens either the home class or CguActivity.
 */
package com.obrinia.connexion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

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

public class LoginActivity extends AppCompatActivity implements OnSocketCompleted {

    /**
     * email and passwordHash are set on each login click and read again by OnSocketCompleted when
     * the session is saved; firebaseToken comes from the launching intent and is forwarded to
     * every activity started from here.
     */
    private String email, passwordHash, firebaseToken;
    /**
     * Read once in getPrefs; after a successful login it selects the home screen (true) or the CGU
     * screen (false, also the default when unset).
     */
    private Boolean cguAcceptPref;
    /**
     * false means the field is currently masked, so the next tap on showHidePwd reveals the
     * password.
     */
    private boolean mdpIsVisible = false;

    private Button btnConnectionMail, btnCreateAccount;
    private TextView tvReinitMdp;
    private ImageView showHidePwd;
    private TextView titleLogin;

    private EditText input_account_mail, input_account_password;

    private ProgressBar progressBarConnect;
    /**
     * Created once in getPrefs and shared by setLanguage and OnSocketCompleted, so getPrefs must
     * run before either of them.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences mSharedPref;

    /**
     * Holds "none" when no language was ever stored; setLanguage narrows it to "fr" or "en".
     */
    private String langue;



    /**
     * Runs before onCreate, so it reads preferences directly instead of the fields; its default
     * for an unset language is the empty string, not the "none" used by getPrefs.
     * SplitCompat.install makes code and resources from dynamically delivered modules reachable
     * from this activity.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration();
        SharedPreferences settings = base.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        String langue = settings.getString(ConstantCore.LANGUAGE,"");
        Locale locale;
        locale = Locale.forLanguageTag(langue);
        configuration.setLocale(locale);
        super.attachBaseContext(base.createConfigurationContext(configuration));
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // May be null when the extra is absent; it is forwarded unchanged in every outgoing
        // intent.
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");

        // Order matters: getPrefs fills langue and editor, setLanguage reads and writes them, and
        // getUI then sets texts under the updated locale.
        getPrefs();

        setLanguage();

        getUI();

        btnConnectionMail.setOnClickListener(new View.OnClickListener() {

            // Checks run in sequence (connectivity, then mail field, then password field) and any
            // failing check stops the click without sending a request.
            public void onClick(View view) {
                if (Utils.getConnectivityStatus(getApplicationContext())) {
                    if (Utils.checkInput(getApplicationContext(),input_account_mail)) {
                        if (Utils.checkInput(getApplicationContext(),input_account_password)) {
                            email = input_account_mail.getText().toString();
                            email = email.toLowerCase(Locale.ROOT).replaceAll(" ", "");//pas d'espaces
                            email = Utils.convertirChaineSansAccent(email);
                            String password = input_account_password.getText().toString();
                            // Only the hash is kept; it is what authentification sends and what
                            // OnSocketCompleted stores.
                            passwordHash = Utils.md5(password);
                            Log.d("LoginActivity", "email : " + email);
                            authentification(email, passwordHash);
                        }
                    }
                } else {
                    Utils.demandeInternet(LoginActivity.this);
                }
            }
        });

        btnCreateAccount.setOnClickListener(new View.OnClickListener() {

            // finish() runs before startActivity so the login screen is removed from the back
            // stack.
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                finish();
                startActivity(intent);
            }
        });

        tvReinitMdp.setOnClickListener(new View.OnClickListener() {

            // Passes whatever the mail field holds, possibly empty, to the reset screen.
            public void onClick(View view) {
                Log.d("LoginActivity","reinit mot de passe");
                Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                intent.putExtra("MAIL_USER", input_account_mail.getText().toString());
                startActivity(intent);
            }
        });

        showHidePwd.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                hideShowPassword();
            }
        });
    }

    /**
     * A stored "none" is replaced by the device language: "fr" when the first system locale is
     * French, otherwise "en", and that choice is persisted. Any other stored value becomes "fr" or
     * "en" in memory only, e.g. a stored "de" yields "en" without rewriting the preference.
     */
    public void setLanguage(){
        String langueapp = langue;
        Log.d("APPLANGUAGE", "langueapp : " + langueapp);
        if (langueapp.equals("none")){
            if (ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage().equals("fr")){
                editor.putString(ConstantCore.LANGUAGE,"fr");
                editor.apply();
                langue = "fr";
            } else {
                editor.putString(ConstantCore.LANGUAGE,"en");
                editor.apply();
                langue = "en";
            }
        } else {
            if (langueapp.equals("fr")) {
                langue = "fr";
            } else {
                langue = "en";
            }
        }
        Log.d("APPLANGUAGE", "langueapp : " + langueapp + " " + langue);
        //TODO mettre langue en enum et gérer les autres langues si necessaire
        Locale locale = new Locale(langue);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // setContentView already ran with the previous configuration, which is why getUI sets the
        // visible texts explicitly after this update.
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Each call flips mdpIsVisible and swaps both the transformation method and the icon, keeping
     * the three in step.
     */
    public void hideShowPassword(){
        if (!mdpIsVisible) {
            mdpIsVisible = true;
            input_account_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showHidePwd.setImageDrawable(getResources().getDrawable(R.drawable.show_pwd));
        } else {
            mdpIsVisible = false;
            input_account_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showHidePwd.setImageDrawable(getResources().getDrawable(R.drawable.hide_pwd));
        }
    }

    /**
     * Must follow setContentView, since the lookups return null otherwise.
     */
    private void getUI() {
        input_account_mail = findViewById(R.id.input_account_mail);
        input_account_password = findViewById(R.id.input_account_password);

        tvReinitMdp = findViewById(R.id.tvReinitMdp);
        tvReinitMdp.setText(R.string.oubli_mdp);

        btnConnectionMail = findViewById(R.id.btnConnectionMail);
        btnConnectionMail.setText(R.string.button_connection);

        btnCreateAccount = findViewById(R.id.btnCreateAccount);
        btnCreateAccount.setText(R.string.create_account);

        progressBarConnect = findViewById(R.id.progressBarConnect);

        showHidePwd = findViewById(R.id.hideShowPwd);

        titleLogin = findViewById(R.id.titleLogin);
        titleLogin.setText(R.string.title_login);
    }

    private void getPrefs(){
        mSharedPref = getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        editor = mSharedPref.edit();
        // Defaults: CGU not accepted, language "none" (which setLanguage resolves).
        cguAcceptPref= mSharedPref.getBoolean(ConstantCore.YST_CGU_ACCEPT, false);
        langue= mSharedPref.getString(ConstantCore.LANGUAGE, "none");
    }

    private void authentification(String email, String passwordHash){
        String message = null;
        String deviceName = Utils.getDeviceName();
        String osversion = Integer.valueOf(Build.VERSION.SDK_INT).toString();
        String appsVersion = Utils.getAppsVersion();
        String macAdress = Utils.getMacAddress(getApplicationContext());

        //generation du message
        try {
            message = ObriniaHelpers.generateAuthMessage(email, passwordHash, deviceName, osversion, appsVersion, macAdress, ConstantCore.APP_ID, firebaseToken);
        } catch (JSONException e){
            e.printStackTrace();
        }
        // The request runs with this activity as callback; its reply arrives in OnSocketCompleted.
        ObriniaClient request = new ObriniaClient(this,getApplicationContext());
        request.execute(message);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity, and MainActivity is then started with the
        // token.
        super.onBackPressed();
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
        startActivity(intent);
    }


    @Override
    public void OnSocketCompleted(String json) {
        if (json != null ) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Log.d("LoginActivity", "response : " + jsonObject.toString());
                boolean state = jsonObject.getBoolean("LoginState");
                if (state) {
                    // Shown only on success, just before this activity is replaced.
                    progressBarConnect.setVisibility(View.VISIBLE);
                    String newsletter;
                    String uid = jsonObject.getString("UID");
                    String partner_id = jsonObject.getString("PARTNER_ID");
                    String firstname = jsonObject.getString("FIRSTNAME");
                    String lastname = jsonObject.getString("LASTNAME");
                    //TODO remplacer NEWSLETTER par "" si pas besoin de newsletter
                    newsletter = jsonObject.getString("NEWSLETTER");
                    //on stock les infos dans l'appareil
                    editor.putString(ConstantCore.YST_USER_PASSWORD, passwordHash);
                    // Stores the normalized email and the hash from the login click, not the raw
                    // input.
                    editor.putString(ConstantCore.YST_USER_MAIL, email);
                    editor.putString(ConstantCore.YST_UID, uid);
                    editor.putString(ConstantCore.PARTNER_ID, partner_id);
                    Log.d("PARTNER_ID","PARTNER_ID connexion = "+ partner_id );
                    editor.putString(ConstantCore.FIRSTNAME, firstname);
                    editor.putString(ConstantCore.LASTNAME, lastname);

                    // YST_FIRST_LOGIN is set to true on every successful login.
                    editor.putBoolean(ConstantCore.YST_FIRST_LOGIN,true);
                    editor.putString("NEWSLETTER", newsletter);

                    // apply() updates the in-memory preferences at once, so the next activity sees
                    // these values even before the disk write ends.
                    editor.apply();
                    if(cguAcceptPref){
                        try {
                            // The home activity is resolved by name at runtime; if loading fails
                            // the stack trace is printed and the user stays here with the session
                            // already saved.
                            Class homeClass = Class.forName(ConstantCore.CLASS_HOME);
                            Intent intent = new Intent(LoginActivity.this, homeClass);
                            intent.putExtra("UID", uid);
                            intent.putExtra("EMAIL", email);
                            intent.putExtra("PARTNER_ID", partner_id);
                            intent.putExtra("FIRSTNAME", firstname);
                            intent.putExtra("LASTNAME", lastname);
                            intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                            finish();
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // The CGU path sends the same user extras plus NUMFORFAIT (empty) and
                        // DECLENCHEUR "connexion".
                        Intent intent = new Intent(LoginActivity.this, CguActivity.class);
                        intent.putExtra("UID", uid);
                        intent.putExtra("EMAIL", email);
                        intent.putExtra("PARTNER_ID", partner_id);
                        intent.putExtra("FIRSTNAME", firstname);
                        intent.putExtra("LASTNAME", lastname);
                        intent.putExtra("FIREBASE_TOKEN", firebaseToken);

                        intent.putExtra("NUMFORFAIT", "");
                        intent.putExtra("DECLENCHEUR", "connexion");

                        finish();
                        startActivity(intent);

                    }
                } else {
                    Toast.makeText(LoginActivity.this, jsonObject.getString("Status"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Malformed JSON and missing keys both end here.
                Toast.makeText(LoginActivity.this,  getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when the client delivered no response body.
            Toast.makeText(LoginActivity.this,  getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
