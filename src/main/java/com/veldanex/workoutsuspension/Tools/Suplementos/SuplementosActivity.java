/*
 * Swaps one supplement page at a time into suplementos_contenedor, chosen by index from two
 * parallel arrays. The fourteen button listeners and the initial display all call mostrar, so the
 * container only ever holds one page.
 */
package com.veldanex.workoutsuspension.Tools.Suplementos;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veldanex.workoutsuspension.R;
import com.veldanex.workoutsuspension.Tools.Suplementos.H_Suplemento.FragmentSuplementoH_A;
import com.veldanex.workoutsuspension.Tools.Suplementos.H_Suplemento.FragmentSuplementoH_B;
import com.veldanex.workoutsuspension.Tools.Suplementos.H_Suplemento.FragmentSuplementoH_C;
import com.veldanex.workoutsuspension.Tools.Suplementos.I_Suplemento.FragmentSuplementoI_A;
import com.veldanex.workoutsuspension.Tools.Suplementos.I_Suplemento.FragmentSuplementoI_B;
import com.veldanex.workoutsuspension.Tools.Suplementos.I_Suplemento.FragmentSuplementoI_C;
import com.veldanex.workoutsuspension.Tools.Suplementos.I_Suplemento.FragmentSuplementoI_D;
import com.veldanex.workoutsuspension.Tools.Suplementos.U_Suplemento.FragmentSuplementoU_A;
import com.veldanex.workoutsuspension.Tools.Suplementos.U_Suplemento.FragmentSuplementoU_B;
import com.veldanex.workoutsuspension.Tools.Suplementos.V_Suplemento.FragmentSuplementoV_A;
import com.veldanex.workoutsuspension.Tools.Suplementos.V_Suplemento.FragmentSuplementoV_B;
import com.veldanex.workoutsuspension.Tools.Suplementos.W_Suplemento.FragmentSuplementoW_A;
import com.veldanex.workoutsuspension.Tools.Suplementos.W_Suplemento.FragmentSuplementoW_B;
import com.veldanex.workoutsuspension.Tools.Suplementos.W_Suplemento.FragmentSuplementoW_C;

/**
 * Supplements: one button for each information page (FragmentSuplementoH_A to W_C), each showing
 * that page below. The first is shown when the screen opens.
 */
public class SuplementosActivity extends AppCompatActivity {

    /**
     * Paired with FRAGMENTOS by position, fourteen entries each. The loop indexes FRAGMENTOS by
     * BOTONES.length, so adding a page means adding to both arrays at the same place. For example,
     * index 3 is suplemento_i_a, which shows FragmentSuplementoI_A.
     */
    private static final int[] BOTONES = {
            R.id.suplemento_h_a, R.id.suplemento_h_b, R.id.suplemento_h_c,
            R.id.suplemento_i_a, R.id.suplemento_i_b, R.id.suplemento_i_c,
            R.id.suplemento_i_d, R.id.suplemento_u_a, R.id.suplemento_u_b,
            R.id.suplemento_v_a, R.id.suplemento_v_b, R.id.suplemento_w_a,
            R.id.suplemento_w_b, R.id.suplemento_w_c};

    /**
     * Held as Class<?> and narrowed later by asSubclass, so a non-Fragment entry compiles but
     * fails when onCreate runs.
     */
    private static final Class<?>[] FRAGMENTOS = {
            FragmentSuplementoH_A.class, FragmentSuplementoH_B.class, FragmentSuplementoH_C.class,
            FragmentSuplementoI_A.class, FragmentSuplementoI_B.class, FragmentSuplementoI_C.class,
            FragmentSuplementoI_D.class, FragmentSuplementoU_A.class, FragmentSuplementoU_B.class,
            FragmentSuplementoV_A.class, FragmentSuplementoV_B.class, FragmentSuplementoW_A.class,
            FragmentSuplementoW_B.class, FragmentSuplementoW_C.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_activity_suplementos);

        for (int i = 0; i < BOTONES.length; i++) {
            // Converted once per button at creation, not on each tap. The final local is what the
            // anonymous listener captures for its index.
            final Class<? extends Fragment> fragmento = FRAGMENTOS[i].asSubclass(Fragment.class);
            findViewById(BOTONES[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostrar(fragmento);
                }
            });
        }

        // Skipped when state is restored, because the fragment manager brings back the page that
        // was showing; replacing it would always return to FragmentSuplementoH_A.
        if (savedInstanceState == null) {
            mostrar(FRAGMENTOS[0].asSubclass(Fragment.class));
        }
    }

    private void mostrar(Class<? extends Fragment> fragmento) {
        // Replace removes whatever page is in the container and adds a new instance of the class,
        // even if the same button is tapped twice. No back stack entry is added, so Back closes
        // the screen. Commit runs the change asynchronously.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.suplementos_contenedor, fragmento, null)
                .commit();
    }
}
