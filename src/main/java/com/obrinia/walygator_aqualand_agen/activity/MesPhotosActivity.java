/*
 * Lists the user's photos from one server request in a two-column grid. onCreate sets the toolbar,
 * reads the user ids from the intent and sends the request, with this activity as the
 * ObriniaClient callback. OnSocketCompleted fills the urls and dates lists from the reply and only
 * then sets a PhotoAdapter, which reads those two lists by position. The loading text stays until
 * a matching reply is shown.
 */
package com.obrinia.walygator_aqualand_agen.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.walygator_aqualand_agen.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's photos taken in the park (GETALLPHOTO_OFUSER_OFSITE), in a grid with their dates.
 * Only reached from the Aqualand screens, so the toolbar has the Aqualand colour.
 */
public class MesPhotosActivity extends AppCompatActivity implements OnSocketCompleted {

    /**
     * Taken from the intent extras, not from preferences; each is null if the starting intent
     * lacks it.
     */
    private String uid, partnerId;

    private TextView chargement;
    private RecyclerView recyclerView;
    /**
     * urls and dates are parallel: index i of each belongs to the same photo, and both are
     * appended together in OnSocketCompleted.
     */
    private List<String> urls = new ArrayList<>();
    private List<String> dates = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language comes from the stored preferences, read through the raw base context; an
        // empty value gives a locale with no language.
        SharedPreferences preferences = newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE);
        String lang = preferences.getString(ConstantCore.LANGUAGE, "");

        Configuration newOverride = new Configuration();
        newOverride.setLocale(Locale.forLanguageTag(lang));

        super.attachBaseContext(newBase.createConfigurationContext(newOverride));

        // Needs the base context attached by the call above.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_photos);

        // Unlike InfosActivity, the colour here is fixed and does not depend on a PARK extra.
        placeToolbar();

        uid = getIntent().getStringExtra("UID");
        partnerId = getIntent().getStringExtra("PARTNER_ID");

        chargement = findViewById(R.id.chargement);
        recyclerView = findViewById(R.id.recyclerView);
        // Two photos per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // Must run after uid and partnerId are read, since the request is built from them.
        getPhotos();
    }

    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setTextColor(getResources().getColor(R.color.colorWhite));
        titleToolbar.setText(getResources().getString(R.string.titlePhotos));
        toolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getPhotos() {
        String message = null;
        try {
            // The argument order is partner id, site id, then user id. On JSONException, message
            // stays null and is still passed on.
            message = ObriniaHelpers.generateMessageGetAllPhotoOfUserSite(partnerId, ConstantCore.SITE_ID, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ObriniaClient(this, getApplicationContext()).execute(message);
    }

    @Override
    public void OnSocketCompleted(String response) {
        if (response != null) {
            try {
                JSONObject res = new JSONObject(response);
                Log.d("MesPhotosActivity", "response : " + res.toString());

                if (res.getBoolean("Status")) {
                    // A reply for another function is ignored: no toast, and the loading text
                    // stays.
                    if (res.get("Function").equals("GETALLPHOTO_OFUSER_OFSITE")) {
                        JSONArray photos = res.getJSONArray("PHOTOS");
                        for (int i = 0; i < photos.length(); i++) {
                            // getString throws when URL or DATE is missing; entries read before
                            // the throw stay in both lists.
                            urls.add(photos.getJSONObject(i).getString("URL"));
                            dates.add(photos.getJSONObject(i).getString("DATE"));
                        }
                        // An empty PHOTOS array keeps the loading view, but with the noPhoto text.
                        if (urls.isEmpty()) {
                            chargement.setText(getResources().getString(R.string.noPhoto));
                        } else {
                            chargement.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // The adapter is created only once the lists are filled, so its first
                            // count already covers every photo.
                            recyclerView.setAdapter(new PhotoAdapter());
                        }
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Not static, because it reads the activity's urls and dates lists and its layout inflater.
     */
    private class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView date;

            PhotoViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imagePhoto);
                date = itemView.findViewById(R.id.datePhoto);
            }
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is not attached here; RecyclerView attaches it itself.
            return new PhotoViewHolder(getLayoutInflater().inflate(R.layout.row_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            // Picasso loads asynchronously and, when a holder is rebound, replaces the request
            // pending on that ImageView.
            Picasso.get().load(urls.get(position)).into(holder.image);
            holder.date.setText(dates.get(position));
        }

        @Override
        public int getItemCount() {
            // The count comes from urls alone, relying on dates having the same length.
            return urls.size();
        }
    }
}
