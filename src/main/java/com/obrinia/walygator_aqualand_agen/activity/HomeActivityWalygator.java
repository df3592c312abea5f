/*
 * Shows the home screen for one park: a navigation drawer plus a set of buttons that open park
 * screens, each sending a "PARK" extra and, for some, the user identity extras taken from the
 * launching intent. onCreate opens shared preferences, applies the stored or system language,
 * binds views, reads the intent and wires every listener. Each onResume reapplies the language,
 * reloads the profile picture, requests the new-notification count and relabels the drawer. Server
 * replies come back through OnSocketCompleted, which uses the "Function" field to update either
 * the notification badge or the drawer name and photo. Logout keeps only the language preference,
 * stops the location service and returns to the splash screen.
 */
package com.obrinia.walygator_aqualand_agen.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.ConfigurationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obrinia.attractions.activity.MainAttractionsActivity;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.notifications.activity.ListeNotificationsActivity;
import com.obrinia.profil.activity.ProfilActivity;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.domain.Constant;
import com.obrinia.walygator_aqualand_agen.services.GPS_Service;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the drawer item listener and as the OnSocketCompleted receiver, so every
 * ObriniaClient built here with this activity reports its reply to the same OnSocketCompleted
 * method.
 */
public class HomeActivityWalygator extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnSocketCompleted {

    /**
     * Application context, used by the main buttons for their connectivity check.
     */
    private Context context;
    private int permission = 0;
    private NavigationView navigationView;
    private Button btnDeconnection;
    private TextView tvNameCustomer;
    private LinearLayout nameLinearLayout, btnMeteo, btnAttractions, btnPlan, btnInfos, btnBilleterie;
    private ImageView hamburgerIV, ivCloseMenu, notification;
    private RelativeLayout btnFacebook, btnInstagram, btnYoutube;
    private DrawerLayout drawer;
    private Toolbar toolbar;

    private TextView countNotif;
    private FrameLayout frameLayout;

    /**
     * Identity values start out from the launching intent and are forwarded by setInfosIntent;
     * appLangue stays "en" until setLanguage sets it.
     */
    private String uid, email, partnerId, firstName, lastName, firebaseToken, appLangue ="en";

    /**
     * Holds the PHOTO object from the most recent GET_INFO_ACCOUNT reply.
     */
    private JSONObject imageJson;
    private CircleImageView ivProfil;
    /**
     * Both are set again by getPrefs; the editor is shared by setLanguage and OnSocketCompleted.
     */
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor editor;
    private String PARC_SELECTED = "WALYGATOR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_walygator);

        context = getApplicationContext();

        // Must run before setLanguage, which reads mSharedPref and writes through editor.
        getPrefs();
        setLanguage();
        // Views must be bound before getNavigationMenu, setUserInfosInDrawer and the listeners
        // below use them.
        getUi();

        // Fills the identity fields, but setUserInfosInDrawer then replaces firstName and lastName
        // with the stored values, so later screens receive the names from preferences.
        getInfosIntent();
        getNavigationMenu();

        setUserInfosInDrawer();

        // The badge stays hidden until a notification count reply reports a value other than "0".
        frameLayout.setVisibility(View.INVISIBLE);

        ivCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
            }
        });


        enableButtons();

        btnDeconnection.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeconnexion(HomeActivityWalygator.this);
                    }
                });

        // Opens the notification list only when a connection is available; otherwise core Utils
        // prompts the user about the network.
        notification.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.getConnectivityStatus(HomeActivityWalygator.this)) {
                            Intent i = new Intent(HomeActivityWalygator.this, ListeNotificationsActivity.class);
                            i.putExtra("PARK", "Walygator");
                            setInfosIntent(i);
                            startActivity(i);
                        } else {
                            Utils.demandeInternetForService(HomeActivityWalygator.this);
                        }
                    }
                });

        btnFacebook.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any app that can view the link may handle it, with no package
                        // restriction.
                        Intent intentfb = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.facebook_walygator));
                        startActivity(intentfb);
                    }
                });

        btnYoutube.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike Instagram, this intent is limited to the YouTube app package and
                        // opened as a new task.
                        Intent intentyout = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.youtube_walygator));
                        intentyout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentyout.setPackage("com.google.android.youtube");

                        HomeActivityWalygator.this.startActivity(intentyout);
                    }
                });

        btnInstagram.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInstagram();
                    }
                });
    }

    /**
     * Builds a yes/no dialog; only the positive button logs out, and the negative button just
     * dismisses it.
     */
    public void confirmDeconnexion(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(R.string.dialog_box_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences preferences = getApplicationContext().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                // The language is read before the clear so that it can be written back, leaving
                // the chosen language in place after logout.
                String language = preferences.getString(ConstantCore.LANGUAGE, "none");

                // This clear runs on its own editor and is applied first, so the puts made on the
                // earlier editor below land on the emptied file and survive.
                preferences.edit().clear().apply();
                editor.putString(ConstantCore.LANGUAGE, language);
                editor.putString(Constant.YST_USER_MAIL, "");

                editor.apply();

                // Stops the location service so it does not keep running once the user is logged
                // out.
                Intent serviceLocalite = new Intent(HomeActivityWalygator.this, GPS_Service.class);
                stopService(serviceLocalite);


                // Finishes this screen and the instance returned by
                // HomeActivity.getHomeActivity(), then starts the splash screen with CLEAR_TOP, so
                // back navigation cannot return to the logged-in screens.
                Intent i = new Intent(HomeActivityWalygator.this, SplashScreenActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                HomeActivity.getHomeActivity().finish();
                startActivity(i);
            }
        });
        builder.setNegativeButton(R.string.dialog_box_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setMessage(R.string.dialog_box_deconnexion_texte)
                .setTitle(R.string.dialog_box_deconnexion_titre);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the app-level Utils class, which is a different class from the core Utils used by
        // the buttons.
        com.obrinia.walygator_aqualand_agen.Utils.stopServiceIfAppKilled(HomeActivityWalygator.this);
        Log.d("HomeActivity", "onDestroy");
    }

    /**
     * Tries the Instagram app first; if no activity matches that package,
     * ActivityNotFoundException is caught and the profile link is opened with a plain view intent
     * instead.
     */
    public void openInstagram() {
        Uri uri = Uri.parse("https://www.instagram.com/" + Constant.instagram_walygator);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + Constant.instagram_walygator)));
        }
    }

    /**
     * Opens the private preference file named by Constant.PREF. onResume calls it again, which
     * replaces the editor with a new one.
     */
    private void getPrefs() {
        mSharedPref = getApplicationContext().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
        editor = mSharedPref.edit();
    }

    /**
     * A stored value of "none", which is also the default when nothing is stored, means no choice
     * yet: the first system locale decides, "en" staying "en" and every other language becoming
     * "fr", e.g. a German device gets "fr". commit writes that choice synchronously, so it is
     * stored before anything else reads it.
     */
    public void setLanguage() {
        String language = mSharedPref.getString(ConstantCore.LANGUAGE, "none");
        if (language.equals("none")) {
            String systemAppLangue = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration())
                    .get(0)
                    .getLanguage();

            if (systemAppLangue.equals("en")) {
                editor.putString(ConstantCore.LANGUAGE, "en");
                editor.commit();
                this.appLangue = "en";
            } else {
                editor.putString(ConstantCore.LANGUAGE, "fr");
                editor.commit();
                this.appLangue = "fr";
            }

        } else {
            this.appLangue = language;
        }

        // Sets the JVM default locale and updates the base context resources, so later getString
        // calls return text in the chosen language.
        Locale myLocale = new Locale(this.appLangue);
        Locale.setDefault(myLocale);

        Configuration configuration = new Configuration();
        configuration.locale = myLocale;
        this.getBaseContext().getResources().updateConfiguration(configuration, this.getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Rewrites the five drawer item titles and the logout button text from resources; running
     * after setLanguage makes them follow the applied locale. Each item id must exist in the
     * drawer menu, because findItem returns null for a missing id.
     */
    private void setUi() {
        Menu menu = navigationView.getMenu();

        MenuItem navItemProfil = menu.findItem(R.id.itemProfil);
        navItemProfil.setTitle(getString(R.string.action_profil));

        MenuItem navItemSettings = menu.findItem(R.id.itemSettings);
        navItemSettings.setTitle(getString(R.string.action_settings));

        MenuItem navItemChoixParc = menu.findItem(R.id.itemChoixParc);
        navItemChoixParc.setTitle(getString(R.string.action_choix_parc));

        MenuItem navItemHelp = menu.findItem(R.id.itemHelp);
        navItemHelp.setTitle(getString(R.string.titleHelp));

        MenuItem navItemAbout = menu.findItem(R.id.itemAbout);
        navItemAbout.setTitle(getString(R.string.titleAbout));

        btnDeconnection.setText(getString(R.string.button_deconnection));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setLanguage uses the editor from the previous getPrefs call; setUi runs last so the
        // labels use the language set here. getProfil and getCountNotif may each start a server
        // request, and each reply comes back to OnSocketCompleted.
        setLanguage();
        getPrefs();
        getProfil();
        getCountNotif();
        setUi();
    }

    /**
     * Builds the count request from the app id, uid, partner id and Firebase token; the reply is
     * handled in OnSocketCompleted under GET_COUNT_NEW_NOTIFICATION.
     */
    private void getCountNotif() {

        String messageJson = null;

        try {
            messageJson = ObriniaHelpers.generateMessageCountNotif(Constant.APP_ID, uid, partnerId, firebaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("ListeNotification", "message : " + messageJson);

        // The client is constructed with this activity, which implements OnSocketCompleted.
        ObriniaClient obrinia = new ObriniaClient(HomeActivityWalygator.this, getApplicationContext());
        obrinia.execute(messageJson);
    }

    /**
     * Loads the stored profile image path into the drawer avatar with Picasso. If Picasso reports
     * a load error, or starting the load throws, a GET profile request goes to the server instead;
     * the GET_INFO_ACCOUNT reply then sets the avatar and the name in OnSocketCompleted.
     */
    private void getProfil() {
        Log.d("HomeActivity", "getProfil");
        try {
            String imgPath = mSharedPref.getString(Constant.YST_PATH_IMAGE_PROFIL, "");

            if (imgPath != null) {
                Log.d("HomeActivity2", "image trouvé");
                Picasso.get().load(imgPath)
                        .into(ivProfil, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.d("HomeActivity2", "image bien chargée");
                            }

                            @Override
                            public void onError(Exception e) {
                                Log.d("HomeActivity2", "image non chargée");

                                // On envoie un message a l'API pour avoir son nom et son image
                                Log.d("HomeActivity2", "chargement image echoue");

                                String messageJson = null;
                                try {
                                    messageJson = ObriniaHelpers.generateMessageGetProfil(partnerId, uid, Constant.APP_ID);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                                Log.d("HomeActivity2", "message : " + messageJson);

                                ObriniaClient obrinia = new ObriniaClient(HomeActivityWalygator.this, getApplicationContext());
                                obrinia.execute(messageJson);
                            }
                        });
            }
        } catch (Exception e) {
            // On envoie un message a l'API pour avoir son nom et son image
            Log.d("HomeActivity2", "chargement image echoue");

            String messageJson = null;
            try {
                messageJson = ObriniaHelpers.generateMessageGetProfil(partnerId, uid, Constant.APP_ID);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            Log.d("HomeActivity2", "message : " + messageJson);

            ObriniaClient obrinia = new ObriniaClient(HomeActivityWalygator.this, getApplicationContext());
            obrinia.execute(messageJson);
        }

    }

    /**
     * The close button, name, avatar and name strip live in the first drawer header view, which is
     * cast to LinearLayout, so that header's root must be a LinearLayout.
     */
    private void getUi() {
        toolbar = findViewById(R.id.toolbar);
        hamburgerIV = findViewById(R.id.hamburger);

        navigationView = findViewById(R.id.nav_view);

        drawer = findViewById(R.id.drawer_layout);
        btnDeconnection = findViewById(R.id.btnDeconnection);

        notification = findViewById(R.id.notification);


        LinearLayout headerView = (LinearLayout) navigationView.getHeaderView(0);

        ivCloseMenu = headerView.findViewById(R.id.ivCloseMenu);
        tvNameCustomer = headerView.findViewById(R.id.tvNameCustomer);
        ivProfil = headerView.findViewById(R.id.ivProfil);

        nameLinearLayout = headerView.findViewById(R.id.nameLinearLayout);

        // Tints the header name strip with the park color resource.
        nameLinearLayout.setBackgroundTintList(getResources().getColorStateList(R.color.vertFonceWalygator));


        btnMeteo = findViewById(R.id.linearMeteo);

        btnAttractions = findViewById(R.id.btnAttractions);
        btnBilleterie = findViewById(R.id.btnBilleterie);
        btnInfos = findViewById(R.id.btnInfos);
        btnPlan = findViewById(R.id.btnPlans);

        countNotif = findViewById(R.id.countNotif);
        frameLayout = findViewById(R.id.frameLayout);

        btnFacebook = findViewById(R.id.btnFacebook);
        btnYoutube = findViewById(R.id.btnYoutube);
        btnInstagram = findViewById(R.id.btnInstagram);
    }

    /**
     * A missing extra leaves the field null, and setInfosIntent later forwards it as null.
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
     * Every button checks connectivity before opening its screen and otherwise asks core Utils to
     * prompt for a network. Weather, ticketing and info screens receive only the PARK extra;
     * attractions and map also receive the identity extras.
     */
    private void enableButtons() {
        btnMeteo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.getConnectivityStatus(context)) {
                    Intent i = new Intent(HomeActivityWalygator.this, MeteoActivity.class);
                    i.putExtra("PARK", "Walygator");
                    startActivity(i);
                } else {
                    Utils.demandeInternetForService(HomeActivityWalygator.this);
                }
            }
        });

        btnAttractions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getConnectivityStatus(context)) {
                    Intent i = new Intent(HomeActivityWalygator.this, MainAttractionsActivity.class);
                    i.putExtra("PARK", "Walygator");
                    setInfosIntent(i);
                    startActivity(i);
                } else {
                    Utils.demandeInternetForService(HomeActivityWalygator.this);
                }
            }
        });

        btnPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getConnectivityStatus(context)) {
                    Intent i = new Intent(HomeActivityWalygator.this, PlanAttractionActivity.class);
                    i.putExtra("PARK", "Walygator");
                    setInfosIntent(i);
                    startActivity(i);
                } else {
                    Utils.demandeInternetForService(HomeActivityWalygator.this);
                }
            }
        });

        btnBilleterie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getConnectivityStatus(context)) {
                    Intent i = new Intent(HomeActivityWalygator.this, BilleterieActivity.class);
                    i.putExtra("PARK", "Walygator");
                    startActivity(i);
                } else {
                    Utils.demandeInternetForService(HomeActivityWalygator.this);
                }
            }
        });

        btnInfos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getConnectivityStatus(context)) {
                    Intent i = new Intent(HomeActivityWalygator.this, InfosActivity.class);
                    i.putExtra("PARK", "Walygator");
                    startActivity(i);
                } else {
                    Utils.demandeInternetForService(HomeActivityWalygator.this);
                }
            }
        });
    }

    /**
     * Makes the toolbar the action bar and registers the toggle as the drawer listener. The drawer
     * indicator is turned off, so the hamburger image below is the visible control that opens and
     * closes the drawer.
     */
    private void getNavigationMenu() {
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                Log.d("HomeActivity", "onDrawerSlide : " + slideOffset);
                if (slideOffset == 0.0){
                    AlphaAnimation fadeInNewClosee = new AlphaAnimation(0.0f, 1.0f);
                    fadeInNewClosee.setDuration(500);
                }


            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {}

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        };

        drawer.addDrawerListener(toggle);
        // Syncs the toggle with the drawer's current open or closed state.
        toggle.syncState();

        // Drawer item clicks go to onNavigationItemSelected in this activity.
        navigationView.setNavigationItemSelectedListener(this);
        toggle.setDrawerIndicatorEnabled(false);

        // Toggles the start drawer: it closes the drawer if open, and opens it otherwise.
        hamburgerIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
    }


    /**
     * Shows the name and photo stored in preferences in the drawer header. With no stored names
     * the text is a single space; the image is loaded only when a non-empty path is stored, and
     * any exception is printed instead of being thrown.
     */
    private void setUserInfosInDrawer() {


        firstName = mSharedPref.getString(Constant.FIRSTNAME, "");
        lastName = mSharedPref.getString(Constant.LASTNAME, "");
        // Overwrites the names read from the intent, so setInfosIntent forwards these stored
        // values.
        tvNameCustomer.setText(firstName + " " + lastName);

        try {
            String imgPath = mSharedPref.getString(Constant.YST_PATH_IMAGE_PROFIL, "");

            if (!imgPath.equals("")){
                Picasso.get().load(imgPath)
                        .into(ivProfil);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each item is checked with its own if, so only the one matching id runs. Only the profile
     * item needs a connection. Choosing a park finishes this screen before starting HomeActivity,
     * so it is replaced, not stacked. The drawer is closed in every case, and returning true shows
     * the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.itemProfil) {

            if (Utils.getConnectivityStatus(HomeActivityWalygator.this)) {
                Intent i = new Intent(this, ProfilActivity.class);
                setInfosIntent(i);
                i.putExtra("PARK", "Walygator");
                startActivity(i);
            } else {
                Utils.demandeInternetForService(HomeActivityWalygator.this);
            }
        }
        if (id == R.id.itemSettings) {
            Intent i = new Intent(this, SettingsActivity.class);
            setInfosIntent(i);
            i.putExtra("PARK", "Walygator");
            startActivity(i);
        }
        if (id == R.id.itemChoixParc) {

            Intent i = new Intent(this, HomeActivity.class);
            setInfosIntent(i);
            finish();
            startActivity(i);

        }

        if (id == R.id.itemHelp) {
            Intent i = new Intent(this, HelpActivity.class);
            setInfosIntent(i);
            startActivity(i);
        }
        if (id == R.id.itemAbout) {
            Intent i = new Intent(this, AboutActivity.class);
            setInfosIntent(i);
            startActivity(i);
        }

        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Copies the six identity fields under the same keys that getInfosIntent reads, so the next
     * screen can read them the same way.
     */
    private void setInfosIntent(Intent i) {
        i.putExtra("UID", uid);
        i.putExtra("EMAIL", email);
        i.putExtra("PARTNER_ID", partnerId);
        i.putExtra("FIRSTNAME", firstName);
        i.putExtra("LASTNAME", lastName);
        i.putExtra("FIREBASE_TOKEN", firebaseToken);
    }

    /**
     * Any null result, false or missing status, or JSONException leads to the same service-problem
     * toast. The status is read from "Status" or, failing that, "STATUS"; without either it stays
     * false. A missing "Function" throws JSONException, and a true status with some other function
     * name changes nothing.
     */
    @Override
    public void OnSocketCompleted(String result) {
        if (result != null) {
            try {

                JSONObject responseJSONobj = new JSONObject(result);

                Log.d("HomeActivity", "response : " + responseJSONobj.toString());


                // On récupère le status de la réponse à la requete vers l'API
                boolean status = false;
                if (responseJSONobj.has("Status")){
                    status = responseJSONobj.getBoolean("Status");
                    Log.d("HomeActivity", "status : " + status);
                }

                else if (responseJSONobj.has("STATUS")){
                    status = responseJSONobj.getBoolean("STATUS");
                    Log.d("HomeActivity", "status : " + status);
                }


                // Si le status est true cela veut dire que tout est ok
                if (status) {

                    // On regarde quelle requete a été effectue
                    if (responseJSONobj.get("Function").equals("GET_COUNT_NEW_NOTIFICATION")) {
                        try {
                            // On récupère le nombre de nouvelles notifications
                            JSONObject notifJsonObj = new JSONObject(result);
                            // NOTIFICATION holds a JSON array encoded as a string, so it is parsed
                            // a second time. The count is compared as text: "0" hides the badge,
                            // while "3" shows it with the text 3.
                            JSONArray notifArray = new JSONArray(notifJsonObj.getString("NOTIFICATION"));

                            String nbCountNotif = notifArray.getJSONObject(0).getString("count");

                            if (!nbCountNotif.equals("0")){
                                frameLayout.setVisibility(View.VISIBLE);

                                this.countNotif.setText(nbCountNotif);
                            }
                            else{
                                frameLayout.setVisibility(View.INVISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if (responseJSONobj.get("Function").equals("GET_INFO_ACCOUNT")) {

                        // INFORMATION and PHOTO are also string-encoded JSON, parsed again from
                        // their text.
                        JSONObject accountJsonObj = new JSONObject(result);

                        JSONArray infoClient = new JSONArray(accountJsonObj.getString("INFORMATION"));

                        imageJson = new JSONObject(accountJsonObj.getString("PHOTO"));
                        String encodedImage = imageJson.getString("picture");

                        Bitmap image;
                        // "None" means the server has no picture, so the bundled photo_de_profil
                        // drawable is looked up by name; any other value is decoded as Base64 with
                        // NO_WRAP, then turned into a bitmap.
                        if (encodedImage.equals("None")) {
                            int id = getBaseContext().getResources().getIdentifier("photo_de_profil", "drawable", getBaseContext().getPackageName());

                            image = BitmapFactory.decodeResource(getBaseContext().getResources(), id);
                        } else {
                            byte[] decodedByte = Base64.decode(encodedImage, Base64.NO_WRAP);
                            image = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);

                        }

                        ivProfil.setImageBitmap(image);

                        // Each entry must contain a colon. The text after the first colon is
                        // trimmed, so "Nom: Dupont" gives "Dupont" and "Nom:" gives "". Entry 0 of
                        // the first array is the last name and entry 1 is the first name.
                        String nomUser = infoClient.getJSONArray(0).optString(0).split(":", -1)[1].trim();
                        String prenomUser = infoClient.getJSONArray(0).optString(1).split(":", -1)[1].trim();

                        // The header shows the first name before the last name, the reverse of
                        // their order in the array.
                        tvNameCustomer.setText(prenomUser + " " + nomUser);

                        // Stores the names under the ConstantCore keys through the shared editor;
                        // apply writes them asynchronously.
                        editor.putString(ConstantCore.FIRSTNAME, prenomUser);
                        editor.putString(ConstantCore.LASTNAME, nomUser);

                        editor.apply();
                    }


                } else {

                    // Reached when the request returned a status of false, or no status field at
                    // all.
                    Toast.makeText(this, getResources().getString(R.string.service_problem),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {

                Toast.makeText(this, getResources().getString(R.string.service_problem),
                        Toast.LENGTH_SHORT).show();
            }
        } else {

            Toast.makeText(this, getResources().getString(R.string.service_problem),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
