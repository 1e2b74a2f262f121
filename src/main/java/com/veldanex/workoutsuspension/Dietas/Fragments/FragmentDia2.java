/*
 * Shows one day's seven diet items: each check box restores and saves a done flag in the "spWords"
 * preferences file, and tapping a row opens a dialog with that item's text. onCreateView inflates
 * the layout and sends all seven rows' clicks to onClick on this fragment. For each box it then
 * sets the starting state from preferences and attaches a listener that writes back on every
 * toggle. onClick maps the tapped row id to one of the inner FragN classes, whose constructor
 * alone builds and shows the dialog. The fragment, its listeners and the dialogs share nothing in
 * memory, only the "spWords" file.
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
 * Seven check boxes, each tied to a stored per-item flag, and seven rows, each opening a detail
 * dialog. Item N here uses "Cdia2_N" for the check state and "dia2_N" for the dialog text.
 */
public class FragmentDia2 extends Fragment implements View.OnClickListener {
    CircleCheckBox checkBox;
    CircleCheckBox checkBox2;
    CircleCheckBox checkBox3;
    CircleCheckBox checkBox4;
    CircleCheckBox checkBox5;
    CircleCheckBox checkBox6;
    CircleCheckBox checkBox7;
    /**
     * Clickable rows from the layout. onClick tells them apart by view id, not by these
     * references.
     */
    LinearLayout Button1,Button2,Button3,Button4,Button5,Button6,Button7;

    /**
     * Used to look up the key strings stored under "Cdia2_N". The pref/prefN locals open the same
     * "spWords" file and hold the boolean flags themselves.
     */
    SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragmento_detalle_comidas, container, false);
        Button1 = (LinearLayout) view.findViewById(R.id.Button1);
        Button1.setOnClickListener(this);
        Button2 = (LinearLayout) view.findViewById(R.id.Button2);
        Button2.setOnClickListener(this);
        Button3 = (LinearLayout) view.findViewById(R.id.Button3);
        Button3.setOnClickListener(this);
        Button4 = (LinearLayout) view.findViewById(R.id.Button4);
        Button4.setOnClickListener(this);
        Button5 = (LinearLayout) view.findViewById(R.id.Button5);
        Button5.setOnClickListener(this);
        Button6 = (LinearLayout) view.findViewById(R.id.Button6);
        Button6.setOnClickListener(this);
        Button7 = (LinearLayout) view.findViewById(R.id.Button7);
        Button7.setOnClickListener(this);
        sp = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        checkBox= (CircleCheckBox) view.findViewById(R.id.circle_check_box);
        // Each check box repeats this pattern with its own pref/editor pair, and every pair points
        // at the same file.
        SharedPreferences pref = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        // The editor is made once, up front, and captured by the listener, so every toggle of this
        // box reuses it.
        final SharedPreferences.Editor editor = pref.edit();
        // The flag's key is not "Cdia2_1" itself but the string stored under it, or "Data N/A"
        // when that entry is absent. Any item whose entry is missing therefore reads and writes
        // the same "Data N/A" flag as the others. The nested checks come down to this: the box is
        // checked only when the key exists and holds true, and a missing key leaves it unchecked.
        if (pref.contains(String.valueOf(sp.getString("Cdia2_1","Data N/A")))) {
            if (pref.getBoolean(String.valueOf(sp.getString("Cdia2_1","Data N/A")), false) == true) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }else{ checkBox.setChecked(false);}
        // The listener ignores its isChecked argument and reads the box's current state instead.
        // It also looks the key up again on each toggle, so if the "Cdia2_1" value changes, later
        // writes go to a different flag than the one read at startup.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox.isChecked()){
                    editor.putBoolean(String.valueOf(sp.getString("Cdia2_1","Data N/A")), true);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so a later read in this process, such as reopening this
                    // fragment, sees the new value.
                    editor.apply();
                }else{
                    editor.putBoolean(String.valueOf(sp.getString("Cdia2_1","Data N/A")), false);
                    editor.apply();
                }

            }
        });
        // Items 2 to 7 repeat item 1's restore-then-listen steps with suffixes _2 to _7. A change
        // to one block has to be copied to the others to keep them in step.
        checkBox2= (CircleCheckBox) view.findViewById(R.id.circle_check_box_2);
        SharedPreferences pref2= getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = pref2.edit();
        if (pref2.contains(String.valueOf(sp.getString("Cdia2_2","Data N/A")))) {
            if (pref2.getBoolean(String.valueOf(sp.getString("Cdia2_2","Data N/A")), false) == true) {
                checkBox2.setChecked(true);
            } else {
                checkBox2.setChecked(false);
            }
        }else{ checkBox2.setChecked(false);}
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Same rule as item 1: the stored value follows isChecked() on the box, not the
                // callback argument.
                if (checkBox2.isChecked()){
                    editor2.putBoolean(String.valueOf(sp.getString("Cdia2_2","Data N/A")), true);
                    editor2.apply();
                }else{
                    editor2.putBoolean(String.valueOf(sp.getString("Cdia2_2","Data N/A")), false);
                    editor2.apply();
                }
            }
        });
        checkBox3= (CircleCheckBox) view.findViewById(R.id.circle_check_box_3);
        SharedPreferences pref3= getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = pref3.edit();
        if (pref3.contains(String.valueOf(sp.getString("Cdia2_3","Data N/A")))) {
            if (pref3.getBoolean(String.valueOf(sp.getString("Cdia2_3","Data N/A")), false) == true) {
                checkBox3.setChecked(true);
            } else {
                checkBox3.setChecked(false);
            }
        }else{ checkBox3.setChecked(false);}
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox3.isChecked()){
                    editor3.putBoolean(String.valueOf(sp.getString("Cdia2_3","Data N/A")), true);
                    editor3.apply();
                }else{
                    editor3.putBoolean(String.valueOf(sp.getString("Cdia2_3","Data N/A")), false);
                    editor3.apply();
                }
            }
        });
        checkBox4= (CircleCheckBox) view.findViewById(R.id.circle_check_box_4);
        SharedPreferences pref4= getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = pref4.edit();
        if (pref4.contains(String.valueOf(sp.getString("Cdia2_4","Data N/A")))) {
            if (pref4.getBoolean(String.valueOf(sp.getString("Cdia2_4","Data N/A")), false) == true) {
                checkBox4.setChecked(true);
            } else {
                checkBox4.setChecked(false);
            }
        }else{ checkBox4.setChecked(false);}
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox4.isChecked()){
                    editor4.putBoolean(String.valueOf(sp.getString("Cdia2_4","Data N/A")), true);
                    editor4.apply();
                }else{
                    editor4.putBoolean(String.valueOf(sp.getString("Cdia2_4","Data N/A")), false);
                    editor4.apply();
                }
            }
        });
        checkBox5= (CircleCheckBox) view.findViewById(R.id.circle_check_box_5);
        SharedPreferences pref5= getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = pref5.edit();
        if (pref5.contains(String.valueOf(sp.getString("Cdia2_5","Data N/A")))) {
            if (pref5.getBoolean(String.valueOf(sp.getString("Cdia2_5","Data N/A")), false) == true) {
                checkBox5.setChecked(true);
            } else {
                checkBox5.setChecked(false);
            }
        }else{ checkBox5.setChecked(false);}
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox5.isChecked()){
                    editor5.putBoolean(String.valueOf(sp.getString("Cdia2_5","Data N/A")), true);
                    editor5.apply();
                }else{
                    editor5.putBoolean(String.valueOf(sp.getString("Cdia2_5","Data N/A")), false);
                    editor5.apply();
                }
            }
        });
        checkBox6= (CircleCheckBox) view.findViewById(R.id.circle_check_box_6);
        SharedPreferences pref6= getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = pref6.edit();
        if (pref6.contains(String.valueOf(sp.getString("Cdia2_6","Data N/A")))) {
            if (pref6.getBoolean(String.valueOf(sp.getString("Cdia2_6","Data N/A")), false) == true) {
                checkBox6.setChecked(true);
            } else {
                checkBox6.setChecked(false);
            }
        }else{ checkBox6.setChecked(false);}
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox6.isChecked()){
                    editor6.putBoolean(String.valueOf(sp.getString("Cdia2_6","Data N/A")), true);
                    editor6.apply();
                }else{
                    editor6.putBoolean(String.valueOf(sp.getString("Cdia2_6","Data N/A")), false);
                    editor6.apply();
                }
            }
        });
        checkBox7= (CircleCheckBox) view.findViewById(R.id.circle_check_box_7);
        SharedPreferences pref7= getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = pref7.edit();
        if (pref7.contains(String.valueOf(sp.getString("Cdia2_7","Data N/A")))) {
            if (pref7.getBoolean(String.valueOf(sp.getString("Cdia2_7","Data N/A")), false) == true) {
                checkBox7.setChecked(true);
            } else {
                checkBox7.setChecked(false);
            }
        }else{ checkBox7.setChecked(false);}
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox7.isChecked()){
                    editor7.putBoolean(String.valueOf(sp.getString("Cdia2_7","Data N/A")), true);
                    editor7.apply();
                }else{
                    editor7.putBoolean(String.valueOf(sp.getString("Cdia2_7","Data N/A")), false);
                    editor7.apply();
                }
            }
        });
        // The listeners reach the boxes through the fields, which point into this returned view.
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to the FragN with the same number. Constructing that object is enough
        // to show the dialog, and the object is not kept. Ids without a case reach default and do
        // nothing.
        switch (v.getId()) {
            case R.id.Button1:
                // getContext() supplies the Dialog's context, which is the host while the fragment
                // is attached.
                new Frag1(getContext());
                break;
            case R.id.Button2:
                new Frag2(getContext());
                break;
            case R.id.Button3:
                new Frag3(getContext());
                break;
            case R.id.Button4:
                new Frag4(getContext());
                break;
            case R.id.Button5:
                new Frag5(getContext());
                break;
            case R.id.Button6:
                new Frag6(getContext());
                break;
            case R.id.Button7:
                new Frag7(getContext());
                break;
            default:
                break;
        }
    }

    // Each FragN shows a dialog whose text is the string resource id stored under "dia2_N".
    public class Frag7 {
        SharedPreferences sp;
        TextView comida;

        /**
         * Everything happens in the constructor. Frag7 through Frag1 differ only in the "dia2_N"
         * key they read.
         */
        public Frag7(Context context) {
            Dialog dialog = new Dialog(context);
            // requestWindowFeature has to come before setContentView, because window features are
            // fixed once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Lets the back key dismiss the dialog. No other close control is wired here.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible,
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);
            // Opens the same "spWords" file the fragment uses, through the passed context rather
            // than the activity.
            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            sp.getInt("dia2_7", 0);
            // The text view lives in the dialog's content, so this lookup must follow
            // setContentView.
            comida = (TextView) dialog.findViewById(R.id.dia1);
            // setText(int) resolves the value as a string resource id, so "dia2_7" has to hold
            // such an id. When the key is missing, getInt returns the default 0.
            comida.setText(sp.getInt("dia2_7", 0));
            dialog.show();
        }
    }

    public class Frag6 {
        SharedPreferences sp;
        TextView comida;

        /**
         * Same steps as Frag7, reading "dia2_6".
         */
        public Frag6(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);
            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            sp.getInt("dia2_6", 0);
            comida = (TextView) dialog.findViewById(R.id.dia1);
            // The stored int is treated as a string resource id, as in Frag7.
            comida.setText(sp.getInt("dia2_6", 0));
            dialog.show();
        }
    }

    public class Frag5 {
        SharedPreferences sp;
        TextView comida;

        /**
         * Same steps as Frag7, reading "dia2_5".
         */
        public Frag5(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);
            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            sp.getInt("dia2_5", 0);
            comida = (TextView) dialog.findViewById(R.id.dia1);
            comida.setText(sp.getInt("dia2_5", 0));
            dialog.show();
        }
    }

    public class Frag4 {
        SharedPreferences sp;
        TextView comida;

        /**
         * Same steps as Frag7, reading "dia2_4".
         */
        public Frag4(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);
            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            sp.getInt("dia2_4", 0);
            comida = (TextView) dialog.findViewById(R.id.dia1);
            comida.setText(sp.getInt("dia2_4", 0));
            dialog.show();
        }
    }

    public class Frag3 {
        SharedPreferences sp;
        TextView comida;

        /**
         * Same steps as Frag7, reading "dia2_3".
         */
        public Frag3(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);
            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            sp.getInt("dia2_3", 0);
            comida = (TextView) dialog.findViewById(R.id.dia1);
            comida.setText(sp.getInt("dia2_3", 0));
            dialog.show();
        }
    }

    public class Frag2 {
        SharedPreferences sp;
        TextView comida;

        /**
         * Same steps as Frag7, reading "dia2_2".
         */
        public Frag2(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);
            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            sp.getInt("dia2_2", 0);
            comida = (TextView) dialog.findViewById(R.id.dia1);
            comida.setText(sp.getInt("dia2_2", 0));
            dialog.show();
        }
    }

    public class Frag1 {
        SharedPreferences sp;
        TextView comida;

        /**
         * Same steps as Frag7, reading "dia2_1". Row Button1 leads here through onClick.
         */
        public Frag1(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);
            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            sp.getInt("dia2_1", 0);
            comida = (TextView) dialog.findViewById(R.id.dia1);
            // The dialog view is looked up by the id dia1 in every FragN, so all seven dialogs
            // share one layout and one text slot.
            comida.setText(sp.getInt("dia2_1", 0));
            dialog.show();
        }
    }
}
