/*
 * Package-private callback through which row taps reach the adapter.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos;

import android.view.View;

interface ItemClickListener {
    void onItemClick(View v, int position);
}
