/*
 * Collects a first name for a bracelet before moving on to AssocierBraceletActivity. The screen
 * reads the account extras it was started with, cleans the typed name and checks connectivity. It
 * then forwards those same extras, plus the name under PRENOM, to the next screen. In onCreate,
 * getUI must come first so the button exists before its click listener is attached.
 */
package com.obrinia.walygator_aqualand_agen.activity.nfc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.Utils;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.walygator_aqualand_agen.R;

import java.util.Locale;

public class AssocierPrenomActivity extends AppCompatActivity {

    private  Button btnAssocierPrenom;
    private EditText editPrenom;
    private String uid;
    private String partnerId;
    private String email;
    private String firstName;
    private String lastName;
    private String firebaseToken;
    private String prenom;
    private Toolbar toolbar;
    private TextView titleToolbar;

    @Override
    protected void attachBaseContext(Context base) {
        // Builds a configuration whose locale comes from the language tag stored in shared
        // preferences, so this activity's resources resolve in the chosen language.
        // SplitCompat.install runs after super.attachBaseContext so the activity can reach code
        // and resources from installed feature modules.
        Configuration cfg = new Configuration();
        SharedPreferences prefs = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        cfg.setLocale(Locale.forLanguageTag(prefs.getString(ConstantCore.LANGUAGE, "")));
        super.attachBaseContext(base.createConfigurationContext(cfg));
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associer_prenom);

        getUI();
        // Stores the incoming extras in fields, where setInfosIntent later reads them when the
        // button is pressed.
        getInfosIntent();
        placeToolbar();

        btnAssocierPrenom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prenom=editPrenom.getText().toString();

                // Strips commas, colons, braces and double quotes from the name, so the input
                // {"Léa", becomes Léa. BraceletsAssociesActivity splits and strips these same
                // characters when it reads owner names back from the Data map.
                prenom=prenom.replace(",","");
                prenom=prenom.replace(":","");
                prenom=prenom.replace("{","");
                prenom=prenom.replace("}","");
                prenom=prenom.replace("\"","");

                // The empty check runs after stripping, so an input made only of those characters,
                // such as {}, counts as empty and shows the nomVide toast.
                if(prenom.equals("")) {
                    Toast.makeText(AssocierPrenomActivity.this, getResources().getString(R.string.nomVide), Toast.LENGTH_SHORT).show();
                } else {
                    //vérif conectividad
                    if(Utils.getConnectivityStatus(AssocierPrenomActivity.this)){
                        // The app moves on only when Utils reports a connection; otherwise
                        // Utils.demandeInternetForService is called and this screen stays open.
                        Intent i = new Intent(AssocierPrenomActivity.this, AssocierBraceletActivity.class);
                        setInfosIntent(i);
                        startActivity(i);
                    } else Utils.demandeInternetForService(AssocierPrenomActivity.this);
                }

            }
        });

    }

    /**
     * Sets the toolbar title and colours, then makes the toolbar the support action bar with an up
     * arrow. That arrow reports android.R.id.home, which onOptionsItemSelected handles.
     */
    public void placeToolbar(){
        toolbar = findViewById(R.id.toolbar);
        titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleBracelet));

        toolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
        titleToolbar.setTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void getUI(){
        btnAssocierPrenom = findViewById(R.id.btnAssocierPrenom);
        editPrenom = findViewById(R.id.editPrenom);
    }

    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email  =getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    /**
     * Copies back the six extras read in getInfosIntent under the same keys and adds PRENOM
     * holding the cleaned name.
     */
    private void setInfosIntent(Intent i){
        i.putExtra("UID",uid);
        i.putExtra("EMAIL",email);
        i.putExtra("PARTNER_ID",partnerId);
        i.putExtra("FIRSTNAME",firstName);
        i.putExtra("LASTNAME",lastName);
        i.putExtra("FIREBASE_TOKEN",firebaseToken);
        i.putExtra("PRENOM", prenom);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow closes this screen and returns to whatever started it; the item is
            // still passed to super afterwards.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
