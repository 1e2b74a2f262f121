/*
 * Shows a one-column list of seven entries, and each entry opens its own muscle-class activity.
 * MUSCULOS gives each row's title and CLASES gives the activity launched for the same index. A
 * bottom ad banner is loaded in onCreate and follows the activity through resume, pause and
 * destroy. Back finishes this screen and opens RutinasSinEquipActivity, so it does not return
 * through the back stack.
 */
package com.veldanex.workoutsuspension.Clases.Clases1;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.Clase1ActivityMusculo2;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.Clase1ActivityMusculo3;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.Clase1ActivityMusculo4;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.Clase1ActivityMusculo5;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.Clase1ActivityMusculo6;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.Clase1ActivityMusculo7;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.R;

/**
 * Class 1 of the list: the seven muscle classes, in the form of FragmentClases + AdaptadorClases.
 */
public class Clase1Activity extends AppCompatActivity {

    /**
     * Passed to addTestDevice in the banner's ad request.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    //Titulo de cada musculo y la clase que abre
    private static final int[] MUSCULOS = {R.string.musculo_1, R.string.musculo_2, R.string.musculo_12,
            R.string.musculo_5, R.string.musculo_6, R.string.musculo_7, R.string.musculo_13};
    /**
     * Index-parallel with MUSCULOS: row i shows MUSCULOS[i] and opens CLASES[i]. getItemCount
     * follows MUSCULOS, so an entry added to one array needs its partner in the other. If CLASES
     * were shorter, clicking the extra row would throw ArrayIndexOutOfBoundsException.
     */
    private static final Class<?>[] CLASES = {Clase1ActivityMusculo1.class, Clase1ActivityMusculo2.class,
            Clase1ActivityMusculo3.class, Clase1ActivityMusculo4.class, Clase1ActivityMusculo5.class,
            Clase1ActivityMusculo6.class, Clase1ActivityMusculo7.class};

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmento_rutinas);

        TextView textoRutinas = (TextView) findViewById(R.id.rutinas);
        textoRutinas.setText(R.string.clases01);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The request names DEVICE_ID as a test device before the banner loads it.
        mBottomBanner.loadAd(new AdRequest.Builder().addTestDevice(DEVICE_ID).build());

        RecyclerView reciclador = (RecyclerView) findViewById(R.id.recicladort);
        // Span count 1, so the grid lays out as a single column.
        reciclador.setLayoutManager(new GridLayoutManager(this, 1));
        // Anonymous adapter over the static arrays. The item count and contents never change, so
        // it needs no data-change notifications.
        reciclador.setAdapter(new RecyclerView.Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_classe, parent, false);
                return new ViewHolder(v);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, final int position) {
                // Every row gets the same picture and premium icon; only the title differs.
                holder.name.setText(MUSCULOS[position]);
                holder.image.setImageResource(R.drawable.clases_01);
                holder.premium.setImageResource(R.drawable.ic_tool_8);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured when the row was bound. It matches the
                        // row's item because the list never changes.
                        startActivity(new Intent(Clase1Activity.this, CLASES[position]));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return MUSCULOS.length;
            }
        });
    }

    /**
     * Holds a row's title, picture and premium icon, looked up once for each inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;
        ImageView premium;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            image = itemView.findViewById(R.id.image);
            premium = itemView.findViewById(R.id.premium);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super. It finishes this screen and opens RutinasSinEquipActivity as a
        // fresh start.
        finish();
        startActivity(new Intent(this, RutinasSinEquipActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed here, paused in onPause and destroyed in onDestroy, so it
            // follows the activity's lifecycle.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
