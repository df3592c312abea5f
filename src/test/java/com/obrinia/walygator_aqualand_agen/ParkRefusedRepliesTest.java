/*
 * Starts the homes, the settings screen and the weather screen with an unknown UID or a changed
 * API host, and checks that each failure yields the service-problem toast while the screen keeps
 * its stored or empty state. Toast counts are awaited, asserted exactly and then reset, so each
 * check counts only the toasts shown since the previous one.
 */
package com.obrinia.walygator_aqualand_agen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivityAqualand;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivityWalygator;
import com.obrinia.walygator_aqualand_agen.activity.MeteoActivity;
import com.obrinia.walygator_aqualand_agen.activity.SettingsActivity;
import com.obrinia.walygator_aqualand_agen.domain.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A refused or failed reply ends in the "service problem" message and changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class ParkRefusedRepliesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
        ParkTestSupport.storeDemoUser();
        // The Picasso provider is set up because the homes built below load the drawer photo
        // through it.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /** Waits for that many toasts: the service problem. */
    private void awaitServiceProblem(int times) {
        // Waiting for at least that many and then asserting equality catches an extra toast as
        // well as a missing one.
        ParkTestSupport.await(() -> ShadowToast.shownToastCount() >= times);
        assertEquals(times, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.service_problem), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /** The server knows no such user: it refuses the homes' and the settings' requests. */
    @Test
    public void refusedRepliesShowTheServiceProblem() {
        for (Class<? extends Activity> park : java.util.Arrays.asList(HomeActivityWalygator.class, HomeActivityAqualand.class)) {
            Activity home = Robolectric.buildActivity(park, ParkTestSupport.withDemoExtras(new Intent(app, park))
                    .putExtra("UID", "999999")).setup().get();
            awaitServiceProblem(2);
            // The badge stays hidden and the drawer keeps the stored demo name.
            assertEquals(View.INVISIBLE, home.findViewById(R.id.frameLayout).getVisibility());
            assertEquals("Camille Martin", ((TextView) ((NavigationView) home.findViewById(R.id.nav_view))
                    .getHeaderView(0).findViewById(R.id.tvNameCustomer)).getText().toString());
        }

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                ParkTestSupport.withDemoExtras(new Intent(app, SettingsActivity.class)).putExtra("UID", "999999")).setup().get();
        settings.findViewById(R.id.switchNL).performClick();
        awaitServiceProblem(1);
        // The refused newsletter change must leave nothing stored.
        assertNull(ParkTestSupport.prefs().getString(Constant.NEWSLETTER, null));
        settings.findViewById(R.id.languageFrench).performClick();
        awaitServiceProblem(2); // after the screen's own "reopen the app" notice
    }

    @Test
    public void noReplyShowsTheServiceProblem() {
        // API_HOST is a static field seen by every later test, so the finally block puts back
        // Constant.API_HOST whatever the outcome.
        ConstantCore.API_HOST = "http://127.0.0.1:9/";
        try {
            MeteoActivity weather = Robolectric.buildActivity(MeteoActivity.class,
                    new Intent(app, MeteoActivity.class).putExtra("PARK", "Aqualand")).setup().get();
            awaitServiceProblem(1);
            // No rows are added and the loading view stays visible, the opposite of a successful
            // load.
            assertEquals(0, ((android.widget.LinearLayout) weather.findViewById(R.id.listeLignes)).getChildCount());
            assertEquals(View.VISIBLE, weather.findViewById(R.id.chargement).getVisibility());
        } finally {
            ConstantCore.API_HOST = Constant.API_HOST;
        }
    }
}
