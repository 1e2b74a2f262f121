/*
 * Shows seven meal rows for one diet day, each with a clickable row and a round check box whose
 * ticked state is kept in the "spWords" preferences file. onCreateView inflates the layout, sends
 * every row's clicks to onClick, and for each box reads a key name stored under Cdia1_N, then uses
 * that name as the boolean key that restores and saves the tick. onClick maps the clicked row to
 * one of the inner classes Frag1 to Frag7, whose constructors open a dialog showing the int saved
 * under dia1_N. All state lives in that preferences file, so whatever writes Cdia1_N or dia1_N
 * decides what appears here.
 */
package com.veldanex.workoutsuspension.Dietas.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldanex.workoutsuspension.R;
import com.uniquestudio.library.CircleCheckBox;

/**
 * Acts as its own click listener for the seven rows, so onClick must tell them apart by view id.
 */
public class FragmentDia1 extends Fragment implements View.OnClickListener{

    /**
     * Row containers for meals 1 to 7, found in onCreateView; they are only used to receive
     * clicks.
     */
    LinearLayout Button1,Button2,Button3,Button4,Button5,Button6,Button7;
    /**
     * Handle on the "spWords" file, used to look up the Cdia1_N key names both when the view is
     * built and each time a box changes.
     */
    SharedPreferences sp;
    /**
     * Check boxes for meals 1 to 7, paired by position with Button1 to Button7.
     */
    CircleCheckBox checkBox,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox7;

    /**
     * Builds the view and restores each box before attaching its listener, so setting the initial
     * state does not go through the save path below.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragmento_detalle_comidas, container, false);

        Button1 = view.findViewById(R.id.Button1);
        Button2 = view.findViewById(R.id.Button2);
        Button3 = view.findViewById(R.id.Button3);
        Button4 = view.findViewById(R.id.Button4);
        Button5 = view.findViewById(R.id.Button5);
        Button6 = view.findViewById(R.id.Button6);
        Button7 = view.findViewById(R.id.Button7);

        Button1.setOnClickListener(this);
        Button2.setOnClickListener(this);
        Button3.setOnClickListener(this);
        Button4.setOnClickListener(this);
        Button5.setOnClickListener(this);
        Button6.setOnClickListener(this);
        Button7.setOnClickListener(this);


        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached.
        sp = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);


        checkBox = view.findViewById(R.id.circle_check_box);
        // Opens the same "spWords" file as sp; the editor is created once and reused by the
        // listener for every later change of this box.
        SharedPreferences mPrefs = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = mPrefs.edit();
        // Two reads per box: Cdia1_1 gives a key name, and that name is the boolean key. If
        // Cdia1_1 was never saved the name falls back to "Data N/A". The box is ticked only when
        // that key exists and holds true; a missing key and a stored false both leave it unticked.
        if (mPrefs.contains(String.valueOf(sp.getString("Cdia1_1", "Data N/A"))) && mPrefs.getBoolean(String.valueOf(sp.getString("Cdia1_1", "Data N/A")), false)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // The key name is read again on every change, so if Cdia1_1 is rewritten later the tick is
        // saved under the new name.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(boolean isChecked) {

                // Reads the box's own state instead of the isChecked argument; either branch
                // stores that state as the boolean.
                if (checkBox.isChecked()){
                    editor.putBoolean(String.valueOf(sp.getString("Cdia1_1","Data N/A")), true);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so a later read sees the new value.
                    editor.apply();
                }else{
                    editor.putBoolean(String.valueOf(sp.getString("Cdia1_1","Data N/A")), false);
                    editor.apply();
                }
            }
        });

        // Same restore-and-save scheme as the first box, keyed through Cdia1_2. If two Cdia1_N
        // entries are both missing, both boxes share the "Data N/A" key and ticking one changes
        // what the other restores.
        checkBox2 = view.findViewById(R.id.circle_check_box_2);
        SharedPreferences mPrefs2 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = mPrefs2.edit();
        if (mPrefs2.contains(String.valueOf(sp.getString("Cdia1_2", "Data N/A"))) && mPrefs2.getBoolean(String.valueOf(sp.getString("Cdia1_2", "Data N/A")), false)) {
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(boolean isChecked) {

                if (checkBox2.isChecked()){
                    editor2.putBoolean(String.valueOf(sp.getString("Cdia1_2","Data N/A")), true);
                    editor2.apply();
                }else{
                    editor2.putBoolean(String.valueOf(sp.getString("Cdia1_2","Data N/A")), false);
                    editor2.apply();
                }
            }
        });

        // Third box, keyed through Cdia1_3, with the same two-step lookup.
        checkBox3 = view.findViewById(R.id.circle_check_box_3);
        SharedPreferences mPrefs3 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = mPrefs3.edit();
        if (mPrefs3.contains(String.valueOf(sp.getString("Cdia1_3", "Data N/A"))) && mPrefs3.getBoolean(String.valueOf(sp.getString("Cdia1_3", "Data N/A")), false)) {
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(boolean isChecked) {

                if (checkBox3.isChecked()){
                    editor3.putBoolean(String.valueOf(sp.getString("Cdia1_3","Data N/A")), true);
                    editor3.apply();
                }else{
                    editor3.putBoolean(String.valueOf(sp.getString("Cdia1_3","Data N/A")), false);
                    editor3.apply();
                }
            }
        });

        // Fourth box, keyed through Cdia1_4.
        checkBox4 = view.findViewById(R.id.circle_check_box_4);
        SharedPreferences mPrefs4 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = mPrefs4.edit();
        if (mPrefs4.contains(String.valueOf(sp.getString("Cdia1_4", "Data N/A"))) && mPrefs4.getBoolean(String.valueOf(sp.getString("Cdia1_4", "Data N/A")), false)) {
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(boolean isChecked) {

                if (checkBox4.isChecked()){
                    editor4.putBoolean(String.valueOf(sp.getString("Cdia1_4","Data N/A")), true);
                    editor4.apply();
                }else{
                    editor4.putBoolean(String.valueOf(sp.getString("Cdia1_4","Data N/A")), false);
                    editor4.apply();
                }
            }
        });

        // Fifth box, keyed through Cdia1_5.
        checkBox5 = view.findViewById(R.id.circle_check_box_5);
        SharedPreferences mPrefs5 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = mPrefs5.edit();
        if (mPrefs5.contains(String.valueOf(sp.getString("Cdia1_5", "Data N/A"))) && mPrefs5.getBoolean(String.valueOf(sp.getString("Cdia1_5", "Data N/A")), false)) {
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(boolean isChecked) {

                if (checkBox5.isChecked()){
                    editor5.putBoolean(String.valueOf(sp.getString("Cdia1_5","Data N/A")), true);
                    editor5.apply();
                }else{
                    editor5.putBoolean(String.valueOf(sp.getString("Cdia1_5","Data N/A")), false);
                    editor5.apply();
                }
            }
        });

        // Sixth box, keyed through Cdia1_6.
        checkBox6 = view.findViewById(R.id.circle_check_box_6);
        SharedPreferences mPrefs6 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = mPrefs6.edit();
        if (mPrefs6.contains(String.valueOf(sp.getString("Cdia1_6", "Data N/A"))) && mPrefs6.getBoolean(String.valueOf(sp.getString("Cdia1_6", "Data N/A")), false)) {
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(boolean isChecked) {

                if (checkBox6.isChecked()){
                    editor6.putBoolean(String.valueOf(sp.getString("Cdia1_6","Data N/A")), true);
                    editor6.apply();
                }else{
                    editor6.putBoolean(String.valueOf(sp.getString("Cdia1_6","Data N/A")), false);
                    editor6.apply();
                }
            }
        });

        // Seventh box, keyed through Cdia1_7.
        checkBox7 = view.findViewById(R.id.circle_check_box_7);
        SharedPreferences mPrefs7 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = mPrefs7.edit();
        if (mPrefs7.contains(String.valueOf(sp.getString("Cdia1_7", "Data N/A"))) && mPrefs7.getBoolean(String.valueOf(sp.getString("Cdia1_7", "Data N/A")), false)) {
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(boolean isChecked) {

                if (checkBox7.isChecked()){
                    editor7.putBoolean(String.valueOf(sp.getString("Cdia1_7","Data N/A")), true);
                    editor7.apply();
                }else{
                    editor7.putBoolean(String.valueOf(sp.getString("Cdia1_7","Data N/A")), false);
                    editor7.apply();
                }
            }
        });

        // The layout was inflated with attachToRoot false, so the container adds the returned view
        // itself.
        return view;
    }

    /**
     * Opens the detail dialog for the clicked row; ids that match none of the seven cases do
     * nothing.
     */
    @Override
    public void onClick(View v) {

        // The fragment's context becomes the dialog's owner; each FragN constructor uses it to
        // build the dialog and open the preferences file.
        Context context = getContext();

        switch (v.getId()) {
            case R.id.Button1:
                // The new object is not kept; constructing it is what shows the dialog, and the
                // dialog stays on screen on its own.
                new Frag1(context);
                break;
            case R.id.Button2:
                new Frag2(context);
                break;
            case R.id.Button3:
                new Frag3(context);
                break;
            case R.id.Button4:
                new Frag4(context);
                break;
            case R.id.Button5:
                new Frag5(context);
                break;
            case R.id.Button6:
                new Frag6(context);
                break;
            case R.id.Button7:
                new Frag7(context);
                break;

        }

    }

    /**
     * Detail dialog for meal 1; all work happens in the constructor, and being an inner class it
     * holds a reference to the enclosing fragment.
     */
    public class Frag1 {

        TextView comida;
        /**
         * Shadows the fragment's sp; it is filled from the context passed in, which points to the
         * same "spWords" file.
         */
        SharedPreferences sp;

        public Frag1(Context context) {

            Dialog dialog = new Dialog(context);
            // The window feature must be requested before setContentView, otherwise Android throws
            // when the content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets back or an outside tap close the dialog; nothing is saved on close.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible around
            // the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            // Reads the int saved under dia1_1, falling back to 0 when absent; the display line
            // below reads it again instead of using this local.
            int comidas = sp.getInt("dia1_1", 0);

            comida = dialog.findViewById(R.id.dia1);
            // Every dialog uses the same layout and the same dia1 view; only the dia1_N key
            // differs between Frag1 and Frag7.
            comida.setText(sp.getInt("dia1_1",0));

            // Shows the dialog at once, so creating FragN both builds and displays it.
            dialog.show();
        }
    }

    /**
     * Detail dialog for meal 2; same steps as Frag1, reading dia1_2.
     */
    public class Frag2 {

        TextView comida;
        SharedPreferences sp;

        public Frag2(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia1_2", 0);

            comida = dialog.findViewById(R.id.dia1);
            comida.setText(sp.getInt("dia1_2",0));

            dialog.show();
        }
    }

    /**
     * Detail dialog for meal 3, reading dia1_3.
     */
    public class Frag3 {

        TextView comida;
        SharedPreferences sp;

        public Frag3(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia1_3", 0);

            comida = dialog.findViewById(R.id.dia1);
            comida.setText(sp.getInt("dia1_3",0));

            dialog.show();
        }
    }

    /**
     * Detail dialog for meal 4, reading dia1_4.
     */
    public class Frag4 {

        TextView comida;
        SharedPreferences sp;

        public Frag4(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia1_4", 0);

            comida = dialog.findViewById(R.id.dia1);
            comida.setText(sp.getInt("dia1_4",0));

            dialog.show();
        }
    }

    /**
     * Detail dialog for meal 5, reading dia1_5.
     */
    public class Frag5 {

        TextView comida;
        SharedPreferences sp;

        public Frag5(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia1_5", 0);

            comida = dialog.findViewById(R.id.dia1);
            comida.setText(sp.getInt("dia1_5",0));

            dialog.show();
        }
    }

    /**
     * Detail dialog for meal 6, reading dia1_6.
     */
    public class Frag6 {

        TextView comida;
        SharedPreferences sp;

        public Frag6(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia1_6", 0);

            comida = dialog.findViewById(R.id.dia1);
            comida.setText(sp.getInt("dia1_6",0));

            dialog.show();
        }
    }

    /**
     * Detail dialog for meal 7, reading dia1_7, the last of the rows that onClick handles.
     */
    public class Frag7 {

        TextView comida;
        SharedPreferences sp;

        public Frag7(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia1_7", 0);

            comida = dialog.findViewById(R.id.dia1);
            comida.setText(sp.getInt("dia1_7",0));

            dialog.show();
        }
    }
}
