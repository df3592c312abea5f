/*
 * Holds one bracelet row's owner text and delete icon, both looked up once when the holder is
 * built, so binding only sets text.
 */
package com.obrinia.walygator_aqualand_agen.activity.nfc;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.object.Bracelet;

import org.jetbrains.annotations.NotNull;

public class ListeBraceletViewHolder extends RecyclerView.ViewHolder {

    private TextView proprioBracelet;
    private ImageView btnDelete;
    private Context context;

    public ListeBraceletViewHolder(@NonNull @NotNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        proprioBracelet = itemView.findViewById(R.id.proprioBracelet);
        btnDelete = itemView.findViewById(R.id.deleteBracelet);
    }
    public void bind(Bracelet bracelet) {
        // Shows just the owner name; the bracelet id stays in the Bracelet object for delete
        // handling.
        proprioBracelet.setText(bracelet.getProprio());
    }

    public ImageView getBtnDelete(){
        return btnDelete;
    }

    /**
     * Implemented by the screen that owns the list. The position is the one ListeBraceletAdapter
     * passed when it bound the row.
     */
    public interface OnDeleteClickListener{
        public void onDeleteClick(View view, int position);
    }
}
