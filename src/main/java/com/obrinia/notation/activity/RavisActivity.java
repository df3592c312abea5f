/*
 * Positive-feedback screen that invites the user to rate the app on the store. The rating button
 * opens this app's own store listing. Both the close icon and "no thanks" return to the home
 * activity, which is resolved by name, and clear the screens above it. Only "no thanks" passes the
 * user extras along, and it does so without SINGLE_TOP, so an existing home instance is relaunched
 * with them. The stored language is applied before the base context is attached.
 */
package com.obrinia.notation.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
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

public class RavisActivity extends AppCompatActivity {

    private TextView noThks;
    private ImageView croix;
    private Button stars;
    private String uid, email, partnerId, firstName, lastName, firebaseToken;

    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration();
        SharedPreferences preferences = base.getSharedPreferences(ConstantCore.PREF,MODE_PRIVATE);
        String langue = preferences.getString(ConstantCore.LANGUAGE,"");
        configuration.setLocale(Locale.forLanguageTag(langue));
        Context c = base.createConfigurationContext(configuration);
        super.attachBaseContext(c);
        // Called after super.attachBaseContext so that split-module resources and code are
        // reachable from this activity.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ravis);

        // Extras are loaded first so the "no thanks" handler can forward them; getUI binds the
        // three views the listeners below need.
        getInfosIntent();
        getUI();

        stars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package name of the running app is used, so the listing opened is always
                // this app's own, whatever the build variant.
                String app_package = getPackageName();
                try {
                    // The market: scheme is handled by the Play Store app. On a device with no
                    // handler, startActivity throws ActivityNotFoundException and the https store
                    // page is opened in a browser instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +app_package)));
                }catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +app_package)));
                }
            }
        });
        croix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    // A class-lookup failure is caught and printed, which leaves the user on this
                    // screen.
                    Class classe = Class.forName(ConstantCore.CLASS_HOME);
                    Intent intent = new Intent(RavisActivity.this, classe);
                    // With CLEAR_TOP and SINGLE_TOP, an existing home instance is brought forward
                    // and gets onNewIntent, and everything above it is finished. No extras are
                    // sent here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        noThks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Unlike the close icon, this path copies the user extras into the home
                    // intent.
                    Class classe = Class.forName(ConstantCore.CLASS_HOME);
                    Intent intent = new Intent(RavisActivity.this, classe);
                    setInfosIntent(intent);
                    // With CLEAR_TOP alone, a standard-launch-mode home activity already in the
                    // task is finished and recreated, so the new instance reads these extras in
                    // onCreate rather than in onNewIntent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void getUI(){
        noThks = findViewById(R.id.noThks);
        // fromHtml lets the string resource carry styling markup.
        noThks.setText(Html.fromHtml(getString(R.string.noThks)));
        stars = findViewById(R.id.giveStars);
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

    private void setInfosIntent(Intent intent){
        intent.putExtra("UID",uid);
        intent.putExtra("EMAIL",email);
        intent.putExtra("PARTNER_ID",partnerId);
        intent.putExtra("FIRSTNAME",firstName);
        intent.putExtra("LASTNAME",lastName);
        intent.putExtra("FIREBASE_TOKEN",firebaseToken);
    }
}
