package com.veldanex.workoutsuspension.Entrenamientos.R7;

import android.content.Context;

import com.veldanex.workoutsuspension.Entrenamientos.Datos.Word;
import com.veldanex.workoutsuspension.Est.Estiramientos.AdapterEstiramientos;

import java.util.List;

/**
 * Lists the exercises of one routine. It is the stretching routines' adapter under the name the
 * routine screens use: same rows (list_item_rutina_est), same ClickListener and setListener, whose
 * listener is static and so shared with AdapterEstiramientos.
 */
public class AdapterRutina extends AdapterEstiramientos {

    /**
     * Adds nothing of its own; both arguments pass unchanged to the AdapterEstiramientos
     * constructor.
     */
    public AdapterRutina(Context context, List<Word> wordsList) {
        super(context, wordsList);
    }
}
