/*
 * Intermediate screen shown for an indifferent rating, offering to write a suggestion or to skip.
 * It receives the user's six identity extras and forwards them unchanged when opening
 * EcrireSuggestionActivity, which reads the same keys. The close icon only finishes this screen,
 * while "not now" jumps to the ConstantCore.CLASS_HOME activity and clears the activities above
 * it.
 */
package com.obrinia.notation.activity;

import android.content.Context;
import android.content.Intent;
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

public class IndifferentActivity extends AppCompatActivity {

    private TextView notNow;
    private Button makeSuggestion;
    private ImageView croix;
    /**
     * Kept only to be passed on to the suggestion screen.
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
        setContentView(R.layout.activity_indifferent);
        getInfosIntent();
        getUI();

        makeSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The suggestion screen reads these extras by the same six keys, so a key renamed
                // here must also change there.
                Intent intent = new Intent(IndifferentActivity.this, EcrireSuggestionActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        croix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes this screen, returning to whatever launched it, unlike "not now",
                // which goes to the home class.
                finish();
            }
        });


        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Class<?> classToOpen = Class.forName(ConstantCore.CLASS_HOME);
                    Intent intent = new Intent(IndifferentActivity.this, classToOpen);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    IndifferentActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getUI() {
        notNow = findViewById(R.id.notNow);
        makeSuggestion = findViewById(R.id.makeSuggestion);
        // The string resource holds HTML markup, which Html.fromHtml turns into styled text before
        // it is displayed.
        notNow.setText(Html
                .fromHtml(getString(R.string.notNow)));
        croix = findViewById(R.id.croix);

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
     * Writes the same six keys that getInfosIntent reads, so values pass through unchanged, nulls
     * included.
     */
    private void setInfosIntent(Intent intent) {
        intent.putExtra("UID",uid);
        intent.putExtra("EMAIL",email);
        intent.putExtra("PARTNER_ID",partnerId);
        intent.putExtra("FIRSTNAME",firstName);
        intent.putExtra("LASTNAME",lastName);
        intent.putExtra("FIREBASE_TOKEN",firebaseToken);
    }
}
