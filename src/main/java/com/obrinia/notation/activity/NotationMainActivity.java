/*
 * Shows a three-choice rating prompt. Each choice opens a positive, neutral or negative follow-up
 * screen, and the close icon simply finishes. The follow-up screens receive the same six user
 * extras that this activity was started with. The UI language is taken from the saved preference
 * before the base context is attached.
 */
package com.obrinia.notation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.notation.R;

import java.util.Locale;

public class NotationMainActivity extends AppCompatActivity {


    private String uid, email, partnerId, firstName, lastName, firebaseToken;
    private LinearLayout btnOui;
    private LinearLayout btnNeutral;
    private LinearLayout btnNon;
    private ImageView croix;
    private TextView doyoulike;

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the layout and strings inflated later already
        // resolve against the stored language rather than the device default.
        Configuration configuration = new Configuration();
        SharedPreferences preferences = base.getSharedPreferences(ConstantCore.PREF,MODE_PRIVATE);
        String langue = preferences.getString(ConstantCore.LANGUAGE,"");
        configuration.setLocale(Locale.forLanguageTag(langue));
        Context c = base.createConfigurationContext(configuration);
        super.attachBaseContext(c);
        // SplitCompat.install comes after super.attachBaseContext so that this activity can reach
        // code and resources from on-demand feature modules.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notation_main);

        // The extras are read before any listener can copy them on. getUI must run before the
        // setOnClickListener calls below, because it is what assigns the button fields; without it
        // they stay null.
        getInfosIntent();
        getUI();

        btnOui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotationMainActivity.this, RavisActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        btnNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotationMainActivity.this, IndifferentActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        btnNon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotationMainActivity.this, PasContentActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        croix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to whatever screen launched the prompt, with no result sent
                // back.
                finish();
            }
        });
    }


    public void getUI(){
        btnOui = findViewById(R.id.btnOui);
        btnNeutral = findViewById(R.id.btnNeutral);
        btnNon = findViewById(R.id.btnNon);
        croix = findViewById(R.id.croix);
        doyoulike = findViewById(R.id.doyoulike);
        // Html.fromHtml renders any markup held in the string resource, such as emphasis, instead
        // of showing the tags literally.
        doyoulike.setText(Html.fromHtml(getString(R.string.doyoulike)));

    }


    /**
     * Any extra the caller left out is stored as null and later forwarded as null.
     */
    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    /**
     * Copies the six fields under the same keys they were read from, so the next screen can read
     * them back with its own identical getInfosIntent.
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
