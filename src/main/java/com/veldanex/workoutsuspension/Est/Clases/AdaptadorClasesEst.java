/*
 * Binds each entry of DatosClasesEst.EJER into an inflated list_item_classe row, loading its image
 * and premium badge with Glide and its name and description as text. Each ViewHolder is its row's
 * click listener and passes the adapter position to this adapter, which acts as the
 * ItemClickListener and maps positions 0 to 12 to thirteen class activities started on the stored
 * context. Each view holder creation also builds and loads a new interstitial ad, which asks for
 * another ad whenever one is closed.
 */
package com.veldanex.workoutsuspension.Est.Clases;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases1.Clase1Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases4.Clase4Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.Clase5Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases6.Clase6Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases7.Clase7Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases8.Clase8Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.R;

/**
 * Lists the 13 stretching classes from DatosClasesEst.EJER and opens the class screen of the tapped one.
 */
public class AdaptadorClasesEst extends RecyclerView.Adapter<AdaptadorClasesEst.ViewHolder> implements ItemClickListener {

    /**
     * Replaced on every onCreateViewHolder call, so it always holds the ad built for the most
     * recently created row.
     */
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Context given to the constructor; every class screen is started from it, not from the row's
     * view.
     */
    private final Context context;

    /**
     * Runs from ViewHolder.onClick with the adapter position, and each case starts one activity
     * with a fresh Intent, so position 4 opens Clase5Activity.
     */
    @Override
    public void onItemClick(View v, int position) {
        // Positions follow the order of DatosClasesEst.EJER.
        switch (position){
            case 0:
                Intent intent0 = new Intent(getContext(), Clase1Activity.class);
                context.startActivity(intent0);
                break;

            case 1:
                Intent intent1 = new Intent(getContext(), Clase2Activity.class);
                context.startActivity(intent1);
                break;

            case 2:
                Intent intent2 = new Intent(getContext(), Clase3Activity.class);
                context.startActivity(intent2);
                break;

            case 3:
                Intent intent3 = new Intent(getContext(), Clase4Activity.class);
                context.startActivity(intent3);
                break;

            case 4:
                Intent intent4 = new Intent(getContext(), Clase5Activity.class);
                context.startActivity(intent4);
                break;

            case 5:
                Intent intent5 = new Intent(getContext(), Clase6Activity.class);
                context.startActivity(intent5);
                break;

            case 6:
                Intent intent6 = new Intent(getContext(), Clase7Activity.class);
                context.startActivity(intent6);
                break;

            case 7:
                Intent intent7 = new Intent(getContext(), Clase8Activity.class);
                context.startActivity(intent7);
                break;

            case 8:
                Intent intent8 = new Intent(getContext(), Clase9Activity.class);
                context.startActivity(intent8);
                break;

            case 9:
                Intent intent9 = new Intent(getContext(), Clase10Activity.class);
                context.startActivity(intent9);
                break;

            case 10:
                Intent intent10 = new Intent(getContext(), Clase11Activity.class);
                context.startActivity(intent10);
                break;

            case 11:
                Intent intent11 = new Intent(getContext(), Clase12Activity.class);
                context.startActivity(intent11);
                break;

            case 12:
                Intent intent12 = new Intent(getContext(), Clase13Activity.class);
                context.startActivity(intent12);
                break;

            // Covers -1 (NO_POSITION), which opens nothing.
            default:
                break;
        }
    }

    /**
     * Row views are looked up once here so binding only sets values; the holder keeps the listener
     * it is given and does not reach the adapter directly.
     */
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
            // The position is read at click time, not at bind time, so it stays right after rows
            // move.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Needs mInterstitialAd to be set first; onCreateViewHolder sets it before the first call.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Stores the context only; no ad is made until the first view holder is created.
     */
    public AdaptadorClasesEst(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size; if EJER had more than 13 entries, the extra rows
        // would fall into the default case and open nothing.
        return DatosClasesEst.EJER.size();
    }

    @Override
    public AdaptadorClasesEst.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only for its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_classe, parent, false);
        //Anuncio intersticio
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Reloading on close means a new ad starts loading as soon as the last one is dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load for the ad built just above.
        requestNewInterstitial();
        // The adapter passes itself as the listener, so row taps come back to onItemClick.
        return new ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(AdaptadorClasesEst.ViewHolder holder, final int position) {
        // The position indexes the shared static list directly, so it must be below getItemCount.
        DatosClasesEst clases = DatosClasesEst.EJER.get(position);
        // Both images load through Glide with the row view's context, which ties each request to
        // the screen that shows the row.
        Glide.with(holder.itemView.getContext()).load(clases.getImage()).into(holder.image);
        Glide.with(holder.itemView.getContext()).load(clases.getPremium()).into(holder.premium);
        holder.name.setText(clases.getNombre());
        holder.desc.setText(clases.getDesc());
    }
}
