/*
 * Runs the app's launch screen: it sets the saved interface language, copies this app's constants
 * into the shared core module, starts an asynchronous push-token fetch and, on Android 6 and
 * later, asks for fine location. Once location is granted, already granted, or denied three times,
 * checkPrefs waits two seconds, loads the saved session from preferences and picks the next
 * screen. With saved credentials and a network, it sends a login request and OnSocketCompleted
 * chooses the screen from the reply. Offline or without credentials, it chooses from cached values
 * alone. getPrefs must run before the branching and the reply handler, because both read the
 * fields it fills.
 */
package com.obrinia.walygator_aqualand_agen.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.obrinia.connexion.activity.CguActivity;
import com.obrinia.connexion.activity.LoginActivity;
import com.obrinia.connexion.activity.MainActivity;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.domain.Constant;
import com.obrinia.walygator_aqualand_agen.services.GPS_Service;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity implements OnSocketCompleted {

    private ProgressBar progressBarConnect;
    /**
     * Whether the terms were accepted, as loaded by getPrefs; a boxed Boolean unboxed in
     * checkPrefs and OnSocketCompleted, so it must be loaded before either reads it.
     */
    private Boolean cguAcceptPref;
    private SharedPreferences mSharedPref;
    private String uid;
    private String partnerId;
    private String firstName;
    private String lastName;
    private String emailPref;
    private String passwordPref;
    /**
     * Written only by the Firebase listener, so every forwarded intent carries whatever token had
     * arrived when it was built, possibly none.
     */
    private String firebaseToken;
    private String prefVersion;

    /**
     * Set by getPrefs, defaulting to false, and checked first in each branch of checkPrefs.
     */
    private Boolean firstLoginPref;

    private int prefNotation;

    /**
     * Counts location denials since this activity was created; the first two show the explanation
     * dialog, and the third lets startup go on without the permission.
     */
    private int deny = 0;

    /**
     * Runs before onCreate, so the preference file name read here is whatever ConstantCore.PREF
     * holds at that moment, not yet the value activateModuleCore copies in.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration();
        SharedPreferences sharedPreferences = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        Locale locale = Locale.forLanguageTag(sharedPreferences.getString(Constant.LANGUAGE, ""));
        configuration.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
        // Makes code and resources from installed on-demand Play feature modules available to this
        // activity.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Resets a static flag on the GPS service every time this screen is created.
        GPS_Service.serviceMovieEnabled = false;

        // Runs before anything below that reads ConstantCore values, including the request sent by
        // ObriniaClient.
        activateModuleCore();
        getFirebaseToken();

        getUI();
            // runtime_permissions returns true only when it has just shown the system request; in
            // that case checkPrefs waits for onRequestPermissionsResult instead of running here.
            if(!runtime_permissions()) {
                checkPrefs();
            }
    }

    /**
     * Must run before checkPrefs posts its task, since the delayed task shows this progress bar.
     */
    private void getUI(){

        progressBarConnect = findViewById(R.id.progressBarConnect);
    }

    private void checkPrefs() {

        // The branch is chosen after 2000 ms, which also gives the asynchronous Firebase token
        // request time to finish before the token is copied into intents.
        int SPLASH_TIME_OUT = 2000;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                progressBarConnect.setVisibility(View.VISIBLE);

                // Retrieve prefs
                getPrefs();

                // Checked only when saved email and password exist, which decides between an
                // online login and the cached-profile path.
                Boolean isConnected = Utils.getConnectivityStatus(getApplicationContext());

                // Three outcomes: first-login flag with email and password tries an automatic
                // login, flag with email only opens the login form, and anything else opens the
                // core MainActivity.
                if (firstLoginPref && !emailPref.isEmpty() && !passwordPref.isEmpty()) {
                    if (isConnected) {
                        String appsVersion = Utils.getAppsVersion();

                        String deviceBrand = Utils.getDeviceName();
                        Integer sdkVersion = Build.VERSION.SDK_INT;
                        String macAddress = Utils.getMacAddress(getApplicationContext());

                        String message = null;
                        try {
                            // Builds the login payload from the saved credentials, device brand,
                            // SDK level, app version, MAC address, app id and push token.
                            message = ObriniaHelpers.generateAuthMessage(emailPref, passwordPref, deviceBrand, sdkVersion.toString(), appsVersion, macAddress, Constant.APP_ID, firebaseToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Context context = getApplicationContext();
                        // Passes this activity, which implements OnSocketCompleted, as the
                        // receiver of the server reply, so navigation continues there rather than
                        // in this task.
                        new ObriniaClient(SplashScreenActivity.this, context).execute(message);

                    } else {
                        // Offline, the home or terms open only when every cached identity field is
                        // present; otherwise the login screen opens.
                        if (!uid.isEmpty() && !partnerId.isEmpty() && !firstName.isEmpty() && !lastName.isEmpty()) {
                            Intent intent = null;
                            // The same terms check as the online path: accepted terms lead to
                            // HomeActivity, otherwise the terms screen opens with the same extras.
                            if (cguAcceptPref) {

                                intent = new Intent(SplashScreenActivity.this, HomeActivity.class);

                            } else {

                                intent = new Intent(SplashScreenActivity.this, CguActivity.class);
                            }
                            intent.putExtra("UID", uid);
                            intent.putExtra("EMAIL", emailPref);
                            intent.putExtra("PARTNER_ID", partnerId);
                            intent.putExtra("FIRSTNAME", firstName);
                            intent.putExtra("LASTNAME", lastName);
                            intent.putExtra("FIREBASE_TOKEN", firebaseToken);

                            finish();
                            startActivity(intent);

                        } else {
                            Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                            intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                            finish();
                            startActivity(intent);
                        }
                    }
                } else if (firstLoginPref && !emailPref.isEmpty()) {
                    Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                    finish();
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                    finish();
                    startActivity(intent);
                }

            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Copies every saved session value into fields; strings default to empty, so later checks use
     * isEmpty() and never see null.
     */
    private void getPrefs() {
        mSharedPref = getApplicationContext().getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
        firstLoginPref = mSharedPref.getBoolean(Constant.YST_FIRST_LOGIN, false);
        cguAcceptPref = mSharedPref.getBoolean(Constant.YST_CGU_ACCEPT, false);
        emailPref = mSharedPref.getString(Constant.YST_USER_MAIL, "");
        Log.d("PREFMAIL","splashscreen pref email = "+emailPref);
        passwordPref = mSharedPref.getString(Constant.YST_USER_PASSWORD, "");
        uid = mSharedPref.getString(Constant.YST_UID, "");
        partnerId = mSharedPref.getString(Constant.PARTNER_ID, "");
        firstName = mSharedPref.getString(Constant.FIRSTNAME, "");
        lastName = mSharedPref.getString(Constant.LASTNAME, "");
        prefNotation = mSharedPref.getInt(Constant.NOTATION,0);
        // A missing VERSION entry counts as "1.0".
        prefVersion = mSharedPref.getString("VERSION","1.0");

        // On an app version change, the stored notation is reset to 0 and the new version saved;
        // prefNotation keeps the old value read above. Example: stored "1.0", app "1.1" writes
        // "1.1" and 0, and the next launch sees "1.1" and writes nothing.
        if (!prefVersion.equals(Utils.getAppsVersion()))
        {
            SharedPreferences.Editor editor = mSharedPref.edit();

            editor.putString("VERSION",Utils.getAppsVersion());
            editor.putInt(Constant.NOTATION,0);
            editor.apply();


        }

        Log.d("SplashScreenActivity", "firstLoginPref : " + firstLoginPref);
        Log.d("SplashScreenActivity", "cguAcceptPref : " + cguAcceptPref);
        Log.d("SplashScreenActivity", "emailPref : " + emailPref);
        Log.d("SplashScreenActivity", "passwordPref : " + (passwordPref.isEmpty() ? "empty" : "set"));
        Log.d("SplashScreenActivity", "uid : " + uid);
        Log.d("SplashScreenActivity", "partnerId : " + partnerId);
        Log.d("SplashScreenActivity", "firstName : " + firstName);
        Log.d("SplashScreenActivity", "lastName : " + lastName);
        prefVersion = mSharedPref.getString("VERSION","1.0");


    }

    /**
     * Handles the login reply; each outcome finishes this screen and opens another, so nothing is
     * left waiting here.
     */
    @Override
    public void OnSocketCompleted(String response) {
        if (response != null) {
            try {
                JSONObject res = new JSONObject(response);
                Log.d("MainActivity", "response : " + res.toString());
                String function = res.getString("Function");
                // getString and getBoolean throw JSONException when a key is missing or of the
                // wrong type, which falls into the catch below and its MainActivity route.
                boolean status = res.getBoolean("LoginState");

                // A successful reply must carry UID, PARTNER_ID, FIRSTNAME and LASTNAME; the local
                // variables shadow the fields of the same names.
                if (status) {
                    String uid = res.getString("UID");
                    String partnerId = res.getString("PARTNER_ID");
                    String firstName = res.getString("FIRSTNAME");
                    String lastName = res.getString("LASTNAME");

                    Intent i = null;
                    // Uses the terms flag from getPrefs, so getPrefs must have run before the
                    // request was sent, as checkPrefs ensures.
                    if (cguAcceptPref) {
                        i = new Intent(SplashScreenActivity.this, HomeActivity.class);
                    } else {
                        i = new Intent(SplashScreenActivity.this, CguActivity.class);
                    }
                    // Only the UID from the reply is saved; the other identity values go to the
                    // next screen only as extras.
                    SharedPreferences.Editor editor = mSharedPref.edit();
                    editor.putString(Constant.YST_UID, uid);
                    editor.apply();

                    i.putExtra("UID", uid);
                    i.putExtra("EMAIL", emailPref);
                    i.putExtra("PARTNER_ID", partnerId);
                    i.putExtra("FIRSTNAME", firstName);
                    i.putExtra("LASTNAME", lastName);
                    i.putExtra("FIREBASE_TOKEN", firebaseToken);
                    finish();
                    startActivity(i);

                } else {
                    // A refused login requires a Status key; if it is missing, the catch block
                    // shows the service-problem toast instead.
                    String errorMessage = res.getString("Status");
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                    finish();
                    startActivity(intent);
                }
            } catch (JSONException e) {
                Toast.makeText(SplashScreenActivity.this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                finish();
                startActivity(intent);
            }
        } else {
            Toast.makeText(SplashScreenActivity.this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
            intent.putExtra("FIREBASE_TOKEN", firebaseToken);
            finish();
            startActivity(intent);
        }
    }

    // Afficher une boite de dialogue de demande d'autorisation d'acces aux données de localisation.
    private boolean runtime_permissions() {
        // Runtime permissions exist only from Android 6; below that, or when already granted, this
        // returns false and the caller proceeds immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Request code 100 ties this request to the check in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);

            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            Log.d("SplashScreenActivity", "requestCode == 100");
            // Both arrays are empty when the request was interrupted, which counts as a denial.
            Log.d("SplashScreenActivity", "grantResults : "+Arrays.toString(grantResults));
            Log.d("SplashScreenActivity", "permissions : "+Arrays.toString(permissions));

            // Only the first result is checked, because exactly one permission is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPrefs();
            }else {
                deny++;
                // Example: denials one and two show the dialog, and denial three (deny becomes 3)
                // goes straight to checkPrefs.
                if (deny <= 2) {
                    showMessage(getResources().getString(R.string.active_permissions), this);
                }else{
                    checkPrefs();
                }
            }
        }
    }

    /**
     * Any dismissal of this dialog asks for the permission again, so each denial cycle ends in a
     * new onRequestPermissionsResult call.
     */
    public void showMessage(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        // Closed with back or a tap outside, it does what its only button does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                runtime_permissions();
            }
        });
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.dialog_box_confirmation),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runtime_permissions();
                    }
                });
        builder.show();
    }

    /**
     * Asynchronous: the listener fills the field later, so the value returned is the field as it
     * stood at call time; onCreate ignores it and later code reads the field.
     */
    public String getFirebaseToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the field keeps its previous value, so intents built later
                        // carry that value.
                        if (!task.isSuccessful()) {
                            Log.w("Firebase Token", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        firebaseToken = task.getResult().getToken();

                        Log.d("Firebase Token", firebaseToken);
                    }
                });

        return firebaseToken;
    }

    private void activateModuleCore() {

        // The core module gets a fully qualified home class name built from this app's package
        // name plus Constant.CLASS_HOME.
        String class_home = this.getApplicationContext().getPackageName()+ Constant.CLASS_HOME;
        Log.d("CLASSHOME", class_home);

        // Copies this app's constants into the shared core module's static fields so core screens
        // and ObriniaClient use them. This must run before checkPrefs, which it does since both
        // are called from onCreate.
        ConstantCore.API_HOST = Constant.API_HOST;
        ConstantCore.API_HOST_UPLOAD = Constant.API_HOST_UPLOAD;
        ConstantCore.LINK_CGU = Constant.LINK_CGU;
        ConstantCore.ABOUT_DATA = Constant.ABOUT_DATA;
        ConstantCore.YST_CGU_ACCEPT = Constant.YST_CGU_ACCEPT;
        ConstantCore.PREF = Constant.PREF;
        ConstantCore.YST_USER_MAIL = Constant.YST_USER_MAIL;
        ConstantCore.YST_USER_PASSWORD = Constant.YST_USER_PASSWORD;
        ConstantCore.YST_UID = Constant.YST_UID;
        ConstantCore.PARTNER_ID = Constant.PARTNER_ID;
        ConstantCore.FIRSTNAME = Constant.FIRSTNAME;
        ConstantCore.LASTNAME = Constant.LASTNAME;
        ConstantCore.YST_FIRST_LOGIN = Constant.YST_FIRST_LOGIN;
        ConstantCore.APP_ID = Constant.APP_ID;
        ConstantCore.SITE_ID = Constant.SITE_ID;
        ConstantCore.YST_PATH_IMAGE_PROFIL = Constant.YST_PATH_IMAGE_PROFIL;
        ConstantCore.LATITUDE = Constant.LATITUDE;
        ConstantCore.LONGITUDE = Constant.LONGITUDE;
        ConstantCore.CLASS_HOME = class_home;
        ConstantCore.SKIPASS = Constant.SKIPASS;
        ConstantCore.PHOTOS = Constant.PHOTOS;
        ConstantCore.SKIMOVIE_ENABLED = Constant.SKIMOVIE_ENABLED;
        ConstantCore.ARTICLE_ID = Constant.ARTICLE_ID;
        ConstantCore.LIAISON_PLAN = Constant.LIAISON_PLAN;
        ConstantCore.LANGUAGE = Constant.LANGUAGE;
    }
}
