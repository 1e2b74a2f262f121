/*
 * Holds this plan's fixed catalogue of trainings as three ordered lists, one per level, filled
 * once by a static block when the class is first used. Each entry bundles two string resource ids,
 * two drawable resource ids and an activity class; they are set only by the constructor and read
 * back through getters. A level screen hands one list to AdaptadorEntrenos5, which binds the ids
 * into rows in list order and starts the tapped entry's class. An entry's position in its list,
 * not any number in its resource names, decides which screen opens.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5;

import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.Clase5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.Clase5Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.Clase5Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_9.Clase5Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.Clase5Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.Clase5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.Clase5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.Clase5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_3.Clase5Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.Clase5Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.Clase5Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_8.Clase5Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.Clase5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.Clase5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.Clase5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.Clase5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.Clase5Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.Clase5Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.Clase5Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.Clase5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.Clase5Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.Clase5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.Clase5Nivel3Entreno15;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One training row of a level of this plan: string ids for name and description, drawable ids for
 * the picture and the badge, and the training's class screen.
 */
public class DatosEntrenos5 {

    /**
     * String resource id, not text; the row's TextView resolves it through setText(int).
     */
    private int nombre;
    /**
     * String resource id of the row's description, resolved the same way.
     */
    private int desc;
    /**
     * Drawable resource id that Glide loads into the row's picture; every entry below uses
     * clases_05.
     */
    private int image;
    /**
     * Drawable resource id loaded into the row's premium ImageView; each of the 45 entries below
     * sets ic_tool_8, so all rows show the same badge.
     */
    private int premium;
    /**
     * Activity class that the row's Intent targets; Class<?> lets one field point at any of the
     * per-training screens.
     */
    private Class<?> clase;

    //Agregamos los entrenos de cada nivel en su orden
    public static final List<DatosEntrenos5> NIVEL_1 = new ArrayList<>();
    /**
     * Same 15 titles and descriptions as NIVEL_1, in the same order; only the classes change, to
     * the nivel_2 ones.
     */
    public static final List<DatosEntrenos5> NIVEL_2 = new ArrayList<>();
    /**
     * Third copy of that sequence, wired to the Clase5Nivel3 classes. Text ids are repeated in
     * each list, so changing one row's text in one list leaves the other two levels as they were.
     */
    public static final List<DatosEntrenos5> NIVEL_3 = new ArrayList<>();
    static {
        // Rows 1, 7, 11, 14 and 15 take their texts from planes56_entreno ids whose number matches
        // the row. The other rows use dia and Desc_planes ids whose numbers follow no row order.
        NIVEL_1.add(new DatosEntrenos5(R.string.planes56_entreno1, R.string.planes56_desc_entreno1, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno1.class));
        // Titles from dia string ids begin here; this is still the second entry in the list, and
        // it opens Entreno2.
        NIVEL_1.add(new DatosEntrenos5(R.string.dia2, R.string.Desc_planes_02, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno2.class));
        NIVEL_1.add(new DatosEntrenos5(R.string.dia3, R.string.Desc_planes_18, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno3.class));
        // Worked case: this fourth entry shows R.string.dia5 but opens Clase5Nivel1Entreno4,
        // because the adapter picks the class by position; the dia number plays no part in
        // navigation.
        NIVEL_1.add(new DatosEntrenos5(R.string.dia5, R.string.Desc_planes_22, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno4.class));
        NIVEL_1.add(new DatosEntrenos5(R.string.dia6, R.string.Desc_planes_01, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno5.class));
        NIVEL_1.add(new DatosEntrenos5(R.string.dia7, R.string.Desc_planes_12, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno6.class));
        NIVEL_1.add(new DatosEntrenos5(R.string.planes56_entreno7, R.string.planes56_desc_entreno7, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno7.class));
        NIVEL_1.add(new DatosEntrenos5(R.string.dia10, R.string.Desc_planes_03, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno8.class));
        // Desc_planes_11 also appears on entry 13; two entries can share a description id and
        // still open different classes.
        NIVEL_1.add(new DatosEntrenos5(R.string.dia11, R.string.Desc_planes_11, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno9.class));
        NIVEL_1.add(new DatosEntrenos5(R.string.dia13, R.string.Desc_planes_19, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno10.class));
        NIVEL_1.add(new DatosEntrenos5(R.string.planes56_entreno11, R.string.planes56_desc_entreno11, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno11.class));
        NIVEL_1.add(new DatosEntrenos5(R.string.dia15, R.string.Desc_planes_10, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno12.class));
        NIVEL_1.add(new DatosEntrenos5(R.string.dia18, R.string.Desc_planes_11, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno13.class));
        NIVEL_1.add(new DatosEntrenos5(R.string.planes56_entreno14, R.string.planes56_desc_entreno14, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno14.class));
        // Index 14, the last NIVEL_1 entry; the level screen shows it at the bottom of its single
        // column.
        NIVEL_1.add(new DatosEntrenos5(R.string.planes56_entreno15, R.string.planes56_desc_entreno15, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel1Entreno15.class));
        // NIVEL_2 starts again at index 0 with the same text pair as NIVEL_1's first entry.
        NIVEL_2.add(new DatosEntrenos5(R.string.planes56_entreno1, R.string.planes56_desc_entreno1, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno1.class));
        NIVEL_2.add(new DatosEntrenos5(R.string.dia2, R.string.Desc_planes_02, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno2.class));
        NIVEL_2.add(new DatosEntrenos5(R.string.dia3, R.string.Desc_planes_18, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno3.class));
        NIVEL_2.add(new DatosEntrenos5(R.string.dia5, R.string.Desc_planes_22, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno4.class));
        NIVEL_2.add(new DatosEntrenos5(R.string.dia6, R.string.Desc_planes_01, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno5.class));
        NIVEL_2.add(new DatosEntrenos5(R.string.dia7, R.string.Desc_planes_12, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno6.class));
        NIVEL_2.add(new DatosEntrenos5(R.string.planes56_entreno7, R.string.planes56_desc_entreno7, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno7.class));
        NIVEL_2.add(new DatosEntrenos5(R.string.dia10, R.string.Desc_planes_03, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno8.class));
        // Same text ids as NIVEL_1 entry 9, so the two levels show identical rows apart from the
        // screen each one opens.
        NIVEL_2.add(new DatosEntrenos5(R.string.dia11, R.string.Desc_planes_11, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno9.class));
        NIVEL_2.add(new DatosEntrenos5(R.string.dia13, R.string.Desc_planes_19, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno10.class));
        NIVEL_2.add(new DatosEntrenos5(R.string.planes56_entreno11, R.string.planes56_desc_entreno11, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno11.class));
        NIVEL_2.add(new DatosEntrenos5(R.string.dia15, R.string.Desc_planes_10, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno12.class));
        NIVEL_2.add(new DatosEntrenos5(R.string.dia18, R.string.Desc_planes_11, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno13.class));
        NIVEL_2.add(new DatosEntrenos5(R.string.planes56_entreno14, R.string.planes56_desc_entreno14, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno14.class));
        // Index 14 of NIVEL_2; the lists are the same size, so every row index exists in every
        // level.
        NIVEL_2.add(new DatosEntrenos5(R.string.planes56_entreno15, R.string.planes56_desc_entreno15, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel2Entreno15.class));
        // NIVEL_3 index 0; each entry from here matches the NIVEL_1 entry at the same index in
        // every value except the class.
        NIVEL_3.add(new DatosEntrenos5(R.string.planes56_entreno1, R.string.planes56_desc_entreno1, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno1.class));
        NIVEL_3.add(new DatosEntrenos5(R.string.dia2, R.string.Desc_planes_02, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno2.class));
        NIVEL_3.add(new DatosEntrenos5(R.string.dia3, R.string.Desc_planes_18, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno3.class));
        NIVEL_3.add(new DatosEntrenos5(R.string.dia5, R.string.Desc_planes_22, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno4.class));
        NIVEL_3.add(new DatosEntrenos5(R.string.dia6, R.string.Desc_planes_01, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno5.class));
        NIVEL_3.add(new DatosEntrenos5(R.string.dia7, R.string.Desc_planes_12, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno6.class));
        NIVEL_3.add(new DatosEntrenos5(R.string.planes56_entreno7, R.string.planes56_desc_entreno7, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno7.class));
        NIVEL_3.add(new DatosEntrenos5(R.string.dia10, R.string.Desc_planes_03, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno8.class));
        NIVEL_3.add(new DatosEntrenos5(R.string.dia11, R.string.Desc_planes_11, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno9.class));
        NIVEL_3.add(new DatosEntrenos5(R.string.dia13, R.string.Desc_planes_19, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno10.class));
        NIVEL_3.add(new DatosEntrenos5(R.string.planes56_entreno11, R.string.planes56_desc_entreno11, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno11.class));
        NIVEL_3.add(new DatosEntrenos5(R.string.dia15, R.string.Desc_planes_10, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno12.class));
        NIVEL_3.add(new DatosEntrenos5(R.string.dia18, R.string.Desc_planes_11, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno13.class));
        NIVEL_3.add(new DatosEntrenos5(R.string.planes56_entreno14, R.string.planes56_desc_entreno14, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno14.class));
        // Last of the 45 entries; all three lists end with the planes56_entreno15 pair.
        NIVEL_3.add(new DatosEntrenos5(R.string.planes56_entreno15, R.string.planes56_desc_entreno15, R.drawable.clases_05, R.drawable.ic_tool_8, Clase5Nivel3Entreno15.class));
    }

    /**
     * Stores the five values without checks; a wrong resource id or a null class goes unnoticed
     * until a row is bound or tapped.
     */
    public DatosEntrenos5(int mi_nombre, int mi_desc, int mi_imagen, int mi_premium, Class<?> mi_clase) {
        nombre = mi_nombre;
        desc = mi_desc;
        image = mi_imagen;
        premium = mi_premium;
        clase = mi_clase;
    }

    /**
     * Returns the id itself; callers pass it to setText(int) or getString to get text.
     */
    public int getNombre() {
        return nombre;
    }

    /**
     * Description id, consumed by setText(int) in onBindViewHolder.
     */
    public int getDesc() {
        return desc;
    }

    /**
     * Handed to Glide as a resource id model when the row is bound.
     */
    public int getImage() { return image; }

    /**
     * Badge drawable id, identical for every entry built in the static block.
     */
    public int getPremium(){
        return premium;
    }

    /**
     * Read by AdaptadorEntrenos5.onItemClick to build the explicit Intent for a tapped row.
     */
    public Class<?> getClase() {
        return clase;
    }
}
