/*
 * Waits for an NFC tag to be held against the device, turns the tag id into a hex string and sends
 * it to the server together with the user's partner id, uid, app and site ids and the first name
 * received as PRENOM. Foreground dispatch, enabled in onResume and disabled in onPause, routes
 * each scanned tag back to this same activity through onNewIntent, which checks the action and
 * starts the request. OnSocketCompleted then opens the success or failure screen, passing the user
 * extras plus PRENOM and BRACELET. Devices without NFC close the screen at once; a disabled
 * adapter triggers a dialog pointing to the NFC settings.
 */
package com.obrinia.walygator_aqualand_agen.activity.nfc;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.domain.Constant;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AssocierBraceletActivity extends AppCompatActivity implements OnSocketCompleted {

    static final String TAG = "nfc_test";
    private Toolbar toolbar;
    private TextView titleToolbar;
    private TextView noPermNFC;
    /**
     * Stays null only when the device has no NFC, in which case onCreate finishes the activity
     * before any other use.
     */
    NfcAdapter nfcAdapter;
    /**
     * Built at the end of onCreate and handed to foreground dispatch so the system redelivers
     * scanned tags to this activity.
     */
    PendingIntent pendingIntent;

    private String uid ;
    private String email ;
    private String partnerId ;
    private String firstName ;
    private String lastName;
    private String firebaseToken;
    private String prenom;
    /**
     * Set only by toHex when a tag is scanned; it is never read from the launching intent.
     */
    private String idBracelet;

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration conf = new Configuration();
        SharedPreferences pref = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        String language = pref.getString(ConstantCore.LANGUAGE, "");
        conf.setLocale(Locale.forLanguageTag(language));
        Context context = newBase.createConfigurationContext(conf);

        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associer_bracelet);

        // Extras are read first so uid, partnerId and prenom are ready before any tag can arrive.
        getInfosIntent();
        placeToolbar();

        this.noPermNFC = findViewById(R.id.noPermNFC);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Without an adapter the screen shows a toast and finishes; returning here skips the
        // pending intent, and because finish is called inside onCreate the activity goes straight
        // to destruction, so onResume never calls enableForegroundDispatch on the null adapter.
        if (nfcAdapter == null) {
            Toast.makeText(this, getResources().getString(R.string.noNFC), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // A disabled adapter does not stop the screen: the dialog offers the NFC settings, and
        // refusing reveals the noPermNFC view instead of closing, while the pending intent is
        // still created below.
        if(!nfcAdapter.isEnabled()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.titreNfc);
            builder.setMessage(R.string.messageNfc);
            builder.setPositiveButton(R.string.activerNfc, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.fermerNfc, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    noPermNFC.setVisibility(View.VISIBLE);
                }
            });
            builder.show();
        }

        // The intent targets this very class with SINGLE_TOP so that, while it is on top, a
        // scanned tag is delivered to onNewIntent on the existing instance instead of stacking a
        // new copy.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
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

    private void setInfosIntent(Intent intent){
        intent.putExtra("UID", uid);
        intent.putExtra("EMAIL", email);
        intent.putExtra("PARTNER_ID", partnerId);
        intent.putExtra("FIRSTNAME", firstName);
        intent.putExtra("LASTNAME", lastName);
        intent.putExtra("FIREBASE_TOKEN", firebaseToken);
        intent.putExtra("PRENOM", prenom);
        intent.putExtra("BRACELET", idBracelet);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        resolveIntent(intent);
    }

    /**
     * Only the three NFC discovery actions are handled; any other intent reaching here is ignored.
     */
    private void resolveIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // Reading the tag must happen before setBracelet, because toHex, reached through
            // detectTagData, is what writes idBracelet into the request.
            String tagData = detectTagData(tag);

            byte[] tagDataBytes = tagData.getBytes();

            setBracelet();
        }
    }

    /**
     * Builds the association request from the user ids, Constant.APP_ID, Constant.SITE_ID, the
     * scanned idBracelet and prenom, then sends it through a new ObriniaClient whose reply comes
     * back to OnSocketCompleted; every scan sends a new request.
     */
    private void setBracelet(){
        String msg = null;
        try {
            msg = ObriniaHelpers.generateMessageSetAssociationRfid(partnerId, uid, Constant.APP_ID, Constant.SITE_ID, idBracelet, prenom);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("SetBracelet", "message : " + msg);
        ObriniaClient client = new ObriniaClient(this, getApplicationContext());
        client.execute(msg);
    }

    // Stores the tag id in idBracelet; the returned string stays empty
    private String detectTagData(Tag tag){
        StringBuilder sb = new StringBuilder();
        byte[] id = tag.getId();
        toHex(id);

        return sb.toString();
    }

    /**
     * Masks each signed byte with 0xff to get 0 to 255, pads values below 16 with a leading zero,
     * writes lowercase hex separated by spaces, then strips the spaces. Example: bytes 0x04, 0xA1,
     * 0x0F give 4, 161, 15, then "04 a1 0f", then "04a10f"; an empty id gives "".
     */
    private void toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            if (i > 0) {
                sb.append(" ");
            }

            int b = bytes[i] & 0xff;
            if (b < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(b));
        }
        this.idBracelet = sb.toString();
        this.idBracelet = this.idBracelet.replace(" ", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null filters and tech lists make this activity receive every tag while it is in the
        // foreground.
        nfcAdapter.enableForegroundDispatch(this, this.pendingIntent, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dispatch must be turned off before the activity leaves the foreground; the null check
        // covers a pause after the no-NFC finish.
        if(this.nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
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
     * Status true with Function SET_ASSOCIATION_RFID opens the success screen; Status false with
     * that function opens the failure screen; Status false with any other function, null input or
     * a JSONException (including a missing Status or Function) shows the service-problem toast,
     * and Status true with another function does nothing. This screen is not finished, so back
     * from either result returns to scanning.
     */
    @Override
    public void OnSocketCompleted(String result) {
        if(result != null){
            try{
                JSONObject jsonObject = new JSONObject(result);

                Log.d("AssocierBracelet", "response : " + jsonObject.toString());
                boolean status = jsonObject.getBoolean("Status");
                Log.d("AssocierBracelet", "status : " + status);

                if(status){
                    if(jsonObject.get("Function").equals("SET_ASSOCIATION_RFID")) {
                        Intent intent = new Intent(AssocierBraceletActivity.this, AssociationDoneActivity.class);
                        setInfosIntent(intent);
                        startActivity(intent);
                    }
                } else{
                    if(jsonObject.get("Function").equals("SET_ASSOCIATION_RFID")) {
                        Intent intent = new Intent(AssocierBraceletActivity.this, AssociationFailActivity.class);
                        setInfosIntent(intent);
                        startActivity(intent);
                    } else{
                        Toast.makeText(AssocierBraceletActivity.this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(AssocierBraceletActivity.this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(AssocierBraceletActivity.this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
        }
    }
}
