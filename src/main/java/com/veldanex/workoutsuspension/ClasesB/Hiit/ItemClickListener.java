package com.veldanex.workoutsuspension.ClasesB.Hiit;

import android.view.View;

/**
 * Row tap callback; position is the adapter position and may be -1.
 */
interface ItemClickListener {
    //Metodo listener para el onClick de los items del reciclerView
    public void onItemClick(View v, int position);

}
