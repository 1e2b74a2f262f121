/*
 * Calculates a daily calorie target from three whole-number inputs and a chosen activity level,
 * splits it into three calorie shares with gram amounts, and keeps both inputs and results across
 * visits in shared preferences. onCreateView inflates the layout, starts the banner ad, wires the
 * two click targets and refills every field from saved values. A click on the validate button runs
 * validar, which either marks the first empty input or calls operar to write new results into the
 * text views. It then runs guardarDatos, which copies the current text of every field into
 * storage. The lifecycle overrides pass resume, pause and destroy on to the banner.
 */
package com.veldanex.workoutsuspension.Tools.Calculadora.Mujer;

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
 * All view fields stay null until onCreateView runs, so the methods that read them depend on the
 * view having been created first.
 */
public class CalculadoraBajarActivityM extends Fragment {
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Assigned in onCreateView; the lifecycle overrides check it for null because they can run
     * without a created view.
     */
    private AdView mBottomBanner;

    /**
     * resultadoBajarM shows the target, the calorias fields show the three calorie shares and the
     * gramos fields show the matching gram amounts, all written by operar as truncated integers.
     */
    private TextView calorias_aBajarM, calorias_bBajarM, calorias_cBajarM, gramos_aBajarM, gramos_bBajarM, gramos_cBajarM, kcalBajarM, resultadoBajarM;
    // Activity level options, from lowest (a) to highest (d)
    private RadioButton radioA, radioB, radioC, radioD;
    /**
     * The three inputs that operar parses as int and feeds into its formula.
     */
    private EditText pesoBajarM, alturaBajarM, edadBajarM;
    /**
     * Holds the default preferences, where only the four option flags are kept; every other saved
     * value uses its own named preferences file.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_calculadora, container, false);
        mBottomBanner = (AdView) rootView.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        Button validar = rootView.findViewById(R.id.validar);

        // validar runs before guardarDatos, and guardarDatos runs whatever validar decides, so a
        // failed check still saves the typed inputs together with the results from an earlier
        // calculation.
        validar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validar();
                guardarDatos();
            }
        });

        LinearLayout ImDietas = rootView.findViewById(R.id.ImDietas);
        // Opens DietasActivity through an explicit intent built from the fragment's context.
        ImDietas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Dietas = new Intent(getContext(), DietasActivity.class);
                startActivity(Dietas);
            }
        });

        calorias_aBajarM = (TextView) rootView.findViewById(R.id.calorias_a);
        calorias_bBajarM = (TextView) rootView.findViewById(R.id.calorias_b);
        calorias_cBajarM = (TextView) rootView.findViewById(R.id.calorias_c);
        gramos_aBajarM = (TextView) rootView.findViewById(R.id.gramos_a);
        gramos_bBajarM = (TextView) rootView.findViewById(R.id.gramos_b);
        gramos_cBajarM = (TextView) rootView.findViewById(R.id.gramos_c);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pesoBajarM = (EditText) rootView.findViewById(R.id.peso);
        alturaBajarM = (EditText) rootView.findViewById(R.id.altura);
        edadBajarM = (EditText) rootView.findViewById(R.id.edad);
        resultadoBajarM = (TextView) rootView.findViewById(R.id.resultado);
        kcalBajarM = (TextView) rootView.findViewById(R.id.kcal);
        radioA = (RadioButton) rootView.findViewById(R.id.a);
        radioB = (RadioButton) rootView.findViewById(R.id.b);
        radioC = (RadioButton) rootView.findViewById(R.id.c);
        radioD = (RadioButton) rootView.findViewById(R.id.d);
        // Each value is restored from a preferences file whose name equals its key, matching the
        // pairs written in guardarDatos; a missing key yields an empty string, so on first launch
        // the fields are blank.
        SharedPreferences prefs9 = getActivity().getSharedPreferences(
                "resultadoBajarM", Context.MODE_PRIVATE);
        resultadoBajarM.setText(prefs9.getString("resultadoBajarM", ""));
        SharedPreferences prefs5 = getActivity().getSharedPreferences(
                "pesoBajarM", Context.MODE_PRIVATE);
        pesoBajarM.setText(prefs5.getString("pesoBajarM", ""));
        SharedPreferences prefs6 = getActivity().getSharedPreferences(
                "alturaBajarM", Context.MODE_PRIVATE);
        alturaBajarM.setText(prefs6.getString("alturaBajarM", ""));
        SharedPreferences prefs7 = getActivity().getSharedPreferences(
                "edadBajarM", Context.MODE_PRIVATE);
        edadBajarM.setText(prefs7.getString("edadBajarM", ""));
        // Must run after the four radio buttons are found; it checks them from the flags stored by
        // saveRadioButtons.
        loadRadioButtons();
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "calorias_aBajarM", Context.MODE_PRIVATE);
        calorias_aBajarM.setText(prefs.getString("calorias_aBajarM", ""));
        SharedPreferences prefs2 = getActivity().getSharedPreferences(
                "calorias_bBajarM", Context.MODE_PRIVATE);
        calorias_bBajarM.setText(prefs2.getString("calorias_bBajarM", ""));
        SharedPreferences prefs3 = getActivity().getSharedPreferences(
                "calorias_cBajarM", Context.MODE_PRIVATE);
        calorias_cBajarM.setText(prefs3.getString("calorias_cBajarM", ""));
        SharedPreferences prefs4 = getActivity().getSharedPreferences(
                "gramos_aBajarM", Context.MODE_PRIVATE);
        gramos_aBajarM.setText(prefs4.getString("gramos_aBajarM", ""));
        SharedPreferences prefs8 = getActivity().getSharedPreferences(
                "gramos_bBajarM", Context.MODE_PRIVATE);
        gramos_bBajarM.setText(prefs8.getString("gramos_bBajarM", ""));
        SharedPreferences prefs12 = getActivity().getSharedPreferences(
                "gramos_cBajarM", Context.MODE_PRIVATE);
        gramos_cBajarM.setText(prefs12.getString("gramos_cBajarM", ""));

        return rootView;
    }

    /**
     * Clears old errors first so that only the current failure is marked, then checks weight,
     * height, age and the options in that order. It stops at the first failure, sets the error and
     * moves focus there, and calls operar only when every check passes.
     */
    public void validar() {
        pesoBajarM.setError(null);
        alturaBajarM.setError(null);
        edadBajarM.setError(null);
        radioA.setError(null);
        radioB.setError(null);
        radioC.setError(null);
        radioD.setError(null);
        String pesoM = pesoBajarM.getText().toString();
        String alturaM = alturaBajarM.getText().toString();
        String edadM = edadBajarM.getText().toString();
        String aM = radioA.getText().toString();
        String bM = radioB.getText().toString();
        String cM = radioC.getText().toString();
        String dM = radioD.getText().toString();
        // TextUtils.isEmpty rejects only a zero-length text, so a field holding just spaces passes
        // here and operar then treats it as 0.
        if(TextUtils.isEmpty(pesoM)) {
            pesoBajarM.setError(getString(R.string.complete));
            pesoBajarM.requestFocus();
        }  else if(TextUtils.isEmpty(alturaM)) {
            alturaBajarM.setError(getString(R.string.complete));
            alturaBajarM.requestFocus();
        }  else if(TextUtils.isEmpty(edadM)) {
            edadBajarM.setError(getString(R.string.complete));
            edadBajarM.requestFocus();
        }  else if(TextUtils.isEmpty(aM) || !(radioA.isChecked() || radioB.isChecked() || radioC.isChecked() || radioD.isChecked())) {
            radioA.setError(getString(R.string.complete));
            radioA.requestFocus();
            Toast.makeText(getActivity(), (R.string.complete), Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(bM)) {
            radioB.setError(getString(R.string.complete));
            radioB.requestFocus();
            Toast.makeText(getActivity(), (R.string.complete), Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(cM)) {
            radioC.setError(getString(R.string.complete));
            radioC.requestFocus();
            Toast.makeText(getActivity(), (R.string.complete), Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(dM)) {
            radioD.setError(getString(R.string.complete));
            radioD.requestFocus();
            Toast.makeText(getActivity(), (R.string.complete), Toast.LENGTH_SHORT).show();
        } else{
            operar();
        }
    }

    /**
     * Writes the four checked states to the default preferences; apply returns before the data
     * reaches disk.
     */
    public void saveRadioButtons() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("aBajarM", radioA.isChecked());
        editor.putBoolean("bBajarM", radioB.isChecked());
        editor.putBoolean("cBajarM", radioC.isChecked());
        editor.putBoolean("dBajarM", radioD.isChecked());
        editor.apply();
    }

    /**
     * Each flag defaults to false, so on first run no option is checked and validar's option check
     * fails until the user picks one.
     */
    public void loadRadioButtons() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        radioA.setChecked(sharedPreferences.getBoolean("aBajarM",false));
        radioB.setChecked(sharedPreferences.getBoolean("bBajarM",false));
        radioC.setChecked(sharedPreferences.getBoolean("cBajarM",false));
        radioD.setChecked(sharedPreferences.getBoolean("dBajarM",false));
    }

    /**
     * Reads the input text again instead of reusing validar's strings. Integer.parseInt throws
     * NumberFormatException for text such as a decimal or non-digits, and nothing here catches it;
     * empty or blank text leaves the value at 0.
     */
    public void operar() {
        String getTextPesoM = pesoBajarM.getText().toString();
        String getTextAlturaM = alturaBajarM.getText().toString();
        String getTextEdadM = edadBajarM.getText().toString();

        int resultadoPesoM = 0, resultadoAlturaM = 0, resultadoEdadM = 0;
        double resultadoCalculo;
        double caloriasSA, caloriasSB, caloriasSC, gramosHA, gramosHB, gramosHC;

        if (pesoBajarM != null && !getTextPesoM.trim().equals("")) {
            resultadoPesoM = Integer.parseInt(getTextPesoM);
        }
        if (alturaBajarM != null && !getTextAlturaM.trim().equals("")) {
            resultadoAlturaM = Integer.parseInt(getTextAlturaM);
        }
        if (edadBajarM != null && !getTextEdadM.trim().equals("")) {
            resultadoEdadM = Integer.parseInt(getTextEdadM);
        }

        // Exactly one branch runs, and the first checked option in a-to-d order wins. validar calls
        // this only once an option is checked.
        if(radioA.isChecked()){

            // Worked example for the lowest activity level with weight 60, height 165 and age 30:
            // 600 + 1031.25 - 150 - 161 = 1320.25, times 1.2 gives 1584.3, minus 400 gives 1184.3,
            // which is shown as 1184. Only the multiplier differs among the four branches.
            resultadoCalculo = (((10*resultadoPesoM)+(6.25*resultadoAlturaM)-(5*resultadoEdadM)-161)*1.2)-400;
            // The cast to int truncates toward zero rather than rounding, so 1184.3 is shown as
            // 1184, and a negative result is truncated upward.
            resultadoBajarM.setText(String.valueOf((int) resultadoCalculo));
            // Adding 400 back gives the maintenance figure before the deficit. With the example
            // above, 1584.3 * 0.35 = 554.505, which is shown as 554.
            caloriasSA = (resultadoCalculo+400)*0.35;
            // This subtracts 300 from the maintenance figure before taking 45%. In the example,
            // (1584.3 - 300) * 0.45 = 577.935, shown as 577.
            caloriasSB = ((resultadoCalculo+400)-300)*0.45;
            // This subtracts 100 before taking 20%. In the example, (1584.3 - 100) * 0.20 = 296.86,
            // shown as 296. The three shares add up to 100%, but their bases differ, so their sum
            // is not the value shown in resultadoBajarM.
            caloriasSC = ((resultadoCalculo+400)-100)*0.20;
            calorias_aBajarM.setText(String.valueOf((int) caloriasSA));
            calorias_bBajarM.setText(String.valueOf((int) caloriasSB));
            calorias_cBajarM.setText(String.valueOf((int) caloriasSC));
            // The first two calorie figures are divided by 4 and the third by 9. In the example
            // this gives 554.505 / 4 = 138, 577.935 / 4 = 144 and 296.86 / 9 = 32 after truncation.
            // The grams are computed from the unrounded doubles, not from the displayed integers.
            gramosHA = (caloriasSA)/4;
            gramosHB = (caloriasSB)/4;
            gramosHC = (caloriasSC)/9;
            gramos_aBajarM.setText(String.valueOf((int) gramosHA));
            gramos_bBajarM.setText(String.valueOf((int) gramosHB));
            gramos_cBajarM.setText(String.valueOf((int) gramosHC));

        } else if(radioB.isChecked()){

            // With the same inputs as the first branch (60, 165 and 30), 1320.25 * 1.375 =
            // 1815.34375, and subtracting 400 gives 1415.34375, shown as 1415.
            resultadoCalculo = (((10*resultadoPesoM)+(6.25*resultadoAlturaM)-(5*resultadoEdadM)-161)*1.375)-400;
            resultadoBajarM.setText(String.valueOf((int) resultadoCalculo));
            // The share and gram formulas repeat those of the first branch, so a change to one
            // branch has to be made in all four to keep them consistent. Here the shares come to
            // 635, 681 and 343, and the grams to 158, 170 and 38.
            caloriasSA = (resultadoCalculo+400)*0.35;
            caloriasSB = ((resultadoCalculo+400)-300)*0.45;
            caloriasSC = ((resultadoCalculo+400)-100)*0.20;
            calorias_aBajarM.setText(String.valueOf((int) caloriasSA));
            calorias_bBajarM.setText(String.valueOf((int) caloriasSB));
            calorias_cBajarM.setText(String.valueOf((int) caloriasSC));
            gramosHA = (caloriasSA)/4;
            gramosHB = (caloriasSB)/4;
            gramosHC = (caloriasSC)/9;
            gramos_aBajarM.setText(String.valueOf((int) gramosHA));
            gramos_bBajarM.setText(String.valueOf((int) gramosHB));
            gramos_cBajarM.setText(String.valueOf((int) gramosHC));

        } else if(radioC.isChecked()) {

            // With inputs 60, 165 and 30, 1320.25 * 1.55 = 2046.3875, and subtracting 400 gives
            // 1646.3875, shown as 1646.
            resultadoCalculo = (((10*resultadoPesoM)+(6.25*resultadoAlturaM)-(5*resultadoEdadM)-161)*1.55)-400;
            resultadoBajarM.setText(String.valueOf((int) resultadoCalculo));
            caloriasSA = (resultadoCalculo+400)*0.35;
            caloriasSB = ((resultadoCalculo+400)-300)*0.45;
            caloriasSC = ((resultadoCalculo+400)-100)*0.20;
            calorias_aBajarM.setText(String.valueOf((int) caloriasSA));
            calorias_bBajarM.setText(String.valueOf((int) caloriasSB));
            calorias_cBajarM.setText(String.valueOf((int) caloriasSC));
            gramosHA = (caloriasSA)/4;
            gramosHB = (caloriasSB)/4;
            gramosHC = (caloriasSC)/9;
            gramos_aBajarM.setText(String.valueOf((int) gramosHA));
            gramos_bBajarM.setText(String.valueOf((int) gramosHB));
            gramos_cBajarM.setText(String.valueOf((int) gramosHC));

        } else if(radioD.isChecked()) {


            // With inputs 60, 165 and 30, 1320.25 * 1.725 = 2277.43125, and subtracting 400 gives
            // 1877.43125, shown as 1877.
            resultadoCalculo = (((10*resultadoPesoM)+(6.25*resultadoAlturaM)-(5*resultadoEdadM)-161)*1.725)-400;
            resultadoBajarM.setText(String.valueOf((int) resultadoCalculo));
            caloriasSA = (resultadoCalculo+400)*0.35;
            caloriasSB = ((resultadoCalculo+400)-300)*0.45;
            caloriasSC = ((resultadoCalculo+400)-100)*0.20;
            calorias_aBajarM.setText(String.valueOf((int) caloriasSA));
            calorias_bBajarM.setText(String.valueOf((int) caloriasSB));
            calorias_cBajarM.setText(String.valueOf((int) caloriasSC));
            gramosHA = (caloriasSA)/4;
            gramosHB = (caloriasSB)/4;
            gramosHC = (caloriasSC)/9;
            gramos_aBajarM.setText(String.valueOf((int) gramosHA));
            gramos_bBajarM.setText(String.valueOf((int) gramosHB));
            gramos_cBajarM.setText(String.valueOf((int) gramosHC));

        }
    }

    /**
     * Shows the confirmation toast before anything is written, then stores the option flags and
     * the text of nine views. Because it reads the views as displayed, it saves the truncated
     * integers rather than the unrounded doubles.
     */
    public void guardarDatos() {

        saveRadioButtons();

        Toast.makeText(getActivity(), (R.string.Datosguardados), Toast.LENGTH_SHORT).show();
        String resultadoBajarM1 = resultadoBajarM.getText().toString();
        // The file name and the key are the same string, and onCreateView reads back the same
        // pair; renaming one side alone would lose the saved value.
        SharedPreferences.Editor myEditor9 = getActivity().getSharedPreferences("resultadoBajarM", Context.MODE_PRIVATE).edit();
        myEditor9.putString("resultadoBajarM", resultadoBajarM1);
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        myEditor9.commit();

        String pesoBajarM1 = pesoBajarM.getText().toString();
        SharedPreferences.Editor myEditor5 = getActivity().getSharedPreferences("pesoBajarM", Context.MODE_PRIVATE).edit();
        myEditor5.putString("pesoBajarM", pesoBajarM1);
        myEditor5.commit();

        String alturaBajarM1 = alturaBajarM.getText().toString();
        SharedPreferences.Editor myEditor6 = getActivity().getSharedPreferences("alturaBajarM", Context.MODE_PRIVATE).edit();
        myEditor6.putString("alturaBajarM", alturaBajarM1);
        myEditor6.commit();

        String edadBajarM1 = edadBajarM.getText().toString();
        SharedPreferences.Editor myEditor7 = getActivity().getSharedPreferences("edadBajarM", Context.MODE_PRIVATE).edit();
        myEditor7.putString("edadBajarM", edadBajarM1);
        myEditor7.commit();

        String calorias_aBajarM1 = calorias_aBajarM.getText().toString();
        SharedPreferences.Editor myEditor = getActivity().getSharedPreferences("calorias_aBajarM", Context.MODE_PRIVATE).edit();
        myEditor.putString("calorias_aBajarM", calorias_aBajarM1);
        myEditor.commit();

        String calorias_bBajarM1 = calorias_bBajarM.getText().toString();
        SharedPreferences.Editor myEditor2 = getActivity().getSharedPreferences("calorias_bBajarM", Context.MODE_PRIVATE).edit();
        myEditor2.putString("calorias_bBajarM", calorias_bBajarM1);
        myEditor2.commit();

        String calorias_cBajarM1 = calorias_cBajarM.getText().toString();
        SharedPreferences.Editor myEditor3 = getActivity().getSharedPreferences("calorias_cBajarM", Context.MODE_PRIVATE).edit();
        myEditor3.putString("calorias_cBajarM", calorias_cBajarM1);
        myEditor3.commit();

        String gramos_aBajarM1 = gramos_aBajarM.getText().toString();
        SharedPreferences.Editor myEditor4 = getActivity().getSharedPreferences("gramos_aBajarM", Context.MODE_PRIVATE).edit();
        myEditor4.putString("gramos_aBajarM", gramos_aBajarM1);
        myEditor4.commit();

        String gramos_bBajarM1 = gramos_bBajarM.getText().toString();
        SharedPreferences.Editor myEditor8 = getActivity().getSharedPreferences("gramos_bBajarM", Context.MODE_PRIVATE).edit();
        myEditor8.putString("gramos_bBajarM", gramos_bBajarM1);
        myEditor8.commit();

        String gramos_cBajarM1 = gramos_cBajarM.getText().toString();
        SharedPreferences.Editor myEditor12 = getActivity().getSharedPreferences("gramos_cBajarM", Context.MODE_PRIVATE).edit();
        myEditor12.putString("gramos_cBajarM", gramos_cBajarM1);
        myEditor12.commit();
    }

    /**
     * Each validate helper returns false and moves focus to its view when the trimmed text is
     * empty, and true otherwise; unlike validar, none of them sets an error message.
     */
    private boolean validateresultadoBajarM() {
        if (resultadoBajarM.getText().toString().trim().isEmpty()) {
            requestFocus(resultadoBajarM);
            return false;
        }

        return true;
    }

    private boolean validatepesoBajarM() {
        if (pesoBajarM.getText().toString().trim().isEmpty()) {
            requestFocus(pesoBajarM);
            return false;
        }

        return true;
    }

    private boolean validatealturaBajarM() {
        if (alturaBajarM.getText().toString().trim().isEmpty()) {
            requestFocus(alturaBajarM);
            return false;
        }

        return true;
    }

    private boolean validateedadBajarM() {
        if (edadBajarM.getText().toString().trim().isEmpty()) {
            requestFocus(edadBajarM);
            return false;
        }

        return true;
    }

    private boolean validatecalorias_aBajarM() {
        if (calorias_aBajarM.getText().toString().trim().isEmpty()) {
            requestFocus(calorias_aBajarM);
            return false;
        }

        return true;
    }

    private boolean validatecalorias_bBajarM() {
        if (calorias_bBajarM.getText().toString().trim().isEmpty()) {
            requestFocus(calorias_bBajarM);
            return false;
        }

        return true;
    }

    private boolean validatecalorias_cBajarM() {
        if (calorias_cBajarM.getText().toString().trim().isEmpty()) {
            requestFocus(calorias_cBajarM);
            return false;
        }

        return true;
    }

    private boolean validategramos_aBajarM() {
        if (gramos_aBajarM.getText().toString().trim().isEmpty()) {
            requestFocus(gramos_aBajarM);
            return false;
        }

        return true;
    }

    private boolean validategramos_bBajarM() {
        if (gramos_bBajarM.getText().toString().trim().isEmpty()) {
            requestFocus(gramos_bBajarM);
            return false;
        }

        return true;
    }

    private boolean validategramos_cBajarM() {
        if (gramos_cBajarM.getText().toString().trim().isEmpty()) {
            requestFocus(gramos_cBajarM);
            return false;
        }

        return true;
    }

    /**
     * Watches a single view, fixed at construction; only afterTextChanged does any work.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Picks the validator that matches the watched view's id and discards its result; an
            // id not listed does nothing.
            switch (view.getId()) {
                case R.id.resultado:
                    validateresultadoBajarM();
                    break;
                case R.id.peso:
                    validatepesoBajarM();
                    break;
                case R.id.altura:
                    validatealturaBajarM();
                    break;
                case R.id.edad:
                    validateedadBajarM();
                    break;
                case R.id.calorias_a:
                    validatecalorias_aBajarM();
                    break;
                case R.id.calorias_b:
                    validatecalorias_bBajarM();
                    break;
                case R.id.calorias_c:
                    validatecalorias_cBajarM();
                    break;
                case R.id.gramos_a:
                    validategramos_aBajarM();
                    break;
                case R.id.gramos_b:
                    validategramos_bBajarM();
                    break;
                case R.id.gramos_c:
                    validategramos_cBajarM();
                    break;
            }
        }
    }

    /**
     * Sets the window's soft input mode only when the view actually accepted focus; getActivity
     * must be non-null, so the fragment has to be attached.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the banner; both
     * listener callbacks are empty, so load and close events have no effect.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment's resume and pause to the banner so its ad activity follows the
        // fragment's visibility.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the fragment is destroyed; the banner is not used
        // again after this.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
