/*
 * Runs the Aqualand park home screen: a grid of shortcut buttons, social links, a navigation
 * drawer and a notification badge. Identity values (UID, EMAIL, PARTNER_ID, names, Firebase token)
 * arrive in the launch intent and are copied by setInfosIntent into most screens it opens. Display
 * name, profile picture path, language and the photo password are read from one SharedPreferences
 * file. Server requests go through ObriniaClient with the activity as the completion callback, and
 * OnSocketCompleted routes each reply by its "Function" field. onResume refreshes the language,
 * drawer titles, profile picture and unread count on every return to the screen.
 */
package com.obrinia.walygator_aqualand_agen.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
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
import com.obrinia.walygator_aqualand_agen.activity.nfc.ActivityEcranUnNFC;
import com.obrinia.walygator_aqualand_agen.domain.Constant;
import com.obrinia.walygator_aqualand_agen.services.GPS_Service;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles drawer menu selections itself, and receives every server reply sent by getMdpBD,
 * getCountNotif and getProfil through OnSocketCompleted.
 */
public class HomeActivityAqualand extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnSocketCompleted {

    //ui
    private DrawerLayout drawer;

    private CircleImageView ivProfil;
    private ImageView ivCloseMenu;
    /**
     * countNotif shows the unread count inside frameLayout; tvNameCustomer shows "first last" in
     * the drawer header.
     */
    private TextView tvNameCustomer, countNotif;
    /**
     * Application context from onCreate, used by most shortcut buttons for the connectivity check.
     */
    private Context context;

    /**
     * Home-screen shortcuts; enableButtons attaches every click listener except those for
     * nameLinearLayout, which only gets a tint in getUi.
     */
    private LinearLayout btnMeteo, btnAttractions, btnBilleterie, btnInfos, btnPlan, nameLinearLayout, btnMesPhotos, btnBracelets;
    private RelativeLayout btnFacebook, btnYoutube, btnInstagram;

    private Button btnDeconnection;
    private Toolbar toolbar;
    private ImageView notification;
    private ImageView hamburgerIV;
    private NavigationView navigationView;

    /**
     * Badge container around countNotif; it stays hidden until a count reply gives a value other
     * than "0".
     */
    private FrameLayout frameLayout;

    //SharedPref
    private SharedPreferences mSharedPref;
    /**
     * Editor shared by setLanguage and the GET_INFO_ACCOUNT branch; getPrefs replaces it, and each
     * setter call needs commit or apply to take effect.
     */
    private SharedPreferences.Editor editor;
    /**
     * Reset to 0 when the permission request with code 101 is granted; nothing else in this class
     * reads it.
     */
    private int permission = 0;
    /**
     * Two-letter code applied to resources by setLanguage; it is only ever "en", "fr" or a value
     * already stored in preferences.
     */
    private String appLangue = "en";

    private String PARC_SELECTED = "AQUALAND";
    private String email, firstName, lastName, uid, partnerId, firebaseToken;
    /**
     * Holds the "PHOTO" object from the latest GET_INFO_ACCOUNT reply.
     */
    private JSONObject imageJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_aqualand);

        context = this.getApplicationContext();

        getPrefs();

        setLanguage();

        getUi();

        getInfosIntent();

        getNavigationMenu();

        setUserInfosInDrawer();

        //Notification
        frameLayout.setVisibility(View.INVISIBLE);

        //HamburgerMenuListener
        ivCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
            }
        });

        // Wires the shortcut grid; the logout, notification and social buttons are wired below.
        enableButtons();

        btnDeconnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeconnexion(HomeActivityAqualand.this);
            }
        });

        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While offline, Utils.demandeInternetForService is called instead of opening the
                // screen, the same pattern the shortcut buttons use.
                if (Utils.getConnectivityStatus(HomeActivityAqualand.this)) {
                    Intent intent = new Intent(HomeActivityAqualand.this, ListeNotificationsActivity.class);
                    intent.putExtra("PARK", "Aqualand");
                    setInfosIntent(intent);
                    startActivity(intent);
                } else {
                    Utils.demandeInternetForService(HomeActivityAqualand.this);
                }
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No target package is set, so any app that can view this URL may open it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.facebook_url_aqualand)));
            }
        });

        btnYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.youtube_aqualand));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Restricting the intent to the YouTube app package limits resolution to that app;
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                intent.setPackage("com.google.android.youtube");
                startActivity(intent);
            }
        });

        btnInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstagram();
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 101 is handled; for that request a refusal shows the camera-permission
        // message and a grant resets permission.
        if (requestCode == 101) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permission = 0;
            } else {
                Toast.makeText(HomeActivityAqualand.this, getResources().getString(R.string.permissionCamera), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setLanguage() {
        // "none" is the default that marks a first launch, when no language has been stored yet.
        String language = mSharedPref.getString(ConstantCore.LANGUAGE, "none");

        if (language.equals("none")) {

            // On a first launch the device's first system locale decides: "en" is kept and any
            // other language is stored as "fr", so a "de" device gets "fr". commit writes
            // synchronously, so the choice is saved before the locale is applied.
            String languageToLoad = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
            if (languageToLoad.equals("en")) {
                editor.putString(ConstantCore.LANGUAGE, "en");
                editor.commit();
                appLangue = "en";
            } else {
                editor.putString(ConstantCore.LANGUAGE, "fr");
                editor.commit();
                appLangue = "fr";
            }
        } else {
            appLangue = language;
        }

        // Sets the JVM default locale and updates the base context's resources, so strings loaded
        // after this call, such as the drawer titles set in setUi, use appLangue.
        Locale locale = new Locale(appLangue);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    public void openInstagram() {
        // Targets the Instagram app first; if that package is not installed, startActivity throws
        // ActivityNotFoundException and the catch opens the same profile as a plain web URL that
        // any browser can handle.
        Uri uri = Uri.parse("https://www.instagram.com/" + Constant.instagram_aqualand);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + Constant.instagram_aqualand)));
        }
    }

    /**
     * Each shortcut checks connectivity first. Attractions, Plan, MesPhotos and Bracelets also
     * pass the user identity through setInfosIntent, while Meteo, Billeterie and Infos pass only
     * the "PARK" extra.
     */
    private void enableButtons() {

        btnMeteo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getConnectivityStatus(context)) {
                    Intent i = new Intent(HomeActivityAqualand.this, MeteoActivity.class);
                    i.putExtra("PARK", "Aqualand");
                    startActivity(i);
                } else {
                    Utils.demandeInternetForService(HomeActivityAqualand.this);
                }
            }
        });

        btnAttractions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.getConnectivityStatus(context)) {
                    Intent i = new Intent(HomeActivityAqualand.this, MainAttractionsActivity.class);
                    i.putExtra("PARK", "Aqualand");
                    setInfosIntent(i);
                    startActivity(i);
                } else {
                    Utils.demandeInternetForService(HomeActivityAqualand.this);
                }
            }
        });

        btnPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getConnectivityStatus(context)) {
                    Intent intent = new Intent(HomeActivityAqualand.this, PlanAttractionActivity.class);
                    intent.putExtra("PARK", "Aqualand");
                    setInfosIntent(intent);
                    startActivity(intent);
                } else {
                    Utils.demandeInternetForService(HomeActivityAqualand.this);
                }
            }
        });

        btnBilleterie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.getConnectivityStatus(context)) {
                    Intent i = new Intent(HomeActivityAqualand.this, BilleterieActivity.class);
                    i.putExtra("PARK", "Aqualand");
                    startActivity(i);
                } else {
                    Utils.demandeInternetForService(HomeActivityAqualand.this);
                }
            }
        });

        btnInfos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.getConnectivityStatus(context)) {
                    Intent i = new Intent(HomeActivityAqualand.this, InfosActivity.class);
                    i.putExtra("PARK", "Aqualand");
                    startActivity(i);
                } else {
                    Utils.demandeInternetForService(HomeActivityAqualand.this);
                }
            }
        });
        btnMesPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TESTHOMEAQUA", "clic sur btnmesphotos");
                // Mes Photos needs the photo password. A stored value is sent straight to
                // MesPhotosActivity as "MDP". An empty one starts a server request, and the
                // GET_PASSWORD branch of OnSocketCompleted opens the screen once the reply
                // arrives.
                if (Utils.getConnectivityStatus(HomeActivityAqualand.this)) {
                    String mdp = mSharedPref.getString(Constant.YST_USER_PASSWORD, "");
                    Log.d("PWDTEST", "password stored : " + !mdp.equals(""));
                    if (mdp.equals("")) {
                        getMdpBD();
                    } else {
                        Intent intent = new Intent(HomeActivityAqualand.this, MesPhotosActivity.class);
                        setInfosIntent(intent);
                        Log.d("TESTEMAIL", "email = " + email);
                        intent.putExtra("MDP", mdp);
                        startActivity(intent);
                    }
                } else {
                    Utils.demandeInternetForService(HomeActivityAqualand.this);
                }
            }
        });

        btnBracelets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.getConnectivityStatus(context)) {
                    // Opens the NFC bracelet flow with the identity extras but, unlike the other
                    // shortcuts, no "PARK" extra.
                    Intent i = new Intent(HomeActivityAqualand.this, ActivityEcranUnNFC.class);
                    setInfosIntent(i);
                    startActivity(i);
                } else {
                    Utils.demandeInternetForService(HomeActivityAqualand.this);
                }
            }
        });
    }

    /**
     * Sends a password request for partnerId and uid. If building the message throws
     * JSONException, the error is printed and the client is still run with a null message.
     */
    private void getMdpBD() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageGetMotDePasse(partnerId, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ObriniaClient obriniaClient = new ObriniaClient(this, this.getApplicationContext());
        obriniaClient.execute(message);
    }

    private void getPrefs() {
        // The same preferences file is later cleared by confirmDeconnexion; the editor is
        // recreated every time this runs.
        mSharedPref = this.getApplicationContext().getSharedPreferences(Constant.PREF, MODE_PRIVATE);
        editor = mSharedPref.edit();
    }

    private void getUi() {
        toolbar = findViewById(R.id.toolbar);
        hamburgerIV = findViewById(R.id.hamburger);
        navigationView = findViewById(R.id.nav_view);
        drawer = findViewById(R.id.drawer_layout);
        btnDeconnection = findViewById(R.id.btnDeconnection);
        notification = findViewById(R.id.notification);

        // Drawer header views live in the NavigationView's first header, not in the activity
        // layout, so they must be looked up from that view.
        LinearLayout headerLayout = (LinearLayout) navigationView.getHeaderView(0);
        ivCloseMenu = headerLayout.findViewById(R.id.ivCloseMenu);
        tvNameCustomer = headerLayout.findViewById(R.id.tvNameCustomer);
        ivProfil = headerLayout.findViewById(R.id.ivProfil);
        nameLinearLayout = headerLayout.findViewById(R.id.nameLinearLayout);
        // Tints the header's name strip with the Aqualand dark blue.
        nameLinearLayout.setBackgroundTintList(getResources().getColorStateList(R.color.bleuFonceAqualand));

        btnMeteo = findViewById(R.id.linearMeteo);
        btnAttractions = findViewById(R.id.btnAttractions);
        btnBilleterie = findViewById(R.id.btnBilleterie);
        btnInfos = findViewById(R.id.btnInfos);
        btnMesPhotos = findViewById(R.id.btnMesPhotos);
        btnBracelets = findViewById(R.id.btnBracelets);
        btnPlan = findViewById(R.id.btnPlans);

        countNotif = findViewById(R.id.countNotif);
        frameLayout = findViewById(R.id.frameLayout);

        btnFacebook = findViewById(R.id.btnFacebook);
        btnYoutube = findViewById(R.id.btnYoutube);
        btnInstagram = findViewById(R.id.btnInstagram);

    }

    /**
     * Resets the drawer item titles and the logout label from string resources. Because it runs in
     * onResume after setLanguage, the labels follow a language changed on another screen.
     */
    private void setUi() {
        Menu menu = navigationView.getMenu();


        MenuItem itemProfil = menu.findItem(R.id.itemProfil);
        MenuItem itemSettings = menu.findItem(R.id.itemSettings);
        MenuItem itemChoixParc = menu.findItem(R.id.itemChoixParc);
        MenuItem itemHelp = menu.findItem(R.id.itemHelp);
        MenuItem itemAbout = menu.findItem(R.id.itemAbout);

        itemProfil.setTitle(getString(R.string.action_profil));
        itemSettings.setTitle(getString(R.string.action_settings));
        itemChoixParc.setTitle(getString(R.string.action_choix_parc));
        itemHelp.setTitle(getString(R.string.titleHelp));
        itemAbout.setTitle(getString(R.string.titleAbout));
        btnDeconnection.setText(getString(R.string.button_deconnection));
    }

    /**
     * Any extra missing from the launch intent leaves its field null, and setInfosIntent forwards
     * that null.
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        Log.d("activityaqua", "partnerid = " + partnerId + " email = " + email);
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");

    }

    /**
     * Connects the toolbar and the drawer. setDrawerIndicatorEnabled(false) hides the toggle's own
     * icon, so the drawer is opened and closed only through hamburgerIV, by swiping, or by the
     * close icon in the header.
     */
    private void getNavigationMenu() {
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                Log.d("HomeActivity", "onDrawerSlide : " + slideOffset);
                if (slideOffset == 0) {
                    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(500);

                }
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        toggle.setDrawerIndicatorEnabled(false);

        // Acts as a toggle: a tap closes the start drawer if it is open and opens it otherwise.
        hamburgerIV.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
            }
        }));

    }

    /**
     * Copies the six identity values onto an outgoing intent under the keys getInfosIntent reads,
     * so the next screen receives them the same way.
     */
    private void setInfosIntent(Intent i) {
        i.putExtra("UID", uid);
        i.putExtra("EMAIL", email);
        i.putExtra("PARTNER_ID", partnerId);
        i.putExtra("FIRSTNAME", firstName);
        i.putExtra("LASTNAME", lastName);
        i.putExtra("FIREBASE_TOKEN", firebaseToken);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Only the Profil item checks connectivity; Settings, park choice, Help and About open
        // whether or not the device is online.
        int id = item.getItemId();
        if (id == R.id.itemProfil) {
            if (Utils.getConnectivityStatus(this)) {
                Intent intent = new Intent(HomeActivityAqualand.this, ProfilActivity.class);
                setInfosIntent(intent);
                intent.putExtra("PARK", "Aqualand");
                startActivity(intent);
            } else {
                Utils.demandeInternetForService(HomeActivityAqualand.this);
            }
        }
        if (id == R.id.itemSettings) {
            Intent intent = new Intent(HomeActivityAqualand.this, SettingsActivity.class);
            setInfosIntent(intent);
            intent.putExtra("PARK", "Aqualand");
            startActivity(intent);
        }

        // finish removes this screen before HomeActivity starts, so Back from the park chooser
        // does not return here.
        if (id == R.id.itemChoixParc) {
            Intent intent = new Intent(HomeActivityAqualand.this, HomeActivity.class);
            setInfosIntent(intent);
            finish();
            startActivity(intent);
        }

        if (id == R.id.itemHelp) {
            Intent intent = new Intent(HomeActivityAqualand.this, HelpActivity.class);
            setInfosIntent(intent);
            startActivity(intent);
        }

        if (id == R.id.itemAbout) {
            Intent intent = new Intent(HomeActivityAqualand.this, AboutActivity.class);
            setInfosIntent(intent);
            startActivity(intent);
        }

        // Runs for every item; returning true marks the tapped item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Delegates to the app's own Utils class, which receives this activity when it is
        // destroyed.
        com.obrinia.walygator_aqualand_agen.Utils.stopServiceIfAppKilled(this);

        Log.d("HomeActivity", "onDestroy");
    }

    /**
     * Opens a yes/no dialog; "yes" logs out, and "no" only closes the dialog.
     */
    public void confirmDeconnexion(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(R.string.dialog_box_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Reads the language before clearing so it can be restored afterwards.
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constant.PREF, MODE_PRIVATE);
                SharedPreferences.Editor mEditor = sharedPreferences.edit();

                String language = sharedPreferences.getString(ConstantCore.LANGUAGE, "none");

                //Suppresion user prefs
                sharedPreferences.edit().clear().apply();
                // mEditor was created before the clear and its changes are applied after it, so
                // only the language and an empty YST_USER_MAIL remain in the file. For example, a
                // stored "fr" survives while names, picture path and photo password are removed.
                mEditor.putString(ConstantCore.LANGUAGE, language);
                mEditor.putString(Constant.YST_USER_MAIL, "");
                mEditor.apply();
                // Stops the GPS service, then closes this screen and HomeActivity's instance and
                // returns to the splash screen.
                Intent intent=new Intent(HomeActivityAqualand.this, GPS_Service.class);
                stopService(intent);
                Intent intentFinish = new Intent(HomeActivityAqualand.this, SplashScreenActivity.class);
                finish();
                HomeActivity.getHomeActivity().finish();
                startActivity(intentFinish);
            }
        });
        builder.setNegativeButton(R.string.dialog_box_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //Annuler
            }
        });
        builder.setMessage(R.string.dialog_box_deconnexion_texte)
                .setTitle(R.string.dialog_box_deconnexion_titre);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("TEST", "on new intent");

        setNotifRedirection();
    }

    /**
     * Opens the notification list with the identity and park extras, or asks for internet when
     * offline.
     */
    private void setNotifRedirection() {
        if (Utils.getConnectivityStatus(HomeActivityAqualand.this)) {
            Intent i = new Intent(HomeActivityAqualand.this, ListeNotificationsActivity.class);
            setInfosIntent(i);
            i.putExtra("PARK", "Aqualand");
            startActivity(i);
        } else {
            Utils.demandeInternetForService(HomeActivityAqualand.this);
        }
    }

    /**
     * Stored names are shown as "first last"; with none stored the label is a single space.
     */
    private void setUserInfosInDrawer() {
        firstName = mSharedPref.getString(Constant.FIRSTNAME, "");
        lastName = mSharedPref.getString(Constant.LASTNAME, "");
        tvNameCustomer.setText(firstName + " " + lastName);

        try {
            String path = mSharedPref.getString(Constant.YST_PATH_IMAGE_PROFIL, "");
            // An empty path skips Picasso, leaving the layout's default image in place.
            if (!path.equals("")){
                Picasso.get().load(path).into(ivProfil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region WEBSERVICES

    private void getCountNotif() {
        // Asks for the unread notification count for this app, user, partner and Firebase token;
        // the GET_COUNT_NEW_NOTIFICATION branch of OnSocketCompleted updates the badge.
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageCountNotif(Constant.APP_ID, uid, partnerId, firebaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ListeNotification", "message : " + message);
        ObriniaClient obriniaClient = new ObriniaClient(this, this.getApplicationContext());
        obriniaClient.execute(message);
    }

    /**
     * Shows the cached profile picture if possible and otherwise asks the server for the account.
     * The Picasso error callback and the catch send the same profile request.
     */
    private void getProfil() {
        Log.d("HomeActivity", "getProfil");
        try {

            String path = mSharedPref.getString(Constant.YST_PATH_IMAGE_PROFIL, "");
            if (path != null) {
                Log.d("HomeActivity2", "image trouvé");
                // Loading is asynchronous: a failed download reaches onError later, while a load
                // that cannot start at all throws here and lands in the catch.
                Picasso.get().load(path).into(ivProfil, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d("HomeActivity2", "image bien chargée");
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d("HomeActivity2", "image non chargée");

                        Log.d("HomeActivity2", "chargement image echoue");
                        String message = null;
                        try {
                            message = ObriniaHelpers.generateMessageGetProfil(partnerId, uid, Constant.APP_ID);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        Log.d("HomeActivity2", "message : " + message);
                        ObriniaClient profilObriniaClient = new ObriniaClient(HomeActivityAqualand.this, getApplicationContext());
                        profilObriniaClient.execute(message);
                    }
                });
            }
        } catch (Exception e) {
            // Picasso throws IllegalArgumentException for an empty path, so when no picture path
            // is stored the profile is requested right away.
            Log.d("HomeActivity2", "chargement image echoue");
            String message = null;
            try {
                message = ObriniaHelpers.generateMessageGetProfil(partnerId, uid, Constant.APP_ID);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.d("HomeActivity2", "message : " + message);
            ObriniaClient profilObriniaClient = new ObriniaClient(HomeActivityAqualand.this, getApplicationContext());
            profilObriniaClient.execute(message);
        }
    }

    @Override
    public void OnSocketCompleted(String jsonString) {
        if (jsonString != null) {
            try {
                JSONObject response = new JSONObject(jsonString);
                Log.d("HomeActivity", "response : " + response.toString());
                boolean state = false;
                // Both spellings of the status key are accepted; with neither present, state stays
                // false and the reply counts as a failure.
                if (response.has("Status")) {
                    state = response.getBoolean("Status");
                    Log.d("HomeActivity", "status : " + state);
                } else if (response.has("STATUS")) {
                    state = response.getBoolean("STATUS");
                    Log.d("HomeActivity", "status : " + state);
                }
                if (!state) {
                    Toast.makeText(HomeActivityAqualand.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                } else {
                    // Dispatches on the "Function" value; a successful reply with any other value
                    // is ignored.
                    if (response.get("Function").equals("GET_COUNT_NEW_NOTIFICATION")) {
                        JSONObject notifObject = null;
                        try {
                            notifObject = new JSONObject(jsonString);
                            String count = notifObject.getString("NOTIFICATION");
                            // "NOTIFICATION" holds a JSON array encoded as a string, so it is
                            // parsed a second time and the first element's "count" is read as
                            // text.
                            JSONArray jsonArray = new JSONArray(count);
                            JSONObject countObject = jsonArray.getJSONObject(0);
                            String nbNotif = countObject.getString("count");

                            // The badge is hidden only for the exact text "0"; a count of "3"
                            // shows the badge with "3".
                            if (!nbNotif.equals("0")) {
                                frameLayout.setVisibility(View.VISIBLE);
                                countNotif.setText(nbNotif);
                            } else {
                                frameLayout.setVisibility(View.INVISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if(response.get("Function").equals("GET_PASSWORD")){
                        // An empty "Mdp" opens nothing. A non-empty value is passed to
                        // MesPhotosActivity in the intent only and is not written to preferences
                        // here, so the next tap with no stored password asks the server again.
                        JSONObject mdpObject = new JSONObject(jsonString);
                        String mdp=mdpObject.getString("Mdp");

                        if (!mdp.equals("")){
                            Intent intent = new Intent(HomeActivityAqualand.this, MesPhotosActivity.class);
                            setInfosIntent(intent);
                            Log.d("MDP", "get mdp mail = " + email);
                            intent.putExtra("MDP", mdp);
                            startActivity(intent);
                        }
                    } else if (response.get("Function").equals("GET_INFO_ACCOUNT")) {
                        // "INFORMATION" and "PHOTO" are both JSON texts nested as strings, so each
                        // is parsed again before use.
                        JSONObject imageObject = new JSONObject(jsonString);
                        JSONArray jArray = new JSONArray(imageObject.getString("INFORMATION"));
                        imageJson = new JSONObject(imageObject.getString("PHOTO"));

                        String imageBase64 = imageJson.getString("picture");

                        Bitmap image;

                        // The literal "None" means there is no picture, and the bundled drawable
                        // named "photo_de_profil" is looked up by name and used instead.
                        if (imageBase64.equals("None")) {
                            int idImage = getBaseContext().getResources().getIdentifier("photo_de_profil", "drawable", getBaseContext().getPackageName());
                            image = BitmapFactory.decodeResource(getBaseContext().getResources(), idImage);

                        } else {
                            // Otherwise "picture" is decoded as Base64 without line wrapping, and
                            // the bytes are decoded into a bitmap.
                            byte[] decodedString = Base64.decode(imageBase64, Base64.NO_WRAP);
                            image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        }
                        ivProfil.setImageBitmap(image);


                        // The first inner array holds "label:value" strings at index 0 for the
                        // last name and index 1 for the first name. Splitting on ":" and trimming
                        // index 1 turns "label: Value" into "Value"; limit -1 keeps a trailing
                        // empty part, so "label:" gives an empty name.
                        String nomUser = jArray.getJSONArray(0).optString(0).split(":", -1)[1].trim();
                        String prenomUser = jArray.getJSONArray(0).optString(1).split(":", -1)[1].trim();


                        tvNameCustomer.setText(prenomUser + " " + nomUser);

                        // Saves the fetched names asynchronously under the ConstantCore keys.
                        editor.putString(ConstantCore.FIRSTNAME, prenomUser);
                        editor.putString(ConstantCore.LASTNAME, nomUser);
                        editor.apply();

                    }

                }
            } catch (JSONException e) {
                Toast.makeText(HomeActivityAqualand.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(HomeActivityAqualand.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
    //endregion

    @Override
    protected void onResume() {
        // Runs on every return to this screen. setLanguage comes before setUi so the titles use
        // the current language, then the profile picture and unread count are requested again.
        super.onResume();
        setLanguage();
        getPrefs();
        getProfil();
        getCountNotif();
        setUi();
    }

}
