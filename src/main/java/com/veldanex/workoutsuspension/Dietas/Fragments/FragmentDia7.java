/*
 * Shows seven rows, each with a tap target that opens a dialog and a round check box whose state
 * is kept in the "spWords" preferences file. onCreateView sets each check box from storage, then
 * attaches a listener that writes each later toggle back. The preference key for box n is not
 * fixed: it is the string currently stored under "Cdia7_n" in the same file, or "Data N/A" when
 * that entry is missing. A tap goes through onClick, which builds one of the inner classes Frag1
 * to Frag7. Each of their constructors opens a dialog built from the int stored under "dia7_n".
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
 * Registered as the click listener of all seven row layouts, so onClick below must tell them apart
 * by view id.
 */
public class FragmentDia7 extends Fragment implements View.OnClickListener{
    /**
     * Handle to the "spWords" file, read inside every check box listener to resolve that box's
     * current key. getSharedPreferences returns the same instance for the same name, so this field
     * and the PreferenceManager locals below all see the same data.
     */
    SharedPreferences sp;
    /**
     * Row containers looked up in onCreateView; a tap on row n opens dialog n through Frag n.
     */
    LinearLayout Button1,Button2,Button3,Button4,Button5,Button6,Button7;
    /**
     * Check boxes for rows 1 to 7; checkBox has no suffix and pairs with "Cdia7_1".
     */
    CircleCheckBox checkBox, checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox7;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every row id and check box id used below must exist in this layout, or findViewById
        // returns null and the setOnClickListener or setChecked call that follows throws.
        View fragmentView = inflater.inflate(R.layout.fragmento_detalle_comidas, container, false);

        Button1 = fragmentView.findViewById(R.id.Button1);
        Button1.setOnClickListener(this);

        Button2 = fragmentView.findViewById(R.id.Button2);
        Button2.setOnClickListener(this);

        Button3 = fragmentView.findViewById(R.id.Button3);
        Button3.setOnClickListener(this);

        Button4 = fragmentView.findViewById(R.id.Button4);
        Button4.setOnClickListener(this);

        Button5 = fragmentView.findViewById(R.id.Button5);
        Button5.setOnClickListener(this);

        Button6 = fragmentView.findViewById(R.id.Button6);
        Button6.setOnClickListener(this);

        Button7 = fragmentView.findViewById(R.id.Button7);
        Button7.setOnClickListener(this);

        // Assigned before any check box is restored, because each lookup of a "Cdia7_n" key, here
        // and in the listeners, goes through this field.
        sp=getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        checkBox= fragmentView.findViewById(R.id.circle_check_box);
        // One editor per box, created once and kept by that box's listener for all later toggles.
        final SharedPreferences PreferenceManager = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = PreferenceManager.edit();

        // Two-step lookup: read the string under "Cdia7_1", then use it as the key of the boolean.
        // For example, with "Cdia7_1" = "x" and "x" = true, the box starts checked; with "x"
        // missing or false it starts unchecked. If "Cdia7_1" was never written, the key becomes
        // "Data N/A", which any other box with a missing "Cdia7_n" entry also reads and writes.
        if (PreferenceManager.contains(String.valueOf(sp.getString("Cdia7_1", "Data N/A")))) {
            if (PreferenceManager.getBoolean(String.valueOf(sp.getString("Cdia7_1", "Data N/A")), false)){
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }else {
            checkBox.setChecked(false);
        }

        // The listener is attached only after the restored state is set, so restoring does not
        // pass through this write-back.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean b) {
                // The key is resolved again on every toggle. If "Cdia7_1" has changed since the
                // view was created, the new state is stored under the new key, not the one used at
                // restore time.
                if(checkBox.isChecked()){
                    editor.putBoolean(String.valueOf(sp.getString("Cdia7_1", "Data N/A")), true);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so a later read through sp sees the new value without waiting.
                    editor.apply();
                }else {
                    editor.putBoolean(String.valueOf(sp.getString("Cdia7_1", "Data N/A")), false);
                    editor.apply();
                }
            }

        });

        // Rows 2 to 7 repeat the row 1 steps with their own check box id, "Cdia7_n" entry and
        // editor; a change to the key scheme has to be made in all seven blocks.
        checkBox2= fragmentView.findViewById(R.id.circle_check_box_2);
        final SharedPreferences PreferenceManager2 = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = PreferenceManager2.edit();

        if (PreferenceManager2.contains(String.valueOf(sp.getString("Cdia7_2", "Data N/A")))) {
            if (PreferenceManager2.getBoolean(String.valueOf(sp.getString("Cdia7_2", "Data N/A")), false)){
                checkBox2.setChecked(true);
            } else {
                checkBox2.setChecked(false);
            }
        }else {
            checkBox2.setChecked(false);
        }

        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean b) {
                if(checkBox2.isChecked()){
                    editor2.putBoolean(String.valueOf(sp.getString("Cdia7_2", "Data N/A")), true);
                    editor2.apply();
                }else {
                    editor2.putBoolean(String.valueOf(sp.getString("Cdia7_2", "Data N/A")), false);
                    editor2.apply();
                }
            }

        });

        // Row 3 follows the same restore-then-listen order as row 1, so its restore is not written
        // back either.
        checkBox3= fragmentView.findViewById(R.id.circle_check_box_3);
        final SharedPreferences PreferenceManager3 = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = PreferenceManager3.edit();

        if (PreferenceManager3.contains(String.valueOf(sp.getString("Cdia7_3", "Data N/A")))) {
            if (PreferenceManager3.getBoolean(String.valueOf(sp.getString("Cdia7_3", "Data N/A")), false)){
                checkBox3.setChecked(true);
            } else {
                checkBox3.setChecked(false);
            }
        }else {
            checkBox3.setChecked(false);
        }

        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean b) {
                if(checkBox3.isChecked()){
                    editor3.putBoolean(String.valueOf(sp.getString("Cdia7_3", "Data N/A")), true);
                    editor3.apply();
                }else {
                    editor3.putBoolean(String.valueOf(sp.getString("Cdia7_3", "Data N/A")), false);
                    editor3.apply();
                }
            }

        });

        checkBox4= fragmentView.findViewById(R.id.circle_check_box_4);
        final SharedPreferences PreferenceManager4 = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = PreferenceManager4.edit();

        if (PreferenceManager4.contains(String.valueOf(sp.getString("Cdia7_4", "Data N/A")))) {
            if (PreferenceManager4.getBoolean(String.valueOf(sp.getString("Cdia7_4", "Data N/A")), false)){
                checkBox4.setChecked(true);
            } else {
                checkBox4.setChecked(false);
            }
        }else {
            checkBox4.setChecked(false);
        }

        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean b) {
                if(checkBox4.isChecked()){
                    editor4.putBoolean(String.valueOf(sp.getString("Cdia7_4", "Data N/A")), true);
                    editor4.apply();
                }else {
                    editor4.putBoolean(String.valueOf(sp.getString("Cdia7_4", "Data N/A")), false);
                    editor4.apply();
                }
            }

        });

        checkBox5= fragmentView.findViewById(R.id.circle_check_box_5);
        final SharedPreferences PreferenceManager5 = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = PreferenceManager5.edit();

        if (PreferenceManager5.contains(String.valueOf(sp.getString("Cdia7_5", "Data N/A")))) {
            if (PreferenceManager5.getBoolean(String.valueOf(sp.getString("Cdia7_5", "Data N/A")), false)){
                checkBox5.setChecked(true);
            } else {
                checkBox5.setChecked(false);
            }
        }else {
            checkBox5.setChecked(false);
        }

        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean b) {
                if(checkBox5.isChecked()){
                    editor5.putBoolean(String.valueOf(sp.getString("Cdia7_5", "Data N/A")), true);
                    editor5.apply();
                }else {
                    editor5.putBoolean(String.valueOf(sp.getString("Cdia7_5", "Data N/A")), false);
                    editor5.apply();
                }
            }

        });

        checkBox6= fragmentView.findViewById(R.id.circle_check_box_6);
        final SharedPreferences PreferenceManager6 = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = PreferenceManager6.edit();

        if (PreferenceManager6.contains(String.valueOf(sp.getString("Cdia7_6", "Data N/A")))) {
            if (PreferenceManager6.getBoolean(String.valueOf(sp.getString("Cdia7_6", "Data N/A")), false)){
                checkBox6.setChecked(true);
            } else {
                checkBox6.setChecked(false);
            }
        }else {
            checkBox6.setChecked(false);
        }

        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean b) {
                if(checkBox6.isChecked()){
                    editor6.putBoolean(String.valueOf(sp.getString("Cdia7_6", "Data N/A")), true);
                    editor6.apply();
                }else {
                    editor6.putBoolean(String.valueOf(sp.getString("Cdia7_6", "Data N/A")), false);
                    editor6.apply();
                }
            }

        });

        // Last row; its key comes from "Cdia7_7", falling back to the shared "Data N/A" key like
        // the others.
        checkBox7= fragmentView.findViewById(R.id.circle_check_box_7);
        final SharedPreferences PreferenceManager7 = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = PreferenceManager7.edit();

        if (PreferenceManager7.contains(String.valueOf(sp.getString("Cdia7_7", "Data N/A")))) {
            if (PreferenceManager7.getBoolean(String.valueOf(sp.getString("Cdia7_7", "Data N/A")), false)){
                checkBox7.setChecked(true);
            } else {
                checkBox7.setChecked(false);
            }
        }else {
            checkBox7.setChecked(false);
        }

        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean b) {
                if(checkBox7.isChecked()){
                    editor7.putBoolean(String.valueOf(sp.getString("Cdia7_7", "Data N/A")), true);
                    editor7.apply();
                }else {
                    editor7.putBoolean(String.valueOf(sp.getString("Cdia7_7", "Data N/A")), false);
                    editor7.apply();
                }
            }

        });

        // The view is returned with every row restored and every listener attached; no code here
        // reacts to later changes made elsewhere in "spWords" while the view is shown.
        return fragmentView;
    }
    @Override
    public void onClick(View v) {
        // Each case builds a new dialog object whose constructor shows it at once. The object is
        // not kept, so a second tap on the same row opens another dialog.
        switch (v.getId()){
            case R.id.Button1:
                // Frag1 is an inner class, so this call passes the fragment as its enclosing
                // instance; getContext() supplies the context the dialog is built on.
                new  Frag1(getContext());
                break;
            case R.id.Button2:
                new  Frag2(getContext());
                break;
            case R.id.Button3:
                new  Frag3(getContext());
                break;
            case R.id.Button4:
                new  Frag4(getContext());
                break;
            case R.id.Button5:
                new  Frag5(getContext());
                break;
            case R.id.Button6:
                new  Frag6(getContext());
                break;
            case R.id.Button7:
                new Frag7(getContext());
                break;
        }
    }
    /**
     * Builds and shows the detail dialog for row 1 as a side effect of construction. Frag2 to
     * Frag7 follow the same steps and differ only in the "dia7_n" key they read.
     */
    public class Frag1 {
        SharedPreferences sp;
        TextView comida;

        public Frag1(Context context){

            // Only this local refers to the dialog; no field keeps it after the constructor
            // returns.
            final Dialog dialog= new Dialog(context);
            // The no-title feature must be requested before setContentView below, because Android
            // rejects window feature requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Lets the back key dismiss the dialog.
            dialog.setCancelable(true);
            // Clearing the window background leaves only what the layout itself draws, so any
            // framed or rounded look has to come from the layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            // Same "spWords" file the fragment uses, so values stored under "dia7_n" by other code
            // are visible here.
            sp=context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            int comidas = sp.getInt("dia7_1",0);

            // All seven dialogs share one layout, so each one fills the same dia1 TextView.
            comida = dialog.findViewById(R.id.dia1);
            // The stored int for "dia7_1", or 0 when the key is missing, is passed to the int
            // overload of setText.
            comida.setText(sp.getInt("dia7_1",0));

            // show() is called last so that the dialog appears with its text already set.
            dialog.show();

        }


    }
    /**
     * Detail dialog for row 2, reading "dia7_2".
     */
    public class Frag2 {
        SharedPreferences sp;
        TextView comida;

        public Frag2(Context context){

            // Built on the context passed from onClick, like every Frag class.
            final Dialog dialog= new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp=context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            int comidas = sp.getInt("dia7_2",0);

            comida = dialog.findViewById(R.id.dia1);
            // With no "dia7_2" entry, the value passed is 0, the same fallback every Frag class
            // uses.
            comida.setText(sp.getInt("dia7_2",0));

            dialog.show();

        }


    }
    /**
     * Detail dialog for row 3, reading "dia7_3".
     */
    public class Frag3 {
        SharedPreferences sp;
        TextView comida;

        public Frag3(Context context){

            final Dialog dialog= new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp=context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            int comidas = sp.getInt("dia7_3",0);

            comida = dialog.findViewById(R.id.dia1);
            // Reads "dia7_3" directly rather than through a "Cdia7_n" indirection, unlike the
            // check boxes.
            comida.setText(sp.getInt("dia7_3",0));

            dialog.show();

        }


    }
    /**
     * Detail dialog for row 4, reading "dia7_4".
     */
    public class Frag4 {
        SharedPreferences sp;
        TextView comida;

        public Frag4(Context context){

            final Dialog dialog= new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp=context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            int comidas = sp.getInt("dia7_4",0);

            comida = dialog.findViewById(R.id.dia1);
            // Row 4 value; the TextView is found in this dialog's own content, not in the fragment
            // view.
            comida.setText(sp.getInt("dia7_4",0));

            dialog.show();

        }


    }
    /**
     * Detail dialog for row 5, reading "dia7_5".
     */
    public class Frag5 {
        SharedPreferences sp;
        TextView comida;

        public Frag5(Context context){

            final Dialog dialog= new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp=context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            int comidas = sp.getInt("dia7_5",0);

            comida = dialog.findViewById(R.id.dia1);
            // Row 5 value from "dia7_5", with 0 when that entry is missing.
            comida.setText(sp.getInt("dia7_5",0));

            dialog.show();

        }


    }
    /**
     * Detail dialog for row 6, reading "dia7_6".
     */
    public class Frag6 {
        SharedPreferences sp;
        TextView comida;

        public Frag6(Context context){

            final Dialog dialog= new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp=context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            int comidas = sp.getInt("dia7_6",0);

            comida = dialog.findViewById(R.id.dia1);
            // Row 6 value from "dia7_6", with 0 when that entry is missing.
            comida.setText(sp.getInt("dia7_6",0));

            dialog.show();

        }


    }
    /**
     * Detail dialog for row 7, reading "dia7_7".
     */
    public class Frag7 {
        SharedPreferences sp;
        TextView comida;

        public Frag7(Context context){

            final Dialog dialog= new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp=context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            int comidas = sp.getInt("dia7_7",0);

            comida = dialog.findViewById(R.id.dia1);
            // Row 7 value from "dia7_7", with 0 when that entry is missing.
            comida.setText(sp.getInt("dia7_7",0));

            // Each tap on row 7 reaches this point with a fresh dialog, so the text is reread from
            // storage every time.
            dialog.show();

        }


    }
}
