/*
 * Shows the entries of DatosEstiramientos.EST as a RecyclerView list and opens a separate activity
 * for each tapped row. Each row's ViewHolder passes its click to this adapter's onItemClick. That
 * method maps the adapter position to an activity class through a hard-coded switch, so the list
 * order and the switch order must stay aligned. Each call to onCreateViewHolder also builds an
 * interstitial ad, which requests a new ad each time it is closed. The adapter's own Context
 * starts activities and builds ads, while inflation and image loading use the parent's and item
 * view's context.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos;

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
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Est1R1Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R2.Est1R2Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R3.Est1R3Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R4.Est1R4Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est2R1.Est2R1Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est2R2.Est2R2Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est2R3.Est2R3Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est2R4.Est2R4Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est2R5.Est2R5Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est2R6.Est2R6Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R1.Est3R1Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R2.Est3R2Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R3.Est3R3Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4.Est3R4Activity;
import com.veldanex.workoutsuspension.R;

/**
 * The adapter is its own ItemClickListener, and every ViewHolder it creates receives it, so the
 * whole list has one click handler.
 */
public class AdaptadorEst extends RecyclerView.Adapter<AdaptadorEst.ViewHolder> implements ItemClickListener{
    private final Context context;
    /**
     * This is replaced on every onCreateViewHolder call, so it refers to the interstitial built
     * for the most recently created row view.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to AdRequest.Builder.addTestDevice so that device receives test ads;
     * FragmentEstiramientos declares the same value as its own constant.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";



    @Override
    public void onItemClick(View view, int position) {
        // Positions 0-13 follow the order of DatosEstiramientos.EST. For example, position 5 is
        // the sixth entry (est2_rutina_2) and opens Est2R2Activity. Any other position, including
        // RecyclerView.NO_POSITION (-1) when a holder has no current position, matches no case and
        // starts nothing.
        switch (position){
            case 0:
                Intent i0 = new Intent(getContext(), Est1R1Activity.class);
                // startActivity runs on the context given to the constructor, which must be able
                // to launch activities without extra intent flags, as an Activity can.
                this.context.startActivity(i0);
                break;
            case 1:
                Intent i1 = new Intent(getContext(), Est1R2Activity.class);
                this.context.startActivity(i1);
                break;
            case 2:
                Intent i2 = new Intent(getContext(), Est1R3Activity.class);
                this.context.startActivity(i2);
                break;
            case 3:
                Intent i3 = new Intent(getContext(), Est1R4Activity.class);
                this.context.startActivity(i3);
                break;
            case 4:
                Intent i4 = new Intent(getContext(), Est2R1Activity.class);
                this.context.startActivity(i4);
                break;
            case 5:
                Intent i5 = new Intent(getContext(), Est2R2Activity.class);
                this.context.startActivity(i5);
                break;
            case 6:
                Intent i6 = new Intent(getContext(), Est2R3Activity.class);
                this.context.startActivity(i6);
                break;
            case 7:
                Intent i7 = new Intent(getContext(), Est2R4Activity.class);
                this.context.startActivity(i7);
                break;
            case 8:
                Intent i8 = new Intent(getContext(), Est2R5Activity.class);
                this.context.startActivity(i8);
                break;
            case 9:
                Intent i9 = new Intent(getContext(), Est2R6Activity.class);
                this.context.startActivity(i9);
                break;
            case 10:
                Intent i10 = new Intent(getContext(), Est3R1Activity.class);
                this.context.startActivity(i10);
                break;
            case 11:
                Intent i11 = new Intent(getContext(), Est3R2Activity.class);
                this.context.startActivity(i11);
                break;
            case 12:
                Intent i12 = new Intent(getContext(), Est3R3Activity.class);
                this.context.startActivity(i12);
                break;
            case 13:
                Intent i13 = new Intent(getContext(), Est3R4Activity.class);
                this.context.startActivity(i13);
                break;
        }
    }
    /**
     * Loads into whatever mInterstitialAd holds at call time, so it must be assigned first;
     * onCreateViewHolder does this before its first call.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdaptadorEst.DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    public Context getContext() {
        return context;
    }
    /**
     * The context is kept for the adapter's lifetime, both for launching activities and for
     * constructing ads.
     */
    public AdaptadorEst(Context context) {
        this.context = context;
    }
    @Override
    public int getItemCount() {

        // The count comes straight from the shared static list, so it is 14 with the entries added
        // in DatosEstiramientos and follows any later change to that list.
        return DatosEstiramientos.EST.size();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_classe, parent, false);
        // init the ad unit
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // On close, a new request is sent for whatever mInterstitialAd refers to at that moment,
        // which may be a newer ad than the one closed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });
        // The first load happens here, once per created view holder rather than once per adapter.
        requestNewInterstitial();
        // Passing this makes the adapter the holder's listener, which routes row taps to
        // onItemClick.
        return new ViewHolder(view, this);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // DatosEstiramientos fields are resource IDs: Glide loads the two drawable IDs, and
        // setText(int) resolves the two string IDs.
        DatosEstiramientos estiramientos = DatosEstiramientos.EST.get(position);
        Glide.with(holder.itemView.getContext()).load(estiramientos.getImage()).into(holder.image);
        Glide.with(holder.itemView.getContext()).load(estiramientos.getPremium()).into(holder.premium);
        holder.name.setText(estiramientos.getNombre());
        holder.desc.setText(estiramientos.getDesc());
    }
    /**
     * The class is static, so it reaches the adapter only through the listener given to its
     * constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemClickListener listener;
        public TextView desc;
        public ImageView image;
        public TextView name;
        public ImageView premium;

        public ViewHolder (View itemView, ItemClickListener listener){
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.name);
            this.desc = (TextView) itemView.findViewById(R.id.desc);
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.premium = (ImageView) itemView.findViewById(R.id.premium);

            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, not captured at bind time, so it
            // reflects the row's current place in the adapter.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
