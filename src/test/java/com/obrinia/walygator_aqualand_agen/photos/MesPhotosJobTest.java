/*
 * Checks that the photo screen shows the demo user's photos from the test server in server order,
 * with formatted dates and every image loaded. The server and the app are started, and Picasso's
 * content provider is set up so that Picasso can load the images. After an adapter appears, the
 * grid is laid out so that every row has a view holder. Then each row's date is read and its image
 * is awaited.
 */
package com.obrinia.walygator_aqualand_agen.photos;

import static com.obrinia.test.ParkTestSupport.await;
import static com.obrinia.test.ParkTestSupport.withDemoExtras;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.test.ParkTestSupport;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.activity.MesPhotosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** My photos, as the server has them for the user (GETALLPHOTO_OFUSER_OFSITE). */
@RunWith(RobolectricTestRunner.class)
public class MesPhotosJobTest {

    @Test
    public void userPhotosFromServerAreShown() throws Exception {
        ParkTestSupport.startServer();
        ParkTestSupport.launchApp();
        // Picasso is set up through its content provider, which Robolectric does not run by
        // itself, so it is created here before any image load.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);

        MesPhotosActivity photos = Robolectric.buildActivity(MesPhotosActivity.class,
                withDemoExtras(new Intent()).putExtra("MDP", "secret")).setup().get();
        RecyclerView grid = photos.findViewById(R.id.recyclerView);
        await(() -> grid.getAdapter() != null);
        // By the time the adapter is attached, the loading view must already be gone.
        assertEquals(View.GONE, photos.findViewById(R.id.chargement).getVisibility());
        grid.measure(0, 0);
        // 4000 px of height lets all three rows lay out, so each one has a view holder to read.
        grid.layout(0, 0, 1080, 4000);

        List<String> dates = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View row = grid.findViewHolderForAdapterPosition(i).itemView;
            dates.add(((TextView) row.findViewById(R.id.datePhoto)).getText().toString());
            ImageView image = row.findViewById(R.id.imagePhoto);
            // Picasso batches its results on a delay of the host's clock: let that clock run.
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return image.getDrawable() != null;
            });
        }
        // Each date reads as day/month/year, then hour:minute, in the order of the server's reply.
        assertEquals(List.of("16/12/2026 14:32", "16/12/2026 14:33", "17/12/2026 11:05"), dates);
    }
}
