/*
 * Holds the rows shown in the training lists of this plan's three levels and the activity class
 * each row opens. A static initializer fills NIVEL_1, NIVEL_2 and NIVEL_3 with 23 rows each when
 * the class is first used. A row stores only resource ids, turned into text and pictures when an
 * adapter binds it, plus a Class that the adapter puts in an Intent. The three lists carry the
 * same ids row for row and differ only in the level package of their classes, so an edit to one
 * level's labels must be repeated in the other two to keep them matching.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6;

import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.Clase6Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.Clase6Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.Clase6Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.Clase6Nivel1Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.Clase6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.Clase6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.Clase6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.Clase6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.Clase6Nivel1Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.Clase6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.Clase6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.Clase6Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.Clase6Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.Clase6Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.Clase6Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.Clase6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.Clase6Nivel2Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.Clase6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.Clase6Nivel2Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.Clase6Nivel2Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.Clase6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.Clase6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.Clase6Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.Clase6Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.Clase6Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.Clase6Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.Clase6Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.Clase6Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.Clase6Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.Clase6Nivel3Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.Clase6Nivel3Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.Clase6Nivel3Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.Clase6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.Clase6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.Clase6Nivel3Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.Clase6Nivel3Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.Clase6Nivel3Entreno23;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One training row of a level of this plan: string ids for name and description, drawable ids for
 * the picture and the badge, and the training's class screen.
 */
public class DatosEntrenos6 {

    /**
     * String resource id, not text; AdaptadorEntrenos6 passes it to setText(int), which resolves
     * it against the app's resources when the row is bound.
     */
    private int nombre;
    /**
     * String resource id of the row's description; several rows share the same id, so changing
     * that resource changes all of them.
     */
    private int desc;
    /**
     * Drawable resource id handed to Glide; every row in the three lists passes clases_06.
     */
    private int image;
    /**
     * Drawable id loaded into the row's premium view; every row in the three lists passes
     * ic_tool_8, so giving one row a different badge means passing another id in its line below.
     */
    private int premium;
    /**
     * Activity opened when the row is tapped; it must be an Activity declared in the manifest, or
     * the adapter's startActivity call fails.
     */
    private Class<?> clase;

    //Agregamos los entrenos de cada nivel en su orden
    public static final List<DatosEntrenos6> NIVEL_1 = new ArrayList<>();
    /**
     * NIVEL_2 repeats NIVEL_1 row for row, including its name and description ids; only its
     * classes come from the nivel_2 package.
     */
    public static final List<DatosEntrenos6> NIVEL_2 = new ArrayList<>();
    /**
     * NIVEL_3 follows the same pattern, with classes from the nivel_3 package.
     */
    public static final List<DatosEntrenos6> NIVEL_3 = new ArrayList<>();
    static {
        // Index 0 of the level; the adapter binds this row first, and a tap on it opens
        // Clase6Nivel1Entreno1.
        NIVEL_1.add(new DatosEntrenos6(R.string.dia1, R.string.Desc_planes_10, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno1.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.dia2, R.string.Desc_planes_02, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno2.class));
        // The rows use two id families: planes56_entrenoN with planes56_desc_entrenoN, where N
        // equals the row number (3 here, and also 6, 8, 16, 19, 21, 22 and 23), and diaN with a
        // Desc_planes id, where N does not follow the row number.
        NIVEL_1.add(new DatosEntrenos6(R.string.planes56_entreno3, R.string.planes56_desc_entreno3, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno3.class));
        // Row 4 is labelled with dia5. The text shown comes from the id, while the class travels
        // with the row, so inserting or moving a row never separates a label from its screen.
        NIVEL_1.add(new DatosEntrenos6(R.string.dia5, R.string.Desc_planes_22, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno4.class));
        // Desc_planes_01 is used here (row 5) and again in row 12 of every level, so both rows
        // show the same description text.
        NIVEL_1.add(new DatosEntrenos6(R.string.dia6, R.string.Desc_planes_01, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno5.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.planes56_entreno6, R.string.planes56_desc_entreno6, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno6.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.dia8, R.string.Desc_planes_17, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno7.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.planes56_entreno8, R.string.planes56_desc_entreno8, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno8.class));
        // Desc_planes_11 is shared by rows 9, 14 and 17 in each level.
        NIVEL_1.add(new DatosEntrenos6(R.string.dia11, R.string.Desc_planes_11, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno9.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.dia12, R.string.Desc_planes_19, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno10.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.dia13, R.string.Desc_planes_13, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno11.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.dia16, R.string.Desc_planes_01, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno12.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.dia17, R.string.Desc_planes_25, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno13.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.dia18, R.string.Desc_planes_11, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno14.class));
        // Desc_planes_12 is shared by this row (15) and row 18.
        NIVEL_1.add(new DatosEntrenos6(R.string.dia19, R.string.Desc_planes_12, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno15.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.planes56_entreno16, R.string.planes56_desc_entreno16, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno16.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.dia22, R.string.Desc_planes_11, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno17.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.dia23, R.string.Desc_planes_12, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno18.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.planes56_entreno19, R.string.planes56_desc_entreno19, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno19.class));
        // Row 20 uses dia27; across a level the dia numbers rise but skip values (1, 2, 5, 6, 8,
        // 11 and so on), so they cannot serve as row indexes.
        NIVEL_1.add(new DatosEntrenos6(R.string.dia27, R.string.Desc_planes_14, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno20.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.planes56_entreno21, R.string.planes56_desc_entreno21, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno21.class));
        NIVEL_1.add(new DatosEntrenos6(R.string.planes56_entreno22, R.string.planes56_desc_entreno22, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno22.class));
        // Last of the 23 NIVEL_1 rows; when this list is shown, the adapter's getItemCount returns
        // this size and index 22 opens Clase6Nivel1Entreno23.
        NIVEL_1.add(new DatosEntrenos6(R.string.planes56_entreno23, R.string.planes56_desc_entreno23, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel1Entreno23.class));
        // NIVEL_2 starts here with the same 23 id sets as NIVEL_1, in the same order; keep the
        // blocks aligned when a label changes.
        NIVEL_2.add(new DatosEntrenos6(R.string.dia1, R.string.Desc_planes_10, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno1.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia2, R.string.Desc_planes_02, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno2.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.planes56_entreno3, R.string.planes56_desc_entreno3, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno3.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia5, R.string.Desc_planes_22, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno4.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia6, R.string.Desc_planes_01, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno5.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.planes56_entreno6, R.string.planes56_desc_entreno6, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno6.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia8, R.string.Desc_planes_17, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno7.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.planes56_entreno8, R.string.planes56_desc_entreno8, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno8.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia11, R.string.Desc_planes_11, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno9.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia12, R.string.Desc_planes_19, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno10.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia13, R.string.Desc_planes_13, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno11.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia16, R.string.Desc_planes_01, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno12.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia17, R.string.Desc_planes_25, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno13.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia18, R.string.Desc_planes_11, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno14.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia19, R.string.Desc_planes_12, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno15.class));
        // Same pair as row 16 of NIVEL_1, so the text behind planes56_entreno16 appears in all
        // three levels.
        NIVEL_2.add(new DatosEntrenos6(R.string.planes56_entreno16, R.string.planes56_desc_entreno16, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno16.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia22, R.string.Desc_planes_11, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno17.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia23, R.string.Desc_planes_12, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno18.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.planes56_entreno19, R.string.planes56_desc_entreno19, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno19.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.dia27, R.string.Desc_planes_14, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno20.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.planes56_entreno21, R.string.planes56_desc_entreno21, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno21.class));
        NIVEL_2.add(new DatosEntrenos6(R.string.planes56_entreno22, R.string.planes56_desc_entreno22, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno22.class));
        // Index 22 of NIVEL_2; in every level the class ending in EntrenoN sits at index N - 1.
        NIVEL_2.add(new DatosEntrenos6(R.string.planes56_entreno23, R.string.planes56_desc_entreno23, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel2Entreno23.class));
        // The NIVEL_3 block mirrors the other two, with classes from the nivel_3 package.
        NIVEL_3.add(new DatosEntrenos6(R.string.dia1, R.string.Desc_planes_10, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno1.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia2, R.string.Desc_planes_02, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno2.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.planes56_entreno3, R.string.planes56_desc_entreno3, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno3.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia5, R.string.Desc_planes_22, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno4.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia6, R.string.Desc_planes_01, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno5.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.planes56_entreno6, R.string.planes56_desc_entreno6, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno6.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia8, R.string.Desc_planes_17, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno7.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.planes56_entreno8, R.string.planes56_desc_entreno8, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno8.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia11, R.string.Desc_planes_11, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno9.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia12, R.string.Desc_planes_19, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno10.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia13, R.string.Desc_planes_13, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno11.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia16, R.string.Desc_planes_01, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno12.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia17, R.string.Desc_planes_25, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno13.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia18, R.string.Desc_planes_11, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno14.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia19, R.string.Desc_planes_12, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno15.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.planes56_entreno16, R.string.planes56_desc_entreno16, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno16.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia22, R.string.Desc_planes_11, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno17.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia23, R.string.Desc_planes_12, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno18.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.planes56_entreno19, R.string.planes56_desc_entreno19, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno19.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.dia27, R.string.Desc_planes_14, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno20.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.planes56_entreno21, R.string.planes56_desc_entreno21, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno21.class));
        NIVEL_3.add(new DatosEntrenos6(R.string.planes56_entreno22, R.string.planes56_desc_entreno22, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno22.class));
        // Final row; when the static block ends, each of the three lists holds 23 rows.
        NIVEL_3.add(new DatosEntrenos6(R.string.planes56_entreno23, R.string.planes56_desc_entreno23, R.drawable.clases_06, R.drawable.ic_tool_8, Clase6Nivel3Entreno23.class));
    }

    /**
     * Stores the five values as given, with no checks. A wrong resource id shows up only when a
     * row is bound, and a wrong class only when the row is tapped. The argument order is name,
     * description, picture, badge, class.
     */
    public DatosEntrenos6(int mi_nombre, int mi_desc, int mi_imagen, int mi_premium, Class<?> mi_clase) {
        nombre = mi_nombre;
        desc = mi_desc;
        image = mi_imagen;
        premium = mi_premium;
        clase = mi_clase;
    }

    /**
     * Returns the id, not the text; resolve it with getString or setText(int).
     */
    public int getNombre() {
        return nombre;
    }

    public int getDesc() {
        return desc;
    }

    /**
     * Drawable id that the adapter's Glide call loads into the row's image view.
     */
    public int getImage() { return image; }

    /**
     * Drawable id that the adapter loads into the premium view.
     */
    public int getPremium(){
        return premium;
    }

    /**
     * Read by the adapter's onItemClick as the target class of the Intent.
     */
    public Class<?> getClase() {
        return clase;
    }
}
