/*
 * Turns a list of Bracelet objects into RecyclerView rows. Each row is inflated from row_bracelet,
 * wrapped in a ListeBraceletViewHolder and bound to the bracelet at its position. The list is kept
 * by reference as passed in. The delete listener is optional and is read each time a row is bound.
 */
package com.obrinia.walygator_aqualand_agen.activity.nfc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.object.Bracelet;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ListeBraceletAdapter extends RecyclerView.Adapter<ListeBraceletViewHolder>{

    ArrayList<Bracelet> bracelets;
    Context context;
    ListeBraceletViewHolder.OnDeleteClickListener deleteListener;

    public ListeBraceletAdapter(ArrayList<Bracelet> listebracelet, Context context) {
        this.bracelets = listebracelet;
        this.context = context;
    }

    @NonNull
    @NotNull
    @Override
    public ListeBraceletViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView adds the row itself; the holder
        // looks up its own views from rowItem.
        View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bracelet, parent, false);
        TextView proprioBracelet = rowItem.findViewById(R.id.proprioBracelet);
        ImageView btnDelete = rowItem.findViewById(R.id.deleteBracelet);
        return new ListeBraceletViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull ListeBraceletViewHolder holder, int position) {
        Bracelet bracelet = bracelets.get(position);
        // A click handler goes on the delete icon only if a listener was set before this row was
        // bound. It reports the position the row was bound at.
        if (deleteListener != null) {
            holder.getBtnDelete().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.onDeleteClick(v, position);
                }
            });
        }
        holder.bind(bracelet);
    }

    @Override
    public int getItemCount() {
        return bracelets.size();
    }

    /**
     * Rows bound before this call get no delete handler, so it is called before the adapter is set
     * on the RecyclerView.
     */
    public void setDeleteListener(ListeBraceletViewHolder.OnDeleteClickListener listener) {
        deleteListener = listener;
    }
}
