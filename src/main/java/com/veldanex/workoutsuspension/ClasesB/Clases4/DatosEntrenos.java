/*
 * Keeps the training rows of plan 4 in three static lists, one per level. The static initializer
 * fills them once, when the class is first used. At the same index the three lists share every id
 * and differ only in the class to open. For example, the third row of each list holds dia5 and
 * Desc_clases_b_18 and opens Clase4Nivel1Entreno3, Clase4Nivel2Entreno3 or Clase4Nivel3Entreno3.
 * AdaptadorEntrenos reads these rows to draw each level's list and to route taps.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4;

import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.Clase4Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.Clase4Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.Clase4Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.Clase4Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.Clase4Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3.Clase4Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.Clase4Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One training row of a plan 4 level: string ids for the day and its description, the drawable id of
 * its picture and the training screen it opens. Each training screen shows the same day and text.
 */
public class DatosEntrenos {

    /**
     * These are resource ids, not text or images; readers must resolve them, as setText(int) and
     * Glide do in AdaptadorEntrenos.
     */
    private int nombre;
    private int desc;
    private int image;
    /**
     * Any class fits Class<?>, but it is passed to an explicit Intent, so it must be an Activity
     * the app can start, or the tap fails when startActivity runs.
     */
    private Class<?> clase;

    //Agregamos los entrenos de cada nivel en su orden
    public static final List<DatosEntrenos> NIVEL_1 = new ArrayList<>();
    /**
     * The final modifier fixes only the list reference; the ArrayList itself stays mutable and is
     * shared by every adapter built on it, so a change here alters that level's list everywhere it
     * is shown.
     */
    public static final List<DatosEntrenos> NIVEL_2 = new ArrayList<>();
    public static final List<DatosEntrenos> NIVEL_3 = new ArrayList<>();
    static {
        // The order of these add calls is the order of the rows on screen; within a level the day
        // ids run dia1, dia3, dia5, dia7, dia9.
        NIVEL_1.add(new DatosEntrenos(R.string.dia1, R.string.Desc_clases_b_10, R.drawable.clases_b_04, Clase4Nivel1Entreno1.class));
        NIVEL_1.add(new DatosEntrenos(R.string.dia3, R.string.Desc_clases_b_02, R.drawable.clases_b_04, Clase4Nivel1Entreno2.class));
        NIVEL_1.add(new DatosEntrenos(R.string.dia5, R.string.Desc_clases_b_18, R.drawable.clases_b_04, Clase4Nivel1Entreno3.class));
        NIVEL_1.add(new DatosEntrenos(R.string.dia7, R.string.Desc_clases_b_22, R.drawable.clases_b_04, Clase4Nivel1Entreno4.class));
        NIVEL_1.add(new DatosEntrenos(R.string.dia9, R.string.Desc_clases_b_01, R.drawable.clases_b_04, Clase4Nivel1Entreno5.class));

        NIVEL_2.add(new DatosEntrenos(R.string.dia1, R.string.Desc_clases_b_10, R.drawable.clases_b_04, Clase4Nivel2Entreno1.class));
        NIVEL_2.add(new DatosEntrenos(R.string.dia3, R.string.Desc_clases_b_02, R.drawable.clases_b_04, Clase4Nivel2Entreno2.class));
        NIVEL_2.add(new DatosEntrenos(R.string.dia5, R.string.Desc_clases_b_18, R.drawable.clases_b_04, Clase4Nivel2Entreno3.class));
        NIVEL_2.add(new DatosEntrenos(R.string.dia7, R.string.Desc_clases_b_22, R.drawable.clases_b_04, Clase4Nivel2Entreno4.class));
        NIVEL_2.add(new DatosEntrenos(R.string.dia9, R.string.Desc_clases_b_01, R.drawable.clases_b_04, Clase4Nivel2Entreno5.class));

        NIVEL_3.add(new DatosEntrenos(R.string.dia1, R.string.Desc_clases_b_10, R.drawable.clases_b_04, Clase4Nivel3Entreno1.class));
        NIVEL_3.add(new DatosEntrenos(R.string.dia3, R.string.Desc_clases_b_02, R.drawable.clases_b_04, Clase4Nivel3Entreno2.class));
        NIVEL_3.add(new DatosEntrenos(R.string.dia5, R.string.Desc_clases_b_18, R.drawable.clases_b_04, Clase4Nivel3Entreno3.class));
        NIVEL_3.add(new DatosEntrenos(R.string.dia7, R.string.Desc_clases_b_22, R.drawable.clases_b_04, Clase4Nivel3Entreno4.class));
        NIVEL_3.add(new DatosEntrenos(R.string.dia9, R.string.Desc_clases_b_01, R.drawable.clases_b_04, Clase4Nivel3Entreno5.class));
    }

    /**
     * No checks are made, so a wrong id or a non-Activity class shows up only when the row is
     * bound or tapped.
     */
    public DatosEntrenos(int mi_nombre, int mi_desc, int mi_imagen, Class<?> mi_clase) {
        nombre = mi_nombre;
        desc = mi_desc;
        image = mi_imagen;
        clase = mi_clase;
    }

    public int getNombre() {
        return nombre;
    }

    public int getDesc() {
        return desc;
    }

    /**
     * A drawable id, handed straight to Glide by the adapter.
     */
    public int getImage() { return image; }

    public Class<?> getClase() {
        return clase;
    }
}
