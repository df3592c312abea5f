/*
 * Shows the terms-of-use screen that a user must accept before reaching the home screen. onCreate
 * loads preferences, settles the language, binds the views and reads the user identifiers passed
 * in the launching Intent. Ticking the terms checkbox reveals the start button. Pressing it
 * records acceptance, sends the newsletter choice and the language to the web service through
 * ObriniaClient, then forwards the identifiers to the class named by ConstantCore.CLASS_HOME and
 * finishes. Both replies come back to OnSocketCompleted, which tells them apart by their
 * "Function" field.
 */
package com.obrinia.connexion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.connexion.R;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cgu Activity, permet à l'utilisateur de valider les cgu
 * puis de se diriger vers l'activité principale de l'application
 */

public class CguActivity extends AppCompatActivity implements OnSocketCompleted{

    /**
     * Identifiers copied from the launching Intent by getInfosIntent; all but forfait are
     * forwarded to the home screen, and uid and partnerId also go into both web-service requests.
     */
    private String uid, email, partnerId, firstName, lastName, firebaseToken, forfait;

    private CheckBox cguCheckbox, newsletterCheckbox;
    private Button btnStart;
    private TextView tvCgu, tvCguText;

    /**
     * Language code sent to the web service. It keeps this "en" default unless setLanguage finds a
     * stored value or a French device locale.
     */
    private String language = "en";

    /**
     * Opened in getPrefs and shared by setLanguage, the start button and setNewsletter, so
     * getPrefs must run first.
     */
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor editor;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Builds the base context from the language stored in preferences, so resources resolve in
        // that language from the first inflation. SplitCompat.install then makes dynamic-feature
        // code and resources reachable from this activity.
        Configuration configuration = new Configuration();
        configuration.setLocale(Locale
                .forLanguageTag(newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE,"")));
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgu);

        // getPrefs must come before setLanguage, which reads mSharedPref and writes through
        // editor.
        getPrefs();
        setLanguage();

        getUI();
        getInfosIntent();

        Resources res = getResources();
        // The cguText resource is a format string whose placeholder receives the app name.
        String cguText = String.format(res.getString(R.string.cguText), res.getString(R.string.app_name));
        tvCguText.setText(cguText);

        tvCgu.setMovementMethod(LinkMovementMethod.getInstance());
        // cgu2 takes ConstantCore.ABOUT_DATA as its format argument and is rendered as HTML; the
        // LinkMovementMethod set just above is what makes its links respond to taps.
        String cgu = getResources().getString(R.string.cgu2, ConstantCore.ABOUT_DATA);
        tvCgu.setText(Html.fromHtml(cgu));

        cguCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The start button is visible only while the terms box is ticked.
                if(cguCheckbox.isChecked()){
                    btnStart.setVisibility(View.VISIBLE);
                }else{
                    btnStart.setVisibility(View.INVISIBLE);
                }
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acceptance is written before the requests and the navigation, so it is kept even
                // if loading the home class fails below.
                editor.putBoolean(ConstantCore.YST_CGU_ACCEPT,true);
                editor.apply();

                // Each call builds its own ObriniaClient; OnSocketCompleted receives both replies
                // and routes them by their "Function" value.
                setNewsletter();
                setLangueWS();

                try {
                    // The home activity is resolved by name at run time; if the class cannot be
                    // found, the exception is caught below and the user stays on this screen.
                    Class<?> clazz = Class.forName(ConstantCore.CLASS_HOME);
                    Intent intent = new Intent(CguActivity.this, clazz);
                    intent.putExtra("UID", uid);
                    intent.putExtra("EMAIL", email);
                    intent.putExtra("PARTNER_ID", partnerId);
                    Log.d("CGU", "partner id = " + partnerId);
                    intent.putExtra("FIRSTNAME", firstName);
                    intent.putExtra("LASTNAME", lastName);
                    intent.putExtra("FIREBASE_TOKEN", firebaseToken);

                    // Finishing here removes the terms screen, so Back from the home screen does
                    // not return to it.
                    finish();
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the box and hiding the button each time the screen resumes means the terms must
        // be ticked again after returning from the background.
        cguCheckbox.setChecked(false);
        btnStart.setVisibility(View.INVISIBLE);
    }

    /**
     * retrieve the infos from the intent
     * */
    private void getInfosIntent() {
        // getStringExtra gives null for any extra that is absent, so each field may be null.
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
        forfait = getIntent().getStringExtra("NUMFORFAIT");
    }

    /**
     * associate the components with their ID
     * */
    private void getUI() {
        cguCheckbox = findViewById(R.id.cguCheckbox);
        newsletterCheckbox = findViewById(R.id.newsletterCheckbox);
        btnStart = findViewById(R.id.btnStart);
        // Hidden at start; only the checkbox listener shows it.
        btnStart.setVisibility(View.INVISIBLE);
        tvCgu = findViewById(R.id.tvCgu);
        tvCguText = findViewById(R.id.tvCguText);
    }

    private void getPrefs() {
        mSharedPref = getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        editor = mSharedPref.edit();
    }

    /**
     * set the newsletter parameters and send it to the WS
     * */
    private void setNewsletter() {

        // message stays null if the JSON cannot be built.
        String message = null;
        try{
            // The newsletter choice is sent as the text "true" or "false".
            message = ObriniaHelpers.generateMessageSetNewsletter(ConstantCore.APP_ID, partnerId, uid, String.valueOf(newsletterCheckbox.isChecked()));
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // on écrit le résultat dans les Prefs

        editor.putString("NEWSLETTER", String.valueOf(newsletterCheckbox.isChecked()));
        // Saves the same "true"/"false" text under the "NEWSLETTER" key, whatever the server later
        // replies.
        editor.apply();

        Log.d("CGUActivity","message : "+message);
        // This activity is the OnSocketCompleted callback, so the reply arrives in
        // OnSocketCompleted.
        ObriniaClient mainClient = new ObriniaClient(this, getApplicationContext());
        mainClient.execute(message);
    }

    private void setLangueWS() {
        String message = null;
        try{
            // The code is upper-cased before sending, e.g. "fr" becomes "FR".
            message = ObriniaHelpers.generateMessageSetLanguage(partnerId, language.toUpperCase(), uid);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("LANGUEDEBUG","message langue : "+message);
        ObriniaClient mainClient = new ObriniaClient(this, getApplicationContext());
        mainClient.execute(message);
    }

    /**
     * A stored language wins. If none is stored ("none"), the first system locale decides: "fr"
     * stores "fr", anything else stores "en" and keeps the "en" default. Example: nothing stored
     * on a German device gives "en" stored and sent. The result becomes the process default locale
     * and is applied to the base context's resources.
     */
    public void setLanguage() {
        String langueapp = mSharedPref.getString(ConstantCore.LANGUAGE, "none");
        Log.d("APPLANGUAGE", "langueapp : " + langueapp);
        if (langueapp.equals("none")) {
            // Resources.getSystem reads the device configuration, not the one this activity
            // overrode in attachBaseContext.
            Locale current = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            String langue = current.getLanguage();
            if (langue.equals("fr")) {
                editor.putString(ConstantCore.LANGUAGE, "fr");
                editor.apply();
                language = "fr";
            } else {
                editor.putString(ConstantCore.LANGUAGE, "en");
                editor.apply();
            }
        } else {
            language = langueapp;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Handles the replies to both requests sent from the start button. A null reply, unparsable
     * JSON or a missing or non-boolean "Status", or a missing "Function", all end in the
     * service_problem toast. Function values other than the two below are ignored.
     */
    @Override
    public void OnSocketCompleted(String response){
        if (null != response) {
            try {
                JSONObject genObj = new JSONObject(response);
                Log.d("CGUActivity","response : "+genObj.toString());
                Log.d("CGUActivity","status : "+genObj.getBoolean("Status"));

                String fct = genObj.getString("Function");
                Log.d("CGUActivity","function : "+fct);

                if(fct.equals("SET_NEWSLETTER")){
                    // A successful newsletter update shows a confirmation toast; any other Status
                    // shows service_problem.
                    if(genObj.get("Status").equals(true)){
                        Toast.makeText(this,getResources().getString(R.string.newsletterPref), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(this,getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }

                }else if(fct.equals("SET_LANGUAGE")){
                    // A successful language update is silent; only a failure shows a toast.
                    if(genObj.get("Status").equals(true)){

                    }else{
                        Toast.makeText(this,getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (JSONException ex) {
                Toast.makeText(this,getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this,getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
