/*
 * Binds each row of the plan list from the static DatosPlanes.PLANES by position: its image and
 * premium badge through Glide, plus its name and description. Each row's holder passes its click,
 * with the adapter position at that moment, to onItemClick. onItemClick then builds the level
 * dialog that matches the plan number, so list order and dialog choice are kept apart.
 */
package com.veldanex.workoutsuspension.Clases.Planes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.DialogClases4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.DialogClases7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.DialogClases8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.DialogClases9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.DialogClases5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.DialogClases6;
import com.veldanex.workoutsuspension.R;

/**
 * Lists the plans from DatosPlanes.PLANES; a tapped row shows its plan's level dialog.
 */
public class AdaptadorPlanes extends RecyclerView.Adapter<AdaptadorPlanes.ViewHolder> {

    /**
     * Hosts the level dialogs and starts their activities, so it must be an Activity.
     */
    private final Context context;

    /**
     * Keeps the given context for building dialogs later. Views are inflated from the parent's
     * context instead.
     */
    public AdaptadorPlanes(Context context) {
        this.context = context;
    }

    public void onItemClick(View v, int position) {
        // -1 (NO_POSITION) opens nothing.
        if (position < 0) {
            return;
        }
        // The switch is on the plan number of the row, not on its position, so a plan is added with
        // one row in DatosPlanes and one case here.
        switch (DatosPlanes.PLANES.get(position).getPlan()) {
            case 4:
                new DialogClases4(context);
                break;

            case 7:
                new DialogClases7(context);
                break;

            case 8:
                new DialogClases8(context);
                break;

            case 9:
                new DialogClases9(context);
                break;

            case 5:
                new DialogClases5(context);
                break;

            case 6:
                new DialogClases6(context);
                break;

            default:
                break;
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
            // The listener is set once per holder, not in onBindViewHolder, so a recycled row
            // never gets a second listener. The click reads the row's current position instead of
            // a bound value.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        // The count and every bind read the same static list, so the rows always match
        // DatosPlanes.PLANES at the time the adapter is asked.
        return DatosPlanes.PLANES.size();
    }

    @Override
    public AdaptadorPlanes.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_classe, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdaptadorPlanes.ViewHolder holder, final int position) {
        DatosPlanes plan = DatosPlanes.PLANES.get(position);

        Glide.with(holder.itemView.getContext()).load(plan.getImage()).into(holder.image);
        Glide.with(holder.itemView.getContext()).load(plan.getPremium()).into(holder.premium);
        holder.name.setText(plan.getNombre());
        holder.desc.setText(plan.getDesc());
    }
}
