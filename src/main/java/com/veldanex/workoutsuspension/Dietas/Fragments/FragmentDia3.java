/*
 * Shows seven rows, each with a round check box whose ticked state is kept in the "spWords"
 * preferences file, and opens a pop-up dialog with a text when a row is tapped. For box N, the
 * string stored under "Cdia3_N" is not the state itself but the name of the boolean key that holds
 * it. For dialog N, the int stored under "dia3_N" is passed to the dialog's text view. Both kinds
 * of key are only read in this file; only the booleans they point to are written here.
 * onCreateView must run first, because it wires the rows and boxes that onClick and the listeners
 * use.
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
 * The fragment itself is the click listener for all seven row layouts, so onClick tells the rows
 * apart by view id.
 */
public class FragmentDia3 extends Fragment implements View.OnClickListener{

    /**
     * Row containers found in onCreateView; tapping row N opens dialog N.
     */
    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7;
    /**
     * Fields, not locals, so each anonymous listener can read its own box's current state.
     */
    CircleCheckBox checkBox, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7;
    /**
     * Opened on the "spWords" file; also read inside the listeners to look up the key name each
     * time a box is toggled.
     */
    SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View vista = inflater.inflate(R.layout.fragmento_detalle_comidas, container, false);

        Button1 =  vista.findViewById(R.id.Button1);
        Button2 =  vista.findViewById(R.id.Button2);
        Button3 =  vista.findViewById(R.id.Button3);
        Button4 =  vista.findViewById(R.id.Button4);
        Button5 =  vista.findViewById(R.id.Button5);
        Button6 =  vista.findViewById(R.id.Button6);
        Button7 =  vista.findViewById(R.id.Button7);

        // Registering this fragment on every row sends all seven clicks through onClick.
        Button1.setOnClickListener(this);
        Button2.setOnClickListener(this);
        Button3.setOnClickListener(this);
        Button4.setOnClickListener(this);
        Button5.setOnClickListener(this);
        Button6.setOnClickListener(this);
        Button7.setOnClickListener(this);

        sp = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        checkBox = vista.findViewById(R.id.circle_check_box);
        // Opens the same file name as sp, so both read the same data. The editor is made once here
        // and reused by every toggle of this box.
        SharedPreferences spDia = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor1= spDia.edit();

        // If "Cdia3_1" is missing, the fallback text itself becomes the key, so every box without
        // a stored name shares that one entry. A missing key gives false from both contains and
        // getBoolean, so such a box starts unchecked.
        if (spDia.contains(String.valueOf(sp.getString("Cdia3_1", "Data N/A"))) &&
                spDia.getBoolean(String.valueOf(sp.getString("Cdia3_1", "Data N/A")),false)){
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The listener is attached only after the initial setChecked call, so restoring the saved
        // state cannot trigger a write.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Reads the box's own state rather than the isChecked argument. It also looks up
                // the key name again on every toggle, so if "Cdia3_1" changes later, writes go to
                // the new key.
                if (checkBox.isChecked()){
                    // apply() updates the in-memory values at once and writes them to disk in the
                    // background.
                    editor1.putBoolean(String.valueOf(sp.getString("Cdia3_1", "Data N/A")), true).apply();
                } else {
                    editor1.putBoolean(String.valueOf(sp.getString("Cdia3_1", "Data N/A")), false).apply();
                }
            }
        });

        // Boxes 2 to 7 repeat the first block, each with its own "Cdia3_N" key, preferences handle
        // and editor.
        checkBox2 = vista.findViewById(R.id.circle_check_box_2);
        SharedPreferences spDia2 = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor2= spDia2.edit();

        // Same missing-key behavior as box 1: without "Cdia3_2" it shares the fallback entry.
        if (spDia2.contains(String.valueOf(sp.getString("Cdia3_2", "Data N/A"))) &&
                spDia2.getBoolean(String.valueOf(sp.getString("Cdia3_2", "Data N/A")),false)){
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }

        // Attached after setChecked for the same reason as box 1.
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox2.isChecked()){
                    editor2.putBoolean(String.valueOf(sp.getString("Cdia3_2", "Data N/A")), true).apply();
                } else {
                    editor2.putBoolean(String.valueOf(sp.getString("Cdia3_2", "Data N/A")), false).apply();
                }
            }
        });

        checkBox3 = vista.findViewById(R.id.circle_check_box_3);
        SharedPreferences spDia3 = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor3= spDia3.edit();

        // With several boxes falling back to the same key, ticking one changes what the others
        // show the next time the view is built.
        if (spDia3.contains(String.valueOf(sp.getString("Cdia3_3", "Data N/A"))) &&
                spDia3.getBoolean(String.valueOf(sp.getString("Cdia3_3", "Data N/A")),false)){
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }

        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox3.isChecked()){
                    editor3.putBoolean(String.valueOf(sp.getString("Cdia3_3", "Data N/A")), true).apply();
                } else {
                    editor3.putBoolean(String.valueOf(sp.getString("Cdia3_3", "Data N/A")), false).apply();
                }
            }
        });

        checkBox4 = vista.findViewById(R.id.circle_check_box_4);
        SharedPreferences spDia4 = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor4= spDia4.edit();

        if (spDia4.contains(String.valueOf(sp.getString("Cdia3_4", "Data N/A"))) &&
                spDia4.getBoolean(String.valueOf(sp.getString("Cdia3_4", "Data N/A")),false)){
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }

        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox4.isChecked()){
                    editor4.putBoolean(String.valueOf(sp.getString("Cdia3_4", "Data N/A")), true).apply();
                } else {
                    editor4.putBoolean(String.valueOf(sp.getString("Cdia3_4", "Data N/A")), false).apply();
                }
            }
        });

        checkBox5 = vista.findViewById(R.id.circle_check_box_5);
        SharedPreferences spDia5 = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor5= spDia5.edit();

        // Restore, then attach the listener, in the same order as the first box.
        if (spDia5.contains(String.valueOf(sp.getString("Cdia3_5", "Data N/A"))) &&
                spDia5.getBoolean(String.valueOf(sp.getString("Cdia3_5", "Data N/A")),false)){
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }

        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox5.isChecked()){
                    editor5.putBoolean(String.valueOf(sp.getString("Cdia3_5", "Data N/A")), true).apply();
                } else {
                    editor5.putBoolean(String.valueOf(sp.getString("Cdia3_5", "Data N/A")), false).apply();
                }
            }
        });

        checkBox6 = vista.findViewById(R.id.circle_check_box_6);
        SharedPreferences spDia6 = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor6= spDia6.edit();

        if (spDia6.contains(String.valueOf(sp.getString("Cdia3_6", "Data N/A"))) &&
                spDia6.getBoolean(String.valueOf(sp.getString("Cdia3_6", "Data N/A")),false)){
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }

        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox6.isChecked()){
                    editor6.putBoolean(String.valueOf(sp.getString("Cdia3_6", "Data N/A")), true).apply();
                } else {
                    editor6.putBoolean(String.valueOf(sp.getString("Cdia3_6", "Data N/A")), false).apply();
                }
            }
        });

        checkBox7 = vista.findViewById(R.id.circle_check_box_7);
        SharedPreferences spDia7 = getActivity().getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor7= spDia7.edit();

        // Last box: reads the key name stored under "Cdia3_7".
        if (spDia7.contains(String.valueOf(sp.getString("Cdia3_7", "Data N/A"))) &&
                spDia7.getBoolean(String.valueOf(sp.getString("Cdia3_7", "Data N/A")),false)){
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }

        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox7.isChecked()){
                    editor7.putBoolean(String.valueOf(sp.getString("Cdia3_7", "Data N/A")), true).apply();
                } else {
                    editor7.putBoolean(String.valueOf(sp.getString("Cdia3_7", "Data N/A")), false).apply();
                }
            }
        });

        // Once the view is returned, the row and box fields stay bound to it.
        return vista;
    }

    @Override
    public void onClick(View v) {
        // Each case builds a dialog class only for its side effect: the constructor shows the
        // dialog and the object is then dropped. Any other id goes to default and does nothing.
        switch (v.getId()){
            case R.id.Button1:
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

    /**
     * Inner class, so each instance holds a reference to the fragment. All its work happens in the
     * constructor.
     */
    public class Frag1{

        TextView comida;
        SharedPreferences sp;
        public Frag1(Context context) {
            Dialog d= new Dialog(context);
            // Android requires window features to be requested before content is set, so this call
            // must stay ahead of setContentView.
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with the back key.
            d.setCancelable(true);
            // A transparent window background removes the default dialog frame, so only the
            // layout's own drawing shows.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.fragmento_detalle_dieta);

            // This sp field shadows the fragment's sp; both open the same file.
            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            int ID = sp.getInt("dia3_1", 0);

            // All seven dialogs inflate the same layout and fill the same view; only the
            // preference key differs.
            comida = d.findViewById(R.id.dia1);
            // setText(int) treats the number as a string resource id. The stored "dia3_1" value
            // must therefore be a valid R.string id. The default 0 is not a valid resource id, and
            // TextView throws Resources.NotFoundException for it.
            comida.setText(sp.getInt("dia3_1", 0));

            // show() returns at once, and the dialog stays up until the user cancels it.
            d.show();
        }
    }

    /**
     * Same as Frag1, but shows the value of the second row's key.
     */
    public class Frag2{

        TextView comida;
        SharedPreferences sp;
        public Frag2(Context context) {
            Dialog d= new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            // Reads "dia3_2"; the same resource-id rule as Frag1 applies.
            int ID = sp.getInt("dia3_2", 0);

            // Same layout view as every other dialog, so the text always lands in one place.
            comida = d.findViewById(R.id.dia1);
            comida.setText(sp.getInt("dia3_2", 0));

            d.show();
        }
    }

    /**
     * Same as Frag1, but for the third row's key.
     */
    public class Frag3{

        TextView comida;
        SharedPreferences sp;
        public Frag3(Context context) {
            Dialog d= new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            // Reads "dia3_3"; the same resource-id rule as Frag1 applies.
            int ID = sp.getInt("dia3_3", 0);

            comida = d.findViewById(R.id.dia1);
            // The text is resolved when the dialog is built, so if the lookup throws, show() is
            // never reached.
            comida.setText(sp.getInt("dia3_3", 0));

            d.show();
        }
    }

    /**
     * Same as Frag1, but for the fourth row's key.
     */
    public class Frag4{

        TextView comida;
        SharedPreferences sp;
        public Frag4(Context context) {
            Dialog d= new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            // Reads "dia3_4"; the same resource-id rule as Frag1 applies.
            int ID = sp.getInt("dia3_4", 0);

            comida = d.findViewById(R.id.dia1);
            // The value is read fresh on every tap, so a change to "dia3_4" shows up the next time
            // the dialog opens.
            comida.setText(sp.getInt("dia3_4", 0));

            d.show();
        }
    }

    /**
     * Same as Frag1, but for the fifth row's key.
     */
    public class Frag5{

        TextView comida;
        SharedPreferences sp;
        public Frag5(Context context) {
            Dialog d= new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            // Reads "dia3_5"; the same resource-id rule as Frag1 applies.
            int ID = sp.getInt("dia3_5", 0);

            comida = d.findViewById(R.id.dia1);
            // Same resource-id rule and read-on-each-tap behavior as the earlier dialogs.
            comida.setText(sp.getInt("dia3_5", 0));

            d.show();
        }
    }

    /**
     * Same as Frag1, but for the sixth row's key.
     */
    public class Frag6{

        TextView comida;
        SharedPreferences sp;
        public Frag6(Context context) {
            Dialog d= new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            // Reads "dia3_6"; the same resource-id rule as Frag1 applies.
            int ID = sp.getInt("dia3_6", 0);

            comida = d.findViewById(R.id.dia1);
            // A new Dialog is built each time row 6 is tapped, so repeated taps can stack several
            // copies.
            comida.setText(sp.getInt("dia3_6", 0));

            d.show();
        }
    }

    /**
     * Same as Frag1, but for the seventh and last row's key.
     */
    public class Frag7{

        TextView comida;
        SharedPreferences sp;
        public Frag7(Context context) {
            Dialog d= new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);
            // Reads "dia3_7"; the same resource-id rule as Frag1 applies.
            int ID = sp.getInt("dia3_7", 0);

            comida = d.findViewById(R.id.dia1);
            // Reads "dia3_7" under the same resource-id rule as the other dialogs.
            comida.setText(sp.getInt("dia3_7", 0));

            // As with the others, nothing keeps the Dialog once it is shown; it closes only when
            // the user cancels it.
            d.show();
        }
    }

}
