/*
 * Loads the bracelets linked to the account from the service, lists them, and lets each one be
 * deleted. getBracelets and deleteBracelet both send a message through ObriniaClient, and the
 * replies arrive in OnSocketCompleted, which branches on the reply's Function field. A fetch reply
 * is parsed into listBracelet, which the adapter shares. A successful delete restarts this
 * activity with the same extras, so the list is fetched again from scratch.
 */
package com.obrinia.walygator_aqualand_agen.activity.nfc;

import android.content.Intent;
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

import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.object.Bracelet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BraceletsAssociesActivity extends AppCompatActivity implements OnSocketCompleted {

    private String uid;
    private String partnerId;
    private String email;
    private String firstName;
    private String lastName;
    private String firebaseToken;
    private TextView chargement;
    private RecyclerView recyclerView;

    /**
     * Filled only by a GET_ASSOCIATION_RFID reply and handed to the adapter as the same instance.
     * Delete-click positions index into it.
     */
    private ArrayList<Bracelet> listBracelet = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracelets_associes);

        placeToolbar();
        // getInfosIntent must run before getBracelets, because the request carries partnerId and
        // uid. getUI must also come first, since the reply handler writes to chargement and
        // recyclerView.
        getInfosIntent();
        getUI();
        getBracelets();
    }

    public void placeToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.braceletsassoc));

        toolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
        titleToolbar.setTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void getUI(){
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        chargement = findViewById(R.id.chargement);
    }

    /**
     * Builds the association request for this partner and uid with the app and site ids, then
     * sends it with ObriniaClient. This activity is the callback, so the reply comes back to
     * OnSocketCompleted.
     */
    private void getBracelets(){
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageGetAssociationRfid(partnerId, uid, ConstantCore.APP_ID, ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ListeBracelets", "message : " + message);
        ObriniaClient ys = new ObriniaClient(this, getApplicationContext());
        ys.execute(message);
    }

    /**
     * Follows the same path as getBracelets but names one bracelet id. Its reply is handled in the
     * DELETE_ASSOCIATION_RFID branch of OnSocketCompleted.
     */
    private void deleteBracelet(String braceletId){
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageDeleteAssociationRfid(partnerId, uid, ConstantCore.APP_ID, ConstantCore.SITE_ID, braceletId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ListeBracelets", "message : " + message);
        ObriniaClient ys = new ObriniaClient(this, getApplicationContext());
        ys.execute(message);
    }

    /**
     * Forwards the six account extras under the keys getInfosIntent reads, so the restarted
     * activity can send the same fetch request.
     */
    private void setInfosIntent(Intent i){
        i.putExtra("UID",uid);
        i.putExtra("EMAIL",email);
        i.putExtra("PARTNER_ID",partnerId);
        i.putExtra("FIRSTNAME",firstName);
        i.putExtra("LASTNAME",lastName);
        i.putExtra("FIREBASE_TOKEN",firebaseToken);
    }

    @Override
    public void OnSocketCompleted(String result) {
        // Each failure case ends in the service_problem toast: a null reply, text that is not
        // JSON, a reply missing Status or Function, or Status false.
        if(result != null){
            try {
                JSONObject jsonObject = new JSONObject(result);

                Log.d("ListeBracelets", "response : " + jsonObject.toString());

                boolean status = jsonObject.getBoolean("Status");
                Log.d("ListeBracelets", "status : " + status);
                String func = jsonObject.getString("Function");

                if(status){
                    if(func.equals("GET_ASSOCIATION_RFID")){
                        JSONObject jsonObject1 = new JSONObject(result);
                        String data  = jsonObject1.getString("Data");
                        // Data is read as a string. The text null means no associations, which
                        // leaves the list empty and leads to the noBracelet message.
                        if(!data.equals("null")){
                            // Data is a flat map of bracelet id to owner name
                            String[] pairs = data.split(",");
                            for(String s : pairs){
                                Log.d("DATA", s);
                                // Each piece is split on the quote-colon-quote sequence into key
                                // and value, and leftover braces and quotes are removed. For
                                // example, Data {"A1":"Léa","B2":"Tom"} splits on commas into
                                // {"A1":"Léa" and "B2":"Tom"}. That gives the key A1 with value
                                // Léa, then B2 with Tom, and the value is passed to Bracelet
                                // first.
                                String[] content = s.split("\":\"");
                                // An empty map, {}, holds no pair.
                                if (content.length < 2) continue;
                                Log.d("CONTENT", content[0] + ", " + content[1]);
                                content[0] = content[0].replace("{","");
                                content[0] = content[0].replace("\"","");
                                content[1] = content[1].replace("}","");
                                content[1] = content[1].replace("\"","");
                                listBracelet.add(new Bracelet(content[1], content[0]));
                            }
                        }

                        // With at least one bracelet, the loading text is hidden and the list
                        // shown. Otherwise the loading text stays visible and reads noBracelet
                        // instead.
                        if(listBracelet.size() > 0){
                            chargement.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            ListeBraceletAdapter adapter = new ListeBraceletAdapter(listBracelet, getApplicationContext());
                            adapter.setDeleteListener(new ListeBraceletViewHolder.OnDeleteClickListener() {
                                @Override
                                public void onDeleteClick(View v, int position) {
                                        // The clicked position indexes listBracelet, the list the
                                        // adapter draws from, to get the id sent in the delete
                                        // request.
                                        String idBracelet = listBracelet.get(position).getId();
                                        deleteBracelet(idBracelet);
                                }
                            });
                            recyclerView.setAdapter(adapter);
                        } else {
                            chargement.setText(getResources().getString(R.string.noBracelet));
                        }
                    } else if(func.equals("DELETE_ASSOCIATION_RFID")){
                            // After a delete, this instance finishes and a fresh one starts with
                            // the same extras. The new instance fetches the current list rather
                            // than editing this one.
                            Intent i = new Intent(this, BraceletsAssociesActivity.class);
                            setInfosIntent(i);
                            finish();
                            startActivity(i);
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
