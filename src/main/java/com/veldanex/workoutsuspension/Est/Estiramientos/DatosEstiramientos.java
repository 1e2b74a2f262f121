/*
 * Holds a fixed, app-wide catalogue of fourteen entries. Each entry is four Android resource IDs:
 * a name string, a description string, an image drawable and a second drawable returned by
 * getPremium. The static block fills EST once, when the class is first used. AdaptadorEst displays
 * EST in this order and maps each index to an activity by the same order, so adding, removing or
 * reordering an entry here requires changing that adapter's switch too.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos;

import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

public class DatosEstiramientos {

    /**
     * The list is public and mutable, so any add or remove changes AdaptadorEst.getItemCount and
     * shifts the index-to-activity mapping.
     */
    public static final List<DatosEstiramientos> EST = new ArrayList<>();

    static {
        // This is index 0. The est1 group fills indices 0-3, est2 fills 4-9 and est3 fills 10-13,
        // matching the switch cases in AdaptadorEst.onItemClick; every entry uses ic_tool_8 as its
        // fourth value.
        EST.add(new DatosEstiramientos(R.string.est1_rutina_1, R.string.Desc_est1_rutina_1, R.drawable.est1_rutina_1, R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est1_rutina_2, R.string.Desc_est1_rutina_2, R.drawable.est1_rutina_2, R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est1_rutina_3, R.string.Desc_est1_rutina_3, R.drawable.est1_rutina_3, R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est1_rutina_4, R.string.Desc_est1_rutina_4, R.drawable.est1_rutina_4, R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est2_rutina_1, R.string.Desc_est2_rutina_1, R.drawable.est2_rutina_1, R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est2_rutina_2, R.string.Desc_est2_rutina_2, R.drawable.est2_rutina_2, R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est2_rutina_3, R.string.Desc_est2_rutina_3, R.drawable.est2_rutina_3, R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est2_rutina_4, R.string.Desc_est2_rutina_4, R.drawable.est2_rutina_4, R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est2_rutina_5, R.string.Desc_est2_rutina_5, R.drawable.est2_rutina_5, R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est2_rutina_6, R.string.Desc_est2_rutina_6, R.drawable.est2_rutina_6, R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est3_rutina_1, R.string.Desc_est3_rutina_1, R.drawable.est3_rutina_1, R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est3_rutina_2, R.string.Desc_est3_rutina_2, R.drawable.est3_rutina_2, R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est3_rutina_3, R.string.Desc_est3_rutina_3, R.drawable.est3_rutina_3, R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est3_rutina_4, R.string.Desc_est3_rutina_4, R.drawable.est3_rutina_4, R.drawable.ic_tool_8));
    }

    /**
     * Each field holds an R.string or R.drawable ID, not text or an image, and there are no
     * setters, so an instance never changes after construction.
     */
    private int nombre;
    private int desc;
    private int image;
    private  int premium;

    public DatosEstiramientos(int nombre, int desc, int image, int premium) {
        this.nombre = nombre;
        this.desc = desc;
        this.image = image;
        this.premium = premium;
    }

    public int getNombre() {
        return nombre;
    }

    public int getDesc() {
        return desc;
    }

    public int getImage() {
        return image;
    }

    public int getPremium() { return premium;}
}
