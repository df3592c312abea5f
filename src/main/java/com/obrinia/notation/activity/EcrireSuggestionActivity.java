/*
 * Screen where the user types a free-text suggestion after rating the app as indifferent. onCreate
 * reads the user's extras, binds the views and wires two buttons: the close icon returns to the
 * home activity named in ConstantCore.CLASS_HOME, and the send button builds a rating message and
 * posts it through ObriniaClient. OnSocketCompleted then handles the reply, going home with a
 * thank-you toast on success or showing a service-problem toast on any failure.
 */
package com.obrinia.notation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.notation.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EcrireSuggestionActivity extends AppCompatActivity implements OnSocketCompleted {

    private ImageView croix;
    private EditText detailAvis;
    private String texteAvis;
    private Button btnEnvoyerSuggestion;
    /**
     * Filled from the launching intent's extras; only partnerId is used when sending.
     */
    private String uid, email, partnerId, firstName, lastName, firebaseToken;

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration();
        configuration.setLocale(Locale.forLanguageTag(newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "")));
        Context context = newBase.createConfigurationContext(configuration);
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecrire_suggestion);
        getInfosIntent();
        getUI();
        croix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The home screen is resolved by class name at run time. CLEAR_TOP with
                    // SINGLE_TOP reuses an existing home instance and closes the activities above
                    // it. If the name does not resolve, the exception is printed and the user
                    // stays here.
                    Class<?> classToOpen = Class.forName(ConstantCore.CLASS_HOME);
                    Intent intent = new Intent(EcrireSuggestionActivity.this, classToOpen);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    EcrireSuggestionActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        btnEnvoyerSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSuggestionIndifferent();

            }
        });

    }

    private void getUI() {

        croix = findViewById(R.id.croix);
        detailAvis = findViewById(R.id.detailAvis);
        btnEnvoyerSuggestion = findViewById(R.id.btnEnvoyerSuggestion);
    }

    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    /**
     * Sends the mood "indifferent" with the typed text, the app version and platform "android". If
     * building the message throws JSONException, message stays null and is still passed to the
     * client.
     */
    public void setSuggestionIndifferent() {
        texteAvis = String.valueOf(detailAvis.getText());
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageNotationApp(partnerId, ConstantCore.SITE_ID, Utils.getAppsVersion(), "indifferent", texteAvis, "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("SUGGESTION", "message suggestion : " + message);
        // A new client is created on each tap because an AsyncTask instance can only be executed
        // once.
        new ObriniaClient(this, getApplicationContext())
                .execute(message);
    }

    @Override
    public void OnSocketCompleted(String json) {
        Log.d("SUGGESTION","result : "+json);
        if(json!= null){
            try {
                JSONObject jsonResponseSocket = new JSONObject(json);
                Log.d("SUGGESTION","response : "+jsonResponseSocket.toString());
                boolean status = jsonResponseSocket.getBoolean("Status");
                Log.d("SUGGESTION","status : "+status);
                Log.d("SUGGESTION","function : "+jsonResponseSocket.getString("Function"));
                if(status){
                    try {
                        Class<?> classToOpen = Class.forName(ConstantCore.CLASS_HOME);
                        Intent intent = new Intent(EcrireSuggestionActivity.this, classToOpen);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        EcrireSuggestionActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Shown after startActivity, using this activity's context; the toast still
                    // appears over the home screen.
                    Toast.makeText(EcrireSuggestionActivity.this, getResources().getString(R.string.merciAvis), Toast.LENGTH_SHORT).show();

                }else{
                    Toast.makeText(EcrireSuggestionActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(EcrireSuggestionActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(EcrireSuggestionActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
