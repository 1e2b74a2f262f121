package com.veldanex.workoutsuspension.Clases.Planes;

import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One plan row: the plan's number (Clases4 is 4, ...), string ids for name and description, and
 * drawable ids for the picture and the badge.
 */
public class DatosPlanes {

    private int plan;
    private int nombre;
    private int desc;
    private int image;
    private int premium;

    //Agregamos los planes a su array; cada plan abre su dialogo de nivel en AdaptadorPlanes
    public static final List<DatosPlanes> PLANES = new ArrayList<>();
    static {
        // List order is display order, so plans appear as 4, 7, 8, 9, 5, 6 rather than sorted by
        // number. Every row uses the same ic_tool_8 badge. PLANES is a mutable static list filled
        // once when the class loads.
        PLANES.add(new DatosPlanes(4, R.string.planes_04, R.string.Desc_planes_04, R.drawable.clases_04, R.drawable.ic_tool_8));
        PLANES.add(new DatosPlanes(7, R.string.planes_07, R.string.Desc_planes_07, R.drawable.clases_07, R.drawable.ic_tool_8));
        PLANES.add(new DatosPlanes(8, R.string.planes_08, R.string.Desc_planes_08, R.drawable.clases_08, R.drawable.ic_tool_8));
        PLANES.add(new DatosPlanes(9, R.string.planes_09, R.string.Desc_planes_09, R.drawable.clases_09, R.drawable.ic_tool_8));
        PLANES.add(new DatosPlanes(5, R.string.planes_05, R.string.Desc_planes_05, R.drawable.clases_05, R.drawable.ic_tool_8));
        PLANES.add(new DatosPlanes(6, R.string.planes_06, R.string.Desc_planes_06, R.drawable.clases_06, R.drawable.ic_tool_8));
    }

    /**
     * All values are resource ids (R.string or R.drawable) except mi_plan. Fields are set only
     * here, since the class has no setters.
     */
    public DatosPlanes(int mi_plan, int mi_nombre, int mi_desc, int mi_imagen, int mi_premium) {
        plan = mi_plan;
        nombre = mi_nombre;
        desc = mi_desc;
        image = mi_imagen;
        premium = mi_premium;
    }

    public int getPlan() {
        return plan;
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
