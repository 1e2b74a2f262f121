/*
 * Turns a list of DatosEntrenos5 entries into list_item_classe rows, and turns a tap on a row into
 * an explicit Intent for that entry's class. onCreateViewHolder inflates a row and wraps it in a
 * ViewHolder. onBindViewHolder fills the row's two images through Glide and its two texts from
 * resource ids. Each ViewHolder sends its clicks back to onItemClick with its current adapter
 * position, which indexes the same list.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5;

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
 * Lists the trainings of one level of this plan and opens the class screen of the tapped one; it
 * is opened from its rows through onItemClick.
 */
public class AdaptadorEntrenos5 extends RecyclerView.Adapter<AdaptadorEntrenos5.ViewHolder> {

    private final Context context;
    /**
     * Kept as given, not copied, so the list order is the row order and also the index that
     * onItemClick looks up.
     */
    private final List<DatosEntrenos5> entrenos;

    public AdaptadorEntrenos5(Context context, List<DatosEntrenos5> entrenos) {
        this.context = context;
        this.entrenos = entrenos;
    }

    public void onItemClick(View v, int position) {
        // -1 (NO_POSITION) while the list is relaid out opens nothing.
        if (position < 0) {
            return;
        }
        // The target activity is the Class stored in the tapped entry, so the screen that opens
        // depends only on the row's position in entrenos.
        Intent intent = new Intent(context, entrenos.get(position).getClase());
        context.startActivity(intent);
    }

    /**
     * Non-static inner class, so onClick can call the enclosing adapter's onItemClick without a
     * listener being passed in.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image, premium;
        public TextView name, desc;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            image = itemView.findViewById(R.id.image);
            premium = itemView.findViewById(R.id.premium);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return entrenos.size();
    }

    @Override
    public AdaptadorEntrenos5.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params be resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_classe, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdaptadorEntrenos5.ViewHolder holder, final int position) {
        DatosEntrenos5 entreno = entrenos.get(position);
        // getImage and getPremium return drawable resource ids, which Glide accepts as the model
        // to load.
        Glide.with(holder.itemView.getContext()).load(entreno.getImage()).into(holder.image);
        Glide.with(holder.itemView.getContext()).load(entreno.getPremium()).into(holder.premium);
        holder.name.setText(entreno.getNombre());
        holder.desc.setText(entreno.getDesc());
    }
}
