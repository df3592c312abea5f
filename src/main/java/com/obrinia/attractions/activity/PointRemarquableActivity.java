/*
 * Shows the name, description and image of one attraction passed in the intent under
 * PT_REMARQUABLE. onCreate reads that attraction, sets up the toolbar and binds the widgets before
 * filling them. For site id "65" it then recolours the toolbar and the name banner according to
 * the PARK extra.
 */
package com.obrinia.attractions.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.obrinia.attractions.R;
import com.obrinia.attractions.objects.Attraction;
import com.obrinia.core.domain.ConstantCore;

public class PointRemarquableActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleToolbar,nom,description;
    private ImageView imgPt;
    private RelativeLayout titre;
    private Attraction attraction;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_remarquable);
        // Must be a serialized Attraction; setUI reads it, so it is fetched before setUI runs.
        attraction = (Attraction) getIntent().getSerializableExtra("PT_REMARQUABLE");
        // placeToolbar and getUI assign toolbar, titleToolbar and nom, which the park styling
        // below uses, so they run first.
        placeToolbar();
        getUI();
        setUI();

        if (ConstantCore.SITE_ID.equals("65"))
        {
            Bundle extras = getIntent().getExtras();

            if (extras != null && extras.containsKey("PARK"))
            {
                String park = extras.getString("PARK", "");

                // Each of two park names selects a dark toolbar colour and a light name-banner
                // colour; other values keep the layout colours, while the white text below applies
                // to any park value.
                if (park.equals("Aqualand"))
                {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
                    nom.setBackgroundColor(getResources().getColor(R.color.bleuClairAqualand));
                }
                else if (park.equals("Walygator"))
                {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
                    nom.setBackgroundColor(getResources().getColor(R.color.vertClairWalygator));
                }

                titleToolbar.setTextColor(getResources().getColor(R.color.colorWhite));
                nom.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        }
    }

    /***************
     * UI
     ***************/

    private void placeToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleAttractions));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen, and the event is still passed to super.
        if (id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    private void getUI()
    {
        imgPt = findViewById(R.id.imgPt);
        titre = findViewById(R.id.ptTitle);
        // The title text view is looked up inside the ptTitle layout rather than at the activity
        // root.
        nom = titre.findViewById(R.id.tvTitle);
        description = findViewById(R.id.descrPt);
    }

    private void setUI()
    {
        nom.setText(attraction.getNom());
        description.setText(attraction.getDescription());
        // Picasso loads the image asynchronously into imgPt; with an empty image string the view
        // keeps what the layout sets.
        if (!attraction.getImage().equals(""))
            Picasso.get().load(attraction.getImage()).into(imgPt);
    }
}
