/*
 * Shows a list of notifications in a RecyclerView, one row per item. onCreateViewHolder inflates a
 * row, paints its card and texts in the park's light colour and passes the park string to the
 * holder. onBindViewHolder only hands the item at that position to the holder's bind, which
 * handles text and the new-item highlight.
 */
package com.obrinia.notifications.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.notifications.R;
import com.obrinia.notifications.objects.ListeNotificationViewHolder;
import com.obrinia.notifications.objects.Notification;

import java.util.List;

public class ListeNotificationAdapter extends RecyclerView.Adapter<ListeNotificationViewHolder> {

    /**
     * Kept as the caller passed it, not copied. getItemCount and onBindViewHolder both read it
     * directly, so every position RecyclerView asks for must be a valid index.
     */
    List<Notification> notifications;
    /**
     * Compared with equals against one exact park name. That value gives the light-blue colours,
     * and any other value, including a different letter case, gives light green.
     */
    String parc;
    Context context;

    public ListeNotificationAdapter(List<Notification> notifications, String parc, Context context) {
        this.notifications = notifications;
        this.parc = parc;
        this.context = context;
    }

    @NonNull
    @Override
    public ListeNotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Colours are applied once, when the row view is created, not in onBindViewHolder. The
        // holder changes them for a new notification and puts them back for any other one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification,parent,false);
        CardView imageNotif = view.findViewById(R.id.imageNotif);
        TextView titre = view.findViewById(R.id.titre);
        TextView body = view.findViewById(R.id.body);
        TextView dateHeure = view.findViewById(R.id.dateHeure);

        // This test runs only when a row is first inflated. Recycled rows keep these colours until
        // bind repaints them.
        if (parc.equals("Aqualand")){
            imageNotif.setCardBackgroundColor(context.getResources().getColor(R.color.bleuClairAqualand));
            titre.setTextColor(context.getResources().getColor(R.color.bleuClairAqualand));
            body.setTextColor(context.getResources().getColor(R.color.bleuClairAqualand));
            dateHeure.setTextColor(context.getResources().getColor(R.color.bleuClairAqualand));
        }
        else {
            imageNotif.setCardBackgroundColor(context.getResources().getColor(R.color.vertClairWalygator));
            titre.setTextColor(context.getResources().getColor(R.color.vertClairWalygator));
            body.setTextColor(context.getResources().getColor(R.color.vertClairWalygator));
            dateHeure.setTextColor(context.getResources().getColor(R.color.vertClairWalygator));
        }
        // The same park string goes to the holder, so that bind can restore these colours on a
        // recycled row.
        return new ListeNotificationViewHolder(view, parc);
    }

    @Override
    public void onBindViewHolder(@NonNull ListeNotificationViewHolder holder, int position) {
        // The position comes from RecyclerView and is always below getItemCount.
        holder.bind(notifications.get(position));

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
