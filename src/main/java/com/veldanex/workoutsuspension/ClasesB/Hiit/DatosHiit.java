/*
 * Holds the fixed table of HIIT class rows that a list screen reads by position. Each row keeps
 * resource ids rather than loaded text or images. The static block fills EJER once, when the class
 * is first used, and the getters hand the ids back for the caller to resolve.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit;

import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One HIIT classes row: string ids for name and description, and drawable ids for the picture and the
 * badge.
 */
public class DatosHiit {

    /**
     * Resource id, not text; callers pass it to setText or an image loader.
     */
    private int nombre;
    private int desc;
    private int image;
    private int premium;

    //Agregamos los datos a su array con su correspondiente id
    public static final List<DatosHiit> EJER = new ArrayList<>();
    static {
        // The order here is the display order; all eight rows share the same picture and badge
        // drawables and differ only in their name and description strings.
        EJER.add(new DatosHiit(R.string.clases_b_10, R.string.Desc_clases_b_10, R.drawable.clases_b_10, R.drawable.ic_tool_8));
        EJER.add(new DatosHiit(R.string.clases_b_11, R.string.Desc_clases_b_11, R.drawable.clases_b_10, R.drawable.ic_tool_8));
        EJER.add(new DatosHiit(R.string.clases_b_12, R.string.Desc_clases_b_12, R.drawable.clases_b_10, R.drawable.ic_tool_8));
        EJER.add(new DatosHiit(R.string.clases_b_13, R.string.Desc_clases_b_13, R.drawable.clases_b_10, R.drawable.ic_tool_8));
        EJER.add(new DatosHiit(R.string.clases_b_14, R.string.Desc_clases_b_14, R.drawable.clases_b_10, R.drawable.ic_tool_8));
        EJER.add(new DatosHiit(R.string.clases_b_15, R.string.Desc_clases_b_15, R.drawable.clases_b_10, R.drawable.ic_tool_8));
        EJER.add(new DatosHiit(R.string.clases_b_16, R.string.Desc_clases_b_16, R.drawable.clases_b_10, R.drawable.ic_tool_8));
        EJER.add(new DatosHiit(R.string.clases_b_17, R.string.Desc_clases_b_17, R.drawable.clases_b_10, R.drawable.ic_tool_8));
    }

    public DatosHiit(int mi_nombre, int mi_desc, int mi_imagen, int mi_premium) {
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
