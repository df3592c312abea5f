/*
 * Loads one of two web pages into a WebView, chosen by the PARK intent extra, and tints the
 * toolbar with the matching color. Before creation, the context is rebuilt in the saved language
 * and split-module resources are installed. placeToolbar must run before the PARK branch, because
 * it assigns the toolbar field that the branches recolor.
 */
package com.obrinia.walygator_aqualand_agen.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.walygator_aqualand_agen.R;

import java.util.Locale;

public class BilleterieActivity extends AppCompatActivity {

    WebView webviewBillet;
    Toolbar toolbar;

    /**
     * Reads the saved language key and attaches a base context configured with that locale, so
     * this screen's strings use it. SplitCompat.install then follows on the attached context.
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
        setContentView(R.layout.activity_billeterie);

        placeToolbar();


        webviewBillet = findViewById(R.id.webviewBillet);
        // JavaScript and DOM storage are turned on for whichever page is loaded below.
        webviewBillet.getSettings().setJavaScriptEnabled(true);
        webviewBillet.getSettings().setDomStorageEnabled(true);



        // With no extras, no PARK key, or a value matching neither name, no page is loaded and the
        // toolbar keeps its default color.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.containsKey("PARK")){
                // The empty default means equals is never called on null.
                String park = extras.getString("PARK","");

                if(park.equals("Aqualand")){
                    toolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
                    webviewBillet.loadUrl("https://tickets.waterpark.example/?lang=fr#");
                }else if(park.equals("Walygator")){
                    toolbar.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
                    webviewBillet.loadUrl("https://tickets.themepark.example/#");
                }
            }
        }


    }


    /**
     * Keeps the toolbar in a field, unlike the sibling screens, so onCreate can recolor it. It
     * also sets a white title and enables the up arrow.
     */
    private void placeToolbar() {
        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        //modif couleur texte toolbar
        titleToolbar.setTextColor(getResources().getColor(R.color.colorWhite));
        titleToolbar.setText(getResources().getString(R.string.titleBillet));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
