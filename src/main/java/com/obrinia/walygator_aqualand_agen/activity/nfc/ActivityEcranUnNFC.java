/*
 * Shows the bracelet menu screen with two buttons, one to associate a new bracelet and one to list
 * bracelets already associated. The six user extras (UID, EMAIL, PARTNER_ID, FIRSTNAME, LASTNAME,
 * FIREBASE_TOKEN) are read once from the launching intent into fields and copied onto whichever
 * intent a button starts. Both buttons check connectivity first and, when offline, call the shared
 * internet prompt instead of navigating. The screen is shown in the language stored in
 * preferences.
 */
package com.obrinia.walygator_aqualand_agen.activity.nfc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.Utils;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.walygator_aqualand_agen.R;

import java.util.Locale;

public class ActivityEcranUnNFC extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleToolbar;
    private LinearLayout btnAssocierBracelet;
    private LinearLayout btnBraceletsAssocies;

    private String uid ;
    private String email ;
    private String partnerId ;
    private String firstName ;
    private String lastName;
    private String firebaseToken;


    /**
     * Builds a configuration whose locale comes from the language tag saved in the core
     * preferences, and attaches the wrapped context so every resource this screen loads uses that
     * language; if no tag was saved, the empty default string is passed to forLanguageTag as it
     * is.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration conf = new Configuration();
        SharedPreferences pref = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        String language = pref.getString(ConstantCore.LANGUAGE, "");
        conf.setLocale(Locale.forLanguageTag(language));
        Context context = newBase.createConfigurationContext(conf);

        super.attachBaseContext(context);
        // Installs split support on the activity itself once its base context exists, so that code
        // and resources from split modules can be reached from this screen.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecran_un_nfc);

        // The button views must be looked up before setButtons attaches listeners to them,
        // otherwise setOnClickListener runs on null fields.
        getUI();

        placeToolbar();
        getInfosIntent();
        setButtons();
    }

    public void placeToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
        this.titleToolbar = findViewById(R.id.titleToolbar);

        this.titleToolbar.setText(getResources().getString(R.string.titleBracelet));
        this.toolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
        this.titleToolbar.setTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getUI(){
        btnAssocierBracelet = findViewById(R.id.btnAssocierBracelet);
        btnBraceletsAssocies = findViewById(R.id.btnBraceletsAssocies);
    }

    private void setButtons(){
        btnAssocierBracelet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at click time, not at creation, so a network that drops
                // after the screen opens still leads to the prompt instead of the next screen.
                if(Utils.getConnectivityStatus(ActivityEcranUnNFC.this)){
                    Intent intent = new Intent(ActivityEcranUnNFC.this, AssocierPrenomActivity.class);
                    setInfosIntent(intent);
                    startActivity(intent);
                } else{
                    Utils.demandeInternetForService(ActivityEcranUnNFC.this);
                }
            }
        });
        btnBraceletsAssocies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.getConnectivityStatus(ActivityEcranUnNFC.this)){
                    Intent intent = new Intent(ActivityEcranUnNFC.this, BraceletsAssociesActivity.class);
                    setInfosIntent(intent);
                    startActivity(intent);
                }else{
                    Utils.demandeInternetForService(ActivityEcranUnNFC.this);
                }
            }
        });
    }

    /**
     * Each missing extra leaves its field null; nothing is checked here, and the nulls are passed
     * on unchanged by setInfosIntent.
     */
    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName =  getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    /**
     * Relays exactly the six extras read in getInfosIntent, under the same keys, so the next
     * screen can read them the same way.
     */
    private void setInfosIntent(Intent intent){
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen instead of navigating to a declared parent; the
        // call still goes to the superclass so other items keep their default handling.
        if( item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
