/*
 * Tells the user that associating a bracelet failed, showing the first name passed in as the
 * PRENOM extra, and offers a button to try again. Retrying closes this screen and reopens the
 * first-name step with the six user extras carried over from the intent that opened it.
 */
package com.obrinia.walygator_aqualand_agen.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obrinia.walygator_aqualand_agen.R;

public class AssociationFailActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleToolbar;
    private TextView editPrenom;
    private Button btnAssocierBracelet;

    private String prenom;
    private String uid ;
    private String email ;
    private String partnerId ;
    private String firstName ;
    private String lastName;
    private String firebaseToken;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_association_fail);

        placeToolbar();
        // getInfosIntent runs before the setText below so prenom is already filled, and getUI must
        // precede it so editPrenom is not null.
        getInfosIntent();
        getUI();

        editPrenom.setText(prenom);

        btnAssocierBracelet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AssociationFailActivity.this, AssocierPrenomActivity.class);
                setInfosIntent(intent);
                // finish comes before startActivity so the failure screen is dropped from the back
                // stack and back from the retried step does not land here.
                finish();
                startActivity(intent);
            }
        });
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

    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName =  getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
        prenom = getIntent().getStringExtra("PRENOM");
    }

    /**
     * Only the six user extras are forwarded; PRENOM is not, so the first-name step starts without
     * the name entered before.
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
        // The up arrow simply closes the screen; other menu items go to the superclass.
        if( item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getUI(){
        editPrenom = findViewById(R.id.editPrenom);
        btnAssocierBracelet = findViewById(R.id.btnAssocierBracelet);
    }

}
