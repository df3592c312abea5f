package com.obrinia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Start example (README): launches the app's launcher, SplashScreenActivity, under Robolectric,
 * pointed at the park server replacement, with the demo account stored as a returning user, and
 * prints the screen that the splash routes to. Not part of the test suite (no "Test" in its name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        System.out.println("Park server: " + ParkTestSupport.startServer());
        ParkTestSupport.storeDemoUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = ParkTestSupport.awaitStarted();
        System.out.println("The splash screen opened " + next.getComponent().getClassName()
                + " for " + next.getStringExtra("FIRSTNAME") + " " + next.getStringExtra("LASTNAME")
                + " (UID " + next.getStringExtra("UID") + ")");
    }
}
