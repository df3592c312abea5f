/*
 * Settings screen that themes itself from a PARK intent extra, restores the newsletter switch and
 * language radio buttons from shared preferences, and wires up the contact, account deletion, link
 * and language controls. onCreate runs getPrefs, getUI, placeToolbar and getInfosIntent first,
 * because the styling and listeners after them use the fields those methods fill. Newsletter and
 * language changes are sent to the server through ObriniaClient, and the reply's Function field
 * picks which branch of OnSocketCompleted handles it. A language change also switches the locale,
 * stores it in preferences and asks Play Core to install that language, then restarts the screen
 * with the same extras once the install reports INSTALLED. Calls, emails and web links are handed
 * to other apps through intents.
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
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.domain.Constant;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnSocketCompleted so the activity itself can be handed to each ObriniaClient it
 * creates, with server replies handled in the OnSocketCompleted method below.
 */
public class SettingsActivity extends AppCompatActivity implements OnSocketCompleted {

    //region ################ RegionTag - Define variables ################

    RadioButton btnEnglish;
    /**
     * Language radio buttons. onCreate checks French only when the stored LANGUAGE value is fr,
     * and English for anything else.
     */
    RadioButton btnFrench;
    Button btnMailToSki;
    Button btnTelToSki;
    Button btnMailToDev;
    /**
     * Opens a confirmation dialog that drafts an account deletion email; no server request is made
     * from this button.
     */
    Button btnUnsubscribe;
    /**
     * Both texts open a URL constant in a browser through the click listeners set in enableLinks.
     */
    private TextView cguApp;
    private TextView cguObrinia;

    /**
     * Section headers that get the park colour and white text in onCreate when a PARK extra is
     * present.
     */
    private TextView titleBlocAssistance;
    private TextView titleBlocNewsletter;
    private TextView titleBlocContact;
    private TextView titleBlocLangue;

    /**
     * Both are set by getPrefs. The editor is kept in a field so that OnSocketCompleted can save
     * the newsletter state once the server confirms it.
     */
    SharedPreferences settings;
    SharedPreferences.Editor settingsEditor;
    private SharedPreferences.OnSharedPreferenceChangeListener languageListener;

    private Toolbar toolbar;
    private TextView titleToolbar;

    /**
     * Identity values copied from intent extras by getInfosIntent. They go into the server
     * messages and the deletion email, and setInfosIntent forwards them when the screen restarts.
     */
    private String uid;
    private String partnerId;
    private String email;
    private String firstName;
    private String lastName;
    private String firebaseToken;

    /**
     * Read only in onCreate, from the PARK extra. It stays null when the intent has no extras or
     * no PARK key, and setInfosIntent forwards it on restart.
     */
    private String park;

    private Switch switchNL;

    //endregion

    // Split Compat for the language
    @Override
    protected void attachBaseContext(Context base) {
        // SplitCompat.installActivity lets this activity use resources from language splits
        // installed while the app runs, which setLanguage requests. It is called after
        // super.attachBaseContext, once the base context is attached.
        super.attachBaseContext(base);
        SplitCompat.installActivity(this);
    }

    //region ################ RegionTag - OnCreate ################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getUI and placeToolbar, which look up views in it.
        setContentView(R.layout.activity_settings);

        //region ### Get infos and helpers ###
        getPrefs();

        //endregion

        //region ### Get UI ###
        getUI();
        //endregion

        //region ### Place toolbar ###
        placeToolbar();
        //endregion

        //region ### Get infos bundel ###
        getInfosIntent();
        //endregion

        Bundle extras = getIntent().getExtras();
        // The PARK value sets the theme: Aqualand gets dark blue and Walygator gets dark green.
        // Any other value keeps the default backgrounds, but the text below is still turned white.
        if(extras != null) {
            if(extras.containsKey("PARK")){
                park = extras.getString("PARK","");
                if(park.equals("Aqualand")){
                    toolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
                    titleBlocContact.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
                    titleBlocNewsletter.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
                    titleBlocAssistance.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
                    titleBlocLangue.setBackgroundColor (getResources().getColor(R.color.bleuFonceAqualand));
                } else if(park.equals("Walygator")){
                    toolbar.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
                    titleBlocContact.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
                    titleBlocNewsletter.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
                    titleBlocAssistance.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
                    titleBlocLangue.setBackgroundColor (getResources().getColor(R.color.vertFonceWalygator));
                }

                // Runs whenever the PARK key exists, whatever its value, so an unknown park gets
                // white text on the default header backgrounds.
                titleToolbar.setTextColor(getResources().getColor(R.color.colorWhite));
                titleBlocContact.setTextColor(getResources().getColor(R.color.colorWhite));
                titleBlocNewsletter.setTextColor(getResources().getColor(R.color.colorWhite));
                titleBlocAssistance.setTextColor(getResources().getColor(R.color.colorWhite));
                titleBlocLangue.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        }

        //region ### Get previous state for settings ###
        //newsletter
        String newsletterCheck = settings.getString(Constant.NEWSLETTER, "false");
        // The flag is stored as a string, and only the exact value "true" checks the switch. This
        // runs before the switch listener is attached later in onCreate, so restoring the state
        // does not send a newsletter request.
        if(newsletterCheck != null && newsletterCheck.equals("true")){
            switchNL.setChecked(true);
        }

        //language
        String langue = settings.getString(ConstantCore.LANGUAGE, "");
        // Any value other than fr falls back to English. For example, an empty default, null or
        // "de" all check the English button.
        if(langue != null && langue.equals("fr")) {
            //The app is in french
            btnFrench.setChecked(true);
        } else {
            //The app is in english
            btnEnglish.setChecked(true);
        }
        //endregion

        //region ### Manage buttons ###
        if("Aqualand".equals(park)){
            // The literal comes first in equals, so a null park is allowed. With no PARK extra,
            // the else branch gives all four buttons the Walygator light green.
            btnTelToSki.setBackgroundTintList(getResources().getColorStateList(R.color.bleuClairAqualand));
            btnTelToSki.setBackground(getResources().getDrawable(R.drawable.bg_rounded));

            btnMailToSki.setBackgroundTintList(getResources().getColorStateList(R.color.bleuClairAqualand));
            btnMailToSki.setBackground(getResources().getDrawable(R.drawable.bg_rounded));

            btnMailToDev.setBackgroundTintList(getResources().getColorStateList(R.color.bleuClairAqualand));
            btnMailToDev.setBackground(getResources().getDrawable(R.drawable.bg_rounded));

            btnUnsubscribe.setBackgroundTintList(getResources().getColorStateList(R.color.bleuClairAqualand));
            btnUnsubscribe.setBackground(getResources().getDrawable(R.drawable.bg_rounded));
        } else {
            btnTelToSki.setBackgroundTintList(getResources().getColorStateList(R.color.vertClairWalygator));
            btnTelToSki.setBackground(getResources().getDrawable(R.drawable.bg_rounded));

            btnMailToSki.setBackgroundTintList(getResources().getColorStateList(R.color.vertClairWalygator));
            btnMailToSki.setBackground(getResources().getDrawable(R.drawable.bg_rounded));

            btnMailToDev.setBackgroundTintList(getResources().getColorStateList(R.color.vertClairWalygator));
            btnMailToDev.setBackground(getResources().getDrawable(R.drawable.bg_rounded));

            btnUnsubscribe.setBackgroundTintList(getResources().getColorStateList(R.color.vertClairWalygator));
            btnUnsubscribe.setBackground(getResources().getDrawable(R.drawable.bg_rounded));
        }

        btnTelToSki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL in openDialog needs CALL_PHONE, so the dialog opens directly only
                // when that permission is already granted. Otherwise the permission is requested
                // with code 100, and onRequestPermissionsResult opens the dialog if it is granted.
                if ((ContextCompat.checkSelfPermission(SettingsActivity.this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED)) {
                    if ((ActivityCompat.shouldShowRequestPermissionRationale(SettingsActivity.this,
                            Manifest.permission.CALL_PHONE))) {
                        ActivityCompat.requestPermissions(SettingsActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                100);
                    } else {
                        ActivityCompat.requestPermissions(SettingsActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                100);
                    }
                } else {
                    openDialog();
                }
            }
        });

        btnMailToSki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message/rfc822 type marks the intent as an email. If no app can handle it,
                // the chooser throws ActivityNotFoundException and a toast is shown instead.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent
                        .putExtra(
                                Intent.EXTRA_EMAIL,
                                new String[]{Constant.CONTACT_PARC_MAIL});
                emailIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        getString(R.string.mailStationSubject));
                try {
                    startActivity(Intent.createChooser(emailIntent,
                            getString(R.string.sendMail)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(SettingsActivity.this,
                            getString(R.string.noEmailClient),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnMailToDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the park mail button, with the same subject resource, but sent to
                // the developer contact address.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent
                        .putExtra(
                                Intent.EXTRA_EMAIL,
                                new String[]{Constant.CONTACT_DEV_MAIL});
                emailIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        getString(R.string.mailStationSubject));
                try {
                    startActivity(Intent.createChooser(emailIntent,
                            getString(R.string.sendMail)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(SettingsActivity.this,
                            getString(R.string.noEmailClient),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnUnsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeleteDialog();
            }
        });

        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server gets the uppercase code EN, while setLanguage applies the lowercase
                // locale en. The toast text is fixed English whatever the current locale is.
                btnEnglish.setChecked(true);
                setLanguageWS("EN");
                setLanguage("en");
                Toast.makeText(SettingsActivity.this, "A reopening of the app may be necessary.", Toast.LENGTH_LONG).show();
            }
        });

        btnFrench.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFrench.setChecked(true);
                // Same pair of calls as English with FR and fr. The toast text is fixed French.
                setLanguageWS("FR");
                setLanguage("fr");
                Toast.makeText(SettingsActivity.this, "Une réouverture de l'application peut être nécessaire.", Toast.LENGTH_LONG).show();
            }
        });
        //endregion

        languageListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (key.equals(ConstantCore.LANGUAGE)) {
                }
            }
        };

        settings.registerOnSharedPreferenceChangeListener(languageListener);

        //region ### Manage Newsletter
        switchNL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle, on or off, sends a request at once. The preference is written only
                // when a successful reply arrives in OnSocketCompleted.
                setNewsletter(isChecked);
            }
        });
        //endregion

        enableLinks();
    }
    //endregion


    // region ########## Region type - OnRequestPermissionsResult ##########
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 100 is the request code used by the call button's permission requests. An interrupted
        // request gives empty arrays, so the length check sends that case to the refusal toast,
        // like a denial.
        if (requestCode == 100) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openDialog();
            } else {
                Toast.makeText(this, getResources().getString(R.string.permissionCall), Toast.LENGTH_SHORT).show();
            }
        }
    }
    // endregion


    // region : ~-~ METHOD - RegionTag ~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~ Set Newsletter
    private void setNewsletter(boolean newsletter) {

        String message = null;

        try {
            // The flag is sent as the string "true" or "false". If building the message throws,
            // the trace is printed and message stays null, and that null is still passed to
            // execute.
            message = ObriniaHelpers.generateMessageSetNewsletter(ConstantCore.APP_ID, partnerId, uid, ""+newsletter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("SETDEBUG", "message newsletter : " + message);

        // A new client is created for each request. This activity is passed first, matching the
        // OnSocketCompleted interface it implements.
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }
    // endregion ~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~

    // region : ~-~ METHOD - RegionTag ~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~ SetLanguage
    private void setLanguageWS(String langue) {

        String message = null;

        try {
            // The argument order here is partner id, language, uid, unlike the newsletter message.
            // A JSONException again leaves message null, and it is still sent.
            message = ObriniaHelpers.generateMessageSetLanguage(partnerId, langue, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("SETDEBUG", "message langue : " +message);
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }
    // endregion ~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~~-~

    //region ########## Region type - OnDataReceived ##########
    @Override
    public void OnSocketCompleted(String result) {
        Log.d("SETDEBUG", "result :" + result);
        JSONObject response;

        //If data is null, dataError

        if (result != null) {
            // A null result, text that is not JSON, or a reply without Function or Status all end
            // in the service problem toast, either through the else branch or through the
            // JSONException catch.
            try {
                response = new JSONObject(result);
                Log.d("SETDEBUG", "response : " + response.toString());
                String func = response.getString("Function");
                Log.d("SETDEBUG", "function : " + func);
                // Only SET_NEWSLETTER and SET_LANGUAGE are acted on. Any other Function value is
                // logged and then ignored with no toast.
                if(func.equals("SET_NEWSLETTER")){
                    // Status must be a JSON boolean true. response.get returns Boolean.TRUE for a
                    // literal true, which equals the boxed true, while a string "true" does not
                    // and leads to the error toast.
                    if(response.get("Status").equals(true)){
                        // The switch's state at reply time is stored, not the value that was sent.
                        // For example, if the switch is turned on and then quickly off, a success
                        // reply to the first request saves "false".
                        String status = ""+switchNL.isChecked();
                        settingsEditor.putString("NEWSLETTER",status);
                        settingsEditor.apply();
                        Toast.makeText(this,getResources().getString(R.string.newsletterPref),Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
                    }
                } else if(func.equals("SET_LANGUAGE")){
                    // On success nothing more happens here, because setLanguage already wrote the
                    // language to preferences on the device.
                    if(response.get("Status").equals(true)){

                    } else {
                        Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException e) {
                Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
        }
    }
    //endregion

    //region ########## Region type - Links ##########
    public void enableLinks() {
        // LinkMovementMethod makes link spans in the text clickable. The click listener also opens
        // the whole constant URL through ACTION_VIEW.
        cguApp.setMovementMethod(LinkMovementMethod.getInstance());
        cguApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(Constant.LINK_CGU);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        cguObrinia.setMovementMethod(LinkMovementMethod.getInstance());
        cguObrinia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(Constant.ABOUT_DATA);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }
    //endregion

    //region ########## Region type - Set Language ##########
    public void setLanguage(String lang){
        //Set le langue et restart l'activity
        Locale.setDefault(new Locale(lang));
        // Locale.setDefault changes the process-wide default locale. The fresh Configuration
        // carries only the locale that is set below.
        Configuration configuration = new Configuration();
        SplitInstallManager splitInstallManager = SplitInstallManagerFactory.create(this);
        // Only fr selects French. Any other code, not just en, installs and applies English.
        if(lang.equals("fr")){
            SplitInstallRequest request = SplitInstallRequest.newBuilder()
                    .addLanguage(Locale.forLanguageTag(lang))
                    .build();

            // Starts the installation of additional languages. Only requested languages
            // are installed on the device.
            splitInstallManager
                    .startInstall(request);

            configuration.setLocale(Locale.FRENCH);
        } else {
            SplitInstallRequest request = SplitInstallRequest.newBuilder()
                    .addLanguage(Locale.forLanguageTag("en"))
                    .build();

            // Starts the installation of additional languages. Only requested languages
            // are installed on the device.
            splitInstallManager
                    .startInstall(request);

            configuration.setLocale(Locale.ENGLISH);
        }
        // Updating the base context's resources makes later getString calls use the new locale.
        // Views already drawn keep their old text until the screen is recreated by the restart
        // below.
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        // Stores the lowercase code under LANGUAGE in the same preference file getPrefs opens, so
        // onCreate checks the matching radio button next time. apply writes the change in the
        // background.
        SharedPreferences prefs = getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ConstantCore.LANGUAGE,lang);
        editor.apply();

        // Listens to state updates for the installation of additional languages.
        // This listener can be used to monitor language installations triggered by
        // a SplitInstallManager.startInstall() call.
        SplitInstallStateUpdatedListener listener = new SplitInstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(SplitInstallSessionState state) {
                // Only the INSTALLED status triggers the restart; every other session status is
                // ignored. The listener is then dropped, so that it does not restart this finished
                // screen again on a later install.
                if (state.status() == SplitInstallSessionStatus.INSTALLED) {
                    splitInstallManager.unregisterListener(this);
                    Log.d("LANGUE","installed");
                    // setInfosIntent copies every extra, PARK included, so the new instance keeps
                    // the same identity and theme. CLEAR_TOP removes this instance if it is still
                    // on the task stack.
                    Intent restartIntent = new Intent(SettingsActivity.this, SettingsActivity.class);
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    setInfosIntent(restartIntent);

                    // Finishing before starting the new instance, with zero transitions on both
                    // sides, makes the swap appear instant.
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(restartIntent);
                    overridePendingTransition(0, 0);
                }
            }
        };
        // Each language click registers another listener, after startInstall has been called. Each
        // listener removes itself when it sees INSTALLED.
        splitInstallManager
                .registerListener(listener);
    }
    //endregion

    //region ########## Region type - Dialog ##########
    public void openDialog() {
        // Confirmation before dialling. Yes starts ACTION_CALL, which depends on the CALL_PHONE
        // check made by the call button, and No just cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle((getResources().getString(R.string.contactStationTitle)));
        builder.setMessage(getResources().getString(R.string.contactStationText));

        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // trim removes leading and trailing spaces from the constant before it is parsed
                // as a tel: URI.
                String dial = "tel:" + Constant.CONTACT_PARC_TEL.trim();
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(dial));
                startActivity(callIntent);
            }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void openDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle((getResources().getString(R.string.deleteAccountTitle)));
        builder.setMessage(getResources().getString(R.string.deleteAccountText));

        // The body is built when the dialog opens, in French whatever the locale. A missing extra
        // shows up as the word null, for example no LASTNAME extra gives "Nom : null".
        String text = "Merci de bien vouloir supprimer mon compte grâce aux informations suivantes : " + "\n\n"
                + "Nom : " + lastName + "\n"
                + "Prénom : " + firstName + "\n"
                + "Email : " + email + "\n"
                + "CustomerNumber : " + partnerId + "\n"
                + "AppID : " + ConstantCore.APP_ID;

        // Yes drafts the deletion request to the developer address with the prefilled body. The
        // account is not changed by the app itself.
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //Email for delete account
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent
                        .putExtra(
                                Intent.EXTRA_EMAIL,
                                new String[]{Constant.CONTACT_DEV_MAIL});
                emailIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Demande de suppression de compte");
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                try {
                    startActivity(Intent.createChooser(emailIntent,
                            getString(R.string.sendMail)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(SettingsActivity.this,
                            getString(R.string.noEmailClient),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    //endregion

    //region ########## Region type - Get UI ##########
    public void getUI() {
        // Must run after setContentView. findViewById returns null for any id that is not in the
        // current layout, which would make the later setup calls fail.
        btnEnglish = findViewById(R.id.languageEnglish);
        btnFrench = findViewById(R.id.languageFrench);
        btnTelToSki = findViewById(R.id.btnTelToSki);
        btnMailToSki = findViewById(R.id.btnMailToSki);
        btnMailToDev = findViewById(R.id.btnMailToDev);
        btnUnsubscribe = findViewById(R.id.btnUnsubscribe);
        cguApp = findViewById(R.id.cguApp);
        cguObrinia = findViewById(R.id.cguObrinia);
        switchNL = findViewById(R.id.switchNL);

        titleBlocAssistance = findViewById(R.id.titleBlocAssistance);
        titleBlocNewsletter = findViewById(R.id.titleBlocNewsletter);
        titleBlocContact = findViewById(R.id.titleBlocContact);
        titleBlocLangue = findViewById(R.id.titleBlocLangue);
    }
    //endregion

    //region ########## Region type - Place and manage toolbar ##########
    public void placeToolbar(){
        // The title comes from resources in the current locale. getSupportActionBar is non-null
        // only after setSupportActionBar, and the up arrow it enables arrives as android.R.id.home
        // in onOptionsItemSelected.
        toolbar = findViewById(R.id.toolbar);
        titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleSettings));
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    //endregion

    //region ########## Region type - Handle click Back button ##########
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen, and the item is still passed to super in every case.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region ########## Region type - Intent Infos ##########
    private void setInfosIntent(Intent intent) {
        // These keys must match the ones read by getInfosIntent and by onCreate for PARK. A null
        // field is stored as a null extra.
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
        intent.putExtra("PARK", park);
    }

    /**
     * PARK is not read here; onCreate reads it separately, so onResume does not reapply the park
     * theme.
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }
    //endregion

    //region ########## Region type - Get Shared Preferences ##########
    //Create the settings useful for this activity
    private void getPrefs(){
        // Called from both onCreate and onResume. Each call replaces the stored editor with a
        // fresh one from the same preference file.
        settings = this.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        settingsEditor = settings.edit();
    }
    //endregion

    //region ########## Region type - On Resume ##########
    @Override
    protected void onResume() {
        // Looks up the preferences, views, toolbar and extras again. The listeners and colours set
        // in onCreate stay on the views of the current layout, and placeToolbar sets the title
        // again from the current resources.
        super.onResume();

        // #### Get infos & DAO ####
        getPrefs();

        // #### UI ####
        getUI();

        placeToolbar();
        getInfosIntent();
    }
    //endregion

    public void setUI() {}

}
