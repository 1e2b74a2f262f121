/*
 * Feeds a RecyclerView from the static DatosTabata.EJER table and routes taps back to itself. Each
 * ViewHolder registers as its row's click listener and forwards the row's current adapter position
 * to onItemClick, which maps it to one class screen. Rows show the drawable and string ids of the
 * matching entry. Each time a holder is created, the adapter also builds and loads an interstitial
 * ad, which loads again whenever it is closed.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.Clase25Activity;
import com.veldanex.workoutsuspension.R;

/**
 * Lists the 8 Tabata classes from DatosTabata.EJER and opens the class screen of the tapped one.
 */
public class AdaptadorTabata extends RecyclerView.Adapter<AdaptadorTabata.ViewHolder> implements ItemClickListener {

    /**
     * Replaced on every onCreateViewHolder call, so it refers to the ad built for the most
     * recently created row view.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Test device id attached to every interstitial request.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Supplied by the owner; used both to build the intents and to start the activities.
     */
    private final Context context;

    @Override
    public void onItemClick(View v, int position) {
        // Positions follow the order of DatosTabata.EJER.
        switch (position){
            case 0:
                Intent intent0 = new Intent(getContext(), Clase18Activity.class);
                context.startActivity(intent0);
                break;

            case 1:
                Intent intent1 = new Intent(getContext(), Clase19Activity.class);
                context.startActivity(intent1);
                break;

            case 2:
                Intent intent2 = new Intent(getContext(), Clase20Activity.class);
                context.startActivity(intent2);
                break;

            case 3:
                Intent intent3 = new Intent(getContext(), Clase21Activity.class);
                context.startActivity(intent3);
                break;

            case 4:
                Intent intent4 = new Intent(getContext(), Clase22Activity.class);
                context.startActivity(intent4);
                break;

            case 5:
                Intent intent5 = new Intent(getContext(), Clase23Activity.class);
                context.startActivity(intent5);
                break;

            case 6:
                Intent intent6 = new Intent(getContext(), Clase24Activity.class);
                context.startActivity(intent6);
                break;

            case 7:
                Intent intent7 = new Intent(getContext(), Clase25Activity.class);
                context.startActivity(intent7);
                break;

            // Covers -1 (NO_POSITION), which opens nothing.
            default:
                break;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView image;
        public ImageView premium;
        public TextView name, desc;
        public ItemClickListener listener;

        public ViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            image = itemView.findViewById(R.id.image);
            premium = itemView.findViewById(R.id.premium);
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Passes the position at click time, not at bind time, so a tap maps to the right row
            // after the list changes.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads into whichever ad the field holds at that moment, including when the close
        // listener calls this method.
        mInterstitialAd.loadAd(adRequest);
    }

    public Context getContext() {
        return context;
    }

    public AdaptadorTabata(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The row count follows the table, while the switch in onItemClick only knows positions 0
        // to 7.
        return DatosTabata.EJER.size();
    }

    @Override
    public AdaptadorTabata.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_classe, parent, false);
        //Anuncio intersticio
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the ad starts a fresh load so a new ad is ready later.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // The adapter itself is the ItemClickListener, so row taps come back to onItemClick.
        return new ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(AdaptadorTabata.ViewHolder holder, final int position) {
        DatosTabata clases = DatosTabata.EJER.get(position);
        // Glide loads the picture and badge straight from drawable resource ids.
        Glide.with(holder.itemView.getContext()).load(clases.getImage()).into(holder.image);
        Glide.with(holder.itemView.getContext()).load(clases.getPremium()).into(holder.premium);
        // name and desc are string resource ids, which the TextView resolves itself.
        holder.name.setText(clases.getNombre());
        holder.desc.setText(clases.getDesc());
    }
}
