/*
 * Fetches a park's attractions from a web service and shows them in two swiped tabs. onCreate
 * reads the user fields from the launching intent, binds the widgets and styles the toolbar, which
 * also sets park. It then sends a request built from partnerId, uid, the site id and park through
 * ObriniaClient. The client answers through OnSocketCompleted, which parses each attraction into
 * listAttractions and the update label into dateMaj, hides the loading view and only then builds
 * the pager adapter on that list. The locale saved in shared preferences is applied before any
 * resource is read.
 */
package com.obrinia.attractions.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.attractions.R;
import com.obrinia.attractions.adapter.MainAttractionsPageAdapter;
import com.obrinia.attractions.objects.Attraction;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainAttractionsActivity extends AppCompatActivity implements OnSocketCompleted{
    /***************
     * ATTRIBUTS
     ***************/

    private String uid, email,partnerId,firstName,lastName,firebaseToken,park;

    private ViewPager viewpager;
    MainAttractionsPageAdapter pageAdapter;
    // declares variables for ui widgets
    TabLayout tab;


    private TextView chargement;
    /**
     * Filled by OnSocketCompleted and handed to the pager adapter, so it must be complete before
     * configureViewPagerAndTabs runs.
     */
    private ArrayList<Attraction> listAttractions = new ArrayList<>();
    /**
     * Holds the localised last-update label plus the formatted date of the last attraction in the
     * response that had a date.
     */
    private String dateMaj;


    /***************
     * LIFECYCLES
     ***************/

    // override "attachBaseContext" to apply the language saved in the preferences
    @Override
    protected void attachBaseContext(Context newBase) {
        // Builds a configuration context whose locale comes from the language tag stored in
        // preferences, so strings load in the chosen language. SplitCompat is installed after
        // super so this module's code and resources can be reached.
        Configuration overrideConfiguration = new Configuration();
        SharedPreferences settings = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        overrideConfiguration.setLocale(Locale.forLanguageTag(settings.getString(ConstantCore.LANGUAGE, "")));
        super.attachBaseContext(newBase.createConfigurationContext(overrideConfiguration));
        SplitCompat.install(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_attractions);
        // Order matters: the intent fields and park, which placeToolbar sets, feed the request,
        // and the widgets must be bound before the response arrives.
        getInfosIntent();
        getUI();
        placeToolbar();
        getAttractions();
    }

    /***************
     * UI
     ***************/

    private void getUI() {
        chargement = findViewById(R.id.chargement);
        tab = findViewById(R.id.tab_pager_main_attractions);
        viewpager = findViewById(R.id.viewpager_main_attractions);
    }

    private void placeToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleAttractions));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only for site id "65" is the PARK extra stored in park, which getAttractions also sends.
        // It picks one of two toolbar colours; any other park value keeps the default colour but
        // still gets white title text.
        if (ConstantCore.SITE_ID.equals("65"))
        {
            Bundle extras = getIntent().getExtras();

            if (extras != null && extras.containsKey("PARK"))
            {
                park = extras.getString("PARK", "");

                if (park.equals("Aqualand"))
                    mToolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
                else if (park.equals("Walygator"))
                    mToolbar.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));

                titleToolbar.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        }
    }
    private void configureViewPagerAndTabs() {
            // The adapter keeps the current dateMaj string, so later reassignments of the field do
            // not reach it.
            pageAdapter = new MainAttractionsPageAdapter(getSupportFragmentManager(), getBaseContext(), listAttractions,dateMaj);
            viewpager.setAdapter(pageAdapter);
            // Binds the tabs to the pager so their titles come from the adapter's getPageTitle;
            // fixed mode shows both tabs at once without scrolling.
            tab.setupWithViewPager(viewpager);
            tab.setTabMode(TabLayout.MODE_FIXED);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen, and the event is still passed to super.
        if (id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }


    /***************
     * TRAITEMENTS
     ***************/


    /**
     * Récupère les infos passées par l'intent
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    /**
     * Appelle le webservice pour récupérer les informations des attractions
     */
    private void getAttractions() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageGetInfosAttractions(partnerId, uid,ConstantCore.SITE_ID, park);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Statistiques", "message : " + message);
        // The client reports back through OnSocketCompleted on this activity.
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }


    @Override
    public void OnSocketCompleted(String result) {

        int x = 0;
        int y = 0;
        String nom, categorie, description, date, image, park, secteur, statut;
        if (result != null) {
            try {
                // Any JSONException, including a missing key in a single attraction, abandons the
                // parse and shows the service-problem toast.
                JSONObject jsonRes = new JSONObject(result);
                Log.d("MainAttractions", "response : " + jsonRes.toString());

                Boolean status = jsonRes.getBoolean("Status");
                Log.d("MainAttractions", "status : " + status);

                if (status) {
                    // The reply must name GET_INFO_ATTRACTION; any other function shows the
                    // service-problem toast.
                    if (jsonRes.get("Function").equals("GET_INFO_ATTRACTION")) {

                        JSONObject jsonObject = new JSONObject(result);
                        // LISTE_ATTRACTION_INFO is read as a string and parsed again, so it works
                        // whether the server sends an array or the array's JSON text.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("LISTE_ATTRACTION_INFO"));

                        // on récupère les données de chaque attraction
                        for (int i = 0; i < jsonArray.length(); i ++){
                            JSONObject attraction = new JSONObject(jsonArray.get(i).toString());
                            categorie = attraction.getString("Categorie");
                            date = attraction.getString("Date");
                            description = attraction.getString("Description");
                            image = attraction.getString("Image");
                            nom = attraction.getString("Name");
                            // This local park is each attraction's own park and shadows the field
                            // that was sent with the request.
                            park = attraction.getString("Park");
                            secteur = attraction.getString("Secteur");
                            statut = attraction.getString("Status");

                            // Plan_XY is a two-element array [x, y], so [120, 45] gives x 120 and
                            // y 45. When it reads as the text "null", x and y are reset to 0, so
                            // the previous attraction's coordinates are not carried over.
                            if (!attraction.getString("Plan_XY").equals("null")){
                                x = attraction.getJSONArray("Plan_XY").getInt(0);
                                y = attraction.getJSONArray("Plan_XY").getInt(1);
                            } else {
                                x = 0;
                                y = 0;
                            }

                            // A missing status is stored as "O".
                            if (statut.equals("null"))
                                statut = "O";

                            // Each dated attraction overwrites dateMaj, so with dates on items 1
                            // and 2 of 3, item 2 sets the label. The Attraction itself keeps the
                            // raw date string.
                            if (!date.equals("null")){
                                String newDate = Utils.formateDateFromstring("EEE, dd MMM yyyy HH:mm:ss zzz","dd/MM/yyyy HH:mm", date);
                                dateMaj = this.getString(R.string.lastUpdate) + " " + newDate;
                            }
                            listAttractions.add(new Attraction(nom, categorie,description,date,image,park,x,y,secteur,statut));
                        }
                        // on supprime l'ecran de chargement
                        chargement.setVisibility(View.GONE);
                        // Built only after the loop, so both tabs see the full list and the final
                        // dateMaj.
                        configureViewPagerAndTabs();
                    }
                    else {
                        Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException ex) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        }
    }



}
