/*
 * Keeps a fixed catalogue of Tabata classes as Android resource ids. The catalogue is built once
 * in a static block when the class first loads and is exposed through the public EJER list. Each
 * entry holds only ints, so callers must resolve the text and pictures through the resource
 * system.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata;

import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One Tabata classes row: string ids for name and description, and drawable ids for the picture and the
 * badge.
 */
public class DatosTabata {

    /**
     * All four fields are resource ids from R, not the text or images themselves; only the
     * constructor sets them, and there are no setters.
     */
    private int nombre;
    private int desc;
    private int image;
    private int premium;

    //Agregamos los datos a su array con su correspondiente id
    public static final List<DatosTabata> EJER = new ArrayList<>();
    static {
        // Eight rows, kept in the order they are added; every one uses the same picture and the
        // same badge drawable, so only the name and description tell them apart.
        EJER.add(new DatosTabata(R.string.clases_b_18, R.string.Desc_clases_b_18, R.drawable.clases_b_11, R.drawable.ic_tool_8));
        EJER.add(new DatosTabata(R.string.clases_b_19, R.string.Desc_clases_b_19, R.drawable.clases_b_11, R.drawable.ic_tool_8));
        EJER.add(new DatosTabata(R.string.clases_b_20, R.string.Desc_clases_b_20, R.drawable.clases_b_11, R.drawable.ic_tool_8));
        EJER.add(new DatosTabata(R.string.clases_b_21, R.string.Desc_clases_b_21, R.drawable.clases_b_11, R.drawable.ic_tool_8));
        EJER.add(new DatosTabata(R.string.clases_b_22, R.string.Desc_clases_b_22, R.drawable.clases_b_11, R.drawable.ic_tool_8));
        EJER.add(new DatosTabata(R.string.clases_b_23, R.string.Desc_clases_b_23, R.drawable.clases_b_11, R.drawable.ic_tool_8));
        EJER.add(new DatosTabata(R.string.clases_b_24, R.string.Desc_clases_b_24, R.drawable.clases_b_11, R.drawable.ic_tool_8));
        EJER.add(new DatosTabata(R.string.clases_b_25, R.string.Desc_clases_b_25, R.drawable.clases_b_11, R.drawable.ic_tool_8));
    }

    /**
     * Arguments go in the order name, description, picture, badge; swapping two of them still
     * compiles, since all are ints.
     */
    public DatosTabata(int mi_nombre, int mi_desc, int mi_imagen, int mi_premium) {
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
