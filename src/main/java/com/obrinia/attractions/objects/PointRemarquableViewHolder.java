/*
 * Holder for one cell of the points-of-interest grid: the constructor looks up the views once, and
 * bind fills the name, loads the background picture with Picasso and picks a translucent overlay
 * colour by park and position. OnClickOnItem is the callback FragmentListeAttractions supplies to
 * open the detail screen.
 */
package com.obrinia.attractions.objects;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.obrinia.attractions.R;

public class PointRemarquableViewHolder extends RecyclerView.ViewHolder {
    private TextView nomPt;
    private ImageView fondCouleur;
    private ImageView fondImg;
    private CardView cardPt;
    private Context context;

    public PointRemarquableViewHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        nomPt = itemView.findViewById(R.id.nomPt);
        fondCouleur = itemView.findViewById(R.id.fondCouleur);
        fondImg = itemView.findViewById(R.id.fondImg);
        cardPt = itemView.findViewById(R.id.cardPt);

    }

    public void bind(Attraction point, int pos) {
        nomPt.setText(point.getNom());
        // An empty image string means no picture: a recycled row drops the one it showed.
        // getImage must not be null.
        if (!point.getImage().equals("")) {
            // Picasso loads asynchronously and places the picture into fondImg when ready.
            Picasso.get().load(point.getImage()).into(fondImg);
        } else {
            // Cancelling first stops a load started for an earlier binding of this recycled view
            // from landing afterwards.
            Picasso.get().cancelRequest(fondImg);
            fondImg.setImageDrawable(null);
        }
        // In the two-column grid used by FragmentListeAttractions, pos%4 gives a checkerboard:
        // positions 0 and 3 get the dark shade, 1 and 2 the light one, then 4 repeats 0 and 5
        // repeats 1.
        int cell = pos%4;
        if (cell == 0 || cell == 3) {
            if (point.getParc().equals("Aqualand")){
                fondCouleur.setBackgroundColor(context.getResources().getColor(R.color.bleuFonceTranspAqualand));
            } else if (point.getParc().equals("Walygator")){
                fondCouleur.setBackgroundColor(context.getResources().getColor(R.color.vertFonceTranspWalygator));
            } else {
                fondCouleur.setBackgroundColor(context.getResources().getColor(R.color.ptRemarquableUn));
            }

        } else {
            if (point.getParc().equals("Aqualand")){
                fondCouleur.setBackgroundColor(context.getResources().getColor(R.color.bleuClairDeuxTranspAqualand));
            } else if (point.getParc().equals("Walygator")){
                fondCouleur.setBackgroundColor(context.getResources().getColor(R.color.vertClairDeuxTranspWalygator));
            } else {
                fondCouleur.setBackgroundColor(context.getResources().getColor(R.color.ptRemarquableDeux));

            }

        }
    }

    /**
     * Returns the card, not the root itemView.
     */
    public CardView getItemView() {
        return cardPt;
    }

    public interface OnClickOnItem {
        /**
         * item is the adapter position; FragmentListeAttractions uses it to index its own list.
         */
        void onItemClick(View caller, int item);
    }
}
