/*
 * Confirms that a bracelet was associated, showing the first name and bracelet id received as
 * extras, and offers two ways on. The associate button goes back to the first-name step with the
 * six user extras, closing this screen. The photos button needs connectivity and a password: it
 * uses the one stored in preferences, or when that is empty sends a request through ObriniaClient
 * and opens the photos screen from OnSocketCompleted once a non-empty password arrives. Both paths
 * call finish before starting the next screen.
 */
package com.obrinia.walygator_aqualand_agen.activity.nfc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.activity.MesPhotosActivity;
import com.obrinia.walygator_aqualand_agen.domain.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociationDoneActivity extends AppCompatActivity implements OnSocketCompleted {

    private Toolbar toolbar;
    private TextView titleToolbar;
    private TextView editPrenom;
    private TextView editIdentifiant;
    private Button btnAssocierBracelet;
    private Button btnVoirPhotos;

    private String uid ;
    private String email ;
    private String partnerId ;
    private String firstName ;
    private String lastName;
    private String firebaseToken;
    /**
     * Bracelet id and first name come in as extras only to be displayed; setInfosIntent does not
     * pass them on.
     */
    private String idBracelet;
    private String prenom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_association_done);

        // getInfosIntent must run before the two setText calls below, because they display prenom
        // and idBracelet; getUI must run before them too, because it fills the text views they
        // use.
        placeToolbar();
        getInfosIntent();
        getUI();

        editPrenom.setText(prenom);
        editIdentifiant.setText(idBracelet);

        btnAssocierBracelet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AssociationDoneActivity.this, AssocierPrenomActivity.class);
                setInfosIntent(intent);
                // Finishing before starting the next screen removes this one from the back stack,
                // so pressing back from the first-name step does not return to this confirmation.
                finish();
                startActivity(intent);
            }
        });

        btnVoirPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.getConnectivityStatus(AssociationDoneActivity.this)){
                    // The password is read from the app's own preference file (Constant.PREF), and
                    // an absent value defaults to the empty string handled just below.
                    SharedPreferences pref = getApplicationContext().getSharedPreferences(Constant.PREF, MODE_PRIVATE);
                    String mdp = pref.getString(Constant.YST_USER_PASSWORD, "");

                    // An empty stored password triggers a server request; navigation then happens
                    // asynchronously in OnSocketCompleted instead of here.
                    if (mdp.equals("")){
                        getMdpBD();
                    } else {
                        Intent intent = new Intent(AssociationDoneActivity.this, MesPhotosActivity.class);
                        setInfosIntent(intent);
                        Log.d("TESTEMAIL", "email = " + email);
                        // The password travels as an extra named MDP next to the six user extras.
                        intent.putExtra("MDP", mdp);
                        finish();
                        startActivity(intent);
                    }
                } else{
                    Utils.demandeInternetForService(AssociationDoneActivity.this);
                }
            }
        });
    }

    /**
     * Builds the password request from partnerId and uid and sends it through a new ObriniaClient
     * that reports back to this activity, whose OnSocketCompleted receives the reply.
     */
    private void getMdpBD(){
        String msg = null;
        try {
            msg = ObriniaHelpers.generateMessageGetMotDePasse(partnerId, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ObriniaClient client = new ObriniaClient(AssociationDoneActivity.this, getApplicationContext());
        client.execute(msg);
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
        idBracelet = getIntent().getStringExtra("BRACELET");
        prenom = getIntent().getStringExtra("PRENOM");
    }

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
        if( item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getUI(){
        editIdentifiant = findViewById(R.id.editIdentifiant);
        editPrenom = findViewById(R.id.editPrenom);
        btnAssocierBracelet = findViewById(R.id.btnAssocierBracelet);
        btnVoirPhotos = findViewById(R.id.btnVoirPhotos);
    }

    /**
     * Any failure ends in the same service-problem toast: a null result, text that is not JSON, a
     * missing Status or Function (getBoolean and get throw JSONException), or Status false. With
     * Status true, only a GET_PASSWORD reply acts, and only when its Mdp is non-empty; other
     * functions and an empty Mdp do nothing visible.
     */
    @Override
    public void OnSocketCompleted(String result) {
        if(result != null){
            try{
                JSONObject jsonObject = new JSONObject(result);

                Log.d("AssociationDoneActivity", "function : " + jsonObject.optString("Function"));
                boolean status = jsonObject.getBoolean("Status");
                Log.d("AssociationDoneActivity", "status : " + status);

                if(status){
                    if(jsonObject.get("Function").equals("GET_PASSWORD")) {

                        JSONObject jsonObjectMdp = new JSONObject(result);
                        // getString throws JSONException when Mdp is missing, which lands in the
                        // catch and shows the toast.
                        String mdp = jsonObjectMdp.getString("Mdp");
                        if (!mdp.equals("")) {
                            Intent intent = new Intent(AssociationDoneActivity.this, MesPhotosActivity.class);
                            setInfosIntent(intent);
                            // The password received here is only put on the intent and is not
                            // written to preferences, so the next tap on the photos button with an
                            // empty stored value asks the server again.
                            intent.putExtra("MDP", mdp);
                            finish();
                            startActivity(intent);
                        }
                    }
                } else{
                    Toast.makeText(AssociationDoneActivity.this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(AssociationDoneActivity.this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(AssociationDoneActivity.this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
        }
    }
}
