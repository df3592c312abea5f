/*
 * Shows a list of rows built from one server reply, with a loading text until that reply arrives.
 * attachBaseContext applies the stored language. onCreate sets up the toolbar, builds the request
 * and sends it through ObriniaClient with this activity as the callback. OnSocketCompleted parses
 * the reply and hands it to afficher, which adds rows through ajouterLigne. The titre,
 * genererMessage and afficher hooks are what MeteoActivity overrides to reuse this whole flow for
 * another request.
 */
package com.obrinia.walygator_aqualand_agen.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.walygator_aqualand_agen.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The park's information (GET_INFO_SITE), one row per entry: its title, then its text. The user
 * ids come from the stored preferences, since the home screens pass only PARK. MeteoActivity shows
 * the weather on the same screen.
 */
public class InfosActivity extends AppCompatActivity implements OnSocketCompleted {

    private TextView chargement;
    private LinearLayout listeLignes;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is read from the raw base context, since this activity's own resources are
        // not set up yet.
        SharedPreferences preferences = newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        String lang = preferences.getString(ConstantCore.LANGUAGE, "");

        Configuration newOverride = new Configuration();
        // With no stored language, the tag is empty and gives a locale with no language.
        newOverride.setLocale(Locale.forLanguageTag(lang));

        super.attachBaseContext(newBase.createConfigurationContext(newOverride));

        // Runs after super.attachBaseContext, because it needs the base context that has just been
        // attached.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infos);

        // Must come after setContentView, since it looks up the toolbar views; its title comes
        // from the overridable titre().
        placeToolbar();

        chargement = findViewById(R.id.chargement);
        listeLignes = findViewById(R.id.listeLignes);

        String message = null;
        try {
            // If the request cannot be built, message stays null; the reply is awaited in
            // OnSocketCompleted either way.
            message = genererMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply arrives later in OnSocketCompleted on this activity, so the views found above
        // must already be set.
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }

    protected int titre() {
        return R.string.titleInfos;
    }

    protected String genererMessage() throws JSONException {
        // The ids are read from the application preferences and default to "" when absent.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        String partnerId = preferences.getString(ConstantCore.PARTNER_ID, "");
        String uid = preferences.getString(ConstantCore.YST_UID, "");
        return ObriniaHelpers.generateMessageInfoSite(partnerId, uid, ConstantCore.SITE_ID);
    }

    /** Adds one row per entry of a reply to this screen's request; returns how many. */
    protected int afficher(JSONObject res) throws JSONException {
        // A missing "Function" key throws JSONException, which the caller turns into the
        // service_problem toast.
        if (!res.get("Function").equals("GET_INFO_SITE")) return -1;
        JSONArray infos = res.getJSONArray("INFO_SITE");
        // getString throws on an entry without TITRE or TEXTE; rows added before that entry stay
        // on screen.
        for (int i = 0; i < infos.length(); i++) {
            JSONObject info = infos.getJSONObject(i);
            ajouterLigne(info.getString("TITRE"), info.getString("TEXTE"));
        }
        return infos.length();
    }

    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setTextColor(getResources().getColor(R.color.colorWhite));
        titleToolbar.setText(getResources().getString(titre()));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives null, and any unknown value also keeps the layout's own toolbar
        // colour.
        String park = getIntent().getStringExtra("PARK");
        if ("Aqualand".equals(park)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
        } else if ("Walygator".equals(park)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
        }
    }

    @Override
    public void OnSocketCompleted(String response) {
        if (response != null) {
            try {
                JSONObject res = new JSONObject(response);
                Log.d(getClass().getSimpleName(), "response : " + res.toString());

                // getBoolean throws when "Status" is missing or not a boolean, and that ends in
                // the catch below.
                if (res.getBoolean("Status")) {
                    int lignes = afficher(res);
                    // 0 keeps the loading view and puts the noData text in it; a positive count
                    // hides it; -1 (another function's reply) leaves it untouched.
                    if (lignes == 0) chargement.setText(getResources().getString(R.string.noData));
                    else if (lignes > 0) chargement.setVisibility(View.GONE);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }

    protected void ajouterLigne(String titre, String texte) {
        // Inflating with the list as parent, but not attached, gives the row its layout
        // parameters; rows appear in the order of the calls.
        View ligne = getLayoutInflater().inflate(R.layout.row_ligne, listeLignes, false);
        ((TextView) ligne.findViewById(R.id.ligneTitre)).setText(titre);
        ((TextView) ligne.findViewById(R.id.ligneTexte)).setText(texte);
        listeLignes.addView(ligne);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
