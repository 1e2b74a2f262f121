/*
 * Holds the fixed catalogue of workout classes shown by AdaptadorClases. Each entry stores four
 * Android resource ids: its name string, description string, picture and badge drawable. The
 * static initializer fills the shared EJER list once, when the class is first used. The adapter
 * reads that list by position both to count its rows and to bind them, so the order of the 24
 * entries is the position numbering that the adapter's click switch relies on.
 */
package com.veldanex.workoutsuspension.Clases;

import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class DatosClases {

    /**
     * Each of these fields holds a resource id from R, not text or an image. The caller resolves
     * it, as the adapter does with setText and Glide.
     */
    private int nombre;
    private int desc;
    private int image;
    private int premium;

    //Agregamos los datos a su array con su correspondiente id
    public static final List<DatosClases> EJER = new ArrayList<>();
    static {
        // Entries 8, 10, 13, 15, 17, 19, 21 and 23 (positions 7 to 22 in the adapter) take
        // ic_premium as their badge; all others take ic_tool_8. The adapter sends those same
        // positions to the VideoRecClases screens by number, so changing a badge here does not
        // change where a tap leads.
        EJER.add(new DatosClases(R.string.clases01, R.string.Desc_clases01, R.drawable.clases_01, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases02, R.string.Desc_clases02, R.drawable.clases_02, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases03, R.string.Desc_clases03, R.drawable.clases_03, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases04, R.string.Desc_clases04, R.drawable.clases_04, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases05, R.string.Desc_clases05, R.drawable.clases_05, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases06, R.string.Desc_clases06, R.drawable.clases_06, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases07, R.string.Desc_clases07, R.drawable.clases_07, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases08, R.string.Desc_clases08, R.drawable.clases_08, R.drawable.ic_premium));
        EJER.add(new DatosClases(R.string.clases09, R.string.Desc_clases09, R.drawable.clases_09, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases10, R.string.Desc_clases10, R.drawable.clases_10, R.drawable.ic_premium));
        EJER.add(new DatosClases(R.string.clases11, R.string.Desc_clases11, R.drawable.clases_11, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases12, R.string.Desc_clases12, R.drawable.clases_12, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases13, R.string.Desc_clases13, R.drawable.clases_13, R.drawable.ic_premium));
        EJER.add(new DatosClases(R.string.clases14, R.string.Desc_clases14, R.drawable.clases_14, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases15, R.string.Desc_clases15, R.drawable.clases_15, R.drawable.ic_premium));
        EJER.add(new DatosClases(R.string.clases16, R.string.Desc_clases16, R.drawable.clases_16, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases17, R.string.Desc_clases17, R.drawable.clases_17, R.drawable.ic_premium));
        EJER.add(new DatosClases(R.string.clases18, R.string.Desc_clases18, R.drawable.clases_18, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases19, R.string.Desc_clases19, R.drawable.clases_19, R.drawable.ic_premium));
        EJER.add(new DatosClases(R.string.clases20, R.string.Desc_clases20, R.drawable.clases_20, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases21, R.string.Desc_clases21, R.drawable.clases_21, R.drawable.ic_premium));
        EJER.add(new DatosClases(R.string.clases22, R.string.Desc_clases22, R.drawable.clases_22, R.drawable.ic_tool_8));
        EJER.add(new DatosClases(R.string.clases23, R.string.Desc_clases23, R.drawable.clases_23, R.drawable.ic_premium));
        EJER.add(new DatosClases(R.string.clases24, R.string.Desc_clases24, R.drawable.clases_24, R.drawable.ic_tool_8));
    }

    /**
     * Arguments go in the order name, description, picture, badge. All four are ints, so swapping
     * two compiles silently and shows the wrong resource.
     */
    public DatosClases(int mi_nombre, int mi_desc, int mi_imagen, int mi_premium) {
        nombre = mi_nombre;
        desc = mi_desc;
        image = mi_imagen;
        premium = mi_premium;
    }


    public int getNombre() {
        return nombre;
    }

    public int getDesc() {
        return desc;
    }

    public int getImage() { return image; }

    public int getPremium(){
        return premium;
    }
}
