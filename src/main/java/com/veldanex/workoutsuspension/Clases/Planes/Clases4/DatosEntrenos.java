package com.veldanex.workoutsuspension.Clases.Planes.Clases4;

import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One training row of a level of plan 4: the title and text that its class screen shows
 * (Entreno_1 first), and drawable ids for the picture and the badge. The three levels have the
 * same seven trainings.
 */
public class DatosEntrenos {

    private int nombre;
    private int desc;
    private int image;
    private int premium;

    /**
     * The list is filled once when the class loads and is shared by every level. Its order decides
     * which class screen each row opens.
     */
    public static final List<DatosEntrenos> ENTRENOS = new ArrayList<>();
    static {
        ENTRENOS.add(new DatosEntrenos(R.string.dia1, R.string.Desc_planes_10, R.drawable.clases_04, R.drawable.ic_tool_8));
        ENTRENOS.add(new DatosEntrenos(R.string.dia2, R.string.Desc_planes_02, R.drawable.clases_04, R.drawable.ic_tool_8));
        ENTRENOS.add(new DatosEntrenos(R.string.dia3, R.string.Desc_planes_18, R.drawable.clases_04, R.drawable.ic_tool_8));
        // The titles skip dia4 and dia8. From this row on, the index and the number in the title
        // differ: row 3 is dia5.
        ENTRENOS.add(new DatosEntrenos(R.string.dia5, R.string.Desc_planes_22, R.drawable.clases_04, R.drawable.ic_tool_8));
        ENTRENOS.add(new DatosEntrenos(R.string.dia6, R.string.Desc_planes_01, R.drawable.clases_04, R.drawable.ic_tool_8));
        ENTRENOS.add(new DatosEntrenos(R.string.dia7, R.string.Desc_planes_10, R.drawable.clases_04, R.drawable.ic_tool_8));
        ENTRENOS.add(new DatosEntrenos(R.string.dia9, R.string.Desc_planes_11, R.drawable.clases_04, R.drawable.ic_tool_8));
    }

    /**
     * All four arguments are resource ids, two strings and two drawables, not resolved text or
     * images.
     */
    public DatosEntrenos(int mi_nombre, int mi_desc, int mi_imagen, int mi_premium) {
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
