/*
 * Drives the bracelet screens end to end against the test server: naming and scanning a bracelet,
 * listing and deleting associated bracelets, and parsing the list reply by hand. setUp starts the
 * server, launches the app and stores the demo user before each test. Each screen is built with
 * Robolectric from the Intent that the previous screen started, as returned by awaitStarted.
 * Results are checked both on screen and in the server's state, which bracelet() searches. scanTag
 * turns the NFC foreground-dispatch registration into a tag-discovered Intent, and rows and
 * rowView lay out a RecyclerView so its view holders exist before they are read.
 */
package com.obrinia.walygator_aqualand_agen.nfc;

import static com.obrinia.test.ParkTestSupport.await;
import static com.obrinia.test.ParkTestSupport.awaitStarted;
import static com.obrinia.test.ParkTestSupport.withDemoExtras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.activity.MesPhotosActivity;
import com.obrinia.walygator_aqualand_agen.activity.nfc.ActivityEcranUnNFC;
import com.obrinia.walygator_aqualand_agen.activity.nfc.AssociationDoneActivity;
import com.obrinia.walygator_aqualand_agen.activity.nfc.AssociationFailActivity;
import com.obrinia.walygator_aqualand_agen.activity.nfc.AssocierBraceletActivity;
import com.obrinia.walygator_aqualand_agen.activity.nfc.AssocierPrenomActivity;
import com.obrinia.walygator_aqualand_agen.activity.nfc.BraceletsAssociesActivity;
import com.obrinia.walygator_aqualand_agen.domain.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Associating a bracelet, the associated bracelets, and the bracelet list's parsing. */
@RunWith(RobolectricTestRunner.class)
public class BraceletJobsTest {

    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
        ParkTestSupport.storeDemoUser();
    }

    @Test
    public void associateBraceletByNfcThenDoneOrFail() throws Exception {
        Activity home = Robolectric.buildActivity(ActivityEcranUnNFC.class,
                withDemoExtras(new Intent())).setup().get();
        // The association button on the NFC home screen must open the naming screen, whose Intent
        // is then used to build that screen.
        home.findViewById(R.id.btnAssocierBracelet).performClick();
        Intent toPrenom = awaitStarted();
        assertEquals(AssocierPrenomActivity.class.getName(), toPrenom.getComponent().getClassName());

        Activity prenom = Robolectric.buildActivity(AssocierPrenomActivity.class, toPrenom).setup().get();
        EditText field = prenom.findViewById(R.id.editPrenom);
        // A name made only of a comma, a colon and a quote counts as empty: the nomVide toast
        // shows and getNextStartedActivity is null, so no screen was started.
        field.setText(",:\"");
        prenom.findViewById(R.id.btnAssocierPrenom).performClick();
        assertEquals(prenom.getString(R.string.nomVide), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The braces are dropped and the accented letter is kept, so "Lé{o}" reaches the bracelet
        // screen as "Léo".
        field.setText("Lé{o}");
        prenom.findViewById(R.id.btnAssocierPrenom).performClick();
        Intent toBracelet = awaitStarted();
        assertEquals("Léo", toBracelet.getStringExtra("PRENOM"));

        // Bytes below 0x10 and above 0x7f: two lowercase digits each, in getId's order.
        byte[] id = {0x04, (byte) 0xa1, 0x3f, 0x00, (byte) 0xff};
        Intent toDone = scanTag(toBracelet, id);
        assertEquals(AssociationDoneActivity.class.getName(), toDone.getComponent().getClassName());
        // Traced: 0x04, 0xa1, 0x3f, 0x00 and 0xff give 04, a1, 3f, 00 and ff, joined into
        // "04a13f00ff", the key under which the server stored the name and the demo UID.
        JSONObject stored = bracelet("04a13f00ff");
        assertEquals("Léo", stored.getString("pseudo"));
        assertEquals(ParkTestSupport.DEMO_UID, stored.getString("uid"));

        Activity done = Robolectric.buildActivity(AssociationDoneActivity.class, toDone).setup().get();
        assertEquals("Léo", ((TextView) done.findViewById(R.id.editPrenom)).getText().toString());
        assertEquals("04a13f00ff", ((TextView) done.findViewById(R.id.editIdentifiant)).getText().toString());
        // The associate button on the done screen starts the naming screen again with the same
        // UID, so a second bracelet can be named.
        done.findViewById(R.id.btnAssocierBracelet).performClick();
        Intent again = awaitStarted();
        assertEquals(AssocierPrenomActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(ParkTestSupport.DEMO_UID, again.getStringExtra("UID"));
        // A new done screen is built from the same Intent for each button, so each button starts
        // from the same state.
        done = Robolectric.buildActivity(AssociationDoneActivity.class, toDone).setup().get();
        done.findViewById(R.id.btnVoirPhotos).performClick();
        Intent photos = awaitStarted();
        assertEquals(MesPhotosActivity.class.getName(), photos.getComponent().getClassName());
        // The photo screen is opened for the demo partner, taken from the extras that were passed
        // along the chain.
        assertEquals(ParkTestSupport.DEMO_PARTNER_ID, photos.getStringExtra("PARTNER_ID"));
        // No password stored: it is asked of the server (GET_PASSWORD) first.
        ParkTestSupport.prefs().edit()
                .remove(Constant.YST_USER_PASSWORD).commit();
        // With the password preference removed, MDP must still hold the demo password's MD5 value,
        // so it has to come from the server.
        done = Robolectric.buildActivity(AssociationDoneActivity.class, toDone).setup().get();
        done.findViewById(R.id.btnVoirPhotos).performClick();
        photos = awaitStarted();
        assertEquals(MesPhotosActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(ParkTestSupport.DEMO_PASSWORD_MD5, photos.getStringExtra("MDP"));

        // The same tag again: the server refuses it.
        Intent toFail = scanTag(toBracelet, id);
        // The second scan reuses the same start Intent and id; the server already holds this id,
        // so the fail screen opens and still shows the name.
        assertEquals(AssociationFailActivity.class.getName(), toFail.getComponent().getClassName());
        Activity fail = Robolectric.buildActivity(AssociationFailActivity.class, toFail).setup().get();
        assertEquals("Léo", ((TextView) fail.findViewById(R.id.editPrenom)).getText().toString());
    }

    @Test
    public void associatedBraceletsListedAndDeleted() throws Exception {
        // A new account on every run: the nanoTime suffix keeps the email unique on the shared
        // server, so this account's list holds only the two bracelets added below.
        JSONObject account = ParkTestSupport.post(new JSONObject().put("Function", "CREATE_ACCOUNT")
                .put("EMAIL", "bracelets" + System.nanoTime() + "@park.test").put("FIRSTNAME", "Ana"));
        String uid = account.getString("UID");
        for (String[] b : new String[][]{{"0a0b", "Léa"}, {"c0ffee", "Tom"}}) {
            // Each pair is an RFID id and a name, posted straight to the server; the list screen
            // must show the names in this order.
            ParkTestSupport.post(new JSONObject().put("Function", "SET_ASSOCIATION_RFID").put("PARTNER_ID", "1").put("UID", uid)
                    .put("SITE_ID", "65").put("ID_RFID", b[0]).put("PSEUDO", b[1]));
        }
        // The new account's UID replaces the demo one, so the list is read for this account only.
        Intent extras = withDemoExtras(new Intent()).putExtra("UID", uid);
        Activity entry = Robolectric.buildActivity(ActivityEcranUnNFC.class, extras).setup().get();
        entry.findViewById(R.id.btnBraceletsAssocies).performClick();
        Intent toList = awaitStarted();

        BraceletsAssociesActivity list = Robolectric.buildActivity(BraceletsAssociesActivity.class, toList).setup().get();
        assertEquals(List.of("Léa", "Tom"), rows(list));
        // Deleting row 1 (Tom, id c0ffee) makes the screen start itself again, and the server must
        // no longer hold c0ffee.
        rowView(list, 1).findViewById(R.id.deleteBracelet).performClick();
        Intent reload = awaitStarted();
        assertEquals(BraceletsAssociesActivity.class.getName(), reload.getComponent().getClassName());
        assertNull(bracelet("c0ffee"));

        list = Robolectric.buildActivity(BraceletsAssociesActivity.class, reload).setup().get();
        // The restarted list reads the server again and has only Léa left.
        assertEquals(List.of("Léa"), rows(list));

        // The last one deleted: the server's empty list gives the no-bracelet message.
        rowView(list, 0).findViewById(R.id.deleteBracelet).performClick();
        BraceletsAssociesActivity none = Robolectric.buildActivity(BraceletsAssociesActivity.class, awaitStarted()).setup().get();
        TextView message = none.findViewById(R.id.chargement);
        // Awaited rather than asserted at once, because the message changes only when the server's
        // empty reply is handled.
        await(() -> none.getString(R.string.noBracelet).equals(message.getText().toString()));
    }

    @Test
    public void braceletListParsing() {
        // An unknown user, so the server's own reply (a refusal) adds no row.
        Intent nobody = withDemoExtras(new Intent()).putExtra("UID", "0");
        BraceletsAssociesActivity list = Robolectric.buildActivity(BraceletsAssociesActivity.class, nobody).setup().get();
        // One entry (no comma): braces and quotes are cleaned off the name.
        list.OnSocketCompleted("{\"Status\":true,\"Function\":\"GET_ASSOCIATION_RFID\",\"Data\":{\"04a1\":\"Jo Ann\"}}");
        // Traced: the Data value "Jo Ann" shows as one row with the quotes gone, and the space
        // inside the name is kept.
        assertEquals(List.of("Jo Ann"), rows(list));

        // No bracelet (Data null): the empty message, no list.
        list = Robolectric.buildActivity(BraceletsAssociesActivity.class, nobody).setup().get();
        list.OnSocketCompleted("{\"Status\":true,\"Function\":\"GET_ASSOCIATION_RFID\",\"Data\":null}");
        TextView message = list.findViewById(R.id.chargement);
        assertEquals(list.getString(R.string.noBracelet), message.getText().toString());
        // assertFalse accepts both GONE and INVISIBLE, so either way of hiding the list passes.
        assertFalse(list.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
    }

    /** Shows a tag to the phone while AssocierBraceletActivity is in front; returns the screen it opens. */
    private Intent scanTag(Intent start, byte[] id) {
        // Without the NFC feature getDefaultAdapter gives no adapter, so the feature and an
        // enabled adapter must exist before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(true);
        ActivityController<AssocierBraceletActivity> controller =
                Robolectric.buildActivity(AssocierBraceletActivity.class, start).setup();
        // setup runs through resume, so by now the activity must have enabled foreground dispatch,
        // and its PendingIntent is read next.
        assertSame(controller.get(), shadowOf(adapter).getEnabledActivity());
        // The foreground-dispatch PendingIntent, filled in by the NFC stack with the tag.
        Intent tagIntent = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0L))
                .putExtra(NfcAdapter.EXTRA_ID, id);
        // Pause, new Intent, resume is the order Android follows when it hands an Intent to a
        // running activity, so onNewIntent gets the tag as it would on a phone.
        controller.pause().newIntent(tagIntent).resume();
        return awaitStarted();
    }

    private static List<String> rows(BraceletsAssociesActivity list) {
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // There are no rows to read until the screen attaches an adapter.
        await(() -> recycler.getAdapter() != null);
        // A RecyclerView creates view holders only during layout, so measuring and laying it out
        // at 1080 by 1920 makes rows exist for findViewHolderForAdapterPosition.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rowView(list, i).findViewById(R.id.proprioBracelet)).getText().toString());
        }
        return names;
    }

    private static View rowView(BraceletsAssociesActivity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // Needs a layout pass first: a position with no holder gives null here, and reading
        // itemView then throws.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static JSONObject bracelet(String tag) throws Exception {
        // Searches the server's bracelets array by id_rfid and returns null when no entry matches,
        // which the delete check relies on.
        JSONArray all = ParkTestSupport.state().getJSONArray("bracelets");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id_rfid").equals(tag)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
