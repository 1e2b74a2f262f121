/*
 * Holds the static table of rows that RutinasActivity's list shows, each a name, description and
 * picture given as resource ids. EJER is filled once by the static initializer when the class is
 * first used, and AdaptadorRutinas both renders it and looks a tapped row up in it. The list is an
 * ordinary ArrayList: final fixes only the reference, so its contents can still be changed.
 */
package com.veldanex.workoutsuspension.Entrenamientos;

import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of RutinasActivity: string ids for name and description and the drawable id of its picture.
 */
public class DatosRutinas {

    /**
     * Name string id; AdaptadorRutinas also switches on it to pick what a tap opens, so each row
     * needs a distinct one.
     */
    private int nombre;
    /**
     * Description string id; many rows share entrenamientos_desc_rutinas or
     * entrenamientos_desc_dias.
     */
    private int desc;
    /**
     * Drawable id; pictures are reused across rows, such as rutina_2 for musculo_2, musculo_13 and
     * rutina2.
     */
    private int image;

    //Agregamos los datos a su array con su correspondiente id. The list shows them in this order;
    // AdaptadorRutinas opens a row by its name id, so a new row is one line here and one case there.
    public static final List<DatosRutinas> EJER = new ArrayList<>();
    static {
        // The nine class rows come first; tapping one shows a dialog rather than starting a
        // screen.
        EJER.add(new DatosRutinas(R.string.clases_b_01, R.string.Desc_clases_b_01, R.drawable.clases_b_01));
        EJER.add(new DatosRutinas(R.string.clases_b_02, R.string.Desc_clases_b_02, R.drawable.clases_b_02));
        EJER.add(new DatosRutinas(R.string.clases_b_03, R.string.Desc_clases_b_03, R.drawable.clases_b_03));
        EJER.add(new DatosRutinas(R.string.clases_b_04, R.string.Desc_clases_b_04, R.drawable.clases_b_04));
        EJER.add(new DatosRutinas(R.string.clases_b_05, R.string.Desc_clases_b_05, R.drawable.clases_b_05));
        EJER.add(new DatosRutinas(R.string.clases_b_06, R.string.Desc_clases_b_06, R.drawable.clases_b_06));
        EJER.add(new DatosRutinas(R.string.clases_b_07, R.string.Desc_clases_b_07, R.drawable.clases_b_07));
        EJER.add(new DatosRutinas(R.string.clases_b_08, R.string.Desc_clases_b_08, R.drawable.clases_b_08));
        EJER.add(new DatosRutinas(R.string.clases_b_09, R.string.Desc_clases_b_09, R.drawable.clases_b_09));
        // From here on the muscle and routine rows start an activity; they share the general
        // routines description.
        EJER.add(new DatosRutinas(R.string.musculo_1, R.string.entrenamientos_desc_rutinas, R.drawable.rutina_10));
        EJER.add(new DatosRutinas(R.string.musculo_2, R.string.entrenamientos_desc_rutinas, R.drawable.rutina_2));
        EJER.add(new DatosRutinas(R.string.musculo_5, R.string.entrenamientos_desc_rutinas, R.drawable.rutina_7));
        EJER.add(new DatosRutinas(R.string.musculo_6, R.string.entrenamientos_desc_rutinas, R.drawable.rutina_3));
        EJER.add(new DatosRutinas(R.string.musculo_7, R.string.entrenamientos_desc_rutinas, R.drawable.rutina_5));
        EJER.add(new DatosRutinas(R.string.musculo_13, R.string.entrenamientos_desc_rutinas, R.drawable.rutina_2));
        EJER.add(new DatosRutinas(R.string.rutina2, R.string.entrenamientos_desc_rutinas, R.drawable.rutina_2));
        EJER.add(new DatosRutinas(R.string.rutina3, R.string.entrenamientos_desc_rutinas, R.drawable.rutina_3));
        EJER.add(new DatosRutinas(R.string.rutina4, R.string.entrenamientos_desc_rutinas, R.drawable.rutina_4));
        EJER.add(new DatosRutinas(R.string.rutina5, R.string.entrenamientos_desc_rutinas, R.drawable.rutina_5));
        EJER.add(new DatosRutinas(R.string.entrenamientos_rutina6, R.string.entrenamientos_desc_rutinas, R.drawable.rutina_6));
        // The split routines' rows all use entrenamientos_desc_dias.
        EJER.add(new DatosRutinas(R.string.entrenamientos_rutina7_dias_1_10, R.string.entrenamientos_desc_dias, R.drawable.rutina_7));
        EJER.add(new DatosRutinas(R.string.entrenamientos_rutina7_dias_11_20, R.string.entrenamientos_desc_dias, R.drawable.rutina_7));
        EJER.add(new DatosRutinas(R.string.entrenamientos_rutina7_dias_21_30, R.string.entrenamientos_desc_dias, R.drawable.rutina_7));
        EJER.add(new DatosRutinas(R.string.entrenamientos_rutina8_dias_1_10, R.string.entrenamientos_desc_dias, R.drawable.rutina_8));
        EJER.add(new DatosRutinas(R.string.entrenamientos_rutina9_dias_1_10, R.string.entrenamientos_desc_dias, R.drawable.rutina_9));
        EJER.add(new DatosRutinas(R.string.entrenamientos_rutina9_dias_11_20, R.string.entrenamientos_desc_dias, R.drawable.rutina_9));
        EJER.add(new DatosRutinas(R.string.entrenamientos_rutina9_dias_21_30, R.string.entrenamientos_desc_dias, R.drawable.rutina_9));
        EJER.add(new DatosRutinas(R.string.entrenamientos_rutina10_dias_1_10, R.string.entrenamientos_desc_dias, R.drawable.rutina_10));
        EJER.add(new DatosRutinas(R.string.entrenamientos_rutina10_dias_11_20, R.string.entrenamientos_desc_dias, R.drawable.rutina_10));
        // Thirty rows in all, matching the thirty cases of AdaptadorRutinas.onItemClick.
        EJER.add(new DatosRutinas(R.string.entrenamientos_rutina10_dias_21_30, R.string.entrenamientos_desc_dias, R.drawable.rutina_10));
    }

    /**
     * All three values are Android resource ids, not text or bitmaps.
     */
    public DatosRutinas(int mi_nombre, int mi_desc, int mi_imagen) {
        nombre = mi_nombre;
        desc = mi_desc;
        image = mi_imagen;
    }


    /**
     * Used both for the row's text and as the key of the tap switch.
     */
    public int getNombre() {
        return nombre;
    }

    public int getDesc() {
        return desc;
    }

    /**
     * Passed to Glide as a drawable resource to load.
     */
    public int getImage() { return image; }
}
