/*
 * Binds a list of attractions into row_pt_remarquable rows for a RecyclerView, leaving each row's
 * content to PointRemarquableViewHolder.bind. A listener set through setItemClick is attached to
 * each row in onBindViewHolder and receives the row's position on click.
 */
package com.obrinia.attractions.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.attractions.R;
import com.obrinia.attractions.objects.Attraction;
import com.obrinia.attractions.objects.PointRemarquableViewHolder;

import java.util.ArrayList;

public class PtRemarquableAdapter extends RecyclerView.Adapter<PointRemarquableViewHolder> {

    ArrayList<Attraction> listPoints;

    // listener des clics sur les éléments
    PointRemarquableViewHolder.OnClickOnItem itemListener;

    public PtRemarquableAdapter(ArrayList<Attraction> listPoints) {
        this.listPoints = listPoints;
    }

    @NonNull
    @Override
    public PointRemarquableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pt_remarquable, parent, false);
        return new PointRemarquableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PointRemarquableViewHolder holder, final int position) {

        Attraction attraction = listPoints.get(position);

        if (this.itemListener != null) {
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reports the position captured when the row was bound, which indexes
                    // listPoints.
                    itemListener.onItemClick(view, position);
                }
            });
        }
        holder.bind(attraction, position);
    }
    // Définit le listener appelé au clic sur un élément
    public void setItemClick(PointRemarquableViewHolder.OnClickOnItem itemListener) {
        this.itemListener = itemListener;
    }
    @Override
    public int getItemCount() {
        // The row count follows listPoints directly, so an empty list shows no rows.
        return listPoints.size();
    }
}
