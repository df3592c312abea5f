/*
 * Robolectric tests for the profile screen and its edit form, run against the local test server
 * that setUp points the app at. setUp creates a fresh account for each test, and openProfile
 * reaches the profile through the park home's drawer and waits for it to load. The tests then read
 * the server's state, its outbox and the stored preferences to check what the app sent. A picture
 * change goes through three steps: a choice dialog, an activity result, then the crop step.
 * chooseInDialog picks the dialog item, forResult finds the pending request, and crop plays the
 * cropping screen's part by copying a real PNG into its output URI.
 */
package com.obrinia.profil;

import static com.obrinia.test.ParkTestSupport.await;
import static com.obrinia.test.ParkTestSupport.withDemoExtras;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.profil.activity.ModifProfilActivity;
import com.obrinia.profil.activity.ProfilActivity;
import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivityWalygator;
import com.obrinia.walygator_aqualand_agen.domain.Constant;
import com.squareup.picasso.PicassoProvider;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Each test works on an account of its own, so the demo account keeps its details and password. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProfilJobTest.FileImageDecoder.class)
public class ProfilJobTest {

    /** ImageView.setImageURI decodes the file as a phone would: legacy ImageDecoder lacks this SDK 35 entry. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
        }
    }

    /**
     * Both are set in setUp for the current test only; openProfile passes them as extras and uid
     * is the key for server state lookups.
     */
    private String uid;
    private String email;

    /**
     * The server is started and the app pointed at it before launchApp, so the splash screen picks
     * up the test server's address; PicassoProvider is set up here so the Picasso loads in the
     * screens can run.
     */
    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // System.nanoTime makes each run's address differ, so tests sharing one server create
        // separate accounts.
        email = "profil" + System.nanoTime() + "@park.test";
        // The CREATE_ACCOUNT reply carries the new account's UID, which the tests use from here
        // on.
        uid = ParkTestSupport.post(new JSONObject().put("Function", "CREATE_ACCOUNT").put("EMAIL", email)
                .put("FIRSTNAME", "Lou").put("LASTNAME", "Roy")).getString("UID");
    }

    /** The profile item of the Walygator home's drawer, as the user opens it. */
    private ProfilActivity openProfile() {
        // withDemoExtras fills in the demo user, then the later putExtra calls replace its UID and
        // EMAIL with this test's account.
        HomeActivityWalygator home = Robolectric.buildActivity(HomeActivityWalygator.class,
                withDemoExtras(new Intent()).putExtra("UID", uid).putExtra("EMAIL", email)).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.itemProfil, 0);
        // getNextStartedActivity consumes the intent the drawer item started, so the profile is
        // built from exactly what the app sent.
        ProfilActivity profile = Robolectric.buildActivity(ProfilActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // await keeps idling the main looper for up to 15 seconds until the details layout is
        // visible, which the tests take as the account's details having loaded.
        await(() -> profile.findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
        return profile;
    }

    /**
     * The cast means the id must name a TextView or a subclass such as EditText.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Details and default picture, the reset-password mail, the edit screen's extras. */
    @Test
    public void profileDetailsResetPasswordAndEdit() throws Exception {
        ProfilActivity profile = openProfile();
        assertEquals("Lou Roy", text(profile, R.id.nomPrenom));
        assertEquals(email, text(profile, R.id.mailProfil));
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) profile.findViewById(R.id.imgTourismHr)).getDrawable();
        // getCreatedFromResId proves the bitmap came from the photo_de_profil drawable, the
        // picture shown when the new account has no photo.
        assertEquals(R.drawable.photo_de_profil, shadowOf(picture.getBitmap()).getCreatedFromResId());

        // The hash is read before the reset so the comparison below can show the server changed
        // the password.
        String before = ParkTestSupport.account(uid).getString("password_md5");
        profile.findViewById(R.id.btnResetMdp).performClick();
        await(() -> profile.getString(R.string.email_password_sent).equals(ShadowToast.getTextOfLatestToast()));
        JSONArray outbox = ParkTestSupport.outbox();
        // The newest outbox entry must be addressed to this account.
        assertEquals(email, outbox.getJSONObject(outbox.length() - 1).getString("to"));
        assertNotEquals(before, ParkTestSupport.account(uid).getString("password_md5"));
        // With the server out of reach, the request reports its failure.
        ProfilActivity unreachable = openProfile();
        // Nothing is expected to listen on loopback port 1, so the request fails; the finally
        // block restores the address so later openProfile calls and tests reach the server again.
        String server = ConstantCore.API_HOST;
        ConstantCore.API_HOST = "http://127.0.0.1:1/";
        try {
            unreachable.findViewById(R.id.btnResetMdp).performClick();
            await(() -> unreachable.getString(R.string.service_problem).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ConstantCore.API_HOST = server;
        }

        // This uses the first profile, whose started intents were not consumed by the reset
        // requests above.
        profile.findViewById(R.id.btnEditProfile).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivity();
        assertEquals(ModifProfilActivity.class.getName(), edit.getComponent().getClassName());
        ModifProfilActivity form = Robolectric.buildActivity(ModifProfilActivity.class, edit).setup().get();
        assertEquals("Roy", text(form, R.id.nom));
        assertEquals("Lou", text(form, R.id.prenom));
        assertEquals(uid, edit.getStringExtra("UID"));
        assertEquals("Walygator", edit.getStringExtra("PARK"));
        // Saved with the name emptied: the error shows and the screen stays.
        ((EditText) form.findViewById(R.id.nom)).setText("");
        // Saving with an empty name must set an error on the field and keep the form open.
        form.findViewById(R.id.btnSaveProfile).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.nom)).getError());
        assertFalse(form.isFinishing());
    }

    /**
     * Changed fields and a gallery picture through the crop step are saved; the server
     * keeps them, the profile shows them next time and the park home shows the stored picture.
     */
    @Test
    public void editedFieldsAndCroppedPictureAreSaved() throws Exception {
        ProfilActivity profile = openProfile();
        profile.findViewById(R.id.btnEditProfile).performClick();
        ModifProfilActivity form = Robolectric.buildActivity(ModifProfilActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.pseudo)).setText("lou47");
        ((EditText) form.findViewById(R.id.adresse1)).setText("3 place du Marché");
        ((EditText) form.findViewById(R.id.ville)).setText("Agen");
        ((EditText) form.findViewById(R.id.telephone)).setText("0611223344");

        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.btnEdit).performClick();
        chooseInDialog(form.getString(R.string.gallery));
        ShadowActivity.IntentForResult gallery = forResult(form);
        // The gallery request is wrapped in a chooser intent rather than sent directly.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The picked URI goes back as the result data, and the app answers by starting the crop
        // step that crop() checks.
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The cropped picture is the 96-pixel-wide default profile PNG, so a width of 96 shows the
        // form displays the crop's output.
        crop(form, picked, PROFILE_PICTURE, 96);

        // Toasts are reset so the count below covers only what the save produces.
        ShadowToast.reset();
        form.findViewById(R.id.btnSaveProfile).performClick();
        // The form finishes at once while the upload runs on a background thread, so the server
        // checks below wait for the second toast.
        assertTrue(form.isFinishing());
        await(() -> form.getString(R.string.changesMade).equals(ShadowToast.getTextOfLatestToast())
                && ShadowToast.shownToastCount() == 2);
        JSONObject stored = ParkTestSupport.account(uid);
        assertEquals("lou47", stored.getString("pseudo"));
        assertEquals("3 place du Marché", stored.getString("address1"));
        assertEquals("0611223344", stored.getString("phone"));
        // The photo arrives Base64-encoded without line breaks; after decoding, its first two
        // bytes are the JPEG start-of-image marker 0xFF 0xD8, so the PNG from the crop step was
        // sent as JPEG.
        byte[] sent = Base64.decode(stored.getString("photo"), Base64.NO_WRAP);
        assertTrue(sent[0] == (byte) 0xFF && sent[1] == (byte) 0xD8);
        // The app stores this path in its preferences; below it is registered as a content URI
        // that serves the uploaded bytes.
        String path = ParkTestSupport.prefs()
                .getString(Constant.YST_PATH_IMAGE_PROFIL, null);

        ProfilActivity again = openProfile();
        assertEquals("3 place du Marché", text(again, R.id.adresse1));
        assertEquals("lou47", text(again, R.id.pseudo));
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) again.findViewById(R.id.imgTourismHr)).getDrawable();
        // The reopened profile decodes the very bytes the server stored.
        assertArrayEquals(sent, shadowOf(shown.getBitmap()).getCreatedFromBytes());

        // The park home's drawer shows the picture that the phone's MediaStore keeps at that path.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(Uri.parse(path), new ByteArrayInputStream(sent));
        // Only UID replaces the demo extra here, which is enough for the drawer header to load the
        // stored picture.
        HomeActivityWalygator home = Robolectric.buildActivity(HomeActivityWalygator.class,
                withDemoExtras(new Intent()).putExtra("UID", uid)).setup().get();
        ImageView drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ivProfil);
        // The check compares the drawable's class name to PicassoDrawable, which shows Picasso has
        // set the picture from the registered stream.
        await(() -> drawer.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    /** A picture taken with the camera (into the file the app hands it) goes through the crop step too. */
    @Test
    public void cameraPictureGoesThroughTheCropStep() throws Exception {
        // A capture activity with the DEFAULT category is registered so the app's implicit
        // ACTION_IMAGE_CAPTURE intent resolves to a handler.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter captures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, captures);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // As on a phone, the shared picture folders are inside the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ProfilActivity profile = openProfile();
        profile.findViewById(R.id.btnEditProfile).performClick();
        ModifProfilActivity form = Robolectric.buildActivity(ModifProfilActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        form.findViewById(R.id.btnEdit).performClick();
        chooseInDialog(form.getString(R.string.camera));
        // A capture cancelled in the camera starts no crop.
        shadowOf(form).receiveResult(forResult(form).intent, Activity.RESULT_CANCELED, null);
        assertNull(forResult(form));

        form.findViewById(R.id.btnEdit).performClick();
        chooseInDialog(form.getString(R.string.camera));
        ShadowActivity.IntentForResult capture = forResult(form);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // EXTRA_OUTPUT is the URI the app made for the camera to write into; its authority shows
        // it is served by the app's file provider.
        Uri taken = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.obrinia.walygator_aqualand_agen.fileprovider", taken.getAuthority());
        // The camera answers with no data, so the app must crop from the URI it handed out.
        shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, null);
        crop(form, taken, PROFILE_PICTURE, 96);

        // A second picture, cropped into the same file, replaces the first on screen.
        form.findViewById(R.id.btnEdit).performClick();
        chooseInDialog(form.getString(R.string.gallery));
        Uri picked = Uri.parse("content://media/external/images/media/43");
        shadowOf(form).receiveResult(forResult(form).intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The second crop writes a 48-pixel-wide PNG, so a width of 48 rather than 96 shows the
        // new picture replaced the first.
        crop(form, picked, "src/main/res/drawable-nodpi/profil.png", 48);
    }

    /** The next activity started for a result (plain starts are listed there too, with -1). */
    static ShadowActivity.IntentForResult forResult(Activity activity) {
        // Entries with request code -1 are skipped until a real request remains; null means no
        // request for a result is left, which callers use to assert that nothing was started.
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && next.requestCode == -1);
        return next;
    }

    /**
     * The latest dialog must be an androidx AlertDialog; the item whose toString equals the label
     * is clicked with a view from the adapter, and an AssertionError reports a missing label.
     */
    static void chooseInDialog(String label) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /**
     * This path is relative to the working directory the tests run in; the file is 96 pixels wide.
     */
    static final String PROFILE_PICTURE = "src/main/res/drawable-nodpi/photo_de_profil.png";

    /** The crop step as the phone runs it: UCrop's screen writes the cropped picture and answers. */
    static void crop(ModifProfilActivity form, Uri source, String picture, int width) throws Exception {
        // The next request for a result must be UCrop's crop request, reading from the given
        // source.
        ShadowActivity.IntentForResult crop = forResult(form);
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(source, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The output URI's path is used as a file path, so the copy works only while the app hands
        // UCrop a file URI; REPLACE_EXISTING lets a second crop overwrite the first.
        Files.copy(Paths.get(picture), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // Idling lets the app handle the crop result before the displayed width is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width, ((ImageView) form.findViewById(R.id.imgTourismHr)).getDrawable().getIntrinsicWidth());
    }
}
