/*
 * Holds the views of one notification row, looked up once, and fills them for each notification.
 * bind switches the row between two colour schemes. A new item gets white texts and card on a
 * background and ring tint in the park colour. Any other item gets park-coloured texts and card on
 * white. Both schemes apply only from Jelly Bean on, and the three texts are set on every call.
 */
package com.obrinia.notifications.objects;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.notifications.R;

public class ListeNotificationViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView titre;
    private TextView date;
    private TextView body;
    private ImageView ring;
    private RelativeLayout rl;
    private CardView cv;
    /**
     * Given by the adapter. It is compared exactly with one park name to pick light blue; any
     * other value picks light green.
     */
    private String parc;

    public ListeNotificationViewHolder(View itemView, String parc) {
        super(itemView);

        // The context comes from the row view and is used for every colour and drawable lookup in
        // bind.
        context = itemView.getContext();
        titre = itemView.findViewById(R.id.titre);
        date = itemView.findViewById(R.id.dateHeure);
        body = itemView.findViewById(R.id.body);
        // The ring is the ImageView with id imgTourismHr. bind tints it, and sets its drawable
        // only for a new item.
        ring = itemView.findViewById(R.id.imgTourismHr);
        rl = itemView.findViewById(R.id.relative);
        cv = itemView.findViewById(R.id.imageNotif);
        this.parc = parc;
    }

    public void bind(Notification notification) {

        // Only the exact value "nouveau" marks a new notification. getNouvelleNotif() must not
        // return null. Any other value gets back the park colours that the adapter gives a new
        // row, since a recycled row may have shown a new notification.
        if (notification.getNouvelleNotif().equals("nouveau")){
            // Below API 16 a new item only logs and keeps whatever colours the recycled row had.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                titre.setTextColor(context.getResources().getColor(R.color.colorWhite));
                body.setTextColor(context.getResources().getColor(R.color.colorWhite));
                date.setTextColor(context.getResources().getColor(R.color.colorWhite));
                cv.setCardBackgroundColor(context.getResources().getColor(R.color.colorWhite));
                // The other branch only changes the tint, so once this drawable is set it stays on
                // this row view.
                ring.setImageDrawable(context.getResources().getDrawable(R.drawable.ring_hiver));
                if (parc.equals("Aqualand")){
                    rl.setBackgroundColor(context.getResources().getColor(R.color.bleuClairAqualand));
                    ring.setColorFilter(context.getResources().getColor(R.color.bleuClairAqualand));
                }
                else {
                    rl.setBackgroundColor(context.getResources().getColor(R.color.vertClairWalygator));
                    ring.setColorFilter(context.getResources().getColor(R.color.vertClairWalygator));
                }
            }
            // This logs only for a new item. The "ANCIEN" log below runs for every item, new or
            // not.
            Log.w("AFFICHAGE", "NOUVEAU");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The park test matches the adapter's: an exact match picks light blue, and anything
            // else picks light green.
            int couleur = context.getResources().getColor(parc.equals("Aqualand") ? R.color.bleuClairAqualand : R.color.vertClairWalygator);
            titre.setTextColor(couleur);
            body.setTextColor(couleur);
            date.setTextColor(couleur);
            cv.setCardBackgroundColor(couleur);
            // The white background and white ring tint reverse the new-item scheme on a row that
            // may have been recycled.
            rl.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            ring.setColorFilter(context.getResources().getColor(R.color.colorWhite));
        }


        // The texts are set on every bind, whatever the API level, so a recycled row never shows
        // the previous item's text.
        titre.setText(notification.getTitre());
        date.setText(notification.getDate());
        body.setText(notification.getBody());

        Log.w("AFFICHAGE", "ANCIEN");
    }
}
