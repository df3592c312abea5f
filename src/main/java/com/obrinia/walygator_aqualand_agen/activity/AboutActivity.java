/*
 * Shows a toolbar with an up button above a text whose HTML link responds to taps. Before
 * onCreate, the activity's context is rebuilt in the language saved in shared preferences. The
 * launching intent's user extras are copied into fields.
 */
package com.obrinia.walygator_aqualand_agen.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.domain.Constant;

import java.util.Locale;

public class AboutActivity extends AppCompatActivity {

    private TextView tvCgu;

    /**
     * Filled by getInfosIntent; each one is null when its extra is absent.
     */
    private String uid, email, partnerId, firstName, lastName;


    /**
     * Runs before onCreate, so every resource lookup of this screen uses the saved language.
     * SplitCompat.install needs the base context in place, so it comes after
     * super.attachBaseContext; it makes split-installed module code and resources reachable from
     * this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        String lang = preferences.getString(Constant.LANGUAGE, "");

        Configuration newOverride = new Configuration();
        newOverride.setLocale(Locale.forLanguageTag(lang));

        super.attachBaseContext(newBase.createConfigurationContext(newOverride));

        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        placeToolbar();

        getInfosIntent();

        // Must run before the next line, because tvCgu stays null until getUI looks it up.
        getUI();
        tvCgu.setMovementMethod(LinkMovementMethod.getInstance());
        // cgu3 is a format string with one argument, filled with Constant.LINK_CGU and then parsed
        // as HTML. The movement method set above makes the resulting link spans react to taps.
        String cguTxt = getResources().getString(R.string.cgu3, Constant.LINK_CGU);
        tvCgu.setText(Html.fromHtml(cguTxt));

    }



    private void getUI(){
        tvCgu = findViewById(R.id.tvCgu);
    }

    private void placeToolbar() {
        //Toolbar
        Toolbar actionBarToolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);

        titleToolbar.setText(getResources().getString(R.string.titleAbout));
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
