/*
 * Lets the user edit their profile fields and photo, and ask for a password reset. onCreate fills
 * the form from the launching Intent and keeps the received values as a baseline, which modifyInfo
 * compares against to decide whether leaving asks for confirmation. A new photo comes from the
 * camera or the gallery, goes through a square uCrop crop, and is shown in imageProfil with
 * imageEdit set. Saving validates the form, then sends updateProfil and, if imageEdit, updatePhoto
 * through ObriniaClient; each reply reaches OnSocketCompleted. The password reset is a separate
 * direct OkHttp POST run by a one-shot AsyncTask.
 */
package com.obrinia.profil.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.yalantis.ucrop.UCrop;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.profil.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnSocketCompleted so the ObriniaClient tasks created with this activity can hand
 * their replies back to OnSocketCompleted.
 */
public class ModifProfilActivity extends AppCompatActivity implements OnSocketCompleted {

    private Toolbar toolbar ;
    LinearLayout adresse ;
    LinearLayout modifCoordonnees ;
    LinearLayout motdepasse ;
    LinearLayout blocPseudo;
    private Button btnResetMdp;
    private Button btnSaveProfile;
    private FloatingActionButton btnEditPhoto;
    private LinearLayout blocCoord;
    private LinearLayout blocProfil;
    LinearLayout linearTitreCoord;
    LinearLayout linearTitreAdresse;
    LinearLayout linearTitreMdp;
    private TextView titleToolbar;
    TextView modifTvCoord;
    TextView tvAdresse ;
    TextView tvMdp ;
    ImageView modifImgCoord;
    ImageView imgAdresse ;
    ImageView imgMdp;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int PICK_IMAGE_GALLERY_REQUEST_CODE = 1889;
    /**
     * FileProvider content URI of the file the camera is told to write; set in cameraIntent and
     * cropped when CAMERA_REQUEST returns RESULT_OK.
     */
    private Uri photoURI;
    private Uri imageUri;
    private CircleImageView imageProfil;
    /**
     * Absolute path of the camera target file, set by createImageFile.
     */
    String currentPhotoPath;

    private EditText nom;
    private EditText prenom;
    private EditText pseudo;
    private EditText telephone;
    private EditText adresse1;
    private EditText adresse2;
    private EditText ville;
    private EditText codePostal;
    private EditText pays;

    /**
     * Values as received from the Intent. lastName, firstName and the fields ending in O are the
     * baseline for modifyInfo; email, partnerId and uid are sent unchanged with each update.
     */
    private String lastName;
    private String firstName;
    private String pseudoO;
    private String email;
    private String partnerId;
    private String uid;
    private String parc;
    private String adresse1O;
    private String adresse2O;
    private String villeO;
    private String codePostalO;
    private String paysO;
    private String phoneO;
    /**
     * Base64 JPEG built by updatePhoto; it is decoded again in OnSocketCompleted once the server
     * confirms UPDATE_PHOTO.
     */
    private String photo;
    /**
     * URI of the crop output file, set in beginCrop and loaded into imageProfil when the crop
     * returns RESULT_OK.
     */
    private Uri destinationCropUri;

    protected Uri filePath = null;
    /**
     * Decides whether saving also sends updatePhoto and whether leaving asks for confirmation.
     * beginCrop sets it to true; starting a new camera or gallery pick resets it to false.
     */
    protected boolean imageEdit = false;

    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor editor;

    //Json
    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Written by taskResetMdp on its background thread; retour stays null when the call throws,
     * and onPostExecute treats null as a failure.
     */
    private Response response = null;
    private String retour = null;
    private OkHttpClient httpClient = new OkHttpClient();

    //spinner
    private Spinner activite1;
    private Spinner activite2;
    ArrayAdapter<CharSequence> adapter;

    /**
     * A single AsyncTask instance, which Android lets execute only once; the reset button checks
     * its status for that reason.
     */
    @SuppressLint("StaticFieldLeak")
    final AsyncTask<String, Void, String> taskResetMdp = new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... params) {
            // The reset request goes straight to the API host with OkHttp, not through
            // ObriniaClient.
            String postUrl = ConstantCore.API_HOST;

            // Request body: the REQUEST_RESETPASSWORD function, the app id and the email received
            // from the Intent.
            JSONObject postdata = new JSONObject();
            try {
                postdata.put("Function", "REQUEST_RESETPASSWORD");
                postdata.put("APP_ID", ConstantCore.APP_ID);
                postdata.put("EMAIL", email);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(JSON, String.valueOf(postdata));
            Request request = new Request.Builder()
                    .url(postUrl)
                    .post(body)
                    .build();

            try {
                // Runs synchronously, which is allowed here because doInBackground runs off the
                // main thread; string() reads the whole reply body.
                response = httpClient.newCall(request).execute();
                retour = response.body().string();

            } catch (IOException e) {
                // On an IOException retour keeps its null value, so the user sees the service
                // error toast.
                Log.d("connexionObrinia", e.getMessage());
            }
            return retour;
        }

        // Shows the confirmation whatever the server returned; a failed call shows the service
        // error.
        protected void onPostExecute(String result) {
            Toast.makeText(ModifProfilActivity.this,getResources().getString(result != null ? R.string.reset_password : R.string.service_problem),Toast.LENGTH_SHORT).show();
        }

    };


    @Override
    protected void attachBaseContext(Context base) {
        // Builds a context whose locale is the language tag saved under ConstantCore.LANGUAGE, so
        // every resource this activity loads resolves in that language.
        Configuration overrideConfiguration = new Configuration();
        SharedPreferences mPref = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        overrideConfiguration.setLocale(Locale.forLanguageTag(mPref.getString(ConstantCore.LANGUAGE,"")));
        super.attachBaseContext(base.createConfigurationContext(overrideConfiguration));
        // Makes code and resources from split modules installed by Play Core available to this
        // activity.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modif_profil);

        // Order matters: getUI finds the views that getInfosIntent and setUI write to, and
        // getInfosIntent sets parc before setUI and the toolbar colouring read it.
        getUI();
        placeToolbar();
        getInfosIntent();
        setUI();

        // Only the two park names tested here recolour the toolbar; any other value keeps the
        // layout's colour.
        if(parc.equals("Aqualand")) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
        } else if(parc.equals("Walygator")) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
        }
        titleToolbar.setTextColor(getResources().getColor(R.color.colorWhite));

        // The three section headers reuse one layout, so each gets its own icon, tint and title
        // here.
        modifImgCoord.setImageDrawable(getDrawable(R.drawable.profil));
        modifImgCoord.setColorFilter(getResources().getColor(R.color.iconTitleProfil));
        modifTvCoord.setText(getString(R.string.coordonnees));

        imgAdresse.setImageDrawable(getResources().getDrawable(R.drawable.home_white));
        imgAdresse.setColorFilter(getResources().getColor(R.color.iconTitleProfil));
        tvAdresse.setText(getResources().getString(R.string.adresse));

        imgMdp.setImageDrawable(getDrawable(R.drawable.mdp_white));
        imgMdp.setColorFilter(getResources().getColor(R.color.iconTitleProfil));
        tvMdp.setText(getString(R.string.mdp));

        // The editor is kept for OnSocketCompleted, which saves the gallery path of the new photo.
        mSharedPref = getApplicationContext().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        editor = mSharedPref.edit();

        btnResetMdp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second execute on a running or finished AsyncTask throws
                // IllegalStateException. So after the first request, later clicks only show the
                // confirmation toast again.
                if (!(taskResetMdp.getStatus() == AsyncTask.Status.RUNNING) && !(taskResetMdp.getStatus() == AsyncTask.Status.FINISHED)) {
                    // AsyncTask.execute must be called on the main thread; the click listener
                    // already runs there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            taskResetMdp.execute("Do task");
                        }
                    });
                } else {
                    Toast.makeText(ModifProfilActivity.this,getResources().getString(R.string.reset_password),Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnEditPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is needed before choosing a picture. A denial leads to a
                // request with code 102, and onRequestPermissionsResult opens selectImage once it
                // is granted; both branches make the same request.
                if (ContextCompat.checkSelfPermission(ModifProfilActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ModifProfilActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(ModifProfilActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                    } else {
                        // No explanation needed; request the permission
                        ActivityCompat.requestPermissions(ModifProfilActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);

                    }
                } else {
                    selectImage();
                }
            }
        });

        btnSaveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both requests are sent through ObriniaClient, and each reply arrives in
                // OnSocketCompleted.
                if(validateForm()) {
                    // Both calls only start asynchronous tasks, so finish runs without waiting for
                    // either reply.
                    updateProfil();
                    if(imageEdit) {
                        Log.d("PROFIL","update photo");
                        updatePhoto();
                    }
                    // Closes the screen only once the form is valid; otherwise the errors show.
                    finish();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow behaves like back: a dialog appears only when modifyInfo
            // reports a change.
            if (modifyInfo()){

                confirmRetour(this);

            }
            else finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Log.d("SALUT","je passe 1");
        if (modifyInfo()) {
            Log.d("SALUT","je passe");
            confirmRetour(this);
        }
        else finish();
    }

    /**
     * Shows a quit dialog: Yes finishes the activity, and No just closes the dialog so the edits
     * stay.
     */
    public void confirmRetour(Context context)
    {
        AlertDialog.Builder builder= new AlertDialog.Builder(context);

        builder.setPositiveButton(R.string.dialog_box_yes,new  DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });

        builder.setNegativeButton(R.string.dialog_box_no,new  DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setMessage(R.string.dialog_box_quitter_texte).setTitle(R.string.dialog_box_quitter_titre);

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Compares each baseline value from the Intent with the current field text, plus imageEdit.
     * For example, a phone changed from 0600 to 0601 makes it return true. Email is not compared
     * because this screen has no email field.
     */
    protected boolean modifyInfo(){
        boolean result;
        if (!lastName.equals(nom.getText().toString())||
                !firstName.equals(prenom.getText().toString())||
                !pseudoO.equals(pseudo.getText().toString())||
                !adresse1O.equals(adresse1.getText().toString())||
                !adresse2O.equals(adresse2.getText().toString())||
                !villeO.equals(ville.getText().toString())||
                !codePostalO.equals(codePostal.getText().toString())||
                !phoneO.equals(telephone.getText().toString())||
                !paysO.equals(pays.getText().toString())||
                imageEdit ){
            result = true;
        }
        else result = false;
        return result;
    }

    /**
     * The three header blocks share the child ids linearTitre, tvTitre and imgTitre, so each child
     * is looked up inside its own container, not across the whole activity.
     */
    private void getUI(){
        imageProfil = findViewById(R.id.imgTourismHr);
        nom = findViewById(R.id.nom);
        prenom = findViewById(R.id.prenom);
        pseudo = findViewById(R.id.pseudo);
        telephone = findViewById(R.id.telephone);
        adresse1 = findViewById(R.id.adresse1);
        adresse2 = findViewById(R.id.adresse2);
        ville = findViewById(R.id.ville);
        codePostal = findViewById(R.id.codePostal);
        pays = findViewById(R.id.pays);
        btnResetMdp = findViewById(R.id.btnResetMdp);
        btnSaveProfile = findViewById(R.id.btnSaveProfile);
        btnEditPhoto = findViewById(R.id.btnEdit);
        blocCoord = findViewById(R.id.blocCoord);
        blocProfil = findViewById(R.id.blocProfil);
        modifCoordonnees = findViewById(R.id.coordonneesTitle);
        linearTitreCoord = modifCoordonnees.findViewById(R.id.linearTitre);
        modifTvCoord = modifCoordonnees.findViewById(R.id.tvTitre);
        modifImgCoord = modifCoordonnees.findViewById(R.id.imgTitre);
        adresse = findViewById(R.id.addressModifTitle);
        linearTitreAdresse = adresse.findViewById(R.id.linearTitre);
        tvAdresse = adresse.findViewById(R.id.tvTitre);
        imgAdresse = adresse.findViewById(R.id.imgTitre);
        motdepasse = findViewById(R.id.pwdModifTitle);
        linearTitreMdp = motdepasse.findViewById(R.id.linearTitre);
        tvMdp = motdepasse.findViewById(R.id.tvTitre);
        imgMdp = motdepasse.findViewById(R.id.imgTitre);
        blocPseudo = findViewById(R.id.blocPseudo);


    }

    /**
     * Chooses the button, block and header colours from parc; every value other than the one
     * tested gets the second palette.
     */
    private void setUI() {
        if (parc.equals("Aqualand")) {
            btnResetMdp.setBackgroundTintList(getResources().getColorStateList(R.color.bleuClairAqualand));
            btnSaveProfile.setBackgroundTintList(getResources().getColorStateList(R.color.bleuFonceAqualand));
            blocProfil.setBackgroundTintList(getResources().getColorStateList(R.color.bleuClairAqualand));
            blocCoord.setBackgroundTintList(getResources().getColorStateList(R.color.bleuClairAqualand));
            linearTitreAdresse.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
            linearTitreMdp.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
            linearTitreCoord.setBackgroundColor(getResources().getColor(R.color.bleuFonceAqualand));
        } else {
            btnResetMdp.setBackgroundTintList(getResources().getColorStateList(R.color.vertClairWalygator));
            btnSaveProfile.setBackgroundTintList(getResources().getColorStateList(R.color.vertFonceWalygator));
            blocProfil.setBackgroundTintList(getResources().getColorStateList(R.color.vertClairWalygator));
            blocCoord.setBackgroundTintList(getResources().getColorStateList(R.color.vertClairWalygator));
            linearTitreAdresse.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
            linearTitreMdp.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
            linearTitreCoord.setBackgroundColor(getResources().getColor(R.color.vertFonceWalygator));
        }
        // Applied after either palette, so the reset button text is white for every park.
        btnResetMdp.setTextColor(getResources().getColor(R.color.colorWhite));


    }

    /**
     * Enabling home-as-up makes the toolbar arrow send android.R.id.home, which
     * onOptionsItemSelected handles.
     */
    private void placeToolbar(){
        toolbar = findViewById(R.id.toolbar);
        titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleProfil));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Copies the Intent extras into the fields and keeps the same extras as the baseline for
     * modifyInfo.
     */
    private void getInfosIntent(){
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        parc = getIntent().getStringExtra("PARK");
        nom.setText(lastName);
        prenom.setText(firstName);
        telephone.setText(getIntent().getStringExtra("TEL"));
        adresse1.setText(getIntent().getStringExtra("ADDR1"));
        adresse2.setText(getIntent().getStringExtra("ADDR2"));
        ville.setText(getIntent().getStringExtra("VILLE"));
        codePostal.setText(getIntent().getStringExtra("CP"));
        pays.setText(getIntent().getStringExtra("PAYS"));
        pseudo.setText(getIntent().getStringExtra("PSEUDO"));
        // For this one site id the pseudo block is hidden.
        if (ConstantCore.SITE_ID.equals("52")) {
            blocPseudo.setVisibility(View.GONE);
        }
        adresse1O = getIntent().getStringExtra("ADDR1");
        adresse2O = getIntent().getStringExtra("ADDR2");
        villeO = getIntent().getStringExtra("VILLE");
        codePostalO = getIntent().getStringExtra("CP");
        paysO = getIntent().getStringExtra("PAYS");
        phoneO = getIntent().getStringExtra("TEL");
        pseudoO = getIntent().getStringExtra("PSEUDO");

        // ProfilActivity.decodedPhoto holds the current photo bytes. When it is empty, the
        // layout's default image stays.
        if (ProfilActivity.decodedPhoto.length != 0) {
            Bitmap decodedImage = BitmapFactory.decodeByteArray(ProfilActivity.decodedPhoto, 0, ProfilActivity.decodedPhoto.length);
            imageProfil.setImageBitmap(decodedImage);
        }


    }

    //Socket action
    @Override
    public void OnSocketCompleted(String reply) {
        // A null reply means the request failed, so it gets the same service error toast as a
        // failed status.
        if(reply!=null){

            JSONObject response = null;
            try {
                response = new JSONObject(reply);
                Log.d("ModifProfilActivity", "response : " + response.toString());
                // A missing STATUS or Function key throws JSONException, which shows the service
                // error toast.
                boolean status = response.getBoolean("STATUS");
                Log.d("ModifProfilActivity","status : "+status);
                String function = response.getString("Function");
                Log.d("ModifProfilActivity","function : "+function);

                if(status) {
                    if(function.equals("UPDATE_PHOTO")) {
                        // Decodes the Base64 held in photo, which updatePhoto built, not any image
                        // data from the reply.
                        byte[] imageAsBytes = Base64.decode(photo, Base64.NO_WRAP);
                        Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

                        // insertImage adds the bitmap to the shared gallery and returns the new
                        // entry's URI string, or null if it fails. That string is what gets saved
                        // under YST_PATH_IMAGE_PROFIL.
                        String chemin = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bmp, null, null);
                        Log.d("PROFIL","path mediastore = " + chemin);
                        editor.putString(ConstantCore.YST_PATH_IMAGE_PROFIL, chemin);
                        editor.apply();
                    }
                    // Each successful reply gets this toast, so a save with a photo shows it
                    // twice.
                    Toast.makeText(this,getString(R.string.changesMade),Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
            }

        }
        else {
            Toast.makeText(this,getResources().getString(R.string.service_problem),Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch handles one step of the photo flow: camera or gallery source, then the uCrop
        // result.
        switch (requestCode){
            case CAMERA_REQUEST :
                try {
                    // The camera wrote its picture to photoURI, which was passed as EXTRA_OUTPUT,
                    // so the result Intent is not read. A cancelled capture wrote nothing to crop.
                    if (resultCode == RESULT_OK)
                        beginCrop(photoURI);
                    Log.d("PROFIL","img edit = " + imageEdit);
                }
                catch ( Exception e) {
                    e.printStackTrace();
                }

                break;
            case PICK_IMAGE_GALLERY_REQUEST_CODE:
                // A cancelled pick returns null data, so nothing is cropped. The result code is
                // not checked.
                if (data != null) {
                    beginCrop(data.getData());
                    Log.d("PROFIL","pick gallery crop");

                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // destinationCropUri was set in beginCrop, when the crop was launched. Every
                    // crop writes that same file, and the view reloads a URI only when it changes.
                    imageProfil.setImageURI(null);
                    imageProfil.setImageURI(destinationCropUri);
                    imageEdit = true;
                    Log.d("PROFIL","request crop");
                } else {
                    // Non-OK crop results go to handleCrop; a RESULT_ERROR there shows uCrop's
                    // error message, and a cancel only logs.
                    handleCrop(resultCode, data);
                }
                break;
            case UCrop.RESULT_ERROR:
                handleCrop(resultCode, data);
                Log.d("PROFIL","result error crop");

                break;
        }
    }



    /**
     * Launches uCrop from source into a fixed file named cropped in the app cache, so each crop
     * overwrites the last one. The 1:1 ratio makes the result square, matching the circular
     * profile view.
     */
    private void beginCrop(Uri source) {
        Uri destination ;
        destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        UCrop.of(source, destination)
                .withAspectRatio(1f, 1f)
                .start(this);
        // imageEdit is set as soon as the crop starts, before the crop result arrives.
        imageEdit = true;
        Log.d("PROFIL","dest uri = " + destination + " detcropuri = "+destinationCropUri);
        // Stored after start returns; the crop result arrives later through onActivityResult,
        // which reads this field.
        destinationCropUri = destination;
        Log.d("PROFIL","dest uri = " + destination + " detcropuri = "+destinationCropUri);
        Log.d("PROFIL","begin crop");
    }

    /**
     * On RESULT_OK shows the URI uCrop reports and marks the image as edited; on RESULT_ERROR
     * shows the message of uCrop's Throwable in a toast.
     */
    private void handleCrop(int resultCode, Intent result){
        if(resultCode == RESULT_OK){
            filePath = UCrop.getOutput(result);
            imageProfil.setImageURI(filePath);
            imageEdit = true;

        }
        else if(resultCode == UCrop.RESULT_ERROR){
            Toast.makeText(this, UCrop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
        Log.d("PROFIL","handle crop");
    }

    /**
     * Offers camera, gallery or cancel and compares the chosen item by its localised text. The
     * camera option needs CAMERA permission; otherwise it asks with code 101, and
     * onRequestPermissionsResult starts the camera once it is granted.
     */
    private void selectImage() {

        final CharSequence[] items = {getString(R.string.camera), getString(R.string.gallery), getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(ModifProfilActivity.this);
        builder.setTitle(getString(R.string.camera));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.camera))) {
                    if (ContextCompat.checkSelfPermission(ModifProfilActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(ModifProfilActivity.this,
                                Manifest.permission.CAMERA)) {
                            ActivityCompat.requestPermissions(ModifProfilActivity.this, new String[]{Manifest.permission.CAMERA}, 101);
                        } else {
                            // No explanation needed; request the permission
                            ActivityCompat.requestPermissions(ModifProfilActivity.this, new String[]{Manifest.permission.CAMERA}, 101);

                        }
                    } else {
                        // Reset before launching, so imageEdit turns true again only when
                        // beginCrop starts a crop for the new picture.
                        imageEdit = false;
                        cameraIntent();
                    }


                } else if (items[item].equals(getString(R.string.gallery))) {
                    imageEdit = false;
                    openImagesDocument();

                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * Asks for any openable image, and on KitKat and later narrows the choice to JPEG and PNG
     * through EXTRA_MIME_TYPES.
     */
    private void openImagesDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            intent.putExtra( Intent.EXTRA_MIME_TYPES, new String[] { "image/jpeg", "image/png" } );
        }
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_GALLERY_REQUEST_CODE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 101 comes from the camera option and 102 from the photo button. Empty grantResults,
        // as when the request is interrupted, count as a denial.
        if(requestCode == 101) {

            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                imageEdit = false;
                cameraIntent();
            } else{
                Toast.makeText(this,getResources().getString(R.string.permissionCamera),Toast.LENGTH_SHORT).show();
            }

        }
        else if(requestCode == 102) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // With storage granted, the picture chooser opens again, as if the button had been
                // pressed.
                selectImage();
            } else{
                Toast.makeText(this,getResources().getString(R.string.galleryPermission),Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Starts the camera only when an app can handle ACTION_IMAGE_CAPTURE and the target file was
     * made; otherwise nothing happens.
     */
    private void cameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority, package name plus .fileprovider, must match a provider declared
                // for the app; the URI lets the camera app write into the file through
                // EXTRA_OUTPUT.
                photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".fileprovider",
                        photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);

            }

        }
    }

    /**
     * Builds a path in the public Pictures directory named profil_ plus a timestamp to the second,
     * so two captures in the same second share a name. The file itself is not created here, so the
     * logged length is 0 for a new name.
     */
    private File createImageFile() throws IOException {
        // Create an image file name

        String imageFileName = "profil_"+new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, imageFileName);
        Log.d("PROFIL","taille img = "+image.length());
        currentPhotoPath = image.getAbsolutePath();
        Log.d("PROFIL","chemin = "+currentPhotoPath);
        return image;
    }

    /**
     * Checks every field instead of stopping at the first error, so each empty field shows its
     * error at once; setError(null) clears an error from an earlier attempt. For example, an empty
     * last name, first name A and an empty pseudo give false with two errors shown.
     */
    private boolean validateForm() {
        boolean valid = true;

        String nom = this.nom.getText().toString();
        if (TextUtils.isEmpty(nom)) {
            this.nom.setError("Required.");
            valid = false;
        } else {
            this.nom.setError(null);
        }


        String prenom = this.prenom.getText().toString();
        if (TextUtils.isEmpty(prenom)) {
            this.prenom.setError("Required.");
            valid = false;
        } else {
            this.prenom.setError(null);
        }

        String pseudo = this.pseudo.getText().toString();
        if (TextUtils.isEmpty(pseudo)) {
            this.pseudo.setError("Required.");
            valid = false;
        } else {
            this.pseudo.setError(null);
        }


        return valid;
    }


    /**
     * The ObriniaClient gets this activity as its callback, so its reply arrives in
     * OnSocketCompleted.
     */
    private void updateProfil(){
        String message = null;
        try {
            // Sends the edited fields together with email, partnerId and uid, which come unchanged
            // from the intent. message stays null if building the message throws.
            message = ObriniaHelpers.generateMessageUpdateAccount(
                    prenom.getText().toString(),
                    nom.getText().toString(),
                    pseudo.getText().toString(),
                    adresse1.getText().toString(),
                    adresse2.getText().toString(),
                    codePostal.getText().toString(),
                    ville.getText().toString(),
                    pays.getText().toString(),
                    email,
                    telephone.getText().toString(),
                    partnerId,
                    uid,
                    ConstantCore.APP_ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ModifProfilActivity", "message : " + message);

        ObriniaClient task = new ObriniaClient(this, getApplicationContext());
        task.execute(message);


    }


    private void updatePhoto(){
        String message = null ;
        try {
            // Uses the bitmap shown in imageProfil, the cropped picture once a crop has loaded, so
            // the view's drawable must be a BitmapDrawable.
            Bitmap bmp=((BitmapDrawable)imageProfil.getDrawable()).getBitmap();
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            // Quality 100 gives the largest JPEG; NO_WRAP keeps the Base64 on one line, and
            // OnSocketCompleted decodes it with the same flag.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArrayImages=baos.toByteArray();
            photo = Base64.encodeToString(byteArrayImages, Base64.NO_WRAP);



            message = ObriniaHelpers.generateMessageUpdatePhoto(photo,partnerId,uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ModifProfilActivity", "message : " + message);

        ObriniaClient task = new ObriniaClient(this, getApplicationContext());
        task.execute(message);

    }

}
