/*
 * Binds the training rows from the static DatosEntrenos.ENTRENOS by position. A row's holder
 * passes its click position to onItemClick, which starts the activity class in the same slot of
 * the entrenos array. The row count comes from ENTRENOS, and the screens come from the array
 * passed in, so the two must have the same order.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4;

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

/**
 * Lists the trainings of one level (DatosEntrenos.ENTRENOS) and opens the class screen of the
 * tapped one; entrenos holds those screens in the same order.
 */
public class AdaptadorEntrenos extends RecyclerView.Adapter<AdaptadorEntrenos.ViewHolder> {

    private final Context context;
    /**
     * The activity to open for each row, indexed by the same position as ENTRENOS. Index 0 opens
     * the screen for the first row.
     */
    private final Class<?>[] entrenos;

    public AdaptadorEntrenos(Context context, Class<?>[] entrenos) {
        this.context = context;
        this.entrenos = entrenos;
    }

    public void onItemClick(View v, int position) {
        // -1 (NO_POSITION) opens nothing.
        if (position >= 0 && position < entrenos.length) {
            Intent intent = new Intent(context, entrenos[position]);
            context.startActivity(intent);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        public ImageView premium;
        public TextView name, desc;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            image = itemView.findViewById(R.id.image);
            premium = itemView.findViewById(R.id.premium);
            // Set once per holder, so recycling a row does not stack listeners. The position is
            // read again at click time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the data list, not from entrenos, so the bounds check in
        // onItemClick is the only place where the two lengths meet.
        return DatosEntrenos.ENTRENOS.size();
    }

    @Override
    public AdaptadorEntrenos.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_classe, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdaptadorEntrenos.ViewHolder holder, final int position) {
        DatosEntrenos entreno = DatosEntrenos.ENTRENOS.get(position);

        Glide.with(holder.itemView.getContext()).load(entreno.getImage()).into(holder.image);
        Glide.with(holder.itemView.getContext()).load(entreno.getPremium()).into(holder.premium);
        holder.name.setText(entreno.getNombre());
        holder.desc.setText(entreno.getDesc());
    }
}
