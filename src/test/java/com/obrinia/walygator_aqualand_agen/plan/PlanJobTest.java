/*
 * Checks the park plan screen against the test server's map reply: pins placed at the server's
 * plan coordinates, a tap showing a pin's name and state, and the handling of bad replies. The
 * first test opens the plan from the home screen's button and lets the reply arrive between create
 * and the first layout. It then compares each pin's drawable and margins with an expected list
 * scaled by the screen density. The second test passes raw replies to OnSocketCompleted and reads
 * the toasts.
 */
package com.obrinia.walygator_aqualand_agen.plan;

import static com.obrinia.test.ParkTestSupport.await;
import static com.obrinia.test.ParkTestSupport.withDemoExtras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivityWalygator;
import com.obrinia.walygator_aqualand_agen.activity.PlanAttractionActivity;
import com.otaliastudios.zoom.ZoomLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PlanJobTest {

    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
        // The plan image and pins may load through Picasso, so its provider is created after the
        // app is launched.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * One pin per attraction (by status, none = open) and per photo point on the plan in the
     * ZoomLayout, at the server's plan coordinates (none = 0,0); attraction pins are offset by a
     * quarter of their size.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void pinsOnTheParkPlanAtServerCoordinates() {
        HomeActivityWalygator home = Robolectric.buildActivity(HomeActivityWalygator.class,
                withDemoExtras(new Intent())).setup().get();
        home.findViewById(R.id.btnPlans).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The reply comes before the first layout pass (a fast server, a slow phone).
        ActivityController<PlanAttractionActivity> controller = Robolectric.buildActivity(PlanAttractionActivity.class, opened).create();
        PlanAttractionActivity plan = controller.get();
        // Only create has run, so chargement turning GONE shows that the reply was handled before
        // any layout pass.
        await(() -> plan.findViewById(R.id.chargement).getVisibility() == View.GONE);
        controller.start().resume().visible();
        // Runs the work that start, resume and visible posted, including layout, before any size
        // or margin is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, plan.findViewById(R.id.relativeLayout).getVisibility());

        ImageView image = plan.findViewById(R.id.image);
        assertEquals(R.drawable.plan_walygator, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The 800 px wide plan is shown at the screen's density: plan pixels scale with it.
        float scale = image.getMeasuredWidth() / 800f;
        assertEquals(plan.getResources().getDisplayMetrics().density, scale, 0.01f);
        ViewGroup pins = plan.findViewById(R.id.relativeLayout2);
        assertTrue(pins.getParent() instanceof ZoomLayout);
        // Attraction pins sit a quarter of pin_size up and to the left of their point, while photo
        // pins are not shifted.
        int quarter = (int) plan.getResources().getDimension(R.dimen.pin_size) / 4;

        // Photo points, then attractions, in reply order: "kind x y" in plan pixels.
        String[] expected = {"photo 630 240", "photo 0 0", "O 610 220", "F 700 150", "O 420 380", "P 200 480",
                "O 260 520", "O 0 0", "O 80 600"};
        // There is one more child than there are expected pins, because child 0 is not a pin, so
        // pin i is read at index i + 1.
        assertEquals(expected.length + 1, pins.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            ImageView pin = (ImageView) pins.getChildAt(i + 1);
            int res = shadowOf(pin.getDrawable()).getCreatedFromResId();
            // "?" stands for a drawable that is none of the four, which makes the kind assertion
            // fail and names the entry.
            String kind = res == R.drawable.photopoints ? "photo" : res == R.drawable.attr_ouvert ? "O"
                    : res == R.drawable.attr_ferme ? "F" : res == R.drawable.attr_prevu ? "P" : "?";
            String[] want = expected[i].split(" ");
            assertEquals(expected[i], want[0], kind);
            float offset = kind.equals("photo") ? 0 : quarter * scale; // taken off in plan pixels
            RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) pin.getLayoutParams();
            // Traced for "F 700 150" at scale 2: leftMargin + quarter × 2 must come within 1 px of
            // 1400, and topMargin + quarter × 2 within 1 px of 300.
            assertEquals(expected[i], Integer.parseInt(want[1]) * scale, at.leftMargin + offset, 1);
            assertEquals(expected[i], Integer.parseInt(want[2]) * scale, at.topMargin + offset, 1);
        }

        // Tapping a pin shows its name and state.
        pins.getChildAt(4).performClick();  // the closed Tour de Chute
        PopupWindow popup = shadowOf(plan.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Tour de Chute", ((TextView) popup.getContentView().findViewById(R.id.nomAttr)).getText().toString());
        assertEquals(plan.getString(R.string.fermeAttr),
                ((TextView) popup.getContentView().findViewById(R.id.etatAttr)).getText().toString());
    }

    /** A refused reply changes nothing; another Function or a missing list shows service_problem. */
    @Test
    public void replyErrors() {
        PlanAttractionActivity plan = Robolectric.buildActivity(PlanAttractionActivity.class,
                withDemoExtras(new Intent()).putExtra("PARK", "Nowhere")).setup().get();
        // A refusal carrying the right Function shows no toast and leaves the screen unchanged.
        plan.OnSocketCompleted("{\"Function\":\"GET_INFO_MAP_PARK\",\"Status\":false}");
        assertNull(ShadowToast.getTextOfLatestToast());
        // A different Function, and a success whose MAP_ATTRACTION list is empty, each give
        // service_problem; reset clears the toast so that each pass checks its own.
        for (String reply : new String[] {"{\"Function\":\"GEOPLAN\",\"Status\":true}",
                "{\"Function\":\"GET_INFO_MAP_PARK\",\"Status\":true,\"MAP_ATTRACTION\":[]}"}) {
            plan.OnSocketCompleted(reply);
            assertEquals(plan.getString(R.string.service_problem), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // No reply here hides the loading view, so the plan is never shown.
        assertEquals(View.VISIBLE, plan.findViewById(R.id.chargement).getVisibility());
    }
}
