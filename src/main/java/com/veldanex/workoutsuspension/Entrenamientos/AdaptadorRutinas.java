/*
 * Shows every entry of the static DatosRutinas.EJER list as a row with picture, name and
 * description, and turns a tap into either a class dialog or a routine screen. Each ViewHolder
 * forwards clicks to the adapter itself, which looks up the tapped row by adapter position and
 * switches on its name string id. The context given to the constructor is used both to start
 * activities and as the argument of the dialog constructors. The adapter holds no data of its own:
 * the row count and contents come straight from EJER.
 */
package com.veldanex.workoutsuspension.Entrenamientos;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldanex.workoutsuspension.ClasesB.Clases1.DialogClases1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.DialogClases2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.DialogClases3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.DialogClases4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.DialogClases5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.DialogClases6;
import com.veldanex.workoutsuspension.ClasesB.Clases7.DialogClases7;
import com.veldanex.workoutsuspension.ClasesB.Clases8.DialogClases8;
import com.veldanex.workoutsuspension.ClasesB.Clases9.DialogClases9;
import com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo1.Rutina1ActivityMusculo1;
import com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo2.Rutina1ActivityMusculo2;
import com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo4.Rutina1ActivityMusculo4;
import com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo5.Rutina1ActivityMusculo5;
import com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo6.Rutina1ActivityMusculo6;
import com.veldanex.workoutsuspension.Entrenamientos.R1.Musculo7.Rutina1ActivityMusculo7;
import com.veldanex.workoutsuspension.Entrenamientos.R2.Rutina2Activity;
import com.veldanex.workoutsuspension.Entrenamientos.R3.Rutina3Activity;
import com.veldanex.workoutsuspension.Entrenamientos.R4.Rutina4Activity;
import com.veldanex.workoutsuspension.Entrenamientos.R5.Rutina5Activity;
import com.veldanex.workoutsuspension.Entrenamientos.R6.Rutina6Activity;
import com.veldanex.workoutsuspension.Entrenamientos.R7.Rutina7ActivityDias1;
import com.veldanex.workoutsuspension.Entrenamientos.R7.Rutina7ActivityDias2;
import com.veldanex.workoutsuspension.Entrenamientos.R7.Rutina7ActivityDias3;
import com.veldanex.workoutsuspension.Entrenamientos.R8.Rutina8ActivityDias1;
import com.veldanex.workoutsuspension.Entrenamientos.R9.Rutina9ActivityDias1;
import com.veldanex.workoutsuspension.Entrenamientos.R9.Rutina9ActivityDias2;
import com.veldanex.workoutsuspension.Entrenamientos.R9.Rutina9ActivityDias3;
import com.veldanex.workoutsuspension.Entrenamientos.R10.Rutina10ActivityDias1;
import com.veldanex.workoutsuspension.Entrenamientos.R10.Rutina10ActivityDias2;
import com.veldanex.workoutsuspension.Entrenamientos.R10.Rutina10ActivityDias3;
import com.veldanex.workoutsuspension.R;

/**
 * Lists the rows of DatosRutinas.EJER and opens the tapped one; it is its own click listener.
 */
public class AdaptadorRutinas extends RecyclerView.Adapter<AdaptadorRutinas.ViewHolder> implements ItemClickListener {

    /**
     * Starts the activities and hosts the dialogs, so it must be an activity.
     */
    private final Context context;

    /**
     * Looks the row up in EJER and dispatches on its name id, so two rows with the same name id
     * would open the same screen.
     */
    @Override
    public void onItemClick(View v, int position) {
        // -1 (NO_POSITION) while the list is relaid out: nothing to open.
        if (position < 0) {
            return;
        }
        // A row is opened by its name id, so rows can be added anywhere in DatosRutinas.EJER.
        switch (DatosRutinas.EJER.get(position).getNombre()) {
            // Switching on R.string ids compiles because resource ids are constants in an app
            // module. The nine class rows only construct their dialog with the host context; no
            // reference to it is kept here.
            case R.string.clases_b_01:
                new DialogClases1(context);
                break;

            case R.string.clases_b_02:
                new DialogClases2(context);
                break;

            case R.string.clases_b_03:
                new DialogClases3(context);
                break;

            case R.string.clases_b_04:
                new DialogClases4(context);
                break;

            case R.string.clases_b_05:
                new DialogClases5(context);
                break;

            case R.string.clases_b_06:
                new DialogClases6(context);
                break;

            case R.string.clases_b_07:
                new DialogClases7(context);
                break;

            case R.string.clases_b_08:
                new DialogClases8(context);
                break;

            case R.string.clases_b_09:
                new DialogClases9(context);
                break;

            // From here on each case starts one activity. Pairings follow this switch, not the
            // numbers in the names: musculo_5 opens Rutina1ActivityMusculo4, musculo_6 Musculo5,
            // musculo_7 Musculo6 and musculo_13 Musculo7.
            case R.string.musculo_1:
                context.startActivity(new Intent(context, Rutina1ActivityMusculo1.class));
                break;

            case R.string.musculo_2:
                context.startActivity(new Intent(context, Rutina1ActivityMusculo2.class));
                break;

            case R.string.musculo_5:
                context.startActivity(new Intent(context, Rutina1ActivityMusculo4.class));
                break;

            case R.string.musculo_6:
                context.startActivity(new Intent(context, Rutina1ActivityMusculo5.class));
                break;

            case R.string.musculo_7:
                context.startActivity(new Intent(context, Rutina1ActivityMusculo6.class));
                break;

            case R.string.musculo_13:
                context.startActivity(new Intent(context, Rutina1ActivityMusculo7.class));
                break;

            case R.string.rutina2:
                context.startActivity(new Intent(context, Rutina2Activity.class));
                break;

            case R.string.rutina3:
                context.startActivity(new Intent(context, Rutina3Activity.class));
                break;

            case R.string.rutina4:
                context.startActivity(new Intent(context, Rutina4Activity.class));
                break;

            case R.string.rutina5:
                context.startActivity(new Intent(context, Rutina5Activity.class));
                break;

            case R.string.entrenamientos_rutina6:
                context.startActivity(new Intent(context, Rutina6Activity.class));
                break;

            // rutina7, rutina9 and rutina10 each have three rows, each opening its own activity;
            // rutina8 has only one.
            case R.string.entrenamientos_rutina7_dias_1_10:
                context.startActivity(new Intent(context, Rutina7ActivityDias1.class));
                break;

            case R.string.entrenamientos_rutina7_dias_11_20:
                context.startActivity(new Intent(context, Rutina7ActivityDias2.class));
                break;

            case R.string.entrenamientos_rutina7_dias_21_30:
                context.startActivity(new Intent(context, Rutina7ActivityDias3.class));
                break;

            case R.string.entrenamientos_rutina8_dias_1_10:
                context.startActivity(new Intent(context, Rutina8ActivityDias1.class));
                break;

            case R.string.entrenamientos_rutina9_dias_1_10:
                context.startActivity(new Intent(context, Rutina9ActivityDias1.class));
                break;

            case R.string.entrenamientos_rutina9_dias_11_20:
                context.startActivity(new Intent(context, Rutina9ActivityDias2.class));
                break;

            case R.string.entrenamientos_rutina9_dias_21_30:
                context.startActivity(new Intent(context, Rutina9ActivityDias3.class));
                break;

            case R.string.entrenamientos_rutina10_dias_1_10:
                context.startActivity(new Intent(context, Rutina10ActivityDias1.class));
                break;

            case R.string.entrenamientos_rutina10_dias_11_20:
                context.startActivity(new Intent(context, Rutina10ActivityDias2.class));
                break;

            case R.string.entrenamientos_rutina10_dias_21_30:
                context.startActivity(new Intent(context, Rutina10ActivityDias3.class));
                break;

            // A name id with no case opens nothing; at present every row of EJER has a case,
            // thirty in all.
            default:
                break;
        }
    }


    /**
     * Holds one row's views and forwards the row's click to the ItemClickListener it was built
     * with.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        public TextView name, desc;
        public ItemClickListener listener;


        /**
         * Views are looked up once per holder from list_item_classe; listener is the adapter,
         * passed in by onCreateViewHolder.
         */
        public ViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            image = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, not kept from binding, so the row opened matches
            // what is shown now.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * The context is stored as given; FragmentRutinas passes its host activity.
     */
    public AdaptadorRutinas(Context context) {
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // Reads the static list each time, so changes to EJER while this adapter is attached need
        // a notify call to show.
        return DatosRutinas.EJER.size();
    }

    @Override
    public AdaptadorRutinas.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates list_item_classe without attaching it; RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_classe, parent, false);
        // The adapter itself becomes each holder's click listener.
        return new ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(AdaptadorRutinas.ViewHolder holder, final int position) {

        // Same list and index that onItemClick uses, so the bound row is the one a tap opens.
        DatosRutinas rutina = DatosRutinas.EJER.get(position);

        // Glide loads the drawable resource id asynchronously into the holder's image, tied to
        // that view's context.
        Glide.with(holder.itemView.getContext()).load(rutina.getImage()).into(holder.image);
        // setText(int) resolves the name and description as string resources.
        holder.name.setText(rutina.getNombre());
        holder.desc.setText(rutina.getDesc());

    }

}
