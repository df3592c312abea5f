/*
 * Tests the notification list: opening it from the Aqualand home bell, how rows are drawn and
 * highlighted per park, what tapping a row opens, and the empty and faulty-reply cases. Each test
 * first gets a server of its own, then the app and the stored demo user, and registers Picasso's
 * content provider before any screen is built. openList waits until loading is over and drains the
 * main looper so rows exist before the test reads them. rows binds every item into one view holder
 * to read each title and its colours.
 */
package com.obrinia.notifications;

import static com.obrinia.test.ParkTestSupport.DEMO_PASSWORD_MD5;
import static com.obrinia.test.ParkTestSupport.await;
import static com.obrinia.test.ParkTestSupport.withDemoExtras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.notifications.activity.ListeNotificationsActivity;
import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivityAqualand;
import com.obrinia.walygator_aqualand_agen.activity.MesPhotosActivity;
import com.obrinia.walygator_aqualand_agen.domain.Constant;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reading the list marks notifications read, so each test has a fresh park server of its own. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {

    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startOwnServer();
        ParkTestSupport.launchApp();
        ParkTestSupport.storeDemoUser();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static ListeNotificationsActivity openList(Intent intent) {
        ListeNotificationsActivity list = Robolectric.buildActivity(ListeNotificationsActivity.class, intent).setup().get();
        TextView loading = list.findViewById(R.id.chargementNotif);
        // Done when the loading text is hidden or no longer says loading, as in the empty case
        // where it shows noNotifs instead.
        await(() -> loading.getVisibility() == View.GONE || !loading.getText().toString().equals(list.getString(R.string.loading)));
        // Runs pending main-thread work so the list's row views exist before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Titles as shown, "*" for a highlighted (new) row; checks the park colour of each. One row view
     * shows them all in turn, as the list reuses its rows when scrolled.
     */
    private static String rows(RecyclerView view, int parkColour) {
        StringBuilder out = new StringBuilder();
        // One holder of view type 0, bound to each position in turn.
        RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, 0);
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            view.getAdapter().bindViewHolder(holder, i);
            ColorDrawable back = (ColorDrawable) holder.itemView.findViewById(R.id.relative).getBackground();
            TextView title = holder.itemView.findViewById(R.id.titre);
            // A row counts as highlighted only when its background is exactly the park colour; no
            // background means not highlighted.
            boolean highlighted = back != null && back.getColor() == parkColour;
            // Highlighted rows have white titles, others titles in the park colour itself.
            assertEquals(highlighted ? view.getContext().getColor(R.color.colorWhite) : parkColour, title.getCurrentTextColor());
            // Each title is followed by "* " when highlighted or " " otherwise, and the last space
            // is trimmed: e.g. "Nouvelles photos* Horaires du jour* Bienvenue" means the first two
            // are new.
            out.append(title.getText()).append(highlighted ? "* " : " ");
        }
        return out.toString().trim();
    }

    /** The bell of the Aqualand home, the list, new ones highlighted, a PHOTO row opens my photos. */
    @Test
    public void listHighlightsNewOnesAndPhotoOpensMyPhotos() throws Exception {
        HomeActivityAqualand home = Robolectric.buildActivity(HomeActivityAqualand.class,
                withDemoExtras(new Intent())).setup().get();
        // The bell starts the list at once, so its intent is read from the home's shadow.
        home.findViewById(R.id.notification).performClick();
        ListeNotificationsActivity list = openList(shadowOf(home).getNextStartedActivity());

        RecyclerView view = list.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Nouvelles photos* Horaires du jour* Bienvenue", rows(view, list.getColor(R.color.bleuClairAqualand)));
        JSONArray stored = ParkTestSupport.state().getJSONArray("notifications");
        // One opening of the list has marked every stored notification read on the server.
        for (int i = 0; i < stored.length(); i++) {
            assertTrue(stored.getJSONObject(i).getBoolean("read"));
        }

        // The first row is the PHOTO one: it opens my photos with the stored password hash and the
        // UID, and closes the list.
        view.getChildAt(0).performClick();
        Intent photos = shadowOf(list).getNextStartedActivity();
        assertEquals(MesPhotosActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(DEMO_PASSWORD_MD5, photos.getStringExtra("MDP"));
        assertEquals(ParkTestSupport.DEMO_UID, photos.getStringExtra("UID"));
        assertTrue(list.isFinishing());
    }

    /**
     * The row taps: with no password stored, GET_PASSWORD gives the one sent to my photos; a PHOTO
     * row opens nothing on Walygator, and an INFO row nothing anywhere.
     */
    @Test
    public void photoRowWithoutStoredPasswordAndOtherRows() throws Exception {
        // An empty stored password makes the PHOTO tap fetch it with GET_PASSWORD first.
        ParkTestSupport.prefs().edit()
                .putString(Constant.YST_USER_PASSWORD, "").commit();
        ListeNotificationsActivity list = openList(withDemoExtras(new Intent()).putExtra("PARK", "Aqualand"));
        RecyclerView view = list.findViewById(R.id.recyclerView);
        // The second row is an INFO one, and opening nothing is checked straight away.
        view.getChildAt(1).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        view.getChildAt(0).performClick();
        // Awaited rather than read at once, as the password must come back from the server first.
        Intent photos = ParkTestSupport.awaitStarted();
        assertEquals(MesPhotosActivity.class.getName(), photos.getComponent().getClassName());
        String password = ParkTestSupport.account(ParkTestSupport.DEMO_UID).getString("password_md5");
        assertEquals(password, photos.getStringExtra("MDP"));

        ListeNotificationsActivity walygator = openList(withDemoExtras(new Intent()).putExtra("PARK", "Walygator"));
        // None is highlighted here: the Aqualand list opened just before has already marked them
        // all read.
        assertEquals("Nouvelles photos Horaires du jour Bienvenue",
                rows(walygator.findViewById(R.id.recyclerView), walygator.getColor(R.color.vertClairWalygator)));
        ((RecyclerView) walygator.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Drains the looper so anything the tap posted has run before checking that nothing
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(walygator).getNextStartedActivity());
    }

    /** An account without notifications gets the empty message; faulty replies the service_problem toast. */
    @Test
    public void emptyListMessageAndReplyErrors() throws Exception {
        // A new account made directly on the server, so it has no notifications.
        JSONObject created = ParkTestSupport.post(new JSONObject().put("Function", "CREATE_ACCOUNT")
                .put("EMAIL", "notif@park.test").put("FIRSTNAME", "Lou").put("LASTNAME", "Roy"));
        ListeNotificationsActivity list = openList(new Intent().putExtra("UID", created.getString("UID"))
                .putExtra("PARTNER_ID", created.getString("PARTNER_ID")).putExtra("PARK", "Walygator"));
        TextView loading = list.findViewById(R.id.chargementNotif);
        // The loading view is reused for the empty message, and the list itself is hidden.
        assertEquals(list.getString(R.string.noNotifs), loading.getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.recyclerView).getVisibility());

        // A missing reply, a refusal, and a reply whose one notification carries only TITRE.
        String[] faulty = {null, "{\"Function\":\"GET_NOTIFICATION\",\"Status\":false}",
                "{\"Function\":\"GET_NOTIFICATION\",\"Status\":true,\"NOTIFICATION\":[{\"TITRE\":\"t\"}]}"};
        for (String reply : faulty) {
            ShadowToast.reset();
            list.OnSocketCompleted(reply);
            // The reply is the assertion message, so a failure names the reply that caused it.
            assertEquals(reply, list.getString(R.string.service_problem), ShadowToast.getTextOfLatestToast());
        }
    }
}
