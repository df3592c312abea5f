/*
 * Screen where the user writes what could be improved after rating the app as unhappy. It mirrors
 * the indifferent suggestion flow: extras are read, then views bound. The close icon returns to
 * the ConstantCore.CLASS_HOME activity, and the send button posts a "mecontent" rating message
 * through ObriniaClient. OnSocketCompleted then either returns home with a thank-you toast or
 * shows a service-problem toast.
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

public class ImproveSuggestionActivity extends AppCompatActivity implements OnSocketCompleted {

    private ImageView croix;
    private EditText detailAvis;
    private String texteAvis;
    private Button btnEnvoyerAmelioration;
    /**
     * Copied from the launching intent; partnerId is the only one sent to the server.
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
        setContentView(R.layout.activity_improve_suggestion);
        getInfosIntent();
        getUI();

        croix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Returns to the configured home class, reusing it and clearing the stack
                    // above it; a bad class name only prints the exception.
                    Class<?> classToOpen = Class.forName(ConstantCore.CLASS_HOME);
                    Intent intent = new Intent(ImproveSuggestionActivity.this, classToOpen);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ImproveSuggestionActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnEnvoyerAmelioration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSuggestionMecontent();

            }
        });

    }

    /**
     * Reads the current text at tap time, so an empty field sends an empty comment. The mood
     * string "mecontent" is what distinguishes this request from the indifferent screen's request.
     */
    public void setSuggestionMecontent() {
        texteAvis = String.valueOf(detailAvis.getText());
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageNotationApp(partnerId, ConstantCore.SITE_ID, Utils.getAppsVersion(), "mecontent", texteAvis, "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("PASSDEBUG", "message suggestion : " + message);
        // Each send needs a fresh ObriniaClient, because an AsyncTask runs only once.
        new ObriniaClient(this, getApplicationContext())
                .execute(message);
    }

    private void getUI() {

        croix = findViewById(R.id.croix);
        btnEnvoyerAmelioration = findViewById(R.id.btnEnvoyerAmelioration);
        detailAvis = findViewById(R.id.detailAvis);
    }

    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    @Override
    public void OnSocketCompleted(String json) {
        Log.d("SUGGESTION", "result : " + json);
        if (json != null) {
            try {
                // Parsing, reading "Status" and reading "Function" can each throw JSONException,
                // and any of them leads to the service-problem toast.
                JSONObject jsonResponseSocket = new JSONObject(json);
                Log.d("SUGGESTION", "response : " + jsonResponseSocket.toString());
                boolean status = jsonResponseSocket.getBoolean("Status");
                Log.d("SUGGESTION", "status : " + status);
                Log.d("SUGGESTION", "function : " + jsonResponseSocket.getString("Function"));
                if (status) {
                    try {
                        // On success, control returns to the home activity by reflection with the
                        // same flags as the close button.
                        Class<?> classToOpen = Class.forName(ConstantCore.CLASS_HOME);
                        Intent intent = new Intent(ImproveSuggestionActivity.this, classToOpen);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ImproveSuggestionActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(ImproveSuggestionActivity.this, getResources().getString(R.string.merciAvis), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(ImproveSuggestionActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ImproveSuggestionActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ImproveSuggestionActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
