/*
 * Shows one day's meal list: seven checkboxes whose ticked state is kept in the "spWords"
 * preferences file, and seven tappable rows that each open a dialog for one meal. onCreateView
 * inflates the layout and routes every row to onClick. For each checkbox it reads a name stored
 * under "Cdia6_N", uses that name as the key of a boolean flag, sets the box from the flag and
 * writes the flag back on every toggle. onClick maps the tapped row's id to one of the inner
 * classes Frag1 to Frag7, whose constructors build and show a dialog tied to the key "dia6_N".
 * Every read and write goes through the same preferences file, so values stored under these keys
 * by other code appear here.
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
 * Acts as its own click listener, so a single onClick switch serves all seven rows.
 */
public class FragmentDia6 extends Fragment implements View.OnClickListener {

    /**
     * Rows 1 to 7 of the layout; tapping row N opens the dialog of class FragN.
     */
    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7;

    /**
     * Handle on the "spWords" file, assigned in onCreateView before any checkbox is read; the
     * checkbox listeners also read their flag key through it.
     */
    SharedPreferences sp;

    /**
     * Checkbox N is paired with the name key "Cdia6_N", for N from 1 to 7.
     */
    CircleCheckBox checkBox, checkBox2, checkBox3,
            checkBox4, checkBox5, checkBox6, checkBox7;

    /**
     * The CommitPrefEdits warning is suppressed because each editor is created here but only
     * applied later, inside its checkbox listener. getActivity() is dereferenced directly, so this
     * must run while the fragment is attached.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragmento_detalle_comidas, container, false);

        // Each row id must exist in the inflated layout, or setOnClickListener is called on null
        // and throws.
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

        // Must be assigned before the checkbox blocks below, since every flag key is looked up
        // through this field.
        sp = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // The flag key is indirect: the string stored under "Cdia6_1" is itself the key of the
        // boolean. If "Cdia6_1" is absent, the key falls back to "Data N/A", a flag that every box
        // without a stored name shares.
        checkBox = view.findViewById(R.id.circle_check_box);
        final SharedPreferences sharedpreferences1;
        final SharedPreferences.Editor editor1;
        sharedpreferences1 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        editor1 = sharedpreferences1.edit();
        // The condition reduces to "the flag is missing or false", which leaves the box unchecked.
        // The box is checked only when the flag is stored as true. For example, if "Cdia6_1" holds
        // "x" and "x" is true, the else branch runs. If "x" was never written, contains() fails
        // and the box stays unchecked.
        if (!sharedpreferences1.contains(String.valueOf(sp.getString("Cdia6_1", "Data N/A")))
                ||
                sharedpreferences1.contains(String.valueOf(sp.getString("Cdia6_1", "Data N/A")))
                        && !sharedpreferences1.getBoolean(String.valueOf(sp.getString("Cdia6_1", "Data N/A")), false)) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }

        // The listener ignores the isChecked argument and reads the box's current state instead.
        // It rewrites the flag on every change, and apply() updates the in-memory values at once
        // and saves to disk in the background.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox.isChecked()) {
                    // The flag key is looked up again at click time, so a change to "Cdia6_1"
                    // while the screen is open redirects where the flag is saved.
                    editor1.putBoolean(String.valueOf(sp.getString("Cdia6_1", "Data N/A")), true);
                    editor1.apply();
                } else {
                    editor1.putBoolean(String.valueOf(sp.getString("Cdia6_1", "Data N/A")), false);
                    editor1.apply();
                }
            }
        });
        // Same read-then-listen pattern as the first box, keyed through "Cdia6_2".
        checkBox2 = view.findViewById(R.id.circle_check_box_2);
        final SharedPreferences sharedpreferences2;
        final SharedPreferences.Editor editor2;
        sharedpreferences2 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        editor2 = sharedpreferences2.edit();
        // Unchecked unless the flag named by "Cdia6_2" is stored as true.
        if (!sharedpreferences2.contains(String.valueOf(sp.getString("Cdia6_2", "Data N/A")))
                ||
                sharedpreferences2.contains(String.valueOf(sp.getString("Cdia6_2", "Data N/A")))
                        && !sharedpreferences2.getBoolean(String.valueOf(sp.getString("Cdia6_2", "Data N/A")), false)) {
            checkBox2.setChecked(false);
         } else {
            checkBox2.setChecked(true);
        }

        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox2.isChecked()) {
                    editor2.putBoolean(String.valueOf(sp.getString("Cdia6_2", "Data N/A")), true);
                    editor2.apply();
                } else {
                    editor2.putBoolean(String.valueOf(sp.getString("Cdia6_2", "Data N/A")), false);
                    editor2.apply();
                }
            }
        });
        // Third box, keyed through "Cdia6_3"; editor3 is captured by the listener and reused for
        // every toggle.
        checkBox3 = view.findViewById(R.id.circle_check_box_3);
        final SharedPreferences sharedpreferences3;
        final SharedPreferences.Editor editor3;
        sharedpreferences3 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        editor3 = sharedpreferences3.edit();
        if (!sharedpreferences3.contains(String.valueOf(sp.getString("Cdia6_3", "Data N/A")))
                ||
                sharedpreferences3.contains(String.valueOf(sp.getString("Cdia6_3", "Data N/A")))
                        && !sharedpreferences3.getBoolean(String.valueOf(sp.getString("Cdia6_3", "Data N/A")), false)) {
            checkBox3.setChecked(false);
         } else {
            checkBox3.setChecked(true);
        }

        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox3.isChecked()) {
                    editor3.putBoolean(String.valueOf(sp.getString("Cdia6_3", "Data N/A")), true);
                    editor3.apply();
                } else {
                    editor3.putBoolean(String.valueOf(sp.getString("Cdia6_3", "Data N/A")), false);
                    editor3.apply();
                }
            }
        });
        // Fourth box, keyed through "Cdia6_4".
        checkBox4 = view.findViewById(R.id.circle_check_box_4);
        final SharedPreferences sharedpreferences4;
        final SharedPreferences.Editor editor4;
        sharedpreferences4 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        editor4 = sharedpreferences4.edit();
        if (!sharedpreferences4.contains(String.valueOf(sp.getString("Cdia6_4", "Data N/A")))
                ||
                sharedpreferences4.contains(String.valueOf(sp.getString("Cdia6_4", "Data N/A")))
                        && !sharedpreferences4.getBoolean(String.valueOf(sp.getString("Cdia6_4", "Data N/A")), false)) {
            checkBox4.setChecked(false);
         } else {
            checkBox4.setChecked(true);
        }

        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox4.isChecked()) {
                    editor4.putBoolean(String.valueOf(sp.getString("Cdia6_4", "Data N/A")), true);
                    editor4.apply();
                } else {
                    editor4.putBoolean(String.valueOf(sp.getString("Cdia6_4", "Data N/A")), false);
                    editor4.apply();
                }
            }
        });
        // Fifth box, keyed through "Cdia6_5".
        checkBox5 = view.findViewById(R.id.circle_check_box_5);
        final SharedPreferences sharedpreferences5;
        final SharedPreferences.Editor editor5;
        sharedpreferences5 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        editor5 = sharedpreferences5.edit();
        if (!sharedpreferences5.contains(String.valueOf(sp.getString("Cdia6_5", "Data N/A")))
                ||
                sharedpreferences5.contains(String.valueOf(sp.getString("Cdia6_5", "Data N/A")))
                        && !sharedpreferences5.getBoolean(String.valueOf(sp.getString("Cdia6_5", "Data N/A")), false)) {
            checkBox5.setChecked(false);
         } else {
            checkBox5.setChecked(true);
        }

        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox5.isChecked()) {
                    editor5.putBoolean(String.valueOf(sp.getString("Cdia6_5", "Data N/A")), true);
                    editor5.apply();
                } else {
                    editor5.putBoolean(String.valueOf(sp.getString("Cdia6_5", "Data N/A")), false);
                    editor5.apply();
                }
            }
        });
        // Sixth box, keyed through "Cdia6_6".
        checkBox6 = view.findViewById(R.id.circle_check_box_6);
        final SharedPreferences sharedpreferences6;
        final SharedPreferences.Editor editor6;
        sharedpreferences6 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        editor6 = sharedpreferences6.edit();
        if (!sharedpreferences6.contains(String.valueOf(sp.getString("Cdia6_6", "Data N/A")))
                ||
                sharedpreferences6.contains(String.valueOf(sp.getString("Cdia6_6", "Data N/A")))
                        && !sharedpreferences6.getBoolean(String.valueOf(sp.getString("Cdia6_6", "Data N/A")), false)) {
            checkBox6.setChecked(false);
         } else {
            checkBox6.setChecked(true);
        }

        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox6.isChecked()) {
                    editor6.putBoolean(String.valueOf(sp.getString("Cdia6_6", "Data N/A")), true);
                    editor6.apply();
                } else {
                    editor6.putBoolean(String.valueOf(sp.getString("Cdia6_6", "Data N/A")), false);
                    editor6.apply();
                }
            }
        });
        // Seventh box, keyed through "Cdia6_7".
        checkBox7 = view.findViewById(R.id.circle_check_box_7);
        final SharedPreferences sharedpreferences7;
        final SharedPreferences.Editor editor7;
        sharedpreferences7 = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);
        editor7 = sharedpreferences7.edit();
        if (!sharedpreferences7.contains(String.valueOf(sp.getString("Cdia6_7", "Data N/A")))
                ||
                sharedpreferences7.contains(String.valueOf(sp.getString("Cdia6_7", "Data N/A")))
                        && !sharedpreferences7.getBoolean(String.valueOf(sp.getString("Cdia6_7", "Data N/A")), false)) {
            checkBox7.setChecked(false);
        } else {
            checkBox7.setChecked(true);
        }

        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox7.isChecked()) {
                    editor7.putBoolean(String.valueOf(sp.getString("Cdia6_7", "Data N/A")), true);
                    editor7.apply();
                } else {
                    editor7.putBoolean(String.valueOf(sp.getString("Cdia6_7", "Data N/A")), false);
                    editor7.apply();
                }
            }
        });
        // The checkbox listeners and editors stay reachable through this view, so toggles keep
        // saving for as long as the view exists.
        return view;
    }


    /**
     * Opens a meal dialog for whichever of the seven rows was tapped.
     */
    @Override
    public void onClick(View v) {
        // Ids outside the seven rows match no case and do nothing.
        switch (v.getId()) {
            case R.id.Button1:
                // The constructor itself builds and shows the dialog, so the new object is not
                // kept. The dialog stays on screen through its own window, not through this
                // reference.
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
     * Builds and shows, inside its constructor, a cancelable, untitled dialog for the first meal.
     * As a non-static inner class, each instance holds a reference to the enclosing fragment.
     */
    public class Frag1 {

        TextView comida;

        /**
         * Shadows the fragment's own sp field and is set from the passed context, not from the
         * activity.
         */
        SharedPreferences sp;

        public Frag1(Context context) {

            // The context comes from getContext() in onClick and gives the dialog its window and
            // theme.
            final Dialog mdialog = new Dialog(context);

            // Window features must be requested before setContentView, or Android throws an
            // AndroidRuntimeException.
            mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mdialog.setCancelable(true);

            // A transparent window background lets only the layout's own background show around
            // the content.
            mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Must come before findViewById on the dialog, which searches this content view.
            mdialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            // Reads the int stored under "dia6_1", defaulting to 0 when it is missing.
            int comidas = sp.getInt("dia6_1", 0);

            // The target view has id dia1 in every FragN, so all seven dialogs reuse one layout
            // and one text view.
            comida = mdialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia6_1", 0));

            // Because it is cancelable, the dialog closes on back press or an outside tap, and
            // nothing else dismisses it.
            mdialog.show();
        }
    }

    /**
     * Same dialog as Frag1 for the second meal, reading "dia6_2".
     */
    public class Frag2 {

        TextView comida;

        SharedPreferences sp;

        public Frag2(Context context) {

            // Each tap creates a new dialog; earlier ones are not reused.
            final Dialog mdialog = new Dialog(context);

            mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mdialog.setCancelable(true);

            mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The same shared detail layout as Frag1, so its text view is also found under dia1.
            mdialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            int comidas = sp.getInt("dia6_2", 0);

            comida = mdialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia6_2", 0));

            mdialog.show();

        }
    }

    /**
     * Same dialog as Frag1 for the third meal, reading "dia6_3".
     */
    public class Frag3 {

        TextView comida;

        SharedPreferences sp;

        public Frag3(Context context) {

            // Built in the same order as Frag1: window feature, then content view, then lookup and
            // show.
            final Dialog mdialog = new Dialog(context);

            mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mdialog.setCancelable(true);

            mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            mdialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            int comidas = sp.getInt("dia6_3", 0);

            comida = mdialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia6_3", 0));

            mdialog.show();

        }
    }

    /**
     * Same dialog as Frag1 for the fourth meal, reading "dia6_4".
     */
    public class Frag4 {

        TextView comida;

        SharedPreferences sp;

        public Frag4(Context context) {

            final Dialog mdialog = new Dialog(context);

            mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mdialog.setCancelable(true);

            mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // setContentView must stay ahead of findViewById, or the lookup returns null.
            mdialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            int comidas = sp.getInt("dia6_4", 0);

            comida = mdialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia6_4", 0));

            mdialog.show();

        }
    }

    /**
     * Same dialog as Frag1 for the fifth meal, reading "dia6_5".
     */
    public class Frag5 {

        TextView comida;

        SharedPreferences sp;

        public Frag5(Context context) {

            final Dialog mdialog = new Dialog(context);

            mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mdialog.setCancelable(true);

            mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Same layout and context rules as Frag1.
            mdialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            int comidas = sp.getInt("dia6_5", 0);

            comida = mdialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia6_5", 0));

            mdialog.show();

        }
    }

    /**
     * Same dialog as Frag1 for the sixth meal, reading "dia6_6".
     */
    public class Frag6 {

        TextView comida;

        SharedPreferences sp;

        public Frag6(Context context) {

            final Dialog mdialog = new Dialog(context);

            mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mdialog.setCancelable(true);

            mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            mdialog.setContentView(R.layout.fragmento_detalle_dieta);

            // Again a field that shadows the outer sp, created from the context passed by onClick.
            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            int comidas = sp.getInt("dia6_6", 0);

            comida = mdialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia6_6", 0));

            mdialog.show();

        }
    }

    /**
     * Same dialog as Frag1 for the seventh meal, reading "dia6_7".
     */
    public class Frag7 {

        TextView comida;

        SharedPreferences sp;

        public Frag7(Context context) {

            // The dialog for the last row; like the others, it is created anew on each tap.
            final Dialog mdialog = new Dialog(context);

            mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mdialog.setCancelable(true);

            mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            mdialog.setContentView(R.layout.fragmento_detalle_dieta);

            sp = context.getSharedPreferences("spWords", Context.MODE_PRIVATE);

            int comidas = sp.getInt("dia6_7", 0);

            comida = mdialog.findViewById(R.id.dia1);

            comida.setText(sp.getInt("dia6_7", 0));

            // It remains shown until the user cancels it, since no reference to it is kept.
            mdialog.show();

        }

    }

}
