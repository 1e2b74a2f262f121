/*
 * Computes a daily calorie target for gaining weight from the entered weight, height and age and a
 * chosen activity level, then splits it into three calorie figures and three gram figures shown on
 * screen. onCreateView binds every view first, then refills each input and result from its own
 * private preferences file and restores the four radio states from the default preferences. A
 * button click runs validar, which calls operar only when every check passes, and then always runs
 * guardarDatos, so whatever is on screen is saved even when validation stopped early. The bottom
 * banner ad follows the fragment's resume, pause and destroy calls.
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

public class CalculadoraSubirActivity extends Fragment  {

    /**
     * Input fields whose text is parsed as whole numbers by operar, and also saved and restored as
     * raw strings.
     */
    private EditText pesoSubir, alturaSubir, edadSubir;
    /**
     * Output views written by operar and saved by guardarDatos; resultadoSubir holds the total
     * target, the three calorias views hold its split.
     */
    private TextView resultadoSubir, kcalSubir, calorias_aSubir, calorias_bSubir, calorias_cSubir;
    /**
     * Gram figures derived from the three calorie figures by whole-number division.
     */
    private TextView gramos_aSubir, gramos_bSubir, gramos_cSubir;
    /**
     * Activity level choice; operar tests them in order and uses the first checked one, and their
     * states persist under the keys aSubir to dSubir.
     */
    private RadioButton sedentaryRadio, lightActivityRadio, moderateActivityRadio, veryActiveRadio;

    /**
     * Default preferences holding only the four radio booleans; the text values live in separate
     * named files instead.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Passed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Assigned in onCreateView, so the lifecycle methods below check it for null before use.
     */
    private AdView mBottomBanner;


    /**
     * Every field must be bound before the restore steps below run, because those steps and
     * loadRadioButtons write straight into the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.activity_calculadora, container, false);

        //Adview de la parte inferior
        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        //Cargar el anuncio para la parte inferior
        setUpBottomBanner();



        //Definir el boton de validar
        Button btnSubmit = view.findViewById(R.id.validar);
        // Runs validar and then guardarDatos in sequence; guardarDatos does not depend on whether
        // validar reached operar.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validar();
                guardarDatos();
            }
        });

        // Tapping this layout opens DietasActivity with a plain explicit intent and no extras.
        LinearLayout ImDietas = view.findViewById(R.id.ImDietas);
        ImDietas.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), DietasActivity.class));
            }
        });


        // Obtenemos los TextViews donde colocaremos las calorias
        // de cada macronutriente
        calorias_aSubir = view.findViewById(R.id.calorias_a);
        calorias_bSubir = view.findViewById(R.id.calorias_b);
        calorias_cSubir = view.findViewById(R.id.calorias_c);

        //Caclcular macros
        // Obtenemos los TextViews donde colocaremos los gramos
        // de cada macronutriente
        gramos_aSubir = view.findViewById(R.id.gramos_a);
        gramos_bSubir = view.findViewById(R.id.gramos_b);
        gramos_cSubir = view.findViewById(R.id.gramos_c);

        // Obtenemos las instancias del objeto SharedPreferences donde se guardaran los radio buttons
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Obtenemos los tres EditText
        pesoSubir = view.findViewById(R.id.peso);
        alturaSubir = view.findViewById(R.id.altura);
        edadSubir = view.findViewById(R.id.edad);

        // Obtenemos el TextView donde colocaremos el resultado
        resultadoSubir = view.findViewById(R.id.resultado);

        // Obtenemos el TextView donde colocaremos las calorias
        kcalSubir = view.findViewById(R.id.kcal);

        // Obtenemos instancias de los cuatro RadioButton
        sedentaryRadio = view.findViewById(R.id.a);
        lightActivityRadio = view.findViewById(R.id.b);
        moderateActivityRadio = view.findViewById(R.id.c);
        veryActiveRadio = view.findViewById(R.id.d);

        //Recuperar los datos guardados
        SharedPreferences preferencedresultadoSubir = getActivity().getSharedPreferences("resultadoSubir", Context. MODE_PRIVATE);
        String Resultado = preferencedresultadoSubir.getString("resultadoSubir", "");
        resultadoSubir.setText(Resultado);

        SharedPreferences preferencedpesoSubir = getActivity().getSharedPreferences("pesoSubir", Context. MODE_PRIVATE);
        String Peso = preferencedpesoSubir.getString("pesoSubir", "");
        pesoSubir.setText(Peso);

        SharedPreferences preferencedalturaSubir = getActivity().getSharedPreferences("alturaSubir", Context. MODE_PRIVATE);
        String Altura = preferencedalturaSubir.getString("alturaSubir", "");
        alturaSubir.setText(Altura);

        SharedPreferences preferencededadSubir = getActivity().getSharedPreferences("edadSubir", Context. MODE_PRIVATE);
        String edad = preferencededadSubir.getString("edadSubir", "");
        edadSubir.setText(edad);

        // Must follow the binding of the four radio fields; with nothing saved every button is set
        // unchecked.
        loadRadioButtons();

        // Restored as the exact text last displayed, not recalculated, so results appear without
        // pressing the button.
        SharedPreferences preferencedcalorias_aSubir = getActivity().getSharedPreferences("calorias_aSubir", Context. MODE_PRIVATE);
        String calorias_a = preferencedcalorias_aSubir.getString("calorias_aSubir", "");
        calorias_aSubir.setText(calorias_a);

        SharedPreferences preferencedcalorias_bSubir = getActivity().getSharedPreferences("calorias_bSubir", Context. MODE_PRIVATE);
        String calorias_b = preferencedcalorias_bSubir.getString("calorias_bSubir", "");
        calorias_bSubir.setText(calorias_b);

        SharedPreferences preferencedcalorias_cSubir = getActivity().getSharedPreferences("calorias_cSubir", Context. MODE_PRIVATE);
        String calorias_c = preferencedcalorias_cSubir.getString("calorias_cSubir", "");
        calorias_cSubir.setText(calorias_c);

        //Macros

        SharedPreferences preferencedgramos_aSubir = getActivity().getSharedPreferences("gramos_aSubir", Context. MODE_PRIVATE);
        String gramos_a = preferencedgramos_aSubir.getString("gramos_aSubir", "");
        gramos_aSubir.setText(gramos_a);

        SharedPreferences preferencedgramos_bSubir = getActivity().getSharedPreferences("gramos_bSubir", Context. MODE_PRIVATE);
        String gramos_b = preferencedgramos_bSubir.getString("gramos_bSubir", "");
        gramos_bSubir.setText(gramos_b);

        SharedPreferences preferencedgramos_cSubir = getActivity().getSharedPreferences("gramos_cSubir", Context. MODE_PRIVATE);
        String gramos_c = preferencedgramos_cSubir.getString("gramos_cSubir", "");
        gramos_cSubir.setText(gramos_c);

        // The inflated view is returned only after every field has been bound and refilled.
        return view;
    }




    /**
     * Clears old errors, then checks weight, height, age and activity in that order; the first
     * failure sets an error, takes focus and returns, so operar runs only when every check passes.
     */
    public void validar()
    {
        // Eliminamos cualquier error
        pesoSubir.setError(null);
        alturaSubir.setError(null);
        edadSubir.setError(null);
        sedentaryRadio.setError(null);
        lightActivityRadio.setError(null);
        moderateActivityRadio.setError(null);
        veryActiveRadio.setError(null);

        // Tomamos los valores en String.
        String weight = pesoSubir.getText().toString();
        String height = alturaSubir.getText().toString();
        String age = edadSubir.getText().toString();
        // These strings are the buttons' label texts, not their checked state. The first radio check
        // below tests whether an activity level was chosen; the other three test whether a label is empty.
        String rb1 = sedentaryRadio.getText().toString();
        String rb2 = lightActivityRadio.getText().toString();
        String rb3 = moderateActivityRadio.getText().toString();
        String rb4 = veryActiveRadio.getText().toString();


        // Validamos los valores de los EditText y los RadioButtons.
        if (TextUtils.isEmpty(weight)) { // validar que el cajetín de texto no este vacío
            pesoSubir.setError(getString(R.string.complete)); // mostrar error al usuario
            pesoSubir.requestFocus(); // forzar al usuario a llenar este campo
            return; //retornamos
        }
        if (TextUtils.isEmpty(height)) {
            alturaSubir.setError(getString(R.string.complete));
            alturaSubir.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(age)) {
            edadSubir.setError(getString(R.string.complete));
            edadSubir.requestFocus();
            return;
        }
        // Fails only when none of the four buttons is checked; any single checked button passes.
        if (!sedentaryRadio.isChecked() && !lightActivityRadio.isChecked()
                && !moderateActivityRadio.isChecked() && !veryActiveRadio.isChecked()) {
            sedentaryRadio.setError(getString(R.string.complete));
            sedentaryRadio.requestFocus();
            return;
        }
        // Existing comment above explains these three label checks; each shows the same error
        // string on its own button.
        if (TextUtils.isEmpty(rb2)) {
            lightActivityRadio.setError(getString(R.string.complete));
            lightActivityRadio.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(rb3)) {
            moderateActivityRadio.setError(getString(R.string.complete));
            moderateActivityRadio.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(rb4)) {
            veryActiveRadio.setError(getString(R.string.complete));
            veryActiveRadio.requestFocus();
            return;
        }

        // empezar a operar
        operar();
    }

    /**
     * Este método es el encargado de guardar los controles en el SharedPreferences.
     */
    public void saveRadioButtons()
    {
        // Reassigns the shared field on each call, so saving never depends on onCreateView having
        // run first.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Keys aSubir to dSubir must match those read in loadRadioButtons, or restored states will
        // come back false.
        editor.putBoolean("aSubir", sedentaryRadio.isChecked());
        editor.putBoolean("bSubir", lightActivityRadio.isChecked());
        editor.putBoolean("cSubir", moderateActivityRadio.isChecked());
        editor.putBoolean("dSubir", veryActiveRadio.isChecked());
        // apply writes asynchronously, unlike the commit calls in guardarDatos which block until
        // the write finishes.
        editor.apply();
    }

    /**
     * Este método es el encargado de recuperar los controles previamente guardados.
     */
    public void loadRadioButtons()
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Each missing key defaults to false, so a fresh install restores all four buttons
        // unchecked.
        sedentaryRadio.setChecked(sharedPreferences.getBoolean("aSubir", false));
        lightActivityRadio.setChecked(sharedPreferences.getBoolean("bSubir", false));
        moderateActivityRadio.setChecked(sharedPreferences.getBoolean("cSubir", false));
        veryActiveRadio.setChecked(sharedPreferences.getBoolean("dSubir", false));
    }

    /**
     * Este método es el encargado de llevar a cabo el calculo de las calorías para subir peso y sus respectivos gramos.
     */
    public void operar()
    {
        // Reads the raw text again rather than reusing validar's strings, so the values stay
        // current when operar is called directly.
        String sWeight = pesoSubir.getText().toString(); // obtenemos el String que contiene el peso
        String sHeight = alturaSubir.getText().toString(); // obtenemos el String que contiene la altura
        String sAge = edadSubir.getText().toString(); // obtenemos el String que contiene la edad
        // Zero stays the value for any field whose trimmed text is empty, which the formula then
        // treats as a real input.
        int weight = 0; // creamos una variable int donde guardaremos nuestro int de peso
        int height = 0; // creamos una variable int donde guardaremos nuestro int de altura
        int age = 0; // creamos una variable int donde guardaremos nuestro int de edad

        // pasamos el peso a int
        if (pesoSubir != null)
            if (!sWeight.trim().equals(""))
                weight = Integer.parseInt(sWeight);

        // pasamos la altura a int
        if (alturaSubir != null)
            if (!sHeight.trim().equals(""))
                height = Integer.parseInt(sHeight);

        // pasamos la edad a int
        if (edadSubir != null)
            if (!sAge.trim().equals(""))
                age = Integer.parseInt(sAge);

        // verificamos con cual radio button se trabajara
        // y aplicamos el factor de actividad correspondiente;
        // el resultado suma 350 kcal, los macros parten del valor sin esa suma
        if (sedentaryRadio.isChecked()) {
            // Example with weight 70, height 175, age 30: 700 + 1093.75 - 150 - 5 = 1638.75, times
            // 1.2 gives op = 1966.5, and resultado becomes (int) 2316.5 = 2316.
            double op = (10 * weight + 6.25 * height - 5 * age - 5) * 1.2; //formula con factor 1.2
            int resultado = (int) (op + 350); // pasamos a int el double
            resultadoSubir.setText(String.valueOf(resultado)); // seteamos en el texto

            // The three shares 0.35, 0.45 and 0.20 apply to op plus different offsets, so together
            // they add to about op + 107.5, not to resultado; with op = 1966.5 this gives 740, 929
            // and 403 after truncation.
            double calorias_a_aSubir = ((op + 150.0) * 0.35);
            // The cast truncates toward zero, so 740.775 becomes 740; the truncated value then
            // feeds the gram division below.
            int  int1_aSubir = (int) calorias_a_aSubir;
            calorias_aSubir.setText(String.valueOf(int1_aSubir));

            double calorias_b_bSubir = ((op + 100.0) * 0.45);
            int  int1_bSubir = (int) calorias_b_bSubir;
            calorias_bSubir.setText(String.valueOf(int1_bSubir));

            double calorias_c_cSubir = ((op + 50.0) * 0.20);
            int  int1_cSubir = (int) calorias_c_cSubir;
            calorias_cSubir.setText(String.valueOf(int1_cSubir));

            //Macros
            //proteina 4
            //grasas 9
            int gramos_a_aSubir = (int1_aSubir / 4);
            gramos_aSubir.setText(String.valueOf(gramos_a_aSubir));

            int gramos_b_bSubir = (int1_bSubir / 4);
            gramos_bSubir.setText(String.valueOf(gramos_b_bSubir));

            int gramos_c_cSubir = (int1_cSubir / 9);
            gramos_cSubir.setText(String.valueOf(gramos_c_cSubir));
        }

        else if (lightActivityRadio.isChecked()) {
            double op = (10 * weight + 6.25 * height - 5 * age - 5) * 1.375;
            int resultado = (int) (op + 350);
            resultadoSubir.setText(String.valueOf(resultado));

            double calorias_a_aSubir = ((op + 150.0) * 0.35);
            int  int1_aSubir = (int) calorias_a_aSubir;
            calorias_aSubir.setText(String.valueOf(int1_aSubir));

            double calorias_b_bSubir = ((op + 100.0) * 0.45);
            int  int1_bSubir = (int) calorias_b_bSubir;
            calorias_bSubir.setText(String.valueOf(int1_bSubir));

            double calorias_c_cSubir = ((op + 50.0) * 0.20);
            int  int1_cSubir = (int) calorias_c_cSubir;
            calorias_cSubir.setText(String.valueOf(int1_cSubir));

            //Macros
            //proteina 4
            //grasas 9
            int gramos_a_aSubir = (int1_aSubir / 4);
            gramos_aSubir.setText(String.valueOf(gramos_a_aSubir));

            int gramos_b_bSubir = (int1_bSubir / 4);
            gramos_bSubir.setText(String.valueOf(gramos_b_bSubir));

            int gramos_c_cSubir = (int1_cSubir / 9);
            gramos_cSubir.setText(String.valueOf(gramos_c_cSubir));
        }

        else if (moderateActivityRadio.isChecked()) {
            double op = (10 * weight + 6.25 * height - 5 * age - 5) * 1.550;
            int resultado = (int) (op + 350);
            resultadoSubir.setText(String.valueOf(resultado));

            double calorias_a_aSubir = ((op + 150.0) * 0.35);
            int  int1_aSubir = (int) calorias_a_aSubir;
            calorias_aSubir.setText(String.valueOf(int1_aSubir));

            double calorias_b_bSubir = ((op + 100.0) * 0.45);
            int  int1_bSubir = (int) calorias_b_bSubir;
            calorias_bSubir.setText(String.valueOf(int1_bSubir));

            double calorias_c_cSubir = ((op + 50.0) * 0.20);
            int  int1_cSubir = (int) calorias_c_cSubir;
            calorias_cSubir.setText(String.valueOf(int1_cSubir));

            //Macros
            //proteina 4
            //grasas 9
            int gramos_a_aSubir = (int1_aSubir / 4);
            gramos_aSubir.setText(String.valueOf(gramos_a_aSubir));

            int gramos_b_bSubir = (int1_bSubir / 4);
            gramos_bSubir.setText(String.valueOf(gramos_b_bSubir));

            int gramos_c_cSubir = (int1_cSubir / 9);
            gramos_cSubir.setText(String.valueOf(gramos_c_cSubir));
        }

        else if (veryActiveRadio.isChecked()) {
            double op = (10 * weight + 6.25 * height - 5 * age - 5) * 1.725;
            int resultado = (int) (op + 350);
            resultadoSubir.setText(String.valueOf(resultado));

            double calorias_a_aSubir = ((op + 150.0) * 0.35);
            int  int1_aSubir = (int) calorias_a_aSubir;
            calorias_aSubir.setText(String.valueOf(int1_aSubir));

            double calorias_b_bSubir = ((op + 100.0) * 0.45);
            int  int1_bSubir = (int) calorias_b_bSubir;
            calorias_bSubir.setText(String.valueOf(int1_bSubir));

            double calorias_c_cSubir = ((op + 50.0) * 0.20);
            int  int1_cSubir = (int) calorias_c_cSubir;
            calorias_cSubir.setText(String.valueOf(int1_cSubir));

            //Macros
            //proteina 4
            //grasas 9
            int gramos_a_aSubir = (int1_aSubir / 4);
            gramos_aSubir.setText(String.valueOf(gramos_a_aSubir));

            int gramos_b_bSubir = (int1_bSubir / 4);
            gramos_bSubir.setText(String.valueOf(gramos_b_bSubir));

            int gramos_c_cSubir = (int1_cSubir / 9);
            gramos_cSubir.setText(String.valueOf(gramos_c_cSubir));
        }

    }

    /**
     * Saves the radio states first, then each input and output text into the file and key that
     * onCreateView reads back; renaming a file or key on one side alone breaks its restore.
     */
    public void guardarDatos()
    {
        saveRadioButtons();
        // The toast appears before any write and on every click, including clicks where validation
        // failed.
        Toast.makeText(getActivity(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();
        // Whatever is displayed is stored, so after a failed validation the previous results are
        // saved alongside the newly typed inputs.
        String myStrng1 = resultadoSubir.getText().toString();
        SharedPreferences.Editor editor98 = getActivity().getSharedPreferences("resultadoSubir",Context.MODE_PRIVATE).edit();
        editor98.putString("resultadoSubir", myStrng1);
        // commit writes synchronously on the calling thread, once per file, giving ten separate
        // disk writes per click plus the asynchronous radio write.
        editor98.commit();

        String myStrng2 = pesoSubir.getText().toString();
        SharedPreferences.Editor editor99 = getActivity().getSharedPreferences("pesoSubir",Context.MODE_PRIVATE).edit();
        editor99.putString("pesoSubir", myStrng2);
        editor99.commit();

        String myStrng3 = alturaSubir.getText().toString();
        SharedPreferences.Editor editor100 = getActivity().getSharedPreferences("alturaSubir",Context.MODE_PRIVATE).edit();
        editor100.putString("alturaSubir", myStrng3);
        editor100.commit();

        String myStrng4 = edadSubir.getText().toString();
        SharedPreferences.Editor editor101 = getActivity().getSharedPreferences("edadSubir",Context.MODE_PRIVATE).edit();
        editor101.putString("edadSubir", myStrng4);
        editor101.commit();

        String myStrng7 = calorias_aSubir.getText().toString();
        SharedPreferences.Editor editor106 = getActivity().getSharedPreferences("calorias_aSubir",Context.MODE_PRIVATE).edit();
        editor106.putString("calorias_aSubir", myStrng7);
        editor106.commit();

        String myStrng8 = calorias_bSubir.getText().toString();
        SharedPreferences.Editor editor107 = getActivity().getSharedPreferences("calorias_bSubir",Context.MODE_PRIVATE).edit();
        editor107.putString("calorias_bSubir", myStrng8);
        editor107.commit();

        String myStrng9 = calorias_cSubir.getText().toString();
        SharedPreferences.Editor editor108 = getActivity().getSharedPreferences("calorias_cSubir",Context.MODE_PRIVATE).edit();
        editor108.putString("calorias_cSubir", myStrng9);
        editor108.commit();

        // Guararda los macros
        String myStrng10 = gramos_aSubir.getText().toString();
        SharedPreferences.Editor editor109 = getActivity().getSharedPreferences("gramos_aSubir",Context.MODE_PRIVATE).edit();
        editor109.putString("gramos_aSubir", myStrng10);
        editor109.commit();

        String myStrng11 = gramos_bSubir.getText().toString();
        SharedPreferences.Editor editor110 = getActivity().getSharedPreferences("gramos_bSubir",Context.MODE_PRIVATE).edit();
        editor110.putString("gramos_bSubir", myStrng11);
        editor110.commit();

        String myStrng12 = gramos_cSubir.getText().toString();
        SharedPreferences.Editor editor111 = getActivity().getSharedPreferences("gramos_cSubir",Context.MODE_PRIVATE).edit();
        editor111.putString("gramos_cSubir", myStrng12);
        editor111.commit();
    }

    /**
     * Returns false and moves focus when the trimmed text is empty, but sets no error message; it
     * is called only from MyTextWatcher.
     */
    private boolean validateresultadoSubir() {
        if (resultadoSubir.getText().toString().trim().isEmpty()) {
            requestFocus(resultadoSubir);
            return false;
        }
        return true;
    }

    /**
     * Same pattern as the result check; text of spaces only also counts as empty here because of
     * trim.
     */
    private boolean validatepesoSubir() {
        if (pesoSubir.getText().toString().trim().isEmpty()) {
            requestFocus(pesoSubir);
            return false;
        }
        return true;
    }

    /**
     * Returns true for any non-blank text, including values operar could not parse.
     */
    private boolean validatealturaSubir() {
        if (alturaSubir.getText().toString().trim().isEmpty()) {
            requestFocus(alturaSubir);
            return false;
        }
        return true;
    }

    /**
     * Moves focus back to the age field whenever it becomes blank.
     */
    private boolean validateedadSubir() {
        if (edadSubir.getText().toString().trim().isEmpty()) {
            requestFocus(edadSubir);
            return false;
        }
        return true;
    }

    /**
     * The output checks treat an empty displayed result like an empty input field.
     */
    private boolean validatecalorias_aSubir() {
        if (calorias_aSubir.getText().toString().trim().isEmpty()) {
            requestFocus(calorias_aSubir);
            return false;
        }
        return true;
    }

    private boolean validatecalorias_bSubir() {
        if (calorias_bSubir.getText().toString().trim().isEmpty()) {
            requestFocus(calorias_bSubir);
            return false;
        }
        return true;
    }

    private boolean validatecalorias_cSubir() {
        if (calorias_cSubir.getText().toString().trim().isEmpty()) {
            requestFocus(calorias_cSubir);
            return false;
        }
        return true;
    }

    //Macros


    private boolean validategramos_aSubir() {
        if (gramos_aSubir.getText().toString().trim().isEmpty()) {
            requestFocus(gramos_aSubir);
            return false;
        }
        return true;
    }

    private boolean validategramos_bSubir() {
        if (gramos_bSubir.getText().toString().trim().isEmpty()) {
            requestFocus(gramos_bSubir);
            return false;
        }
        return true;
    }

    private boolean validategramos_cSubir() {
        if (gramos_cSubir.getText().toString().trim().isEmpty()) {
            requestFocus(gramos_cSubir);
            return false;
        }
        return true;
    }

    /**
     * Forces the soft keyboard visible only when the view actually accepted focus; a refused focus
     * leaves the window's input mode unchanged.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // Assumes the fragment is attached, since getActivity returns null otherwise.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Holds the view it was built for, so one watcher instance serves exactly one field and
     * chooses its check by that view's id.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Left empty because checks run only once the edit is complete, in afterTextChanged.
         */
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Ids not listed here fall through the switch and trigger no check; every listed case
            // ignores the returned boolean.
            switch (view.getId()) {
                case R.id.resultado:
                    validateresultadoSubir();
                    break;
                case R.id.peso:
                    validatepesoSubir();
                    break;
                case R.id.altura:
                    validatealturaSubir();
                    break;
                case R.id.edad:
                    validateedadSubir();
                    break;
                case R.id.calorias_a:
                    validatecalorias_aSubir();
                    break;
                case R.id.calorias_b:
                    validatecalorias_bSubir();
                    break;
                case R.id.calorias_c:
                    validatecalorias_cSubir();
                    break;
                case R.id.gramos_a:
                    validategramos_aSubir();
                    break;
                case R.id.gramos_b:
                    validategramos_bSubir();
                    break;
                case R.id.gramos_c:
                    validategramos_cSubir();
                    break;
            }
        }
    }

    //Configuracion del adview de la parte inferior ANUNCIOS
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd starts, and both callbacks are empty, so load and
        // close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Resumes the banner along with the fragment; the null check covers a fragment whose view was
     * never created.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the fragment so it stops its activity while the fragment is not
     * visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the banner last, after the fragment itself has been torn down, releasing the ad
     * view's resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
