/*
 * Shows a list of DatosEntrenos as rows inflated from list_item_classe. Each row gets its picture,
 * name and description from the item's resource ids, and a tap starts the item's activity class
 * through the stored Context. The adapter keeps the list it is given and reads it on every count
 * and bind.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4;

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
 * Lists the trainings of one plan 4 level and opens the tapped one's screen.
 */
public class AdaptadorEntrenos extends RecyclerView.Adapter<AdaptadorEntrenos.ViewHolder> {

    /**
     * Starts the training screens, so it must be able to start activities.
     */
    private final Context context;
    /**
     * Kept by reference, not copied, so later edits to this list appear only after the adapter is
     * told about them.
     */
    private final List<DatosEntrenos> entrenos;

    public AdaptadorEntrenos(Context context, List<DatosEntrenos> entrenos) {
        this.context = context;
        this.entrenos = entrenos;
    }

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

    @Override
    public int getItemCount() {
        return entrenos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params and leaves
        // adding the view to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_classe, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DatosEntrenos entreno = entrenos.get(position);
        // getImage is a drawable id, so Glide loads a packaged resource into the row's image.
        Glide.with(holder.itemView.getContext()).load(entreno.getImage()).into(holder.image);
        // setText(int) looks the value up as a string resource, so nombre and desc must be
        // R.string ids; any other int throws when the row is bound.
        holder.name.setText(entreno.getNombre());
        holder.desc.setText(entreno.getDesc());
        // The row's training screen is opened on a tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every bind and captures this position's item, so a
                // recycled row always opens the screen of the item it now shows.
                context.startActivity(new Intent(context, entreno.getClase()));
            }
        });
    }
}
