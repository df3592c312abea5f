/*
 * Negative-feedback screen. It offers to open the improvement-suggestion screen, forwarding the
 * user extras it received, or to leave. The close icon finishes this screen and returns to the
 * prompt. "Not now" jumps straight to the app's home activity and clears the rating screens above
 * it. As in the prompt screen, the stored language is applied before the base context is attached.
 */
package com.obrinia.notation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.notation.R;

import java.util.Locale;

public class PasContentActivity extends AppCompatActivity {

    private ImageView croix;
    private Button dslImprove;
    private String uid, email, partnerId, firstName, lastName, firebaseToken;
    private TextView notNow;

    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration();
        SharedPreferences preferences = base.getSharedPreferences(ConstantCore.PREF,MODE_PRIVATE);
        String langue = preferences.getString(ConstantCore.LANGUAGE,"");
        configuration.setLocale(Locale.forLanguageTag(langue));
        Context c = base.createConfigurationContext(configuration);
        super.attachBaseContext(c);
        // Installed after the base context is attached so that resources from dynamically
        // delivered modules resolve in this activity.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pas_content);

        // The extras must be loaded before the suggestion button can forward them, and getUI must
        // bind the views before the listeners are set on them.
        getInfosIntent();
        getUI();

        dslImprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PasContentActivity.this, ImproveSuggestionActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });


        croix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    // The home activity is looked up by its class name at run time, so this module
                    // needs no compile-time reference to it. If the name cannot be resolved, the
                    // exception is caught below and only printed, and the tap leaves the user
                    // here.
                    Class home = Class.forName(ConstantCore.CLASS_HOME);
                    Intent intent = new Intent(PasContentActivity.this, home);
                    // With CLEAR_TOP, every activity above an existing home instance is finished,
                    // including this screen and the prompt. SINGLE_TOP makes that existing
                    // instance receive onNewIntent instead of being recreated. No user extras are
                    // attached to this intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    public void getUI(){
        dslImprove = findViewById(R.id.dslImprove);
        notNow = findViewById(R.id.notNow);
        // fromHtml turns markup in the string resource, for example an underline, into styled
        // text.
        notNow.setText(Html.fromHtml(getString(R.string.notNow)));
        croix = findViewById(R.id.croix);
    }




    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    /**
     * Forwards the same six keys that getInfosIntent reads, so ImproveSuggestionActivity sees
     * exactly what this screen received.
     */
    private void setInfosIntent(Intent intent){
        intent.putExtra("UID",uid);
        intent.putExtra("EMAIL",email);
        intent.putExtra("PARTNER_ID",partnerId);
        intent.putExtra("FIRSTNAME",firstName);
        intent.putExtra("LASTNAME",lastName);
        intent.putExtra("FIREBASE_TOKEN",firebaseToken);
    }
}
