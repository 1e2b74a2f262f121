/*
 * Feeds a RecyclerView from a list of DatosClases6 rows. Each bind loads the row's picture with
 * Glide and sets its name and description from string ids. A tap on the row starts the activity
 * class stored in it, through the adapter's context. Row count and positions come straight from
 * the list, so the list order is the on-screen order.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldanex.workoutsuspension.R;

import java.util.List;

/**
 * Lists the trainings of one level of this plan and opens the class screen of the tapped one.
 */
public class AdaptadorClases6 extends RecyclerView.Adapter<AdaptadorClases6.ViewHolder> {

    /**
     * Starts the class screens, so it must be able to start activities.
     */
    private final Context context;
    /**
     * Held by reference and read on every bind. The adapter never tells the RecyclerView when the
     * list changes.
     */
    private final List<DatosClases6> entrenos;

    /**
     * Holds one row's views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView name, desc;


        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            image = itemView.findViewById(R.id.image);
        }
    }

    public AdaptadorClases6(Context context, List<DatosClases6> entrenos) {
        this.context = context;
        this.entrenos = entrenos;
    }


    @Override
    public int getItemCount() {
        return entrenos.size();
    }

    @Override
    public AdaptadorClases6.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_classe, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdaptadorClases6.ViewHolder holder, final int position) {

        final DatosClases6 entreno = entrenos.get(position);

        Glide.with(holder.itemView.getContext()).load(entreno.getImage()).into(holder.image);
        holder.name.setText(entreno.getNombre());
        holder.desc.setText(entreno.getDesc());
        // Set on every bind and replaces the listener of a recycled row, so a reused view opens
        // its new row's class.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, entreno.getClase());
                context.startActivity(intent);
            }
        });

    }

}
