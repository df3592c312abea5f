/*
 * Asks the web service to email the user a password-change link. The screen pre-fills the address
 * passed as the "MAIL_USER" extra. The send button checks connectivity and the field, normalises
 * the address and sends the request through ObriniaClient. The reply returns to OnSocketCompleted,
 * which reads "STATUS" and either closes the screen or shows an error.
 */
package com.obrinia.connexion.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.connexion.R;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class asks the webservice to send the user an email
 * allowing him to change his password.
 */
public class ChangePasswordActivity extends AppCompatActivity implements OnSocketCompleted {

    private Button btnSendMail;
    private EditText input_mail;

    /**
     * Applies the stored language to the base context before resources load, then installs
     * SplitCompat for dynamic-feature access.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration();
        configuration.setLocale(Locale
                .forLanguageTag(newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE,"")));
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        getUI();

        Bundle extras = getIntent().getExtras();

        // Both the extras bundle and its "MAIL_USER" value are dereferenced directly, so the
        // launcher must supply them. Only a non-empty address is copied into the field.
        if (! (extras.getString("MAIL_USER").equals(""))) {
            input_mail.setText(extras.getString("MAIL_USER"));
        }
        btnSendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail();
            }
        });
    }

    /**
     * Ask the webservice to send an email to the user to change his password
     * */
    private void sendMail() {
        // With no connectivity no request is built; control goes to Utils.demandeInternet instead.
        if (Utils.getConnectivityStatus(getApplicationContext())) {
            if (Utils.checkInput(getApplicationContext(), input_mail)) {
                String message = "";
                // The address is lower-cased with the root locale and every space is removed
                // before sending, e.g. " Ab C " becomes "abc".
                String mail = input_mail.getText().toString().toLowerCase(Locale.ROOT);
                mail = mail.replaceAll(" ", "");
                try {
                    message = ObriniaHelpers.generateChangementPasswordMessage(mail, ConstantCore.APP_ID);
                    Log.d("generateMotDePasse ", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ObriniaClient mainClient = new ObriniaClient(this, getApplicationContext());
                // This activity is passed as the callback, so the reply lands in OnSocketCompleted
                // below.
                mainClient.execute(message);
            }
        } else {
            Utils.demandeInternet(this);
        }
    }

    private void getUI() {
        btnSendMail = findViewById(R.id.btnSendMail);
        input_mail = findViewById(R.id.input_mail);
    }

    @Override
    public void OnSocketCompleted(String response){
        if (null != response) {
            try {
                // We check the status in the Json result
                JSONObject genObj = new JSONObject(response);
                // The key is upper-case "STATUS". If it is missing or not a boolean, the catch
                // only logs, and no toast appears.
                if(genObj.getBoolean("STATUS")){
                    Toast.makeText(this,getResources().getString(R.string.email_password_sent), Toast.LENGTH_LONG).show();
                    // The screen closes only on success, so after an error the user can correct
                    // the address and retry.
                    finish();
                }else{
                    Toast.makeText(this,getResources().getString(R.string.error_send_mail_password), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this,getResources().getString(R.string.error_send_mail_password), Toast.LENGTH_SHORT).show();
        }
    }
}
