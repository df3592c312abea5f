/*
 * Shows a screen with a toolbar whose up button closes it. The base context is rebuilt in the
 * saved language before creation. The caller's user extras are copied into fields, and
 * tvReplayParcoursTuto is looked up from the layout.
 */
package com.obrinia.walygator_aqualand_agen.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.walygator_aqualand_agen.R;

import java.util.Locale;

public class HelpActivity extends AppCompatActivity {

    /**
     * Each one is null when the launching intent lacks the matching extra.
     */
    private String uid, email, partnerId, firstName, lastName;

    TextView tvReplayParcoursTuto;

    /**
     * Reads the saved language key, empty when unset, and attaches a context with that locale so
     * every string lookup of this screen uses it. SplitCompat.install runs only after the base
     * context is attached.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        String lang = preferences.getString(ConstantCore.LANGUAGE, "");

        Configuration newOverride = new Configuration();
        newOverride.setLocale(Locale.forLanguageTag(lang));

        super.attachBaseContext(newBase.createConfigurationContext(newOverride));

        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        placeToolbar();

        getInfosIntent();

        getUI();

    }

    private void getUI(){
        tvReplayParcoursTuto = findViewById(R.id.tvReplayParcoursTuto);
    }

    /**
     * Sets the title from R.string.titleHelp, installs the toolbar as action bar and shows the up
     * arrow.
     */
    private void placeToolbar() {
        //Toolbar
        Toolbar actionBarToolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);

        titleToolbar.setText(getResources().getString(R.string.titleHelp));
        setSupportActionBar(actionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //bouton retour
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
