/*
 * Shows a park plan as a zoomable image with attraction and photo-point markers laid over it. The
 * park name from the launching intent picks the plan drawable and the colours, and onCreate asks
 * the server for map data through ObriniaClient. The reply reaches OnSocketCompleted, which fills
 * the attraction lists and adds the markers. Marker positions are scaled from plan coordinates to
 * the displayed image and recomputed by updateMarkers after the first layout and after touches.
 * Tapping an attraction marker highlights it and fills a bottom popup; the popup's close button or
 * a later tap on the map restores the marker.
 */
package com.obrinia.walygator_aqualand_agen.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.otaliastudios.zoom.ZoomLayout;
import com.obrinia.attractions.objects.Attraction;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.walygator_aqualand_agen.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class PlanAttractionActivity extends AppCompatActivity implements OnSocketCompleted {

    /**
     * Identity values below come from the launching intent and are passed on in the map-info
     * request.
     */
    private Context context;
    private String uid;
    private String email;
    private String partnerId;

    private String firstName;
    private String lastName;

    /**
     * Park name from the intent; "Aqualand" selects that plan and its colours, and any other value
     * falls back to the Walygator ones.
     */
    private String parc;
    private ZoomLayout zoomLayout;
    private static boolean m_iAmVisible;
    private PopupWindow pwAttraction;

    RelativeLayout relativeLayout;
    RelativeLayout relativeLayout2;
    RelativeLayout relativeBackground;
    /**
     * Attractions parsed from the server reply, in the same order as duoListAttraction.
     */
    private ArrayList<Attraction> listAttractions = new ArrayList<Attraction>();

    /**
     * Attraction marker views, in the same order as duoListAttraction, so index i in one list
     * matches index i in the other.
     */
    private ArrayList<ImageView> itemList = new ArrayList<ImageView>();
    /**
     * Photo-point marker views; addMarkerPhotoPoint reads them back by index, so entries must be
     * added in order.
     */
    private ArrayList<ImageView> itemListPP = new ArrayList<ImageView>();
    private ArrayList<Pair<Attraction, ImageView>> duoListAttraction = new ArrayList<Pair<Attraction, ImageView>>();
    private ImageView image;
    private TextView nomAttr;
    private ImageView imgEtatAttr;
    private TextView etatAttr;
    private LinearLayout linearEtatAttr;
    private ImageView fermerAttr;
    private TextView chargement;
    /**
     * Marker side in pixels from the pin_size dimension; midSize is a quarter of it and offsets
     * the stored plan coordinates.
     */
    private int size;
    private int position;
    private int midSize;
    private View.OnTouchListener touchListener;
    /**
     * Scratch values for the last computed marker margin, overwritten by every marker method.
     */
    private float xt;
    private float yt;
    /**
     * Displayed plan size, 1.5 times the measured image size; zero until the posted runnable in
     * onCreate runs.
     */
    private float width;
    private float height;
    private GestureDetector gestureDetector;
    private MapGestureDetector detector = new MapGestureDetector();


    /**
     * Handles gestures on the plan: double tap cycles the zoom, and a touch-down can undo the
     * current marker selection.
     */
    class MapGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Set by setTapOnMapUnselectImage when a marker is selected; the next touch-down restores
         * img to idImage and clears the flag.
         */
        public boolean canTap = false;
        public int idImage;
        public ImageView img;

        /**
         * Zoom at or above 2.75, or below 1, resets to 1; otherwise zooms in by a factor of 2.
         * Starting from zoom 1, two double taps zoom in, and the next one resets once the zoom
         * reaches 2.75.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("TAG", "onDoubleTap: ");
            if (zoomLayout.getZoom() >= 2.75f) {
                zoomLayout.zoomTo(1f, true);
            } else if(zoomLayout.getZoom() < 1f){
                    zoomLayout.zoomTo(1f, true);
            } else{
                zoomLayout.zoomBy(2, true);
            }
            return true;
        }

        /**
         * Returning true on every touch-down lets the detector go on to see the taps that follow,
         * which onDoubleTap needs.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            if(canTap){
                img.setImageDrawable(getResources().getDrawable(idImage));
                pwAttraction.dismiss();
                canTap = false;
            }
            return true;
        }

        /**
         * Writes to the activity's shared detector instance, which is the same object the
         * GestureDetector was built with.
         */
        public void setTapOnMapUnselectImage(ImageView img, int idImage){
            detector.canTap = true;
            detector.idImage = idImage;
            detector.img = img;
        }
    }


    /**
     * Maps each marker view to its stored plan coordinate plus midSize, the value updateMarkers
     * uses to place the marker again.
     */
    Map<ImageView, Pair<Float, Float>> itemMap = new ArrayMap();

    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration();
        configuration.setLocale(Locale.forLanguageTag(base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "")));
        super.attachBaseContext(base.createConfigurationContext(configuration));
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_attraction);


        // getInfosIntent must run first, because placeToolbar, getInfos, getUI and initPopupWindow
        // all read parc.
        getInfosIntent();
        placeToolbar();
        // Sends the map request now; the markers are only created when the reply arrives in
        // OnSocketCompleted.
        getInfos();

        size = (int) getResources().getDimension(R.dimen.pin_size);
        midSize = size / 4;

        getUI();
        image.post(
                new Runnable() {
                    @Override public void run() {

                            // Measured sizes are still 0 during onCreate, so they are read after
                            // the first layout pass. The marker methods divide by width and
                            // height, so markers placed before this runs are moved here.
                            height = (image.getMeasuredHeight() * 1.5f);
                            width = (image.getMeasuredWidth() * 1.5f);
                            Log.d("DEBUGTOT", "height = " + height + " width = " + width);
                            updateMarkers();
                    }
                });
        initPopupWindow();
        gestureDetector = new GestureDetector(image.getContext(), detector);
        // Each touch schedules two marker refreshes, at 300 ms and 1500 ms, so markers follow the
        // zoom during and after its animation.
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                event.getAction();

                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        updateMarkers();

                    }
                },300);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        updateMarkers();

                    }
                },1500);
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every touch on the image, so the gesture detector is the
                // only handler of taps here.
                return true;
            }
        });
    }

    /**
     * Finds the views and sets the plan drawable that matches parc.
     */
    public void getUI(){
        image = findViewById(R.id.image);
        if(parc.equals("Aqualand")) {
            image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.plan_aqualand, null));
            image.getDrawable();
        }
        else{
            image.setImageResource(R.drawable.plan_walygator);
        }
        relativeLayout2 = findViewById(R.id.relativeLayout2);
        relativeLayout = findViewById(R.id.relativeLayout);
        zoomLayout = findViewById(R.id.zoom);
        chargement = findViewById(R.id.chargement);
    }

    /**
     * Builds the popup once and keeps references to its views, which each marker click then fills
     * in. The popup is not focusable and can be dismissed by a touch outside it.
     */
    private void initPopupWindow() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popupView = layoutInflater.inflate(R.layout.attraction_marker_plan, null, false);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        pwAttraction = new PopupWindow(popupView, width, height, false);
        pwAttraction.setOutsideTouchable(true);
        pwAttraction.setBackgroundDrawable(null);

        View popUp = pwAttraction.getContentView();
        nomAttr = popUp.findViewById(R.id.nomAttr);
        imgEtatAttr = popUp.findViewById(R.id.imgEtatAttr);
        etatAttr = popUp.findViewById(R.id.etatAttr);
        linearEtatAttr = popUp.findViewById(R.id.linearEtat);
        fermerAttr = popUp.findViewById(R.id.fermer_attraction);
        relativeBackground = popUp.findViewById(R.id.relativeBackground);

        if(parc.equals("Aqualand")) {
            relativeBackground.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
        }
        else{
            relativeBackground.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
        }
    }

    /**
     * Adds a photo-point marker at plan coordinates (x, y). Its size and margin are computed here
     * and itemMap keeps the coordinate for later updates.
     */
    public void addMarkerPhotoPoint(String nom, float x, float y, int id){

        Pair<Float, Float> xy = new Pair(midSize+x, midSize+y);
        ImageView iv = new ImageView(this);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.photopoints));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.width = params.height = size;
        Drawable d;
        if(parc.equals("Aqualand")) {
            d = getResources().getDrawable(R.drawable.plan_aqualand);
        }
        else{
            d = getResources().getDrawable(R.drawable.plan_walygator);
        }

        // The plan drawable's intrinsic size is the reference that plan coordinates are scaled
        // against.
        int h = d.getIntrinsicHeight();
        int w = d.getIntrinsicWidth();

        // Scale plan coordinates to the displayed image size
        float density = getResources().getDisplayMetrics().density;
        // Worked example: x 300 at density 2 gives 400; with intrinsic width 2000 and width 1500,
        // 400 / (2000/1500) gives a margin of 300. While width is still 0 the divisor is infinite
        // and the margin becomes 0 until updateMarkers runs.
        xt = (x) / 1.5f * density;
        yt = (y) / 1.5f * density;

        xt = xt / (w/width);
        yt = yt / (h/height);

        params.setMargins((int) (xt),(int) (yt), 0, 0);
        iv.setLayoutParams(params);
        // The id is the sum of the coordinates, so two points with the same sum share an id.
        iv.setId((int) (x + y));
        iv.setMaxHeight(20);
        iv.setMaxWidth(20);
        iv.setAdjustViewBounds(true);

        itemListPP.add(iv);
        // id must equal the list size before this call, as it does when OnSocketCompleted passes
        // its loop index on one pass.
        relativeLayout2.addView(itemListPP.get(id));
        itemMap.put(itemListPP.get(id), xy);
    }


    /**
     * Adds an attraction marker whose icon depends on status: "P" and "O" have their own icons,
     * and anything else uses the closed icon. index is the position in duoListAttraction and
     * itemList.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void addMarkerAttr(final String status, float x, float y, final int index) {

        Log.d("remontees", "x : " + x + " y : " + y + "etat" + status);
        // setAttractionsMarker passes the plan coordinate minus midSize, so adding midSize back
        // here stores the plain plan coordinate.
        Pair<Float, Float> xy = new Pair(midSize+x, midSize+y);

        ImageView iv = new ImageView(this);
        switch (status) {

            case "P":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.attr_prevu));
                break;

            case "O":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.attr_ouvert));
                break;

            case "F":
            default:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.attr_ferme));
        }

        // Scaling below follows the same formula as addMarkerPhotoPoint.
        final Drawable d;
        if (parc.equals("Aqualand")) {
            d = ResourcesCompat.getDrawable(getResources(), R.drawable.plan_aqualand, null);
        } else {
            d = ResourcesCompat.getDrawable(getResources(), R.drawable.plan_walygator, null);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.width = params.height = size;

        int h = d.getIntrinsicHeight();
        int w = d.getIntrinsicWidth();
        Log.d("DEBUG", "h = " + h + " w = " + w + " param h = " + params.height + " param w = " + params.width);

        float density = getResources().getDisplayMetrics().density;
        xt = (x) / 1.5f * density;
        yt = (y) / 1.5f * density;

        xt = xt / (w / width);
        yt = yt / (h / height);

        params.setMargins((int) (xt), (int) (yt), 0, 0);
        iv.setLayoutParams(params);
        iv.setId(index);
        iv.setMaxHeight(20);
        iv.setMaxWidth(20);
        iv.setAdjustViewBounds(true);
        // On click: reset every marker, fill the popup from the attraction at index, show the
        // "_selected" icon and register the plain icon so a tap on the map or the close button can
        // restore it.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Base drawable name for the marker state; "_selected" is appended for the
                // highlighted version, so both resources must exist under these names.
                final String img;
                int id;
                int idImage;
                switch (status) {
                    case "P":
                        img = "attr_prevu";
                        break;

                    case "F":
                        img = "attr_ferme";
                        break;

                    case "O":
                        img = "attr_ouvert";
                        break;

                    default:
                        img = "attr_ferme";
                }
                deselectAllItems();
                Attraction itemAttr = duoListAttraction.get(index).first;
                Log.d("rmnom", itemAttr.getNom());
                etatAttr.setText(itemAttr.getStatus());
                nomAttr.setText(itemAttr.getNom());
                // Popup text and colour follow the attraction's current status; a status outside
                // the listed cases keeps the raw status text set above.
                switch (itemAttr.getStatus()) {

                    case "O":
                        imgEtatAttr.setImageResource(R.drawable.open);
                        etatAttr.setText(R.string.ouvertAttr);
                        linearEtatAttr.setBackgroundColor(getResources().getColor(R.color.fluide));
                        break;

                    case "F":
                        imgEtatAttr.setImageResource(R.drawable.close);
                        etatAttr.setText(R.string.fermeAttr);
                        linearEtatAttr.setBackgroundColor(getResources().getColor(R.color.dense));
                        break;

                    case "P":
                        imgEtatAttr.setImageResource(R.drawable.planned);
                        etatAttr.setText(R.string.prevuAttr);
                        linearEtatAttr.setBackgroundColor(getResources().getColor(R.color.modere));
                        break;

                    case "null":
                        imgEtatAttr.setImageResource(R.drawable.close);
                        etatAttr.setText(R.string.fermeAttr);
                        linearEtatAttr.setBackgroundColor(getResources().getColor(R.color.dense));
                }
                // getIdentifier returns 0 when no drawable has that name.
                id = getResources().getIdentifier(img + "_selected", "drawable", getPackageName());
                iv.setImageDrawable(getResources().getDrawable(id));
                // Shown anchored to the bottom of the window, whatever the marker's position.
                pwAttraction.showAtLocation(v, Gravity.BOTTOM, 0, 0);
               idImage = getResources().getIdentifier(img, "drawable", getPackageName());
                detector.setTapOnMapUnselectImage(iv, idImage);

                fermerAttr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int idImage = getResources().getIdentifier(img, "drawable", getPackageName());
                        iv.setImageDrawable(getResources().getDrawable(idImage));
                        pwAttraction.dismiss();
                    }
                });
            }
        });

        relativeLayout2.addView(iv);
        itemList.add(iv);
        itemMap.put(iv, xy);
    }

    /**
     * Puts the plain status icon back on every attraction marker and on its paired view, pairing
     * each itemList entry with duoListAttraction by index.
     */
    private void deselectAllItems(){
        for(int i = 0; i<duoListAttraction.size(); i++){
            switch(duoListAttraction.get(i).first.getStatus()){
                case "O":
                    itemList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.attr_ouvert));
                    duoListAttraction.get(i).second.setImageDrawable(getResources().getDrawable(R.drawable.attr_ouvert));
                    break;
                case "F":
                    itemList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.attr_ferme));
                    duoListAttraction.get(i).second.setImageDrawable(getResources().getDrawable(R.drawable.attr_ferme));
                    break;
                case "P":
                    itemList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.attr_prevu));
                    duoListAttraction.get(i).second.setImageDrawable(getResources().getDrawable(R.drawable.attr_prevu));
                    break;
                default:
                    itemList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.attr_ferme));
                    duoListAttraction.get(i).second.setImageDrawable(getResources().getDrawable(R.drawable.attr_ferme));
                    break;
            }
        }
    }

    /**
     * Repositions and resizes every marker for the current zoom and displayed plan size. The
     * marker size is size divided by the zoom, with a floor of size / 2.5; with size 50 and zoom
     * 4, 12.5 is raised to 20. The stored coordinate minus a quarter of that size is scaled as in
     * the add methods.
     */
    public void updateMarkers() {
        for (Map.Entry<ImageView, Pair<Float, Float>> item: itemMap.entrySet()) {
            // Assumes every marker's layout params are RelativeLayout params, as children of
            // relativeLayout2.
            RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) item.getKey().getLayoutParams();
            float f = size/zoomLayout.getZoom();

            if (f < size/2.5) {
                f = size/2.5f;
            }
            // This local value shadows the field and follows the zoom-dependent marker size.
            float midSize = f/4;

            params.height = params.width = (int) f;

            Drawable d;
            if(parc.equals("Aqualand")) {
                d = getResources().getDrawable(R.drawable.plan_aqualand);
            }
            else{
                d = getResources().getDrawable(R.drawable.plan_walygator);
            }

            int h = d.getIntrinsicHeight();
            int w = d.getIntrinsicWidth();

            float density = getResources().getDisplayMetrics().density;
            xt = (((item.getValue().first) - midSize) / 1.5f) * density;
            xt = xt / (w/width);
            yt = (((item.getValue().second) - midSize) / 1.5f) * density;
            yt = yt / (h/height);

            params.setMargins((int) (xt), (int) (yt), 0, 0);
            item.getKey().setLayoutParams(params);
        }
    }

    /**
     * Only "Aqualand" and "Walygator" set a toolbar colour; another park name keeps the layout
     * default.
     */
    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.titleToolbar);
        title.setText(getResources().getString(R.string.titlePlan));
        if (parc.equals("Aqualand")) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
        } else if (parc.equals("Walygator")) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
        }
        title.setTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Any missing extra comes back null, and parc is later compared with equals, so the PARK extra
     * has to be present.
     */
    private void getInfosIntent() {

        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        parc = getIntent().getStringExtra("PARK");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds one marker per attraction in list order, so the loop index becomes the view id and the
     * popup lookup index.
     */
    private void setAttractionsMarker() {
        Log.d("NBATTR", "" + duoListAttraction.size());
        for (int i = 0; i < duoListAttraction.size(); i++) {
            addMarkerAttr(duoListAttraction.get(i).first.getStatus(), (duoListAttraction.get(i).first.getPlanX() - midSize), (duoListAttraction.get(i).first.getPlanY() - midSize), i);

        }
    }
    /**
     * Sends a location request for the site; the reply also reaches OnSocketCompleted, which only
     * acts on GET_INFO_MAP_PARK replies.
     */
    private void getApproximativeLoc(GeoPoint geoPoint){
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageGeolocPlan(ConstantCore.SITE_ID, geoPoint.getLatitude(), geoPoint.getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("PlanActivity", "message : " + message);
        new ObriniaClient(PlanAttractionActivity.this, getApplicationContext()).execute(message);
    }

    /**
     * If building the message fails, the null message is still logged and passed to the client.
     */
    private void getInfos(){
        String message=null;
        try {
            message = ObriniaHelpers.generateMessageGetInfoMapPark(partnerId, uid,
                ConstantCore.SITE_ID, parc);
        } catch (JSONException e) {
                e.printStackTrace();
            }
        Log.d("PlanActivity","message : "+message);
        new ObriniaClient(PlanAttractionActivity.this,getApplicationContext()).execute(message);
    }

    @Override
    public void OnSocketCompleted(String message) {
        if (message != null) {
            try {
                JSONObject messageJSON = new JSONObject(message);
                Log.d("MainAttractions", "response : " + messageJSON.toString());
                Boolean status = messageJSON.getBoolean("Status");
                Log.d("MainAttractions", "status : " + status);

                if (status) {
                    if (messageJSON.get("Function").equals("GET_INFO_MAP_PARK")) {

                        JSONObject response = new JSONObject(message);
                        // MAP_ATTRACTION is read as a string and parsed again as an array.
                        JSONArray attDetails = new JSONArray(response.getString("MAP_ATTRACTION"));
                        for (int i = 0; i < attDetails.length(); i++) {
                            JSONObject detail = new JSONObject(attDetails.get(i).toString());
                            String name = detail.getString("Name");
                            String statusAttr = detail.getString("Status");
                            String etat;
                            int x_plan = 0, y_plan = 0;
                            // A "null" Plan_XY leaves the point at (0, 0), the plan's top-left
                            // corner.
                            if (!detail.getString("Plan_XY").equals("null")) {
                                x_plan = detail.getJSONArray("Plan_XY").getInt(0);
                                y_plan = detail.getJSONArray("Plan_XY").getInt(1);
                            }
                            // An attraction whose status is "null" is treated as open.
                            if (statusAttr.equals("null")) {
                                etat = "O";
                            } else {
                                etat = statusAttr;
                            }
                            // The placeholder strings fill Attraction fields this screen does not
                            // display.
                            Attraction attr = new Attraction(name, "categorie", "description", "date", "image", parc, x_plan, y_plan, "secteur", etat);
                            listAttractions.add(attr);
                            duoListAttraction.add(new Pair<Attraction, ImageView>(attr, new ImageView(PlanAttractionActivity.this)));
                        }
                        JSONArray photoStat = new JSONArray(response.getString("PHOTOSTATION_ATTRACTION"));
                        for (int i = 0; i < photoStat.length(); i++) {
                            JSONObject detail = new JSONObject(photoStat.get(i).toString());
                            String name = detail.getString("Name");
                            int x_plan = 0, y_plan = 0;
                            if (!detail.getString("Plan_XY").equals("null")) {
                                x_plan = detail.getJSONArray("Plan_XY").getInt(0);
                                y_plan = detail.getJSONArray("Plan_XY").getInt(1);
                            }
                            // Photo points are placed as they are parsed, using the loop index as
                            // their list position.
                            addMarkerPhotoPoint(name, x_plan, y_plan, i);
                        }

                        // Attraction markers are added only after every attraction has been
                        // parsed, and the map is shown once all markers exist.
                        setAttractionsMarker();
                        chargement.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }
                }
                } catch(JSONException e){
                    Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
