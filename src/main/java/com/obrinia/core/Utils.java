package com.obrinia.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.obrinia.core.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by every module: network and GPS checks with their prompts, input checks and
 * string, hash, device and date helpers.
 */
public class Utils {

    // Same value as android:versionName in AndroidManifest.xml; SplashScreenActivity compares it
    // with the stored "VERSION" to detect an update.
    private static final String APPS_VERSION = "1.0";

    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * An empty field (or one of only spaces) is refused with an error shown on it. The error text
     * is taken from the field's own context, which carries the screen's language.
     */
    public static boolean checkInput(Context context, EditText editText) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            editText.setError(editText.getContext().getString(R.string.champs_obligatoires));
            editText.requestFocus();
            return false;
        }
        editText.setError(null);
        return true;
    }

    public static String convertirChaineSansAccent(String chaine) {
        String decomposee = Normalizer.normalize(chaine, Normalizer.Form.NFD);
        return decomposee.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Lower-case hexadecimal MD5 of the UTF-8 bytes.
     */
    public static String md5(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppsVersion() {
        return APPS_VERSION;
    }

    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * Offers to open the network settings.
     */
    public static void demandeInternet(Activity activity) {
        alertMessageWithConfirm(activity.getString(R.string.internet_connexion),
                activity.getString(R.string.dialog_box_internet_open_menu), activity, true);
    }

    /**
     * Tells the user that the feature needs the Internet. A toast, so any context will do.
     */
    public static void demandeInternetForService(Context context) {
        Toast.makeText(context, context.getString(R.string.internet_connexion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows titre and message; "yes" opens the network settings, "no" closes the dialog.
     * cancelable says whether back or a touch outside may close it too.
     */
    public static void alertMessageWithConfirm(String titre, String message, Activity activity, boolean cancelable) {
        ouvrirParametres(titre, message, activity, cancelable, Settings.ACTION_WIRELESS_SETTINGS);
    }

    public static boolean checkGps(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Offers to open the location settings.
     */
    public static void openGpsMenu(Activity activity) {
        ouvrirParametres(null, activity.getString(R.string.gps_desactive), activity, true,
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    private static void ouvrirParametres(String titre, String message, final Activity activity, boolean cancelable, final String action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titre);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(activity.getString(R.string.dialog_box_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(action));
            }
        });
        builder.setNegativeButton(activity.getString(R.string.dialog_box_no), null);
        builder.show();
    }

    /**
     * Battery charge in percent, as a string like the other measures of the GPS messages.
     */
    public static String batteryLevel(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    }

    /**
     * Reformats a date. The input is read with English names (the server sends dates such as
     * "Thu, 17 Dec 2026 10:00:00 GMT"); the output is in the device's time zone. An unreadable date
     * gives "".
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
        SimpleDateFormat dfInput = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
        SimpleDateFormat dfOutput = new SimpleDateFormat(outputFormat, Locale.getDefault());
        try {
            Date parsed = dfInput.parse(inputDate);
            return dfOutput.format(parsed);
        } catch (ParseException e) {
            Log.d("Utils", "formateDateFromstring : " + e.getMessage());
            return "";
        }
    }
}
