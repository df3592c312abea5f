/*
 * One titled block of the sectioned attraction status list: the adapter library reads
 * getContentItemsTotal for the row count, builds header and row holders from the two layouts set
 * in the constructor, then calls the bind methods with positions counted inside this section. Rows
 * show a name and a status dot, and both header and rows take park colours. The section keeps the
 * list it is given, so later changes to that list change what it shows.
 */
package com.obrinia.attractions.objects;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.attractions.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class AttractionSection extends StatelessSection {
    String title;
    List<Attraction> attractions;

    /**
     * title is displayed unchanged; FragmentOuvertureAttraction passes "Autre" for the "null"
     * category.
     */
    public AttractionSection(String title, List<Attraction> attractions) {
        // call constructor with layout resources for this Section header and items
        super(SectionParameters.builder()
                .itemResourceId(R.layout.row_attraction)
                .headerResourceId(R.layout.section_header_attraction)
                .build());
        this.title = title;
        this.attractions = attractions;

    }

    @Override
    public int getContentItemsTotal() {
        return attractions.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder here is one made by getItemViewHolder, so the cast matches.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.nomAttr.setText(attractions.get(position).getNom()); // set nom attraction
        // Aqualand and Walygator get dark park colours with white text; other park names skip both
        // colour calls.
        if (attractions.get(position).getParc().equals("Aqualand")){
            itemHolder.nomAttr.setBackgroundColor(itemHolder.mContext.getResources().getColor(R.color.bleuFonceAqualand));
            itemHolder.nomAttr.setTextColor(itemHolder.mContext.getResources().getColor(R.color.colorWhite));
        } else if (attractions.get(position).getParc().equals("Walygator")){
            itemHolder.nomAttr.setBackgroundColor(itemHolder.mContext.getResources().getColor(R.color.vertFonceWalygator));
            itemHolder.nomAttr.setTextColor(itemHolder.mContext.getResources().getColor(R.color.colorWhite));
        }

        // set etat attraction
        switch (attractions.get(position).getStatus()) {
            case "O":
                // A colour resource given as the image fills the circle with that flat colour.
                itemHolder.etatAttr.setImageResource(R.color.colorGreen);
                break;
            case "F":
                itemHolder.etatAttr.setImageResource(R.color.colorRed);
                break;
            case "P":
                itemHolder.etatAttr.setImageResource(R.color.colorOrange);
                break;
            default:
                // Unknown codes look the same as "F".
                itemHolder.etatAttr.setImageResource(R.color.colorRed);
        }

    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.tvTitle.setText(title);
        // The header colour comes from the first attraction, so the list must not be empty or
        // get(0) throws IndexOutOfBoundsException; lists built in FragmentOuvertureAttraction hold
        // at least one entry, since each category is taken from an existing attraction.
        if (attractions.get(0).getParc().equals("Aqualand")){
            headerHolder.tvTitle.setBackgroundColor(headerHolder.mContext.getResources().getColor(R.color.bleuClairAqualand));
            headerHolder.tvTitle.setTextColor(headerHolder.mContext.getResources().getColor(R.color.colorWhite));
        } else if (attractions.get(0).getParc().equals("Walygator")){
            headerHolder.tvTitle.setBackgroundColor(headerHolder.mContext.getResources().getColor(R.color.vertClairWalygator));
            headerHolder.tvTitle.setTextColor(headerHolder.mContext.getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Holders keep the looked-up views and their Context so binding needs no findViewById or
     * context lookup per row.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;
        Context mContext;

        HeaderViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            mContext = view.getContext();
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        Context mContext;
        private final TextView nomAttr;
        private CircleImageView etatAttr;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            nomAttr = itemView.findViewById(R.id.nomAttr);
            etatAttr = itemView.findViewById(R.id.etatAttr);
        }
    }
}
