/*
 * Shows seven meals for one day as tappable rows, each with a round checkbox whose state is saved
 * in the "spWords" preferences file and restored when the view is rebuilt. onCreateView inflates
 * the layout and sends clicks on the seven rows to onClick. For each checkbox it reads a string
 * stored under "Cdia4_1" to "Cdia4_7" and uses that string as the key for the checkbox's boolean.
 * onClick builds one of the inner classes Frag1 to Frag7, and that constructor does all the work:
 * it opens a borderless dialog and fills its text from the int stored under "dia4_1" to "dia4_7".
 * All state lives in that one preferences file, so what the checkboxes and dialogs show depends on
 * those keys having been written beforehand.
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
 * The fragment is the click listener for all seven rows, so one onClick tells them apart by view
 * id.
 */
public class FragmentDia4 extends Fragment implements View.OnClickListener {

    /**
     * Row containers from fragmento_detalle_comidas; clicking row N opens the dialog built by
     * FragN.
     */
    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7;

    /**
     * Handle to the "spWords" file, used to read the key strings stored for the checkboxes; the
     * local preferences objects below open the same file.
     */
    SharedPreferences sp;

    /**
     * Checkbox N stores its state under the key named by the string kept under "Cdia4_N", not
     * under "Cdia4_N" itself.
     */
    CircleCheckBox checkBox, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b){
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragmento_detalle_comidas, container, false);

        Button1 = (LinearLayout) v.findViewById(R.id.Button1);
        Button1.setOnClickListener(this);
        Button2 = (LinearLayout) v.findViewById(R.id.Button2);
        Button2.setOnClickListener(this);
        Button3 = (LinearLayout) v.findViewById(R.id.Button3);
        Button3.setOnClickListener(this);
        Button4 = (LinearLayout) v.findViewById(R.id.Button4);
        Button4.setOnClickListener(this);
        Button5 = (LinearLayout) v.findViewById(R.id.Button5);
        Button5.setOnClickListener(this);
        Button6 = (LinearLayout) v.findViewById(R.id.Button6);
        Button6.setOnClickListener(this);
        Button7 = (LinearLayout) v.findViewById(R.id.Button7);
        Button7.setOnClickListener(this);

        // Must be set before the checkbox blocks, since every key lookup in them and in their
        // listeners goes through it.
        sp = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        checkBox = (CircleCheckBox) v.findViewById(R.id.circle_check_box);
        SharedPreferences preferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        // Each checkbox keeps one editor for the life of the view; its listener reuses it on every
        // toggle, and apply updates the in-memory values at once and writes to disk in the
        // background.
        SharedPreferences.Editor editor = preferences.edit();
        //Data N/A as the default value if there's no data in the SharedPreferences.
        if(preferences.contains(String.valueOf(sp.getString("Cdia4_1", "Data N/A"))) && preferences.getBoolean(String.valueOf(sp.getString("Cdia4_1", "Data N/A")), false)){
            // The box starts checked only when the looked-up key exists and holds true; a missing
            // entry or false leaves it unchecked. For example, if "Cdia4_1" holds "x" and "x" is
            // true, the box starts checked. If "Cdia4_1" is absent, the lookup falls back to the
            // key "Data N/A", and every checkbox here whose key string is missing shares that one
            // entry.
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // Registered after the first setChecked, so restoring the saved state cannot reach this
        // listener and write it back.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // State is read from the view instead of the isChecked argument; the stored value
                // follows whatever the box shows after the toggle.
                if (checkBox.isChecked()){

                    // The key string is read again at toggle time, so if "Cdia4_1" changes while
                    // the view is open, the write goes to the new key.
                    editor.putBoolean(String.valueOf(sp.getString("Cdia4_1", "Data N/A")), true);
                    editor.apply();
                } else {
                    editor.putBoolean(String.valueOf(sp.getString("Cdia4_1", "Data N/A")), false);
                    editor.apply();
                }
            }
        });

        checkBox2 = (CircleCheckBox) v.findViewById(R.id.circle_check_box_2);
        SharedPreferences preferences2 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = preferences2.edit();
        // Same restore rule as the first box, looked up through "Cdia4_2".
        if(preferences2.contains(String.valueOf(sp.getString("Cdia4_2", "Data N/A"))) && preferences2.getBoolean(String.valueOf(sp.getString("Cdia4_2", "Data N/A")), false)){
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox2.isChecked()){

                    editor2.putBoolean(String.valueOf(sp.getString("Cdia4_2", "Data N/A")), true);
                    editor2.apply();
                } else {
                    editor2.putBoolean(String.valueOf(sp.getString("Cdia4_2", "Data N/A")), false);
                    editor2.apply();
                }
            }
        });

        checkBox3 = (CircleCheckBox) v.findViewById(R.id.circle_check_box_3);
        SharedPreferences preferences3 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor3 = preferences3.edit();
        // Restore through "Cdia4_3"; a missing key string again falls back to the shared "Data
        // N/A" entry.
        if(preferences3.contains(String.valueOf(sp.getString("Cdia4_3", "Data N/A"))) && preferences3.getBoolean(String.valueOf(sp.getString("Cdia4_3", "Data N/A")), false)){
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox3.isChecked()){

                    editor3.putBoolean(String.valueOf(sp.getString("Cdia4_3", "Data N/A")), true);
                    editor3.apply();
                } else {
                    editor3.putBoolean(String.valueOf(sp.getString("Cdia4_3", "Data N/A")), false);
                    editor3.apply();
                }
            }
        });

        checkBox4 = (CircleCheckBox) v.findViewById(R.id.circle_check_box_4);
        SharedPreferences preferences4 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor4 = preferences4.edit();
        // Restore through "Cdia4_4".
        if(preferences4.contains(String.valueOf(sp.getString("Cdia4_4", "Data N/A"))) && preferences4.getBoolean(String.valueOf(sp.getString("Cdia4_4", "Data N/A")), false)){
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox4.isChecked()){

                    editor4.putBoolean(String.valueOf(sp.getString("Cdia4_4", "Data N/A")), true);
                    editor4.apply();
                } else {
                    editor4.putBoolean(String.valueOf(sp.getString("Cdia4_4", "Data N/A")), false);
                    editor4.apply();
                }
            }
        });

        checkBox5 = (CircleCheckBox) v.findViewById(R.id.circle_check_box_5);
        SharedPreferences preferences5 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor5 = preferences5.edit();
        // Restore through "Cdia4_5".
        if(preferences5.contains(String.valueOf(sp.getString("Cdia4_5", "Data N/A"))) && preferences5.getBoolean(String.valueOf(sp.getString("Cdia4_5", "Data N/A")), false)){
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox5.isChecked()){

                    editor5.putBoolean(String.valueOf(sp.getString("Cdia4_5", "Data N/A")), true);
                    editor5.apply();
                } else {
                    editor5.putBoolean(String.valueOf(sp.getString("Cdia4_5", "Data N/A")), false);
                    editor5.apply();
                }
            }
        });

        checkBox6 = (CircleCheckBox) v.findViewById(R.id.circle_check_box_6);
        SharedPreferences preferences6 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor6 = preferences6.edit();
        // Restore through "Cdia4_6".
        if(preferences6.contains(String.valueOf(sp.getString("Cdia4_6", "Data N/A"))) && preferences6.getBoolean(String.valueOf(sp.getString("Cdia4_6", "Data N/A")), false)){
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox6.isChecked()){

                    editor6.putBoolean(String.valueOf(sp.getString("Cdia4_6", "Data N/A")), true);
                    editor6.apply();
                } else {
                    editor6.putBoolean(String.valueOf(sp.getString("Cdia4_6", "Data N/A")), false);
                    editor6.apply();
                }
            }
        });

        checkBox7 = (CircleCheckBox) v.findViewById(R.id.circle_check_box_7);
        SharedPreferences preferences7 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor7 = preferences7.edit();
        // Restore through "Cdia4_7", the last of the seven pairs of key string and boolean.
        if(preferences7.contains(String.valueOf(sp.getString("Cdia4_7", "Data N/A"))) && preferences7.getBoolean(String.valueOf(sp.getString("Cdia4_7", "Data N/A")), false)){
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox7.isChecked()){

                    editor7.putBoolean(String.valueOf(sp.getString("Cdia4_7", "Data N/A")), true);
                    editor7.apply();
                } else {
                    editor7.putBoolean(String.valueOf(sp.getString("Cdia4_7", "Data N/A")), false);
                    editor7.apply();
                }
            }
        });

        // The anonymous listeners capture their local editors, so each editor lives as long as its
        // checkbox holds the listener.
        return v;
    }

    @Override
    public void onClick(View view){

        // Only the seven row ids are handled; a click from any other view does nothing. Each case
        // builds a FragN only for the dialog its constructor shows, and the object itself is
        // dropped at once.
        switch(view.getId()){
            case R.id.Button1:
                // getContext() gives the Context the dialog is built on; it is the host activity
                // while the fragment is attached.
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
        }
    }

    /**
     * Building a Frag1 shows the dialog for the first meal, read from "dia4_1"; there is nothing
     * to call afterwards.
     */
    public class Frag1 {

        TextView comida;
        /**
         * This sp hides the fragment's own sp but opens the same "spWords" file.
         */
        SharedPreferences sp;

        public Frag1(final Context context) {

            //Cargamos el layout fragmento_detalle_dieta.xml

            final Dialog dialogo = new Dialog(context);
            // Must come before setContentView; Android throws if a window feature is requested
            // after content has been added.
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Lets the back key dismiss the dialog.
            dialogo.setCancelable(true);

            // A transparent window background replaces the default dialog background, so only what
            // the layout draws is visible.
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogo.setContentView(R.layout.fragmento_detalle_dieta);


            sp = context.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia4_1",0);

            // Dialog.findViewById searches the content view, so dia1 can be found only after
            // setContentView above.
            comida = (TextView) dialogo.findViewById(R.id.dia1);
            // TextView.setText(int) treats the stored int as a string resource id, not as text to
            // print. "dia4_1" must therefore hold a valid string resource id. The fallback of 0 is
            // not a resource id, and setText fails with Resources.NotFoundException when the key
            // is missing.
            comida.setText(sp.getInt("dia4_1", 0));

            // show() returns at once; the dialog stays up until the user cancels it, whatever
            // happens to this object.
            dialogo.show();
        }
    }

    /**
     * Same dialog as Frag1, reading the meal from "dia4_2".
     */
    public class Frag2 {

        TextView comida;
        SharedPreferences sp;

        public Frag2(final Context context) {

            //Cargamos el layout fragmento_detalle_dieta.xml

            final Dialog dialogo = new Dialog(context);
            // Title removal comes before setContentView here too, for the same reason as in Frag1.
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(true);

            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogo.setContentView(R.layout.fragmento_detalle_dieta);


            sp = context.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia4_2",0);

            // Every meal dialog writes to the same view id, dia1, in the shared layout.
            comida = (TextView) dialogo.findViewById(R.id.dia1);
            // As with the first meal, the int under "dia4_2" is used as a string resource id and
            // must be a valid one.
            comida.setText(sp.getInt("dia4_2", 0));

            // Each tap opens a new dialog; one already on screen is neither reused nor closed.
            dialogo.show();
        }
    }

    /**
     * Same dialog as Frag1, reading "dia4_3".
     */
    public class Frag3 {

        TextView comida;
        SharedPreferences sp;

        /**
         * A fresh Dialog is created on every call, so tapping the row twice opens two dialogs
         * stacked on each other.
         */
        public Frag3(final Context context) {

            //Cargamos el layout fragmento_detalle_dieta.xml

            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(true);

            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogo.setContentView(R.layout.fragmento_detalle_dieta);


            // Reads the same "spWords" file as the checkboxes, so checkbox state and meal ids sit
            // side by side.
            sp = context.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia4_3",0);

            comida = (TextView) dialogo.findViewById(R.id.dia1);
            // The int under "dia4_3" is used as a string resource id.
            comida.setText(sp.getInt("dia4_3", 0));

            dialogo.show();
        }
    }

    /**
     * Same dialog as Frag1, reading "dia4_4".
     */
    public class Frag4 {

        TextView comida;
        SharedPreferences sp;

        public Frag4(final Context context) {

            //Cargamos el layout fragmento_detalle_dieta.xml

            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(true);

            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The layout has to be set before the lookup of dia1 below; otherwise the lookup finds
            // nothing.
            dialogo.setContentView(R.layout.fragmento_detalle_dieta);


            sp = context.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia4_4",0);

            comida = (TextView) dialogo.findViewById(R.id.dia1);
            // The int under "dia4_4" is used as a string resource id.
            comida.setText(sp.getInt("dia4_4", 0));

            dialogo.show();
        }
    }

    /**
     * Same dialog as Frag1, reading "dia4_5".
     */
    public class Frag5 {

        TextView comida;
        SharedPreferences sp;

        public Frag5(final Context context) {

            //Cargamos el layout fragmento_detalle_dieta.xml

            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(true);

            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogo.setContentView(R.layout.fragmento_detalle_dieta);


            // getSharedPreferences returns the same instance for the same name within a process,
            // so this sees the values the checkboxes wrote with apply.
            sp = context.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia4_5",0);

            comida = (TextView) dialogo.findViewById(R.id.dia1);
            // The int under "dia4_5" is used as a string resource id.
            comida.setText(sp.getInt("dia4_5", 0));

            dialogo.show();
        }
    }

    /**
     * Same dialog as Frag1, reading "dia4_6".
     */
    public class Frag6 {

        TextView comida;
        SharedPreferences sp;

        public Frag6(final Context context) {

            //Cargamos el layout fragmento_detalle_dieta.xml

            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(true);

            // The window exists as soon as the Dialog is built, so its background can be set
            // before any content.
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogo.setContentView(R.layout.fragmento_detalle_dieta);


            sp = context.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia4_6",0);

            comida = (TextView) dialogo.findViewById(R.id.dia1);
            // The int under "dia4_6" is used as a string resource id.
            comida.setText(sp.getInt("dia4_6", 0));

            dialogo.show();
        }
    }

    /**
     * Same dialog as Frag1, reading "dia4_7".
     */
    public class Frag7 {

        TextView comida;
        SharedPreferences sp;

        public Frag7(final Context context) {

            //Cargamos el layout fragmento_detalle_dieta.xml

            final Dialog dialogo = new Dialog(context);
            // As in the other dialogs, there is no title bar, so the text from the layout is all
            // the user sees.
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(true);

            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogo.setContentView(R.layout.fragmento_detalle_dieta);


            sp = context.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia4_7",0);

            comida = (TextView) dialogo.findViewById(R.id.dia1);
            // The int under "dia4_7" is used as a string resource id.
            comida.setText(sp.getInt("dia4_7", 0));

            // The dialog ends this constructor on screen; Frag7 keeps its fields but nothing keeps
            // the Frag7 object.
            dialogo.show();
        }
    }

}
