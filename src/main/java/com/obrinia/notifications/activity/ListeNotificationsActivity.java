/*
 * Fetches the user's notifications from the server and lists them; tapping a row opens the
 * matching screen. Requests go through ObriniaClient, and every reply comes back to
 * OnSocketCompleted, which branches on the reply's "Function" field. GET_NOTIFICATION fills the
 * list. GET_PASSWORD completes a photo tap in the Aqualand park when no password is cached, so it
 * relies on classe having been set by that earlier tap. The "PARK" extra sets the toolbar colour,
 * is passed to the adapter and decides the photo flow.
 */
package com.obrinia.notifications.activity;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.objects.ItemClickSupport;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.notifications.R;
import com.obrinia.notifications.adapter.ListeNotificationAdapter;
import com.obrinia.notifications.objects.Notification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListeNotificationsActivity extends AppCompatActivity implements OnSocketCompleted {

    /**
     * token is sent only in the notification request; it and parc are never forwarded, because
     * setInfosIntent copies just the other five values.
     */
    private String  uid,
                    email,
                    partnerId,
                    firstName,
                    lastName,
                    token,
                    parc;
    private RecyclerView recyclerView;
    /**
     * Raw array from the latest GET_NOTIFICATION reply, converted into notif by ajouterNotif.
     */
    private JSONArray notification;
    /**
     * Row data for the adapter. A tapped position indexes this list directly, so its order must
     * match the adapter's.
     */
    private List<Notification> notif = new ArrayList<>();
    private boolean photoBool = false, amiBool = false;
    /**
     * Destination picked by the last tap. It is kept in a field because the GET_PASSWORD reply
     * that arrives later still needs it.
     */
    private Class classe = null;
    private TextView chargement;

    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration();
        SharedPreferences preferences = base.getSharedPreferences(ConstantCore.PREF,MODE_PRIVATE);
        String langue = preferences.getString(ConstantCore.LANGUAGE,"");
        configuration.setLocale(Locale.forLanguageTag(langue));
        Context c = base.createConfigurationContext(configuration);
        super.attachBaseContext(c);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_notifications);

        // getUI must come first so chargement and recyclerView exist before a reply arrives.
        // getInfosIntent must precede placeToolbar, which reads parc, and getNotification, which
        // sends uid, partnerId and token.
        getUI();
        getInfosIntent();
        placeToolbar();

        getNotification();

    }

    public void getUI(){
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        chargement = findViewById(R.id.chargementNotif);

    }

    private void placeToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titre = findViewById(R.id.titleToolbar);
        titre.setText(getResources().getString(R.string.titleNotification));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any park name other than these two keeps the toolbar colour defined in the layout.
        if(parc.equals("Aqualand")) toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarAqualand));
        else if(parc.equals("Walygator")) toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarWalygator));

        titre.setTextColor(getResources().getColor(R.color.colorWhite));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in placeToolbar; finishing returns to the
        // caller, and the event is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, so getInfosIntent refreshes
        // the fields. The list is not fetched again and the toolbar is not recoloured.
        setIntent(intent);
        getInfosIntent();
    }



    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        token = getIntent().getStringExtra("FIREBASE_TOKEN");
        parc = getIntent().getStringExtra("PARK");
    }

    private void setInfosIntent(Intent intent){
        intent.putExtra("UID",uid);
        intent.putExtra("EMAIL",email);
        intent.putExtra("PARTNER_ID",partnerId);
        intent.putExtra("FIRSTNAME",firstName);
        intent.putExtra("LASTNAME",lastName);
    }

    private void getNotification(){
        String jsonMessage = null;
        try {
            jsonMessage = ObriniaHelpers.generateMessageListeNotification(uid,partnerId,token,ConstantCore.APP_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The message carries the Firebase token, so only its presence is logged
        Log.d("ListeNotification","message : " + (jsonMessage != null ? "built" : "null"));
        // This activity is passed as the OnSocketCompleted listener, so the reply is handled in
        // OnSocketCompleted below.
        new ObriniaClient(this,getApplicationContext()).execute(jsonMessage);
    }

    @Override
    public void OnSocketCompleted(String response) {
        // A null response, a false Status and malformed JSON all lead to the same service_problem
        // toast.
        if(response != null){
            boolean status = false;
            try {
                JSONObject res = new JSONObject(response);
                // The response may carry the user's password, so only the function is logged
                Log.d("ListeNotification","response : " + res.opt("Function"));


                // getBoolean throws JSONException when Status is missing or not a boolean, which
                // lands in the catch and shows the toast.
                status = res.getBoolean("Status");
                Log.d("ListeNotification","status : " + status);

                if(status){

                    // get throws if Function is absent; a Function other than the two handled here
                    // is silently ignored.
                    if(res.get("Function").equals("GET_NOTIFICATION")){
                        JSONObject notifTmp = new JSONObject(response);
                        Log.w("JSON",notifTmp.getString("NOTIFICATION"));

                        // getString followed by a fresh parse accepts NOTIFICATION whether the
                        // server sends it as a JSON array or as a string holding one.
                        notification = new JSONArray(notifTmp.getString("NOTIFICATION"));
                        ajouterNotif();

                        // With no rows, the loading text becomes the "no notifications" message
                        // and the list stays hidden. Otherwise the list is shown, and the click
                        // listener is attached only once the adapter exists.
                        if(notif.size() == 0) chargement.setText(getResources().getString(R.string.noNotifs));
                        else{
                            chargement.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(new ListeNotificationAdapter(notif,parc,getApplicationContext()));
                            configureOnClickRecyclerView();
                        }
                    }else if (res.get("Function").equals("GET_PASSWORD")){
                        JSONObject js = new JSONObject(response);
                        String mdp = js.getString("Mdp");
                        // An empty password opens nothing and leaves the list on screen. A
                        // non-empty one opens the screen chosen by the earlier tap, with the user
                        // extras and "MDP". finish only queues the close, so the startActivity
                        // call after it still runs.
                        if(!mdp.equals("")){
                            Intent intent = new Intent(this, classe);
                            setInfosIntent(intent);
                            intent.putExtra("MDP",mdp);
                            finish();
                            startActivity(intent);
                        }
                    }
                }
                else{
                    Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each element must have all five string keys. If, for instance, element 0 is complete and
     * element 1 lacks TYPE, row 0 is added, the JSONException reaches OnSocketCompleted, and the
     * error toast appears.
     */
    private void ajouterNotif() throws JSONException {
        for (int i = 0; i < notification.length(); i++){
            notif.add(new Notification(notification.getJSONObject(i).getString("TITRE"),
                                        notification.getJSONObject(i).getString("DATE"),
                                        notification.getJSONObject(i).getString("MESSAGE"),
                                        notification.getJSONObject(i).getString("ETAT"),
                                        notification.getJSONObject(i).getString("TYPE")));
        }
    }

    /**
     * Asks the server for the stored password. The reply arrives in OnSocketCompleted with
     * Function GET_PASSWORD, and that is where navigation continues. If building the message
     * fails, execute receives null.
     */
    private void getMdpBD() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageGetMotDePasse(partnerId, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ObriniaClient(this,getApplicationContext()).execute(message);
    }

    private void configureOnClickRecyclerView(){
        ItemClickSupport.addTo(recyclerView, R.layout.row_notification)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        Log.d("Notification","onItemClicked");

                        try {
                            // Each tap starts with no flag left over from an earlier one.
                            photoBool = false;
                            amiBool = false;
                            // "PHOTO" selects the photo gallery screen and "AMI" selects the
                            // friends screen, each setting its matching flag.
                            switch (notif.get(position).getType()) {
                                case "PHOTO":
                                    classe = Class.forName("com.obrinia.walygator_aqualand_agen.activity.MesPhotosActivity");
                                    photoBool = true;
                                    break;
                                case "AMI":
                                    classe = Class.forName("com.obrinia.mesamis.activity.AmisMainActivity");
                                    amiBool = true;
                                    break;
                            }
                            Intent intent = new Intent(ListeNotificationsActivity.this, classe);

                            Log.d("PARC", "parc = " + parc);
                            // A photo tap in Aqualand uses the password cached in preferences when
                            // one exists. When none is cached, it fetches the password, and
                            // navigation then waits for the GET_PASSWORD reply. A photo tap in any
                            // other park matches neither this branch nor the !photoBool branch
                            // below, so it opens nothing.
                            if (photoBool && parc.equals("Aqualand")){
                                SharedPreferences preferences = getApplicationContext().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
                                String mdp = preferences.getString(ConstantCore.YST_USER_PASSWORD,"");
                                if(mdp.equals("")){
                                    getMdpBD();
                                }
                                else{
                                    setInfosIntent(intent);
                                    intent.putExtra("MDP",mdp);
                                    finish();
                                    startActivity(intent);
                                }
                            }
                            if(amiBool) {
                                // This marker goes into the intent before the user extras are
                                // copied at the next branch, so the friends screen receives both.
                                intent.putExtra("VIENT_DE", "menu");
                            }
                            // Every non-photo tap forwards the user extras, closes the list and
                            // opens the chosen screen.
                            if(!photoBool){
                                setInfosIntent(intent);
                                finish();
                                startActivity(intent);
                            }

                        }catch (Exception e){
                            // A destination class that cannot be loaded ends up here; the error is
                            // printed and the tap has no effect.
                            e.printStackTrace();
                        }
                    }
                });
    }



}
