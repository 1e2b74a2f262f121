/*
 * Shows one day's list of seven meals, each with a button that opens a detail dialog and a
 * circular check box whose checked state is saved in the "spWords" SharedPreferences file.
 * onCreateView inflates the layout and wires all seven buttons to onClick. For each box it
 * restores the saved state and then attaches a listener that writes every change back. The storage
 * key for each box is not fixed: it is the string stored under "Cdia5_1" through "Cdia5_7", so
 * whatever code writes those entries decides where the ticks are kept. onClick maps each button id
 * to one of the inner classes Frag1 to Frag7, whose constructors build and show a dialog that
 * reads an int from "dia5_1" to "dia5_7".
 */
package com.veldanex.workoutsuspension.Dietas.Fragments;

import android.annotation.SuppressLint;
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
 * The fragment is itself the click listener for the seven buttons, so every button tap arrives at
 * the single onClick switch at the end of the class.
 */
public class FragmentDia5 extends Fragment implements View.OnClickListener{


    /**
     * Buttons 1 to 7 are the tap targets in the inflated layout; each one's view id selects the
     * dialog class that onClick opens.
     */
    LinearLayout Button1;
    LinearLayout Button2;
    LinearLayout Button3;
    LinearLayout Button4;
    LinearLayout Button5;
    LinearLayout Button6;
    LinearLayout Button7;
    /**
     * Used to turn each "Cdia5_n" entry into a storage key name; the listeners read it again on
     * every toggle, so a write uses whatever "Cdia5_n" holds at that moment, not what it held when
     * the view was built.
     */
    SharedPreferences sp;
    /**
     * Check boxes 1 to 7 pair by number with Buttons 1 to 7 and with the key-name entries
     * "Cdia5_1" to "Cdia5_7".
     */
    CircleCheckBox checkBox;
    CircleCheckBox checkBox2;
    CircleCheckBox checkBox3;
    CircleCheckBox checkBox4;
    CircleCheckBox checkBox5;
    CircleCheckBox checkBox6;
    CircleCheckBox checkBox7;
    /**
     * Each editor is created during onCreateView but applied only later inside a check box
     * listener, which is the pattern the suppressed lint check would otherwise flag.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragmento_detalle_comidas, container,false);


        // findViewById returns null when the layout lacks the id, and the next call would then
        // throw, so the layout must define Button1 to Button7.
        Button1 = view.findViewById(R.id.Button1);
        Button1.setOnClickListener(this);

        Button2 = view.findViewById(R.id.Button2);
        Button2.setOnClickListener(this);

        Button3 = view.findViewById(R.id.Button3);
        Button3.setOnClickListener(this);

        Button4 = view.findViewById(R.id.Button4);
        Button4.setOnClickListener(this);

        Button5 = view.findViewById(R.id.Button5);
        Button5.setOnClickListener(this);

        Button6 = view.findViewById(R.id.Button6);
        Button6.setOnClickListener(this);

        Button7 = view.findViewById(R.id.Button7);
        Button7.setOnClickListener(this);



        // getActivity() is non-null only while the fragment is attached, which holds while
        // onCreateView runs.
        sp = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        //Check Box 1
        checkBox = view.findViewById(R.id.circle_check_box);

        // Every sharedPrefN in this method opens this same "spWords" file, so the key-name entries
        // and the saved tick states live side by side in one namespace.
        final SharedPreferences sharedPref = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        // One editor per box, created once and reused by that box's listener for every later
        // change.
        final SharedPreferences.Editor ed = sharedPref.edit();


        // The key is found in two steps: "Cdia5_1" yields a key name, and the entry with that name
        // holds the boolean. If "Cdia5_1" is absent, the name falls back to "Data N/A", so all
        // boxes whose entries are missing share that one flag. For example, if "Cdia5_1" holds
        // "oats", the box is checked only when "oats" is stored as true. No listener is attached
        // yet, so restoring the state here cannot trigger a write.
        if (sharedPref.contains(String.valueOf(sp.getString("Cdia5_1", "Data N/A")))){
            if (sharedPref.getBoolean(String.valueOf(sp.getString("Cdia5_1", "Data N/A")), false ) ){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
        }else{
            checkBox.setChecked(false);
        }



        //region Guardar en memoria
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            // Runs on each toggle. It ignores the isChecked argument and reads the box's own
            // state, then stores true or false under the key that "Cdia5_1" names at this moment.
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox.isChecked()){

                    ed.putBoolean(String.valueOf(sp.getString("Cdia5_1", "Data N/A")), true);
                    // apply() writes to disk in the background, but the in-memory value is updated
                    // at once, so a later read in this process already sees the new state.
                    ed.apply();

                }else{

                    ed.putBoolean(String.valueOf(sp.getString("Cdia5_1", "Data N/A")), false);
                    ed.apply();
                }}
        });
        //endregion


        //Check Box 2
        checkBox2 = view.findViewById(R.id.circle_check_box_2);

        final SharedPreferences sharedPref2 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed2 = sharedPref2.edit();


        // Same two-step lookup as box 1, through "Cdia5_2". If two "Cdia5_n" entries hold the same
        // key name, both boxes read and write one flag and show the same state on the next load.
        if (sharedPref2.contains(String.valueOf(sp.getString("Cdia5_2", "Data N/A")))){
            if (sharedPref2.getBoolean(String.valueOf(sp.getString("Cdia5_2", "Data N/A")), false ) ){
                checkBox2.setChecked(true);
            }else{
                checkBox2.setChecked(false);
            }
        }else{
            checkBox2.setChecked(false);
        }

        //region Guardar en memoria
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            // Writes through ed2, the editor created for this box, to the key that "Cdia5_2" names
            // at the time of the toggle.
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox2.isChecked()){
                    ed2.putBoolean(String.valueOf(sp.getString("Cdia5_2", "Data N/A")), true);
                    ed2.apply();

                }else{

                    ed2.putBoolean(String.valueOf(sp.getString("Cdia5_2", "Data N/A")), false);
                    ed2.apply();
                }}
        });
        //endregion


        //Check Box 3
        checkBox3 = view.findViewById(R.id.circle_check_box_3);

        final SharedPreferences sharedPref3 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed3 = sharedPref3.edit();


        // Box 3 follows the same restore-then-listen order, so its saved state is applied before
        // any write can happen.
        if (sharedPref3.contains(String.valueOf(sp.getString("Cdia5_3", "Data N/A")))){
            if (sharedPref3.getBoolean(String.valueOf(sp.getString("Cdia5_3", "Data N/A")), false ) ){
                checkBox3.setChecked(true);
            }else{
                checkBox3.setChecked(false);
            }
        }else{
            checkBox3.setChecked(false);
        }

        //region Guardar en memoria
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox3.isChecked()){

                    ed3.putBoolean(String.valueOf(sp.getString("Cdia5_3", "Data N/A")), true);
                    ed3.apply();

                }else{

                    ed3.putBoolean(String.valueOf(sp.getString("Cdia5_3", "Data N/A")), false);
                    ed3.apply();
                }}
        });
        //endregion


        //Check Box 4
        checkBox4 = view.findViewById(R.id.circle_check_box_4);

        final SharedPreferences sharedPref4 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed4 = sharedPref4.edit();


        // Box 4 resolves its key through "Cdia5_4"; a missing entry sends it to the shared "Data
        // N/A" flag, as with the others.
        if (sharedPref4.contains(String.valueOf(sp.getString("Cdia5_4", "Data N/A")))){
            if (sharedPref4.getBoolean(String.valueOf(sp.getString("Cdia5_4", "Data N/A")), false ) ){
                checkBox4.setChecked(true);
            }else{
                checkBox4.setChecked(false);
            }
        }else{
            checkBox4.setChecked(false);
        }

        //region Guardar en memoria
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox4.isChecked()){

                    ed4.putBoolean(String.valueOf(sp.getString("Cdia5_4", "Data N/A")), true);
                    ed4.apply();

                }else{

                    ed4.putBoolean(String.valueOf(sp.getString("Cdia5_4", "Data N/A")), false);
                    ed4.apply();
                }}
        });
        //endregion


        //Check Box 5
        checkBox5 = view.findViewById(R.id.circle_check_box_5);

        final SharedPreferences sharedPref5 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed5 = sharedPref5.edit();


        // Box 5 uses its own editor ed5, so its writes never depend on the editors of the other
        // boxes.
        if (sharedPref5.contains(String.valueOf(sp.getString("Cdia5_5", "Data N/A")))){
            if (sharedPref5.getBoolean(String.valueOf(sp.getString("Cdia5_5", "Data N/A")), false ) ){
                checkBox5.setChecked(true);
            }else{
                checkBox5.setChecked(false);
            }
        }else{
            checkBox5.setChecked(false);
        }

        //region Guardar en memoria
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox5.isChecked()){

                    ed5.putBoolean(String.valueOf(sp.getString("Cdia5_5", "Data N/A")), true);
                    ed5.apply();

                }else{

                    ed5.putBoolean(String.valueOf(sp.getString("Cdia5_5", "Data N/A")), false);
                    ed5.apply();
                }}
        });
        //endregion


        //Check Box 6
        checkBox6 = view.findViewById(R.id.circle_check_box_6);

        final SharedPreferences sharedPref6 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed6 = sharedPref6.edit();


        // Box 6 repeats the pattern with "Cdia5_6"; changing the restore logic means changing all
        // seven blocks alike.
        if (sharedPref6.contains(String.valueOf(sp.getString("Cdia5_6", "Data N/A")))){
            if (sharedPref6.getBoolean(String.valueOf(sp.getString("Cdia5_6", "Data N/A")), false ) ){
                checkBox6.setChecked(true);
            }else{
                checkBox6.setChecked(false);
            }
        }else{
            checkBox6.setChecked(false);
        }

        //region Guardar en memoria
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox6.isChecked()){
                    ed6.putBoolean(String.valueOf(sp.getString("Cdia5_6", "Data N/A")), true);
                    ed6.apply();

                }else{

                    ed6.putBoolean(String.valueOf(sp.getString("Cdia5_6", "Data N/A")), false);
                    ed6.apply();
                }}
        });
        //endregion

        //Check Box 7
        checkBox7 = view.findViewById(R.id.circle_check_box_7);

        final SharedPreferences sharedPref7 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed7 = sharedPref7.edit();


        // Box 7 is the last one; once its listener is attached, the fully wired view is returned.
        if (sharedPref7.contains(String.valueOf(sp.getString("Cdia5_7", "Data N/A")))){
            if (sharedPref7.getBoolean(String.valueOf(sp.getString("Cdia5_7", "Data N/A")), false ) ){
                checkBox7.setChecked(true);
            }else{
                checkBox7.setChecked(false);
            }
        }else{
            checkBox7.setChecked(false);
        }

        //region Guardar en memoria
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox7.isChecked()){
                    ed7.putBoolean(String.valueOf(sp.getString("Cdia5_7", "Data N/A")), true);
                    ed7.apply();

                }else{

                    ed7.putBoolean(String.valueOf(sp.getString("Cdia5_7", "Data N/A")), false);
                    ed7.apply();
                }}
        });
        //endregion




        return view;
    }

    /**
     * Creating an instance is what shows the dialog. onClick does not keep the object, and the
     * dialog stays on screen until it is dismissed.
     */
    public class Frag1{


        /**
         * TextView with id dia1 in the dialog layout; all seven Frag classes write into this same
         * id.
         */
        TextView comida;
        SharedPreferences sp;

        /**
         * ctx is the fragment's getContext() passed in from onClick, and the dialog is attached to
         * it.
         */
        public Frag1(Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            // This must come before setContentView, because Android rejects window feature
            // requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back button dismiss the dialog.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shapes show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            // Same "spWords" file the fragment uses, opened here through ctx instead of the
            // activity.
            sp = ctx.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            // The dialog reads "dia5_1" from "spWords" with a default of 0. It does not read the
            // "Cdia5_n" keys used by the check boxes above.
            int comidas = sp.getInt("dia5_1",0);


            // Searches the content view set above, so it has to run after setContentView.
            comida = dialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia5_1",0));

            // The dialog is shown last, so its text is already set when it appears.
            dialog.show();
        }
    }
    /**
     * Same dialog as Frag1, for the second meal, backed by "dia5_2".
     */
    public class Frag2{


        TextView comida;
        SharedPreferences sp;

        public Frag2(Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // All seven classes inflate fragmento_detalle_dieta, so a change to that layout
            // affects every meal dialog.
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = ctx.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia5_2",0);


            comida = dialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia5_2",0));

            dialog.show();
        }
    }
    /**
     * Same dialog as Frag1, for the third meal, backed by "dia5_3".
     */
    public class Frag3{


        TextView comida;
        SharedPreferences sp;

        public Frag3(Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = ctx.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia5_3",0);


            comida = dialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia5_3",0));

            dialog.show();
        }
    }
    /**
     * Same dialog as Frag1, for the fourth meal, backed by "dia5_4".
     */
    public class Frag4{


        TextView comida;
        SharedPreferences sp;

        public Frag4(Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = ctx.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia5_4",0);


            comida = dialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia5_4",0));

            dialog.show();
        }
    }
    /**
     * Same dialog as Frag1, for the fifth meal, backed by "dia5_5".
     */
    public class Frag5{


        TextView comida;
        SharedPreferences sp;

        public Frag5(Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = ctx.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia5_5",0);


            comida = dialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia5_5",0));

            dialog.show();
        }
    }
    /**
     * Same dialog as Frag1, for the sixth meal, backed by "dia5_6".
     */
    public class Frag6{


        TextView comida;
        SharedPreferences sp;

        public Frag6(Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = ctx.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia5_6",0);


            comida = dialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia5_6",0));

            dialog.show();
        }
    }
    /**
     * Same dialog as Frag1, for the seventh meal, backed by "dia5_7".
     */
    public class Frag7{


        TextView comida;
        SharedPreferences sp;

        public Frag7(Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = ctx.getSharedPreferences("spWords",Context.MODE_PRIVATE);
            int comidas = sp.getInt("dia5_7",0);


            comida = dialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia5_7",0));

            dialog.show();
        }
    }
    /**
     * Receives taps from the seven buttons registered in onCreateView. The view id selects which
     * Frag class builds the dialog.
     */
    @Override
    public void onClick(View v) {

        // An id that matches no case passes through the switch and does nothing.
        switch (v.getId()){

            case R.id.Button1:
                // The new object is discarded at once because its constructor has already shown
                // the dialog.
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
}
