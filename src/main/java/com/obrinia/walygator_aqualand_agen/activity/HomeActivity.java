/*
 * Shows two sections that open HomeActivityAqualand or HomeActivityWalygator, and sets up app-wide
 * state when created. onCreate reads the user extras, loads preferences, settles the app language
 * and starts an AppUpdater check. It then shows manufacturer-specific dialogs, warns when
 * connectivity or GPS is off, wires the sections, counts launches for NotationMainActivity and
 * starts GPS_Service. Each launched screen receives the same six extras. Back asks for
 * confirmation, and onDestroy may stop GPS_Service.
 */
package com.obrinia.walygator_aqualand_agen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;

import com.github.javiersantos.appupdater.AppUpdater;
import com.obrinia.core.Utils;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.notation.activity.NotationMainActivity;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.domain.Constant;
import com.obrinia.walygator_aqualand_agen.services.GPS_Service;

import java.util.Locale;

public class HomeActivity extends AppCompatActivity {

    private RelativeLayout sectionAqualand,sectionWalygator;
    /**
     * Copied from the launching intent by getInfosIntent and forwarded unchanged to GPS_Service
     * and every launched screen; any absent extra stays null.
     */
    private String uid, email, partnerId, firstName, lastName;

    /**
     * Hold the checkbox and negative button of the most recently built dialog. The positive-button
     * handlers rely on this after they rebuild the dialog.
     */
    private CheckBox dontShowAgain;
    private Button btnNegative;

    /**
     * Set by getPrefs. setLanguage and notation read it, so getPrefs must run before both.
     */
    private SharedPreferences mSharedPref;

    private SharedPreferences.Editor editor;

    private int reussiteCount;

    /**
     * appLangue stays "en" until setLanguage runs; alertDialogForXiaomi chooses its image from it.
     */
    private String appLangue = "en", firebaseToken;

    /**
     * Set at the end of onCreate to the latest created instance; getHomeActivity returns null
     * before any onCreate finishes.
     */
    static HomeActivity homeActivity;

    private Context context;

    public static HomeActivity getHomeActivity(){
        return homeActivity;
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Kept for the checkbox tint in both dialogs, so it must be assigned before they are
        // built.
        context = getApplicationContext();

        getInfosIntent();

        getPrefs();

        // Settled before the dialogs, because alertDialogForXiaomi reads appLangue.
        setLanguage();

        new AppUpdater(this).start();

        // The wake-lock tag becomes a service name only on API 23 with one exact, case-sensitive
        // manufacturer string; otherwise it stays empty.
        String manufacturer = "";
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            if (Build.MANUFACTURER.equals("Huawei")) {
                manufacturer = "LocationManagerService";
            }
        }

        Log.d("MANU","manufacturer = "+Build.MANUFACTURER);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, manufacturer);


        // Both dialogs read the same skip flag. Each does nothing unless the device maker matches
        // its own case-insensitive check and the API level is 26 or higher.
        alertDialogForHuawei();

        alertDialogForXiaomi();



        // Both checks come from the core Utils. No connectivity brings up a confirmation alert,
        // and a false GPS check hands this activity to openGpsMenu.
        if(!Utils.getConnectivityStatus(getApplicationContext())) {
            Utils.alertMessageWithConfirm(getResources().getString(R.string.internet_connexion),
                    getResources().getString(R.string.dialog_box_internet_open_menu), HomeActivity.this,false);
        }

        if(!Utils.checkGps(getApplicationContext())) {
            Log.d("MainActivity","view : gps désactivé");
            Utils.openGpsMenu(HomeActivity.this);
        }


        getUI();

        //notation du parc
        notation();


        // Runs after getInfosIntent, so the service receives the extras read from this screen's
        // intent.
        launchGpsService();

        homeActivity = this;

    }

    /**
     * Puts the same six extras as setInfosIntent under the same keys, then calls startService.
     */
    private void launchGpsService(){
        Intent i = new Intent(HomeActivity.this,GPS_Service.class);
        i.putExtra("UID", uid);
        i.putExtra("EMAIL", email);
        i.putExtra("PARTNER_ID", partnerId);
        i.putExtra("FIRSTNAME", firstName);
        i.putExtra("LASTNAME", lastName);
        i.putExtra("FIREBASE_TOKEN", firebaseToken);
        startService(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLanguage();
        getPrefs();
    }

    private void getUI(){

        sectionAqualand = findViewById(R.id.sectionAqualand);
        sectionWalygator = findViewById(R.id.sectionWalygator);

        // Each section opens its own activity with the user extras attached.
        sectionAqualand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HomeActivity.this,HomeActivityAqualand.class);
                setInfosIntent(i);
                startActivity(i);
            }
        });

        sectionWalygator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HomeActivity.this,HomeActivityWalygator.class);
                setInfosIntent(i);
                startActivity(i);
            }
        });

    }

    private void getPrefs(){
        mSharedPref = getApplicationContext().getSharedPreferences(Constant.PREF, MODE_PRIVATE);
        editor = mSharedPref.edit();
    }


    /**
     * Counts creations of this screen in preferences and opens NotationMainActivity only when the
     * new count equals 3. The first run stores 1 and the second stores 2. The third stores 3 and
     * launches it, and the fourth stores 4 without launching. apply writes in the background, but
     * the in-memory value is updated at once.
     */
    private void notation(){
        reussiteCount = mSharedPref.getInt(Constant.NOTATION,0);

        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(Constant.NOTATION,(reussiteCount+1));
        editor.apply();
        Log.d("NOTATION","pref "+(reussiteCount)+" notation "+(reussiteCount+1));
        if((reussiteCount+1)==3) {
            Intent notationView = new Intent(this, NotationMainActivity.class);
            setInfosIntent(notationView);
            startActivity(notationView);
        }
    }

    /**
     * The first showing hides the checkbox and negative button. The positive button tries an
     * explicit system component and then calls this method again. That call reassigns
     * dontShowAgain and btnNegative, so the following lines make the new dialog's copies visible,
     * which lets the user opt out on the second showing.
     */
    public void alertDialogForHuawei() {


        SharedPreferences sharedPreferences = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
        final String saveIfSkip = "skipProtectedAppCheck";
        boolean skipProtectedAppCheck = sharedPreferences.getBoolean(saveIfSkip, false);
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && !skipProtectedAppCheck && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();

            dontShowAgain = new CheckBox(this);
            dontShowAgain.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
            dontShowAgain.setText(getResources().getString(R.string.notShowAgain));
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle writes the flag immediately, so unticking after ticking brings
                    // the dialog back on the next launch.
                    editor.putBoolean(saveIfSkip, isChecked);
                    editor.apply();
                }
            });



            Bitmap imgHuawei = BitmapFactory.decodeResource(getResources(), R.drawable.obrinia_optimisation_batterie);
            // Scaled to a fixed 540 by 526 pixels with filtering, whatever the screen density.
            Bitmap newImgOther = Bitmap.createScaledBitmap(imgHuawei, 540, 526, true);
            ImageView viewHuawei = new ImageView(this);
            viewHuawei.setImageBitmap(newImgOther);


            LinearLayout layoutCheck = new LinearLayout(this);
            LinearLayout.LayoutParams paramsLayoutCheck = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 50 px top margin separates the checkbox row from the image.
            paramsLayoutCheck.setMargins(0,50,0,0);
            layoutCheck.setLayoutParams(paramsLayoutCheck);
            layoutCheck.setGravity(Gravity.CENTER);
            layoutCheck.addView(dontShowAgain);

            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(paramsLayout);
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(viewHuawei);
            layout.addView(layoutCheck);


            // Not cancelable, so it closes only through one of its buttons.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(Build.MANUFACTURER + " Protected Apps")
                    .setMessage(String.format("\n" + getResources().getString(R.string.msgHuawei) + "\n", getString(R.string.app_name)))
                    .setView(layout)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.okHuawei), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            try {
                                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.fail_open_params_huawey), Toast.LENGTH_LONG).show();
                            }
                            alertDialogForHuawei();
                            btnNegative.setVisibility(View.VISIBLE);
                            dontShowAgain.setVisibility(View.VISIBLE);
                        }
                    })
                    .setNegativeButton("OK", null)
                    .show();

            // The buttons exist only after show, so they are fetched here.
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            TextView txvMessage = dialog.findViewById(android.R.id.message);
            txvMessage.setGravity(Gravity.CENTER);

            // The same LayoutParams object, with weight 10, goes to both buttons, so they share
            // one set of parameters.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
            layoutParams.weight = 10;
            btnPositive.setLayoutParams(layoutParams);
            btnNegative.setLayoutParams(layoutParams);
            btnNegative.setVisibility(View.GONE);
            dontShowAgain.setVisibility(View.GONE);

        }
    }

    /**
     * Follows the same flow as alertDialogForHuawei and uses the same preference file and skip
     * key, so one opt-out silences both. The English image is used unless appLangue is "fr". The
     * positive button opens a system activity by class name, then rebuilds this dialog and shows
     * its checkbox and negative button.
     */
    public void alertDialogForXiaomi() {
        SharedPreferences sharedPreferences = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
        final String saveIfSkip = "skipProtectedAppCheck";
        boolean skipProtectedAppCheck = sharedPreferences.getBoolean(saveIfSkip, false);
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && !skipProtectedAppCheck && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();

            dontShowAgain = new CheckBox(this);
            dontShowAgain.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
            dontShowAgain.setText(getResources().getString(R.string.notShowAgain));
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editor.putBoolean(saveIfSkip, isChecked);
                    editor.apply();
                }
            });


            Bitmap imgXiaomi = BitmapFactory.decodeResource(getResources(), R.drawable.powerkeeper_xiaomi_en);

            if (appLangue.equals("fr")) {
                imgXiaomi = BitmapFactory.decodeResource(getResources(), R.drawable.powerkeeper_xiaomi_fr);
            }

            // Scaled to a fixed 550 by 550 pixels.
            Bitmap newImgOther = Bitmap.createScaledBitmap(imgXiaomi, 550, 550, true);
            ImageView viewXiaomi = new ImageView(this);
            viewXiaomi.setImageBitmap(newImgOther);


            LinearLayout layoutCheck = new LinearLayout(this);
            LinearLayout.LayoutParams paramsLayoutCheck = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsLayoutCheck.setMargins(0,50,0,0);
            layoutCheck.setLayoutParams(paramsLayoutCheck);
            layoutCheck.setGravity(Gravity.CENTER);
            layoutCheck.addView(dontShowAgain);

            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(paramsLayout);
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(viewXiaomi);
            layout.addView(layoutCheck);

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(Build.MANUFACTURER + " Protected Apps")
                    .setMessage(String.format("\n" + getResources().getString(R.string.msgXiaomi) + "\n", getString(R.string.app_name)))
                    .setView(layout)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.okXiaomi), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            try {
                                intent.setClassName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
                                // The extras carry this app's package name and its label.
                                intent.putExtra("package_name", getPackageName());
                                intent.putExtra("package_label", getText(R.string.app_name));
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.fail_open_params_huawey), Toast.LENGTH_LONG).show();
                            }
                            alertDialogForXiaomi();
                            btnNegative.setVisibility(View.VISIBLE);
                            dontShowAgain.setVisibility(View.VISIBLE);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();

            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            TextView txvMessage = dialog.findViewById(android.R.id.message);
            txvMessage.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
            layoutParams.weight = 10;
            btnPositive.setLayoutParams(layoutParams);
            btnNegative.setLayoutParams(layoutParams);


        }
    }

    /**
     * When no language is stored (default "none"), it stores "en" if the system's first locale is
     * English and "fr" for anything else; a German system, for example, gets "fr". commit writes
     * synchronously. A stored value is used as is.
     */
    public void setLanguage(){

        // set langue
        String lang = mSharedPref.getString(ConstantCore.LANGUAGE, "none");

        if (lang.equals("none")) {
            if (ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage().equals("en")) {
                editor.putString(ConstantCore.LANGUAGE, "en");
                editor.commit();
                appLangue = "en";
            } else {
                editor.putString(ConstantCore.LANGUAGE, "fr");
                editor.commit();
                appLangue = "fr";
            }
        } else {
            appLangue = lang;
        }

        // Sets the JVM default locale and updates the base context's resource configuration, so
        // later string lookups in this activity use appLangue.
        Locale myLangue = new Locale(appLangue);
        Locale.setDefault(myLangue);

        Configuration configuration = new Configuration();
        configuration.locale = myLangue;

        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Writes the six fields under the same keys getInfosIntent reads, so each launched screen can
     * read them back the same way.
     */
    private void setInfosIntent(Intent intent){
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
    }

    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        Log.d("HOME","email get info = "+email);
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        Log.d("MDP","homeactivity partnerid = "+partnerId);
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    @Override
    public void onBackPressed() {
        confirmCloseAppli(this);
    }


    /**
     * Yes runs the superclass back handling. No has an empty handler, so the dialog only closes.
     * The title is set to an empty string.
     */
    public void confirmCloseAppli(Context context ){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        builder.setPositiveButton(R.string.dialog_box_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton(R.string.dialog_box_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setMessage(R.string.dialog_box_exit_texte).setTitle("");

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fully qualified because the imported Utils is the core one. This is the app's own
        // helper, which stops GPS_Service when the front task's top activity is not from this
        // package.
        com.obrinia.walygator_aqualand_agen.Utils.stopServiceIfAppKilled(this);
        Log.d("HomeActivity", "onDestroy");
    }
}
