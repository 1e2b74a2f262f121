/*
 * Estimates a daily calorie target for losing weight from weight, height, age and one of four
 * activity levels, then splits it into three calorie and gram figures shown on screen. A button
 * runs validar, which checks the inputs and calls operar to compute the figures, and then always
 * runs guardarDatos to save the inputs, results and checked option. onCreateView reads the same
 * preference entries back into the views, so a later visit shows the last saved values. The
 * fragment also loads a bottom banner ad and forwards its own resume, pause and destroy callbacks
 * to it.
 */
package com.veldanex.workoutsuspension.Tools.Calculadora.Hombre;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Dietas.DietasActivity;
import com.veldanex.workoutsuspension.R;

/**
 * Every view field below is assigned in onCreateView, so the other methods here can only run after
 * that method has inflated the layout.
 */
public class CalculadoraBajarActivity extends Fragment {

    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private EditText pesoBajar, alturaBajar, edadBajar;
    private TextView resultadoBajar, kcalBajar, calorias_aBajar, calorias_bBajar, calorias_cBajar, gramos_aBajar, gramos_bBajar, gramos_cBajar;
    private RadioButton sedentaryButton, lightActivityButton, moderateActivityButton, veryActiveButton;
    /**
     * Reassigned to the default shared preferences by saveRadioButtons and loadRadioButtons; the
     * text values use separate named preference files instead.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up below; a missing id makes findViewById return
        // null and the later setText or listener call fails.
        View vista = inflater.inflate(R.layout.activity_calculadora,container,false);

        mBottomBanner = (AdView) vista.findViewById(R.id.av_bottom_banner);
        // Runs after mBottomBanner is assigned, because setUpBottomBanner loads the ad through
        // that field.
        setUpBottomBanner();

        Button mButton = (Button) vista.findViewById(R.id.validar);
        // A click validates and computes first, then saves. Saving happens even when validar
        // returned early, so whatever text the fields hold at that moment is stored.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validar();
                guardarDatos();
            }
        });

        LinearLayout IrDietas = (LinearLayout) vista.findViewById(R.id.ImDietas);
        IrDietas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the diet screen as a separate activity; nothing from this form is passed
                // in the Intent.
                startActivity(new Intent(getContext(), DietasActivity.class));
            }
        });

        calorias_aBajar = vista.findViewById(R.id.calorias_a);
        calorias_bBajar = vista.findViewById(R.id.calorias_b);
        calorias_cBajar = vista.findViewById(R.id.calorias_c);
        gramos_aBajar = vista.findViewById(R.id.gramos_a);
        gramos_bBajar = vista.findViewById(R.id.gramos_b);
        gramos_cBajar = vista.findViewById(R.id.gramos_c);

        // This assignment is repeated by loadRadioButtons and saveRadioButtons, which each read
        // the default preferences again.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pesoBajar = (EditText)vista.findViewById(R.id.peso);
        alturaBajar = (EditText)vista.findViewById(R.id.altura);
        edadBajar = (EditText) vista.findViewById(R.id.edad);
        resultadoBajar = (TextView)vista.findViewById(R.id.resultado);
        kcalBajar = (TextView)vista.findViewById(R.id.kcal);

        sedentaryButton = (RadioButton)vista.findViewById(R.id.a);
        lightActivityButton = (RadioButton)vista.findViewById(R.id.b);
        moderateActivityButton = (RadioButton)vista.findViewById(R.id.c);
        veryActiveButton = (RadioButton)vista.findViewById(R.id.d);

        //CARGAR DATOS GUARDADOS
        SharedPreferences preferencedResultadoBajar = getActivity().getSharedPreferences("resultadoBajar", Context.MODE_PRIVATE);
        // Each saved text value lives in its own preference file whose name matches its key; the
        // names must stay the same as in guardarDatos or saved values will not be found. An absent
        // entry yields an empty string, so a first visit shows blank fields.
        String passwordValueBajar = preferencedResultadoBajar.getString("resultadoBajar","");
        resultadoBajar.setText(passwordValueBajar);

        SharedPreferences preferencedpesoBajar = getActivity().getSharedPreferences("pesoBajar", Context.MODE_PRIVATE);
        String passwordValue = preferencedpesoBajar.getString("pesoBajar","");
        pesoBajar.setText(passwordValue);

        SharedPreferences preferencedalturaBajar = getActivity().getSharedPreferences("alturaBajar", Context.MODE_PRIVATE);
        String alturaB = preferencedalturaBajar.getString("alturaBajar", "");
        alturaBajar.setText(alturaB);

        SharedPreferences preferencededadBajar = getActivity().getSharedPreferences("edadBajar", Context.MODE_PRIVATE);
        String edadB = preferencededadBajar.getString("edadBajar", "");
        edadBajar.setText(edadB);

        // Must come after the four RadioButton fields are assigned above, since loadRadioButtons
        // calls setChecked on each of them.
        loadRadioButtons();

        SharedPreferences preferencedcalorias_aBajar = getActivity().getSharedPreferences("calorias_aBajar", Context.MODE_PRIVATE);
        String calorias_aB = preferencedcalorias_aBajar.getString("calorias_aBajar","");
        calorias_aBajar.setText(calorias_aB);

        SharedPreferences preferencedcalorias_bBajar = getActivity().getSharedPreferences("calorias_bBajar", Context.MODE_PRIVATE);
        String calorias_bB = preferencedcalorias_bBajar.getString("calorias_bBajar","");
        calorias_bBajar.setText(calorias_bB);

        SharedPreferences preferencedcalorias_cBajar = getActivity().getSharedPreferences("calorias_cBajar", Context.MODE_PRIVATE);
        String calorias_cB = preferencedcalorias_cBajar.getString("calorias_cBajar","");
        calorias_cBajar.setText(calorias_cB);

        SharedPreferences preferencedgramos_aBajar = getActivity().getSharedPreferences("gramos_aBajar", Context.MODE_PRIVATE);
        String gramos_aB = preferencedgramos_aBajar.getString("gramos_aBajar","");
        gramos_aBajar.setText(gramos_aB);

        SharedPreferences preferencedgramos_bBajar = getActivity().getSharedPreferences("gramos_bBajar", Context.MODE_PRIVATE);
        String gramos_bB = preferencedgramos_bBajar.getString("gramos_bBajar","");
        gramos_bBajar.setText(gramos_bB);

        SharedPreferences preferencedgramos_cBajar = getActivity().getSharedPreferences("gramos_cBajar", Context.MODE_PRIVATE);
        String gramos_cB = preferencedgramos_cBajar.getString("gramos_cBajar","");
        gramos_cBajar.setText(gramos_cB);

        // The returned view becomes the fragment's content; every field has been populated from
        // storage by this point, but nothing is computed until the button is pressed.
        return vista;
    }

    public void validar(){
        // Clears errors left by an earlier failed attempt, so only the error set in this pass is
        // shown.
        pesoBajar.setError(null);
        alturaBajar.setError(null);
        edadBajar.setError(null);
        sedentaryButton.setError(null);
        lightActivityButton.setError(null);
        moderateActivityButton.setError(null);
        veryActiveButton.setError(null);

        String peso = pesoBajar.getText().toString();
        String altura = alturaBajar.getText().toString();
        String edad = edadBajar.getText().toString();
        // These strings are the buttons' labels, not their checked state. The first button check
        // below tests whether any option is selected; the others test whether a label is empty.
        String A = sedentaryButton.getText().toString();
        String B = lightActivityButton.getText().toString();
        String C = moderateActivityButton.getText().toString();
        String D = veryActiveButton.getText().toString();

        // Only the first empty field gets an error and focus, because each branch returns. The
        // fields are checked in the order weight, height, age, the selection, then the button labels.
        if(TextUtils.isEmpty(peso)){
            pesoBajar.setError(getString(R.string.complete));
            pesoBajar.requestFocus();
            return;
        }else if(TextUtils.isEmpty(altura)){
            alturaBajar.setError(getString(R.string.complete));
            alturaBajar.requestFocus();
            return;
        }else if(TextUtils.isEmpty(edad)){
            edadBajar.setError(getString(R.string.complete));
            edadBajar.requestFocus();
            return;
        }else if(TextUtils.isEmpty(A) || (!sedentaryButton.isChecked() && !lightActivityButton.isChecked()
                && !moderateActivityButton.isChecked() && !veryActiveButton.isChecked())){
            // The error and focus go to the first option whichever option is missing, and a toast
            // is shown as well.
            sedentaryButton.setError(getString(R.string.complete));
            sedentaryButton.requestFocus();
            Toast.makeText(getActivity(), R.string.complete, Toast.LENGTH_SHORT).show();
            return;
        }else if(TextUtils.isEmpty(B)){
            lightActivityButton.setError(getString(R.string.complete));
            lightActivityButton.requestFocus();
            Toast.makeText(getActivity(), R.string.complete, Toast.LENGTH_SHORT).show();
            return;
        }else if(TextUtils.isEmpty(C)){
            moderateActivityButton.setError(getString(R.string.complete));
            moderateActivityButton.requestFocus();
            Toast.makeText(getActivity(), R.string.complete, Toast.LENGTH_SHORT).show();
            return;
        }else if(TextUtils.isEmpty(D)){
            veryActiveButton.setError(getString(R.string.complete));
            veryActiveButton.requestFocus();
            Toast.makeText(getActivity(), R.string.complete, Toast.LENGTH_SHORT).show();
            return;
        }else {
            // Reached only when the three text fields are non-empty and at least one option is
            // checked, which is what operar relies on to fill the results.
            operar();
        }
    }

    /**
     * Stores each option's checked state under its own boolean key. apply writes asynchronously,
     * unlike the commit calls in guardarDatos.
     */
    public void saveRadioButtons(){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("aBajar", sedentaryButton.isChecked());
        editor.putBoolean("bBajar", lightActivityButton.isChecked());
        editor.putBoolean("cBajar", moderateActivityButton.isChecked());
        editor.putBoolean("dBajar", veryActiveButton.isChecked());
        editor.apply();
    }

    /**
     * Each key defaults to false, so on first run no button is checked and validar asks for one
     * before operar runs.
     */
    public void loadRadioButtons(){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Boolean aBajar = sharedPreferences.getBoolean("aBajar", false);
        Boolean bBajar = sharedPreferences.getBoolean("bBajar", false);
        Boolean cBajar = sharedPreferences.getBoolean("cBajar", false);
        Boolean dBajar = sharedPreferences.getBoolean("dBajar", false);
        sedentaryButton.setChecked(aBajar);
        lightActivityButton.setChecked(bBajar);
        moderateActivityButton.setChecked(cBajar);
        veryActiveButton.setChecked(dBajar);
    }

    /**
     * The formula is the same in every branch and only the multiplier changes, so a change to one
     * branch has to be copied into the other three.
     */
    public void operar(){
        // Zero is kept for any field whose text is empty after trimming, so that term simply drops
        // out of the formula.
        int peso1 = 0;
        int altura1 = 0;
        int edad1 = 0;

        String peso = pesoBajar.getText().toString();
        String altura = alturaBajar.getText().toString();
        String edad = edadBajar.getText().toString();

        if (pesoBajar != null && !peso.trim().equals("")) {
            // Integer.parseInt accepts only a plain integer string; text such as "80.5" makes it
            // throw NumberFormatException, which this method does not catch.
            peso1 = Integer.parseInt(peso);
        }

        if(alturaBajar !=null && !altura.trim().equals("")){
            altura1 = Integer.parseInt(altura);
        }

        if(edadBajar !=null && !edad.trim().equals("")){
            edad1 = Integer.parseInt(edad);
        }

        // Only the first checked button among the four is used. validar calls this only once one
        // is checked.
        if(sedentaryButton.isChecked()) {
            // Worked example with weight 80, height 180 and age 30: base = 800 + 1125 - 150 - 5 =
            // 1770, calculoA = 1.2 * 1770 = 2124, and the text shows kcal = 2124 - 400 = 1724.
            double base = (10 * peso1) + 6.25 * altura1 - (5 * edad1) - 5;
            double calculoA = 1.2 * base;
            // The int cast truncates toward zero, so every figure shown is rounded down for
            // positive values; small inputs can make base, and therefore the results, negative.
            int kcal = (int) (calculoA - 400);
            String resultado = String.valueOf(kcal);
            resultadoBajar.setText(resultado);

            // The three calorie parts start from the activity-adjusted total, not from kcal, and
            // use different reductions: with 2124 they give 743, (2124 - 300) * 0.45 = 820 and
            // (2124 - 100) * 0.2 = 404.
            int calculo_a = (int) (calculoA * 0.35);
            String calorias_a = String.valueOf(calculo_a);
            calorias_aBajar.setText(calorias_a);

            int calculo_b = (int) ((calculoA - 300) * 0.45);
            String calorias_b = String.valueOf(calculo_b);
            calorias_bBajar.setText(calorias_b);

            int calculo_c = (int) ((calculoA - 100) * 0.2);
            String calorias_c = String.valueOf(calculo_c);
            calorias_cBajar.setText(calorias_c);

            // Each gram figure divides the matching calorie part by 4, 4 and 9 respectively: 743.4
            // / 4 = 185, 820.8 / 4 = 205 and 404.8 / 9 = 44 for the example above.
            String gramos_a = String.valueOf((int) (0.35 * calculoA / 4));
            gramos_aBajar.setText(gramos_a);

            String gramos_b = String.valueOf((int) (0.45 * (calculoA - 300) / 4));
            gramos_bBajar.setText(gramos_b);

            String gramos_c = String.valueOf((int) ((0.20 * (calculoA - 100)) / 9));
            gramos_cBajar.setText(gramos_c);

        }else if(lightActivityButton.isChecked()){
            double base = (10 * peso1) + 6.25 * altura1 - (5 * edad1) - 5;
            // Same steps as the first branch with 1.375 as the multiplier; the example inputs give
            // 1770 * 1.375 = 2433.75 and a displayed result of 2033.
            double calculoB = 1.375 * base;
            int kcal = (int) (calculoB - 400);
            String resultado = String.valueOf(kcal);
            resultadoBajar.setText(resultado);

            int calculo_a = (int) (calculoB * 0.35);
            String calorias_a1 = String.valueOf(calculo_a);
            calorias_aBajar.setText(calorias_a1);

            int calculo_b = (int) ((calculoB - 300) * 0.45);
            String calorias_b1 = String.valueOf(calculo_b);
            calorias_bBajar.setText(calorias_b1);

            int calculo_c = (int) ((calculoB - 100) * 0.2);
            String calorias_c1 = String.valueOf(calculo_c);
            calorias_cBajar.setText(calorias_c1);

            String gramos_a = String.valueOf((int) (0.35 * calculoB / 4));
            gramos_aBajar.setText(gramos_a);

            String gramos_b = String.valueOf((int) (0.45 * (calculoB - 300) / 4));
            gramos_bBajar.setText(gramos_b);

            String gramos_c = String.valueOf((int) ((0.20 * (calculoB - 100)) / 9));
            gramos_cBajar.setText(gramos_c);

        }else if(moderateActivityButton.isChecked()){
            double base = (10 * peso1) + 6.25 * altura1 - (5 * edad1) - 5;
            // Same steps with 1.55; the example inputs give 2743.5 and a displayed result of 2343.
            double calculoC = 1.55 * base;
            int kcal = (int) (calculoC - 400);
            String resultado = String.valueOf(kcal);
            resultadoBajar.setText(resultado);

            int calculo_a = (int) (calculoC * 0.35);
            String calorias_a = String.valueOf(calculo_a);
            calorias_aBajar.setText(calorias_a);

            int calculo_b = (int) ((calculoC - 300) * 0.45);
            String calorias_b = String.valueOf(calculo_b);
            calorias_bBajar.setText(calorias_b);

            int calculo_c = (int) ((calculoC - 100) * 0.2);
            String calorias_c = String.valueOf(calculo_c);
            calorias_cBajar.setText(calorias_c);

            String gramos_a = String.valueOf((int)(0.35 * calculoC / 4));
            gramos_aBajar.setText(gramos_a);

            String gramos_b = String.valueOf((int)(0.45 * (calculoC - 300) / 4));
            gramos_bBajar.setText(gramos_b);

            String gramos_c = String.valueOf((int)((0.20 * (calculoC - 100)) / 9));
            gramos_cBajar.setText(gramos_c);
        }else if(veryActiveButton.isChecked()){
            double base = (10 * peso1) + 6.25 * altura1 - (5 * edad1) - 5;
            // Same steps with 1.725; the example inputs give 3053.25 and a displayed result of
            // 2653.
            double calculoD = 1.725 * base;
            int kcal = (int) (calculoD - 400);
            String resultado = String.valueOf(kcal);
            resultadoBajar.setText(resultado);

            int calculo_a = (int) (calculoD * 0.35);
            String calorias_a = String.valueOf(calculo_a);
            calorias_aBajar.setText(calorias_a);

            int calculo_b = (int) ((calculoD - 300) * 0.45);
            String calorias_b = String.valueOf(calculo_b);
            calorias_bBajar.setText(calorias_b);

            int calculo_c = (int) ((calculoD - 100) * 0.2);
            String calorias_c = String.valueOf(calculo_c);
            calorias_cBajar.setText(calorias_c);

            String gramos_a = String.valueOf((int)(0.35 * calculoD / 4));
            gramos_aBajar.setText(gramos_a);

            String gramos_b = String.valueOf((int)(0.45 * (calculoD - 300) / 4));
            gramos_bBajar.setText(gramos_b);

            String gramos_c = String.valueOf((int)((0.20 * (calculoD - 100)) / 9));
            gramos_cBajar.setText(gramos_c);
        }
    }

    /**
     * Saves the option states first, then the text of every input and result view. The text is
     * read straight from the views, so the results saved are whatever operar last displayed, or
     * what was loaded earlier if operar did not run on this click.
     */
    public void guardarDatos(){

        saveRadioButtons();

        // This toast appears on every button press, including presses where validar reported a
        // missing field.
        Toast.makeText(getActivity(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();

        //GUARDAR DATOS
        String resultadoB = resultadoBajar.getText().toString();
        SharedPreferences preferencedresultadoBajar = getActivity().getSharedPreferences("resultadoBajar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorresultadoBajar = preferencedresultadoBajar.edit();
        editorresultadoBajar.putString("resultadoBajar",resultadoB);
        // commit writes synchronously on the calling thread; the ten commits below each open a
        // different preference file, matching the names onCreateView reads from.
        editorresultadoBajar.commit();

        String peB = pesoBajar.getText().toString();
        SharedPreferences preferencedpesoBajar = getActivity().getSharedPreferences("pesoBajar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorpesoBajar = preferencedpesoBajar.edit();
        editorpesoBajar.putString("pesoBajar", peB);
        editorpesoBajar.commit();

        String alB = alturaBajar.getText().toString();
        SharedPreferences preferencedalturaBajar = getActivity().getSharedPreferences("alturaBajar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editoralturaBajar = preferencedalturaBajar.edit();
        editoralturaBajar.putString("alturaBajar", alB);
        editoralturaBajar.commit();

        String edB = edadBajar.getText().toString();
        SharedPreferences preferencededadBajar = getActivity().getSharedPreferences("edadBajar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editoredadBajar = preferencededadBajar.edit();
        editoredadBajar.putString("edadBajar",edB);
        editoredadBajar.commit();

        String caloriasA = calorias_aBajar.getText().toString();
        SharedPreferences preferencedcalorias_aBajar = getActivity().getSharedPreferences("calorias_aBajar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorcalorias_aBajar = preferencedcalorias_aBajar.edit();
        editorcalorias_aBajar.putString("calorias_aBajar",caloriasA);
        editorcalorias_aBajar.commit();

        String caloriasB = calorias_bBajar.getText().toString();
        SharedPreferences preferencedcalorias_bBajar = getActivity().getSharedPreferences("calorias_bBajar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorcalorias_bBajar = preferencedcalorias_bBajar.edit();
        editorcalorias_bBajar.putString("calorias_bBajar",caloriasB);
        editorcalorias_bBajar.commit();

        String caloriasC = calorias_cBajar.getText().toString();
        SharedPreferences preferencedcalorias_cBajar = getActivity().getSharedPreferences("calorias_cBajar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorcalorias_cBajar = preferencedcalorias_cBajar.edit();
        editorcalorias_cBajar.putString("calorias_cBajar",caloriasC);
        editorcalorias_cBajar.commit();

        String gramosA = gramos_aBajar.getText().toString();
        SharedPreferences preferencedgramos_aBajar = getActivity().getSharedPreferences("gramos_aBajar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorgramos_aBajar = preferencedgramos_aBajar.edit();
        editorgramos_aBajar.putString("gramos_aBajar",gramosA);
        editorgramos_aBajar.commit();

        String gramosB = gramos_bBajar.getText().toString();
        SharedPreferences preferencedgramos_bBajar = getActivity().getSharedPreferences("gramos_bBajar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorgramos_bBajar = preferencedgramos_bBajar.edit();
        editorgramos_bBajar.putString("gramos_bBajar",gramosB);
        editorgramos_bBajar.commit();

        String gramosC = gramos_cBajar.getText().toString();
        SharedPreferences preferencedgramos_cBajar = getActivity().getSharedPreferences("gramos_cBajar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorgramos_cBajar = preferencedgramos_cBajar.edit();
        editorgramos_cBajar.putString("gramos_cBajar",gramosC);
        editorgramos_cBajar.commit();
    }

    /**
     * afterTextChanged picks a check by the watched view's id, and each check moves focus to its
     * field when that field's trimmed text is empty.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.peso:
                    validatepesoBajar();
                    break;
                case R.id.altura:
                    validatealturaBajar();
                    break;
                case R.id.resultado:
                    validateresultadoBajar();
                    break;
                case R.id.edad:
                    validateedadBajar();
                    break;
                case R.id.calorias_a:
                    validatecalorias_aBajar();
                    break;
                case R.id.calorias_b:
                    validatecalorias_bBajar();
                    break;
                case R.id.calorias_c:
                    validatecalorias_cBajar();
                    break;

                case R.id.gramos_a:
                    validategramos_aBajar();
                    break;
                case R.id.gramos_b:
                    validategramos_bBajar();
                    break;
                case  R.id.gramos_c:
                    validategramos_cBajar();
                    break;

            }
        }
    }

    /**
     * Returns false and requests focus when the trimmed text is empty; the other validate methods
     * below follow the same pattern for their own view.
     */
    private boolean validateresultadoBajar() {
        if (resultadoBajar.getText().toString().trim().isEmpty()) {
            requestFocus(resultadoBajar);
            return false;
        }

        return true;
    }

    private boolean validatepesoBajar() {
        if (pesoBajar.getText().toString().trim().isEmpty()) {
            requestFocus(pesoBajar);
            return false;
        }

        return true;
    }

    private boolean validatealturaBajar() {
        if (alturaBajar.getText().toString().trim().isEmpty()) {
            requestFocus(alturaBajar);
            return false;
        }

        return true;
    }

    private boolean validateedadBajar() {
        if (edadBajar.getText().toString().trim().isEmpty()) {
            requestFocus(edadBajar);
            return false;
        }

        return true;
    }

    private boolean validatecalorias_aBajar() {
        if (calorias_aBajar.getText().toString().trim().isEmpty()) {
            requestFocus(calorias_aBajar);
            return false;
        }

        return true;
    }

    private boolean validatecalorias_bBajar() {
        if (calorias_bBajar.getText().toString().trim().isEmpty()) {
            requestFocus(calorias_bBajar);
            return false;
        }

        return true;
    }

    private boolean validatecalorias_cBajar() {
        if (calorias_cBajar.getText().toString().trim().isEmpty()) {
            requestFocus(calorias_cBajar);
            return false;
        }

        return true;
    }

    private boolean validategramos_aBajar() {
        if (gramos_aBajar.getText().toString().trim().isEmpty()) {
            requestFocus(gramos_aBajar);
            return false;
        }

        return true;
    }

    private boolean validategramos_bBajar() {
        if (gramos_bBajar.getText().toString().trim().isEmpty()) {
            requestFocus(gramos_bBajar);
            return false;
        }

        return true;
    }

    private boolean validategramos_cBajar() {
        if (gramos_cBajar.getText().toString().trim().isEmpty()) {
            requestFocus(gramos_cBajar);
            return false;
        }

        return true;
    }

    /**
     * The soft keyboard is forced visible only when the view actually accepted focus; getActivity
     * must be non-null here, which holds while the fragment is attached.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void setUpBottomBanner() {
        // The request is built once per view creation; onCreateView calls this method each time
        // the view is inflated again.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so a load success or a close does not change anything on
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwarding the lifecycle lets the ad view resume its own work; the null check covers
            // callbacks that arrive before onCreateView has assigned the field.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner while the fragment is not in the foreground mirrors the resume
            // call above.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // The banner is destroyed here in onDestroy rather than onDestroyView, so it is
            // released only when the fragment itself is destroyed.
            mBottomBanner.destroy();
        }
    }

}
