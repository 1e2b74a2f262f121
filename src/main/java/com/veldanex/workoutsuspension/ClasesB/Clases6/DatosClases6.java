/*
 * Defines the row type that the level adapter shows and builds three shared static lists, one per
 * level, of fifteen rows each. A row keeps only resource ids and a Class: the adapter resolves the
 * string ids through TextView.setText, passes the drawable id to Glide and uses the Class as an
 * Intent target. The static initializer fills the lists once, when the class is first used, so
 * they are complete before any adapter reads them. Row i of every list has the same name,
 * description and picture; only the class screen differs by level.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6;

import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.Clase6Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.Clase6Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.Clase6Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.Clase6Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.Clase6Nivel2Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.Clase6Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.Clase6Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.Clase6Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.Clase6Nivel3Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.Clase6Nivel3Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.Clase6Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.Clase6Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.Clase6Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.Clase6Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One training row of a level screen of this plan: string ids for name and description, the
 * drawable id of its picture and the class screen that the row opens.
 */
public class DatosClases6 {

    /**
     * A string resource id, not text. The adapter passes it to TextView.setText(int), which looks
     * it up in the resources of the current configuration.
     */
    private int nombre;
    /**
     * Also a string resource id. Several rows share one: Desc_clases_b_18 is on the third and
     * tenth rows, and Desc_clases_b_11 is on the ninth and fourteenth.
     */
    private int desc;
    /**
     * A drawable resource id, handed to Glide's load on each bind. Every row here uses
     * clases_b_06.
     */
    private int image;
    /**
     * The activity class the row opens. Intent(context, clase) only works if it is an Activity
     * declared in the manifest; otherwise startActivity throws ActivityNotFoundException when the
     * row is tapped.
     */
    private Class<?> clase;

    //Agregamos los entrenamientos de cada nivel en su orden; los datos son los de su pantalla de clase.
    public static final List<DatosClases6> NIVEL_1 = new ArrayList<>();
    /**
     * Same fifteen names, descriptions and picture as NIVEL_1, but each row points at the matching
     * level 2 screen.
     */
    public static final List<DatosClases6> NIVEL_2 = new ArrayList<>();
    /**
     * Same pattern again, pointing at the level 3 screens.
     */
    public static final List<DatosClases6> NIVEL_3 = new ArrayList<>();
    static {
        // Position 0, so this is the adapter's first row; a tap builds Intent(context,
        // Clase6Nivel1Entreno1.class). That class screen also sets clases_b_06, dia1 and
        // Desc_clases_b_10 directly, so a change here has to be repeated there.
        NIVEL_1.add(new DatosClases6(R.string.dia1, R.string.Desc_clases_b_10, R.drawable.clases_b_06, Clase6Nivel1Entreno1.class));
        // The list index is one less than the number in the class name, so position 1 opens
        // Clase6Nivel1Entreno2, and so on down the block.
        NIVEL_1.add(new DatosClases6(R.string.dia3, R.string.Desc_clases_b_02, R.drawable.clases_b_06, Clase6Nivel1Entreno2.class));
        NIVEL_1.add(new DatosClases6(R.string.dia5, R.string.Desc_clases_b_18, R.drawable.clases_b_06, Clase6Nivel1Entreno3.class));
        NIVEL_1.add(new DatosClases6(R.string.dia7, R.string.Desc_clases_b_22, R.drawable.clases_b_06, Clase6Nivel1Entreno4.class));
        NIVEL_1.add(new DatosClases6(R.string.dia9, R.string.Desc_clases_b_01, R.drawable.clases_b_06, Clase6Nivel1Entreno5.class));
        NIVEL_1.add(new DatosClases6(R.string.dia11, R.string.Desc_clases_b_12, R.drawable.clases_b_06, Clase6Nivel1Entreno6.class));
        NIVEL_1.add(new DatosClases6(R.string.dia13, R.string.Desc_clases_b_17, R.drawable.clases_b_06, Clase6Nivel1Entreno7.class));
        NIVEL_1.add(new DatosClases6(R.string.dia15, R.string.Desc_clases_b_03, R.drawable.clases_b_06, Clase6Nivel1Entreno8.class));
        NIVEL_1.add(new DatosClases6(R.string.dia17, R.string.Desc_clases_b_11, R.drawable.clases_b_06, Clase6Nivel1Entreno9.class));
        NIVEL_1.add(new DatosClases6(R.string.dia19, R.string.Desc_clases_b_18, R.drawable.clases_b_06, Clase6Nivel1Entreno10.class));
        NIVEL_1.add(new DatosClases6(R.string.dia21, R.string.Desc_clases_b_13, R.drawable.clases_b_06, Clase6Nivel1Entreno11.class));
        NIVEL_1.add(new DatosClases6(R.string.dia22, R.string.Desc_clases_b_01, R.drawable.clases_b_06, Clase6Nivel1Entreno12.class));
        NIVEL_1.add(new DatosClases6(R.string.dia25, R.string.Desc_clases_b_25, R.drawable.clases_b_06, Clase6Nivel1Entreno13.class));
        NIVEL_1.add(new DatosClases6(R.string.dia27, R.string.Desc_clases_b_11, R.drawable.clases_b_06, Clase6Nivel1Entreno14.class));
        // Last level 1 row, at position 14. NIVEL_1.size() is 15, which is what getItemCount
        // returns on the level 1 screen.
        NIVEL_1.add(new DatosClases6(R.string.dia29, R.string.Desc_clases_b_12, R.drawable.clases_b_06, Clase6Nivel1Entreno15.class));
        // First NIVEL_2 row. It is identical to the first NIVEL_1 row except for the class, so the
        // level 2 list looks the same and differs only in the screen each tap opens.
        NIVEL_2.add(new DatosClases6(R.string.dia1, R.string.Desc_clases_b_10, R.drawable.clases_b_06, Clase6Nivel2Entreno1.class));
        NIVEL_2.add(new DatosClases6(R.string.dia3, R.string.Desc_clases_b_02, R.drawable.clases_b_06, Clase6Nivel2Entreno2.class));
        NIVEL_2.add(new DatosClases6(R.string.dia5, R.string.Desc_clases_b_18, R.drawable.clases_b_06, Clase6Nivel2Entreno3.class));
        NIVEL_2.add(new DatosClases6(R.string.dia7, R.string.Desc_clases_b_22, R.drawable.clases_b_06, Clase6Nivel2Entreno4.class));
        NIVEL_2.add(new DatosClases6(R.string.dia9, R.string.Desc_clases_b_01, R.drawable.clases_b_06, Clase6Nivel2Entreno5.class));
        NIVEL_2.add(new DatosClases6(R.string.dia11, R.string.Desc_clases_b_12, R.drawable.clases_b_06, Clase6Nivel2Entreno6.class));
        NIVEL_2.add(new DatosClases6(R.string.dia13, R.string.Desc_clases_b_17, R.drawable.clases_b_06, Clase6Nivel2Entreno7.class));
        NIVEL_2.add(new DatosClases6(R.string.dia15, R.string.Desc_clases_b_03, R.drawable.clases_b_06, Clase6Nivel2Entreno8.class));
        NIVEL_2.add(new DatosClases6(R.string.dia17, R.string.Desc_clases_b_11, R.drawable.clases_b_06, Clase6Nivel2Entreno9.class));
        NIVEL_2.add(new DatosClases6(R.string.dia19, R.string.Desc_clases_b_18, R.drawable.clases_b_06, Clase6Nivel2Entreno10.class));
        NIVEL_2.add(new DatosClases6(R.string.dia21, R.string.Desc_clases_b_13, R.drawable.clases_b_06, Clase6Nivel2Entreno11.class));
        NIVEL_2.add(new DatosClases6(R.string.dia22, R.string.Desc_clases_b_01, R.drawable.clases_b_06, Clase6Nivel2Entreno12.class));
        NIVEL_2.add(new DatosClases6(R.string.dia25, R.string.Desc_clases_b_25, R.drawable.clases_b_06, Clase6Nivel2Entreno13.class));
        NIVEL_2.add(new DatosClases6(R.string.dia27, R.string.Desc_clases_b_11, R.drawable.clases_b_06, Clase6Nivel2Entreno14.class));
        // Last level 2 row, at position 14.
        NIVEL_2.add(new DatosClases6(R.string.dia29, R.string.Desc_clases_b_12, R.drawable.clases_b_06, Clase6Nivel2Entreno15.class));
        // First NIVEL_3 row, with the same texts and picture as position 0 of the other two lists.
        NIVEL_3.add(new DatosClases6(R.string.dia1, R.string.Desc_clases_b_10, R.drawable.clases_b_06, Clase6Nivel3Entreno1.class));
        NIVEL_3.add(new DatosClases6(R.string.dia3, R.string.Desc_clases_b_02, R.drawable.clases_b_06, Clase6Nivel3Entreno2.class));
        NIVEL_3.add(new DatosClases6(R.string.dia5, R.string.Desc_clases_b_18, R.drawable.clases_b_06, Clase6Nivel3Entreno3.class));
        NIVEL_3.add(new DatosClases6(R.string.dia7, R.string.Desc_clases_b_22, R.drawable.clases_b_06, Clase6Nivel3Entreno4.class));
        NIVEL_3.add(new DatosClases6(R.string.dia9, R.string.Desc_clases_b_01, R.drawable.clases_b_06, Clase6Nivel3Entreno5.class));
        NIVEL_3.add(new DatosClases6(R.string.dia11, R.string.Desc_clases_b_12, R.drawable.clases_b_06, Clase6Nivel3Entreno6.class));
        NIVEL_3.add(new DatosClases6(R.string.dia13, R.string.Desc_clases_b_17, R.drawable.clases_b_06, Clase6Nivel3Entreno7.class));
        NIVEL_3.add(new DatosClases6(R.string.dia15, R.string.Desc_clases_b_03, R.drawable.clases_b_06, Clase6Nivel3Entreno8.class));
        NIVEL_3.add(new DatosClases6(R.string.dia17, R.string.Desc_clases_b_11, R.drawable.clases_b_06, Clase6Nivel3Entreno9.class));
        NIVEL_3.add(new DatosClases6(R.string.dia19, R.string.Desc_clases_b_18, R.drawable.clases_b_06, Clase6Nivel3Entreno10.class));
        NIVEL_3.add(new DatosClases6(R.string.dia21, R.string.Desc_clases_b_13, R.drawable.clases_b_06, Clase6Nivel3Entreno11.class));
        NIVEL_3.add(new DatosClases6(R.string.dia22, R.string.Desc_clases_b_01, R.drawable.clases_b_06, Clase6Nivel3Entreno12.class));
        NIVEL_3.add(new DatosClases6(R.string.dia25, R.string.Desc_clases_b_25, R.drawable.clases_b_06, Clase6Nivel3Entreno13.class));
        NIVEL_3.add(new DatosClases6(R.string.dia27, R.string.Desc_clases_b_11, R.drawable.clases_b_06, Clase6Nivel3Entreno14.class));
        // The block ends after 45 rows. Adding a row needs a matching import and class screen. The
        // new line's place within its level block is its position on screen.
        NIVEL_3.add(new DatosClases6(R.string.dia29, R.string.Desc_clases_b_12, R.drawable.clases_b_06, Clase6Nivel3Entreno15.class));
    }

    /**
     * Stores the four values as given, with no checks. A class that is not a registered Activity
     * fails only when its row is tapped.
     */
    public DatosClases6(int mi_nombre, int mi_desc, int mi_imagen, Class<?> mi_clase) {
        nombre = mi_nombre;
        desc = mi_desc;
        image = mi_imagen;
        clase = mi_clase;
    }


    /**
     * Returns the id, not the text; callers resolve it.
     */
    public int getNombre() {
        return nombre;
    }

    /**
     * Like getNombre, this returns an id, which the adapter sends to the description TextView.
     */
    public int getDesc() {
        return desc;
    }

    /**
     * Read by Glide on every bind, not cached here.
     */
    public int getImage() { return image; }

    /**
     * Typed as a wildcard Class, so the compiler does not check that it is an Activity.
     */
    public Class<?> getClase() { return clase; }
}
