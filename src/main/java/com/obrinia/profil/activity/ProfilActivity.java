/*
 * Shows the signed-in user's profile. Identity comes from Intent extras, read first in onCreate
 * because getUI uses email and setUI uses park. Every onResume sends a get-profile request. Its
 * reply arrives in OnSocketCompleted, which fills the fields and photo, saves first and last names
 * to shared preferences and reveals the content layout. Two buttons open the edit screen or the
 * pass screen with the shown values from setInfosIntent. A one-shot background task posts a
 * password-reset request.
 */
package com.obrinia.profil.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.obrinia.profil.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilActivity extends AppCompatActivity implements  OnSocketCompleted{

    private TextView telephone;
    private TextView mailProfil;
    private TextView adresse1;
    private TextView adresse2;
    private TextView ville;
    private TextView codePostal;
    private TextView pays;
    private TextView titleToolbar;
    private Toolbar toolbar;
    private Button resetMdp;
    private Button editProfile;
    private TextView titleNomPrenom;
    private TextView pseudo;
    private CircleImageView imageProfil;
    private LinearLayout linearLayout;
    private LinearLayout blocAddress;

    private LinearLayout adresse;
    private ImageView imgAdresse;
    private TextView tvAdresse;

    private LinearLayout motdepasse;
    private ImageView imgMdp;
    private TextView tvMdp;

    private LinearLayout linearTitreAdresse;
    private LinearLayout linearTitreMdp;

    private LinearLayout forfait;
    private ImageView imgForfait;
    private TextView tvForfait;

    private Button btnForfait;
    private TextView numeroForfait;

    private String nom;
    private String prenom;

    /**
     * The content type for the JSON body of the password-reset request.
     */
    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Written only inside taskResetMdp's background thread.
     */
    private Response response = null;
    /**
     * Holds the reset reply body. It stays null unless the reset call returned a body.
     */
    private String retour = null;
    private String email;
    /**
     * Used only by the reset task. The profile request goes through the client created in
     * getProfil.
     */
    private OkHttpClient httpClient = new OkHttpClient();

    /**
     * Read from the PARK extra. onCreate and setUI call equals on it, so the extra must be
     * present.
     */
    private String park;

    /**
     * Empty until a reply is parsed with SKIPASS on. It is then passed to the pass screen as
     * NUMFORFAIT.
     */
    private String numForfait = "";
    private TextView chargement;

    private String partnerId;
    private String firstName;
    private String lastName;
    private String uid;


    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor editor;

    /**
     * Static, so the last decoded photo bytes are shared by all instances and outlive the
     * activity.
     */
    static byte[] decodedPhoto;

    /**
     * Builds a context whose configuration uses the language tag saved in preferences, so
     * resources load in that language. SplitCompat.install then lets this activity use code and
     * resources from installed split modules.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration overrideConfiguration = new Configuration();
        SharedPreferences sharedPref= newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        String lang = sharedPref.getString(ConstantCore.LANGUAGE, "");
        overrideConfiguration.setLocale(Locale.forLanguageTag(lang));
        super.attachBaseContext(newBase.createConfigurationContext(overrideConfiguration));
        SplitCompat.install(this);
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);

        // Must come before getUI, which puts email into mailProfil, and before setUI, which reads
        // park.
        getInfosIntent();
        getUI();
        setUI();
        // placeToolbar looks up toolbar and titleToolbar, so the colouring below has to follow it.
        placeToolbar();

        // Unlike setUI, a park matching neither name leaves the toolbar in its layout colour.
        if (park.equals("Aqualand")){
            toolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));}

        else if (park.equals("Walygator")){
            toolbar.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
        }

        titleToolbar.setTextColor(getResources().getColor(R.color.colorWhite));

        imgAdresse.setImageDrawable(getResources().getDrawable(R.drawable.home_white));
        imgAdresse.setColorFilter(getResources().getColor(R.color.iconTitleProfil));
        tvAdresse.setText(getResources().getString(R.string.adresse));

        imgMdp.setImageDrawable(getDrawable(R.drawable.mdp_white));
        imgMdp.setColorFilter(getResources().getColor(R.color.iconTitleProfil));
        tvMdp.setText(getString(R.string.mdp));

        // With SKIPASS off, the pass header and button are hidden, and OnSocketCompleted also
        // skips the pass number.
        if(ConstantCore.SKIPASS) {
            imgForfait.setImageDrawable(getDrawable(R.drawable.assoc_forfait));
            imgForfait.setColorFilter(getResources().getColor(R.color.iconTitleProfil));
            tvForfait.setText(getString(R.string.skipass));
        }
        else {
            forfait.setVisibility(View.GONE);
            btnForfait.setVisibility(View.GONE);
        }



        // The editor is kept for OnSocketCompleted, which stores the names through it.
        mSharedPref = getApplicationContext().getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        editor = mSharedPref.edit();

        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are taken at click time. prenom and nom are still null if no reply
                // has been parsed yet.
                Intent intent = new Intent(ProfilActivity.this, ModifProfilActivity.class);
                setInfosIntent(intent);
                startActivity(intent);
            }
        });

        //Reset mot de passe
        resetMdp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // taskResetMdp is a single AsyncTask instance, and an AsyncTask can execute only
                // once. So only the first click, while it is PENDING, starts it; every later click
                // shows the toast.
                if (!(taskResetMdp.getStatus() == AsyncTask.Status.RUNNING) && !(taskResetMdp.getStatus() == AsyncTask.Status.FINISHED )){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // execute must be called on the main thread. The click already runs
                            // there, so runOnUiThread runs this at once.
                            taskResetMdp.execute("Do task");
                        }
                    });

                }else{
                    Toast.makeText(ProfilActivity.this, getResources().getString(R.string.reset_password), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnForfait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Class intentClass = null;
                try {
                    // The pass screen is looked up by class name at run time rather than
                    // referenced directly.
                    intentClass = Class.forName( "com.obrinia.forfait.activity.FillForfaitActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(ProfilActivity.this, intentClass);
                intent.putExtra("DECLENCHEUR", "profil");
                setInfosIntent(intent);
                // Uses the pass number from the last parsed reply, or "" before any reply.
                intent.putExtra("NUMFORFAIT", numForfait);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the edit or pass screen fetches and redraws
        // the profile again.
        getProfil();
    }

    private void getUI(){
        chargement = findViewById(R.id.chargement);
        imageProfil = findViewById(R.id.imgTourismHr);
        telephone = findViewById(R.id.telephone);
        mailProfil = findViewById(R.id.mailProfil);
        // email was set by getInfosIntent, which is why onCreate calls that first.
        mailProfil.setText(email);
        adresse1 = findViewById(R.id.adresse1);
        adresse2 = findViewById(R.id.adresse2);
        ville = findViewById(R.id.ville);
        codePostal = findViewById(R.id.codePostal);
        pays = findViewById(R.id.pays);
        resetMdp = findViewById(R.id.btnResetMdp);
        editProfile = findViewById(R.id.btnEditProfile);
        titleNomPrenom = findViewById(R.id.nomPrenom);
        pseudo = findViewById(R.id.pseudo);
        linearLayout = findViewById(R.id.linearLayout2);
        blocAddress = findViewById(R.id.blocAddress);

        // The three section headers reuse one layout, so the title, icon and bar are found inside
        // each header with the same ids.
        adresse = findViewById(R.id.addressTitle);
        tvAdresse = adresse.findViewById(R.id.tvTitre);
        imgAdresse = adresse.findViewById(R.id.imgTitre);
        linearTitreAdresse = adresse.findViewById(R.id.linearTitre);

        motdepasse = findViewById(R.id.pwdTitle);
        tvMdp = motdepasse.findViewById(R.id.tvTitre);
        imgMdp = motdepasse.findViewById(R.id.imgTitre);
        linearTitreMdp = motdepasse.findViewById(R.id.linearTitre);

        forfait = findViewById(R.id.forfaitTitle);
        tvForfait = forfait.findViewById(R.id.tvTitre);
        imgForfait = forfait.findViewById(R.id.imgTitre);

        btnForfait = findViewById(R.id.btnForfait);
        numeroForfait = findViewById(R.id.numeroForfait);
    }
    private void setUI(){
        // An exact match gives the dark and light blue tints. Any other park value gets the green
        // ones.
        if (park.equals("Aqualand")){

            editProfile.setBackgroundTintList(getResources().getColorStateList(R.color.bleuFonceAqualand));
            resetMdp.setBackgroundTintList(getResources().getColorStateList(R.color.bleuClairAqualand));
            blocAddress.setBackgroundTintList(getResources().getColorStateList(R.color.bleuClairAqualand));
            linearTitreAdresse.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
            linearTitreMdp.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
        }
        else {
            editProfile.setBackgroundTintList(getResources().getColorStateList(R.color.vertFonceWalygator));
            resetMdp.setBackgroundTintList(getResources().getColorStateList(R.color.vertClairWalygator));
            blocAddress.setBackgroundTintList(getResources().getColorStateList(R.color.vertClairWalygator));
            linearTitreAdresse.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
            linearTitreMdp.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));           }

        editProfile.setBackground(getResources().getDrawable(R.drawable.bg_rounded));

        resetMdp.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    /**
     * Makes the layout's toolbar the action bar, so getSupportActionBar is non-null and shows the
     * up arrow. Clicks on that arrow reach onOptionsItemSelected as android.R.id.home.
     */
    private void placeToolbar(){
        toolbar = findViewById(R.id.toolbar);
        titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleProfil));

        //récupération toolbar
        setSupportActionBar(toolbar);

        //Permet de revenir sur activité précédente en cliquant sur flèche
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes this screen, returning to the one below it in the back stack.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /* Task reset mot de passe */
    @SuppressLint("StaticFieldLeak")
    final AsyncTask<String, Void, String> taskResetMdp = new AsyncTask<String, Void, String>() {

        // Posts Function, APP_ID and EMAIL as JSON to the API host and returns the body text. If
        // the call throws, it returns retour, which is still null then because the task runs only
        // once.
        @Override
        protected String doInBackground(String... params) {
            String urlString = ConstantCore.API_HOST; // URL to call
            JSONObject postdata = new JSONObject();

            try {
                postdata.put("Function", "REQUEST_RESETPASSWORD");
                postdata.put("APP_ID", ConstantCore.APP_ID);
                postdata.put("EMAIL", email);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(JSON, postdata.toString());
            Request request = new Request.Builder()
                    .url(urlString).post(body).build();
            try {
                // execute blocks until the reply arrives. That is allowed here because
                // doInBackground runs off the main thread.
                response = httpClient.newCall(request).execute();
                retour = response.body().string();
            }catch (IOException e) {
                Log.d("connexionObrinia", e.getMessage());
            }
            return retour;
        }

        @Override
        protected void onPostExecute(String s) {
            // s is null only when the call failed, e.g. with no network.
            Toast.makeText(ProfilActivity.this, getResources().getString(s != null ? R.string.email_password_sent : R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    };



    /**
     * Any missing extra stays null. uid, partnerId and email are used later in requests.
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        park = getIntent().getStringExtra("PARK");
    }

    private void getProfil(){
        String message = null;
        try {
            // Builds the get-profile message from partnerId, uid and the app id.
            message = ObriniaHelpers.generateMessageGetProfil(partnerId, uid, ConstantCore.APP_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ProfilActivity", "message : " + message);
        // A new client is created for each request, with this activity as its callback, so the
        // reply comes back through OnSocketCompleted.
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }

    @Override
    public void OnSocketCompleted(String jsonResponse) {

        // A null reply, a false Status and any JSON error all end in the same service-problem
        // toast, and the loading view stays up.
        if (jsonResponse != null) {

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonResponse);

                Log.d("ProfilActivity", "response : " + jsonObject.toString());


                // getBoolean throws JSONException if Status is missing, which leads to the catch
                // toast.
                boolean state = jsonObject.getBoolean("Status");
                Log.d("ProfilActivity", "status : " + state);
                if (state) {
                    JSONObject object = new JSONObject(jsonResponse);
                    // INFORMATION and PHOTO hold JSON as strings, so each one is parsed a second
                    // time from its string.
                    JSONArray info = new JSONArray(object.getString("INFORMATION"));
                    JSONObject picture = new JSONObject(object.getString("PHOTO"));
                    Log.d("profildebug", "" + info);
                    Log.d("profildebug", "" + ConstantCore.APP_ID);

                    // The value "None" means there is no photo: the drawable named photo_de_profil
                    // is loaded by name instead of the decoded bytes.
                    String photo = picture.getString("picture");
                    decodedPhoto = Base64.decode(photo, Base64.NO_WRAP);
                    Bitmap bmp = null;
                    if (photo.equals("None")) {
                        int id = this.getBaseContext().getResources().getIdentifier("photo_de_profil", "drawable", this.getBaseContext().getPackageName());
                        bmp = BitmapFactory.decodeResource(this.getBaseContext().getResources(), id);
                    } else {
                        bmp = BitmapFactory.decodeByteArray(decodedPhoto, 0, decodedPhoto.length);
                    }
                    imageProfil.setImageBitmap(bmp);

                    // info[0] is an array of "label:value" strings, read by position: 0 last name,
                    // 1 first name, 3 and 4 address lines, 5 phone, 6 postal code, 7 city, 8
                    // country, 9 pass number, 10 pseudo. split(":", -1)[1] keeps only the text
                    // between the first and second colon, e.g. "Ville : Lyon" gives "Lyon" and
                    // "Ville:" gives "".
                    nom = info.getJSONArray(0).optString(0).split(":", -1)[1].trim();
                    prenom = info.getJSONArray(0).optString(1).split(":", -1)[1].trim();
                    Log.d("ProfilActivity", "nom : " + nom);
                    Log.d("ProfilActivity", "prenom : " + prenom);

                    adresse1.setText(info.getJSONArray(0).optString(3).split(":", -1)[1].trim());
                    adresse2.setText(info.getJSONArray(0).optString(4).split(":", -1)[1].trim());
                    ville.setText(info.getJSONArray(0).optString(7).split(":", -1)[1].trim());
                    codePostal.setText(info.getJSONArray(0).optString(6).split(":", -1)[1].trim());
                    telephone.setText(info.getJSONArray(0).optString(5).split(":", -1)[1].trim());
                    pays.setText(info.getJSONArray(0).optString(8).split(":", -1)[1].trim());

                    // Uses the same "label:value" split as the fields above. An entry with no
                    // colon makes index 1 throw, not a JSONException.
                    pseudo.setText(info.getJSONArray(0).optString(10).split(":", -1)[1].trim());
                    // The pseudo is hidden for one site id, but its text is still set and
                    // setInfosIntent still sends it.
                    if (ConstantCore.SITE_ID.equals("52")) pseudo.setVisibility(View.GONE);

                    if(ConstantCore.SKIPASS) {
                        // Read only when SKIPASS is on. An empty number hides its view; otherwise
                        // the number is shown.
                        numForfait = info.getJSONArray(0).optString(9).split(":", -1)[1].trim();
                        if (numForfait.equals("")){
                            numeroForfait.setVisibility(View.GONE);
                        }else numeroForfait.setText(numForfait);
                    }

                    // apply writes in the background. Other screens that read FIRSTNAME and
                    // LASTNAME then get the names from this reply.
                    editor.putString(ConstantCore.FIRSTNAME, prenom);
                    editor.putString(ConstantCore.LASTNAME, nom);
                    editor.apply();

                    titleNomPrenom.setText(prenom + " " + nom);

                    // The content stays hidden behind the loading text until a reply has been
                    // parsed without error.
                    chargement.setVisibility(View.INVISIBLE);
                    linearLayout.setVisibility(View.VISIBLE);

                }
                else {
                    Toast.makeText(ProfilActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ProfilActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(ProfilActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shared by the edit and pass buttons. FIRSTNAME and LASTNAME come from the parsed reply, not
     * from the extras this activity received, and the other fields come from the texts on screen.
     */
    private void setInfosIntent(Intent intent){
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", prenom);
        intent.putExtra("LASTNAME", nom);
        intent.putExtra("PSEUDO", pseudo.getText().toString());
        intent.putExtra("TEL", telephone.getText().toString());
        intent.putExtra("ADDR1", adresse1.getText().toString());
        intent.putExtra("ADDR2", adresse2.getText().toString());
        intent.putExtra("VILLE", ville.getText().toString());
        intent.putExtra("CP", codePostal.getText().toString());
        intent.putExtra("PAYS", pays.getText().toString());
        intent.putExtra("PARK", park);
    }
}
