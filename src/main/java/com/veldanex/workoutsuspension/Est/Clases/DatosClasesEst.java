/*
 * Holds a fixed catalog of stretching classes as Android resource ids, built once when the class
 * is first loaded. Each entry carries four ids, and the getters return them unchanged, so callers
 * resolve them into text and images through the app's resources.
 */
package com.veldanex.workoutsuspension.Est.Clases;

import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One stretching classes row: string ids for name and description, and drawable ids for the picture and the
 * badge.
 */
public class DatosClasesEst {

    private int nombre;
    private int desc;
    private int image;
    private int premium;

    //Agregamos los datos a su array con su correspondiente id
    public static final List<DatosClasesEst> EJER = new ArrayList<>();
    static {
        EJER.add(new DatosClasesEst(R.string.est_clases_01, R.string.Desc_est_clases_01, R.drawable.est_clases_01, R.drawable.ic_tool_8));
        EJER.add(new DatosClasesEst(R.string.est_clases_02, R.string.Desc_est_clases_02, R.drawable.est_clases_02, R.drawable.ic_tool_8));
        EJER.add(new DatosClasesEst(R.string.est_clases_03, R.string.Desc_est_clases_03, R.drawable.est_clases_03, R.drawable.ic_tool_8));
        EJER.add(new DatosClasesEst(R.string.est_clases_04, R.string.Desc_est_clases_04, R.drawable.est_clases_04, R.drawable.ic_tool_8));
        EJER.add(new DatosClasesEst(R.string.est_clases_05, R.string.Desc_est_clases_05, R.drawable.est_clases_05, R.drawable.ic_tool_8));
        EJER.add(new DatosClasesEst(R.string.est_clases_06, R.string.Desc_est_clases_06, R.drawable.est_clases_06, R.drawable.ic_tool_8));
        EJER.add(new DatosClasesEst(R.string.est_clases_07, R.string.Desc_est_clases_07, R.drawable.est_clases_07, R.drawable.ic_tool_8));
        EJER.add(new DatosClasesEst(R.string.est_clases_08, R.string.Desc_est_clases_08, R.drawable.est_clases_08, R.drawable.ic_tool_8));
        EJER.add(new DatosClasesEst(R.string.est_clases_09, R.string.Desc_est_clases_09, R.drawable.est_clases_09, R.drawable.ic_tool_8));
        EJER.add(new DatosClasesEst(R.string.est_clases_10, R.string.Desc_est_clases_10, R.drawable.est_clases_10, R.drawable.ic_tool_8));
        EJER.add(new DatosClasesEst(R.string.est_clases_11, R.string.Desc_est_clases_11, R.drawable.est_clases_12, R.drawable.ic_tool_8));
        EJER.add(new DatosClasesEst(R.string.est_clases_12, R.string.Desc_est_clases_12, R.drawable.est_clases_11, R.drawable.ic_tool_8));
        EJER.add(new DatosClasesEst(R.string.est_clases_13, R.string.Desc_est_clases_13, R.drawable.est_clases_13, R.drawable.ic_tool_8));
    }

    /**
     * Stores the ids exactly as passed with no checks; a wrong or zero id only fails when a caller
     * resolves it as a resource.
     */
    public DatosClasesEst(int mi_nombre, int mi_desc, int mi_imagen, int mi_premium) {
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

    /**
     * Returns the badge drawable id rather than a flag; every entry in EJER holds ic_tool_8.
     */
    public int getPremium(){
        return premium;
    }
}
