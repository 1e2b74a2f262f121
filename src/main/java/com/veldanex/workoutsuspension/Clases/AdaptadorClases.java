/*
 * Feeds the 24 entries of DatosClases.EJER into a RecyclerView, one inflated list_item_classe row
 * per entry, and opens a different activity when a row is tapped. Each ViewHolder routes its click
 * back to this adapter through ItemClickListener, passing the row's adapter position. onItemClick
 * maps that position to a screen with a fixed switch, so the switch and EJER share one ordering:
 * position n in one means entry n in the other. Creating a view holder also builds an interstitial
 * ad and starts loading it, and the ad starts a new load each time it is closed.
 */
package com.veldanex.workoutsuspension.Clases;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Clase1Activity;
import com.veldanex.workoutsuspension.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases14.Clase14Activity;
import com.veldanex.workoutsuspension.Clases.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.Clases.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Clases.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.Clases.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.Clases.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Clases.Clases4.Clase4Activity;
import com.veldanex.workoutsuspension.Clases.Clases5.Clase5Activity;
import com.veldanex.workoutsuspension.Clases.Clases6.Clase6Activity;
import com.veldanex.workoutsuspension.Clases.Clases7.Clase7Activity;
import com.veldanex.workoutsuspension.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.R;
import com.veldanex.workoutsuspension.VideoRec.Clases.VideoRecClases1;
import com.veldanex.workoutsuspension.VideoRec.Clases.VideoRecClases2;
import com.veldanex.workoutsuspension.VideoRec.Clases.VideoRecClases3;
import com.veldanex.workoutsuspension.VideoRec.Clases.VideoRecClases4;
import com.veldanex.workoutsuspension.VideoRec.Clases.VideoRecClases5;
import com.veldanex.workoutsuspension.VideoRec.Clases.VideoRecClases6;
import com.veldanex.workoutsuspension.VideoRec.Clases.VideoRecClases7;
import com.veldanex.workoutsuspension.VideoRec.Clases.VideoRecClases8;

public class AdaptadorClases extends RecyclerView.Adapter<AdaptadorClases.ViewHolder> implements ItemClickListener {

    /**
     * Replaced by a new instance on every onCreateViewHolder call. requestNewInterstitial loads
     * into whichever instance is current, so it must not run before the first view holder has been
     * created.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on every ad request this adapter builds.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Used both to start the row activities and to create the interstitial; it is also what
     * getContext returns.
     */
    private final Context context;

    @Override
    public void onItemClick(View v, int position) {
        // Positions follow EJER order, so reordering or inserting entries there without changing
        // these cases opens the wrong screen. For example, a tap on position 9 shows clases10,
        // whose badge is ic_premium, and opens VideoRecClases2. The eight rows carrying ic_premium
        // (positions 7, 9, 12, 14, 16, 18, 20 and 22) go to VideoRecClases1 through
        // VideoRecClases8 in that order. Every other position p opens the ClaseActivity numbered p
        // plus one.
        switch (position){
            case 0:
                Intent intent = new Intent(getContext(), Clase1Activity.class);
                context.startActivity(intent);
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
                Intent intent7 = new Intent(getContext(), VideoRecClases1.class);
                context.startActivity(intent7);
                break;

            case 8:
                Intent intent8 = new Intent(getContext(), Clase9Activity.class);
                context.startActivity(intent8);
                break;

            case 9:
                Intent intent9 = new Intent(getContext(), VideoRecClases2.class);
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
                Intent intent12 = new Intent(getContext(), VideoRecClases3.class);
                context.startActivity(intent12);
                break;

            case 13:
                Intent intent13 = new Intent(getContext(), Clase14Activity.class);
                context.startActivity(intent13);
                break;

            case 14:
                Intent intent14 = new Intent(getContext(), VideoRecClases4.class);
                context.startActivity(intent14);
                break;

            case 15:
                Intent intent15 = new Intent(getContext(), Clase16Activity.class);
                context.startActivity(intent15);
                break;

            case 16:
                Intent intent16 = new Intent(getContext(), VideoRecClases5.class);
                context.startActivity(intent16);
                break;


            case 17:
                Intent intent17 = new Intent(getContext(), Clase18Activity.class);
                context.startActivity(intent17);
                break;

            case 18:
                Intent intent18 = new Intent(getContext(), VideoRecClases6.class);
                context.startActivity(intent18);
                break;

            case 19:
                Intent intent19 = new Intent(getContext(), Clase20Activity.class);
                context.startActivity(intent19);
                break;

            case 20:
                Intent intent20 = new Intent(getContext(), VideoRecClases7.class);
                context.startActivity(intent20);
                break;

            case 21:
                Intent intent21 = new Intent(getContext(), Clase22Activity.class);
                context.startActivity(intent21);
                break;

            case 22:
                Intent intent22 = new Intent(getContext(), VideoRecClases8.class);
                context.startActivity(intent22);
                break;

            case 23:
                Intent intent23 = new Intent(getContext(), Clase24Activity.class);
                context.startActivity(intent23);
                break;


            // Catches RecyclerView.NO_POSITION (-1), which getAdapterPosition reports for a row
            // being removed or not yet laid out, as well as any position past 23, so such taps do
            // nothing.
            default:
                break;

        }
    }


    /**
     * Caches the four child views of one row so onBindViewHolder need not look them up again, and
     * serves as that row's own click listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView image;
        public ImageView premium;
        public TextView name, desc;
        /**
         * Set in the constructor; onCreateViewHolder always passes the adapter that created this
         * holder.
         */
        public ItemClickListener listener;


        public ViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            image = itemView.findViewById(R.id.image);
            premium = itemView.findViewById(R.id.premium);
            // Registering on itemView makes the whole row respond to taps, not just one child
            // view.
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The adapter position is read at click time rather than captured at bind time, so it
            // stays correct after the list shifts. It can be -1, which onItemClick ignores.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Marks DEVICE_ID as a test device and starts loading into the current mInterstitialAd. The
     * load runs asynchronously, so this method returns before any ad is ready.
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

    public AdaptadorClases(Context context) {
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // EJER is filled with 24 entries in DatosClases's static initializer, so the positions
        // passed to onBindViewHolder run from 0 to 23.
        return DatosClases.EJER.size();
    }

    @Override
    public AdaptadorClases.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the layout's own size parameters apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_classe, parent, false);

        //Anuncio intersticio
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Each close starts a fresh load into the same instance.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first load now, because the listener above only covers the loads after a
        // close.
        requestNewInterstitial();

        // Passing this makes the adapter the click target of every row it creates.
        return new ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(AdaptadorClases.ViewHolder holder, final int position) {

        // RecyclerView only passes positions below getItemCount, so this lookup stays within EJER.
        DatosClases ejercicios = DatosClases.EJER.get(position);

        // Glide loads the entry's integer drawable resource id. The second call puts the entry's
        // badge drawable, either ic_tool_8 or ic_premium, into the premium view.
        Glide.with(holder.itemView.getContext()).load(ejercicios.getImage()).into(holder.image);
        Glide.with(holder.itemView.getContext()).load(ejercicios.getPremium()).into(holder.premium);
        // setText with an int resolves a string resource id rather than printing the number, so
        // name and desc show the localized text.
        holder.name.setText(ejercicios.getNombre());
        holder.desc.setText(ejercicios.getDesc());

    }

}
