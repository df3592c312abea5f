/*
 * Walks the attractions feature from the home screen: the button's intent opens
 * MainAttractionsActivity, whose two tabs, sector filter, picture cells and detail screen are
 * checked against the local park server's reply. setUp starts the server, launches the app and
 * registers PicassoProvider so that Picasso.get() has a context. fragment finds a tab's fragment,
 * bindAll binds every position of a list by hand, and describe turns a status list into a string;
 * AttractionRulesTest reuses the last two.
 */
package com.obrinia.attractions;

import static com.obrinia.test.ParkTestSupport.await;
import static com.obrinia.test.ParkTestSupport.withDemoExtras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrinia.attractions.activity.MainAttractionsActivity;
import com.obrinia.attractions.activity.PointRemarquableActivity;
import com.obrinia.attractions.fragment.FragmentListeAttractions;
import com.obrinia.attractions.fragment.FragmentOuvertureAttraction;
import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivityAqualand;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttractionsJobTest {

    @Before
    public void setUp() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
        // Picasso.get() takes its context from this provider, so pictures cannot load without it.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The Aqualand home's attractions button, both tabs, the filter and the detail screen. */
    @Test
    public void attractionsOfTheParkInTwoTabsAndTheirDetail() {
        HomeActivityAqualand home = Robolectric.buildActivity(HomeActivityAqualand.class,
                withDemoExtras(new Intent())).setup().get();
        home.findViewById(R.id.btnAttractions).performClick();
        // The screen is built from the exact intent that the button started, with its extras.
        Intent opened = shadowOf(home).getNextStartedActivity();
        MainAttractionsActivity screen = Robolectric.buildActivity(MainAttractionsActivity.class, opened).setup().get();
        // The loading view disappears once the reply has been shown.
        await(() -> screen.findViewById(R.id.chargement).getVisibility() == View.GONE);
        // Lets the fragments finish the work they posted before their views are read.
        shadowOf(Looper.getMainLooper()).idle();

        View status = fragment(screen, FragmentOuvertureAttraction.class).getView();
        RecyclerView sections = status.findViewById(R.id.recyclerView);
        // Four sectors in reply order, with the one without a category last under Autre.
        assertEquals("[#Toboggans, Grand Toboggan=O, Trou Noir=F, #Piscines, Piscine à vagues=O, Rivière lente=O,"
                + " #Enfants, Pataugeoire des Pirates=P, #Autre, Espace détente=O]", describe(sections));
        TextView header = (TextView) bindAll(sections).get(0);
        assertEquals(screen.getColor(R.color.bleuClairAqualand), ((ColorDrawable) header.getBackground()).getColor());
        // The last dated attraction of the reply (09:45 GMT) gives the last update, in local time.
        String local = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(Date.from(Instant.parse("2026-12-17T09:45:00Z")));
        assertEquals(screen.getString(R.string.lastUpdate) + " " + local,
                ((TextView) status.findViewById(R.id.date)).getText().toString());

        Spinner filter = status.findViewById(R.id.spinner);
        // The filter has five entries: one at position 0, then the four sectors in list order, so
        // position 2 is Piscines.
        assertEquals("Autre", filter.getItemAtPosition(4));
        filter.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the chosen sector's header and rows remain.
        assertEquals("[#Piscines, Piscine à vagues=O, Rivière lente=O]", describe(sections));
        // The tab's view made again (as when it comes back from the back stack) lists each sector once.
        Fragment tab = fragment(screen, FragmentOuvertureAttraction.class);
        // Detaching then attaching with commitNow destroys and recreates the tab's view at once;
        // the spinner must still have 5 entries, not more.
        screen.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(5, ((Spinner) tab.getView().findViewById(R.id.spinner)).getCount());

        View grid = fragment(screen, FragmentListeAttractions.class).getView();
        RecyclerView cells = grid.findViewById(R.id.recyclerViewAttractions);
        // The grid has no headers, so position 2 is the third attraction in reply order.
        View cell = bindAll(cells).get(2);
        assertEquals("Piscine à vagues", ((TextView) cell.findViewById(R.id.nomPt)).getText().toString());
        // A cell reused for an attraction without a picture (Trou Noir) shows none.
        RecyclerView.ViewHolder reused = cells.getAdapter().createViewHolder(cells, 0);
        cells.getAdapter().bindViewHolder(reused, 2);
        ImageView picture = reused.itemView.findViewById(R.id.fondImg);
        // The first bind's picture loads asynchronously; waiting for it makes the next check
        // meaningful.
        await(() -> picture.getDrawable() != null);
        // Position 1 is Trou Noir, which has no picture, so the drawable left by the previous bind
        // must be cleared.
        cells.getAdapter().bindViewHolder(reused, 1);
        assertNull(picture.getDrawable());
        // The click comes from the cell bound above, at position 2.
        cell.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(PointRemarquableActivity.class.getName(), detail.getComponent().getClassName());

        PointRemarquableActivity point = Robolectric.buildActivity(PointRemarquableActivity.class, detail).setup().get();
        assertEquals("Piscine à vagues", ((TextView) point.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Des vagues toutes les dix minutes.", ((TextView) point.findViewById(R.id.descrPt)).getText().toString());
        assertEquals(point.getColor(R.color.bleuClairAqualand),
                ((ColorDrawable) point.findViewById(R.id.tvTitle).getBackground()).getColor());
        // The detail picture also loads asynchronously.
        await(() -> ((ImageView) point.findViewById(R.id.imgPt)).getDrawable() != null);
    }

    private static Fragment fragment(MainAttractionsActivity screen, Class<?> kind) {
        // Also checks that the pager holds exactly two tabs, every time a fragment is looked up.
        ViewPager pager = screen.findViewById(R.id.viewpager_main_attractions);
        assertEquals(2, pager.getAdapter().getCount());
        // The first fragment of the requested class among those the activity's fragment manager
        // holds is returned.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /** Binds every position as the RecyclerView would; returns the row views. */
    static List<View> bindAll(RecyclerView list) {
        // The holders are not attached to the list, so this works whether or not the list has been
        // laid out.
        RecyclerView.Adapter adapter = list.getAdapter();
        assertNotNull(adapter);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets its own holder with its own view type, so headers and attraction
            // rows get their own layouts.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** "#Title" for a section header, "Name=O|F|P" for a row, from the state circle's colour. */
    static String describe(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View row : bindAll(list)) {
            TextView name = row.findViewById(R.id.nomAttr);
            // A row without nomAttr is a section header; its title is read from tvTitle.
            if (name == null) {
                out.add("#" + ((TextView) row.findViewById(R.id.tvTitle)).getText());
                continue;
            }
            int colour = ((ColorDrawable) ((ImageView) row.findViewById(R.id.etatAttr)).getDrawable()).getColor();
            // The state circle's colour is mapped back: green to O, red to F, orange to P, and any
            // other colour to "?".
            String state = colour == row.getContext().getColor(R.color.colorGreen) ? "O"
                    : colour == row.getContext().getColor(R.color.colorRed) ? "F"
                    : colour == row.getContext().getColor(R.color.colorOrange) ? "P" : "?";
            out.add(name.getText() + "=" + state);
        }
        return out.toString();
    }
}
