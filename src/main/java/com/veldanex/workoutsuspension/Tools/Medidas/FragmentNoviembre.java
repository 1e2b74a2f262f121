/*
 * Shows a body-measurement form of thirteen text fields, fills each one from disk when the view is
 * created, and writes them all back when the floating button is tapped, so the next time the view
 * is built it shows the saved values. Each field has its own SharedPreferences file, named after
 * the field plus "Noviembre", with one string under the key "dato" plus that same name; the load
 * block and the save block must use the same pair for each field. The fragment also holds a bottom
 * banner ad, loaded once in onCreateView and then resumed, paused and destroyed along with the
 * fragment's lifecycle. A set of check methods returns false and moves focus when a field is
 * blank, and a TextWatcher class maps each field's view id to its check.
 */
package com.veldanex.workoutsuspension.Tools.Medidas;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.veldanex.workoutsuspension.R;

/**
 * Keeps no saved values in memory between view creations; every persisted value lives in
 * SharedPreferences, so a freshly built instance shows the same data as the last one that saved.
 */
@SuppressWarnings("SpellCheckingInspection")
public class FragmentNoviembre extends Fragment {
    /**
     * Bound in onCreateView from the inflated layout; the load block writes into them and the
     * click listener reads them, so every field must be bound before either runs.
     */
    EditText peso, estatura, masacorporal, grasacorporal, cuello, circunferenciadepecho, circunferenciadecintura, circunferenciadecadera, anchuradeespalda, circunferenciabiceps, circunferenciapierna, circunferenciagemelo, anotaciones;
    /**
     * The floating save button; its click listener is the only place where field text is written
     * to storage.
     */
    FloatingActionButton guardar;
    /**
     * Only the check methods use these, calling setErrorEnabled(false) on them, so a layout must
     * be assigned before its check runs on a field that is not blank.
     */
    private TextInputLayout input_layout_peso, input_layout_estatura, input_layout_masacorporal, input_layout_grasacorporal, input_layout_cuello, input_layout_circunferenciadepecho, input_layout_circunferenciadecintura, input_layout_circunferenciadecadera, input_layout_anchuradeespalda, input_layout_circunferenciabiceps, input_layout_circunferenciapierna, input_layout_circunferenciagemelo, input_layout_anotaciones;

    /**
     * Assigned in onCreateView; the lifecycle overrides read it through a null check because they
     * can run when no view has bound it.
     */
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice, so ad requests from the device with this id are
     * handled as test requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    /**
     * The framework re-creates fragments through a public no-argument constructor, and nothing
     * here needs arguments because all data comes from preferences.
     */
    public FragmentNoviembre() {
        // Required empty public constructor
    }


    /**
     * Builds the view, starts the banner, binds the thirteen fields, fills them from preferences
     * and wires the save button, then returns the view; the layout is inflated with attachToRoot
     * false because the fragment manager attaches it, and the warning suppression covers the
     * getActivity() and getContext() calls that assume the fragment is attached.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_medidas, container, false);

        // Looked up in the freshly inflated view, so it is a new AdView each time the view is
        // built.
        mBottomBanner = (AdView) rootView.findViewById(R.id.av_bottom_banner);
        // Must follow the lookup above because setUpBottomBanner calls loadAd on mBottomBanner.
        setUpBottomBanner();

        guardar = rootView.findViewById(R.id.guardar);
        peso = rootView.findViewById(R.id.peso);
        estatura = rootView.findViewById(R.id.estatura);
        masacorporal = rootView.findViewById(R.id.masacorporal);
        grasacorporal = rootView.findViewById(R.id.grasacorporal);
        cuello = rootView.findViewById(R.id.cuello);
        circunferenciadepecho = rootView.findViewById(R.id.circunferenciadepecho);
        circunferenciadecintura = rootView.findViewById(R.id.circunferenciadecintura);
        circunferenciadecadera = rootView.findViewById(R.id.circunferenciadecadera);
        anchuradeespalda = rootView.findViewById(R.id.anchuradeespalda);
        circunferenciabiceps = rootView.findViewById(R.id.circunferenciabiceps);
        circunferenciapierna = rootView.findViewById(R.id.circunferenciapierna);
        circunferenciagemelo = rootView.findViewById(R.id.circunferenciagemelo);
        anotaciones = rootView.findViewById(R.id.anotaciones);

        //region PESO NOVIEMBRE
        SharedPreferences pesoJuego = getActivity().getSharedPreferences("pesoNoviembre", Context.MODE_PRIVATE);
        // The default "" is returned when nothing has been saved yet, so on first use the field
        // shows empty; after a save of "72.5" it shows "72.5".
        String pesoNoviembre = pesoJuego.getString("datopesoNoviembre", "");
        // Sets the field to the stored text as-is; no parsing takes place, so any string saved
        // earlier comes back unchanged.
        peso.setText(pesoNoviembre);
        //endregion

        //region estatura NOVIEMBRE
        SharedPreferences estaturaJuego = getActivity().getSharedPreferences("estaturaNoviembre", Context.MODE_PRIVATE);
        // Same pattern as above with the file "estaturaNoviembre" and key "datoestaturaNoviembre";
        // renaming either here without renaming it in the save block would make the field come
        // back empty.
        String estaturaNoviembre = estaturaJuego.getString("datoestaturaNoviembre", "");
        estatura.setText(estaturaNoviembre);
        //endregion

        //region masacorporal NOVIEMBRE
        SharedPreferences masacorporalJuego = getActivity().getSharedPreferences("masacorporalNoviembre", Context.MODE_PRIVATE);
        // Read from file "masacorporalNoviembre", key "datomasacorporalNoviembre", with "" when
        // absent.
        String masacorporalNoviembre = masacorporalJuego.getString("datomasacorporalNoviembre", "");
        masacorporal.setText(masacorporalNoviembre);
        //endregion

        //region grasacorporal NOVIEMBRE
        SharedPreferences grasacorporalJuego = getActivity().getSharedPreferences("grasacorporalNoviembre", Context.MODE_PRIVATE);
        String grasacorporalNoviembre = grasacorporalJuego.getString("datograsacorporalNoviembre", "");
        grasacorporal.setText(grasacorporalNoviembre);
        //endregion

        //region cuello NOVIEMBRE
        SharedPreferences cuelloJuego = getActivity().getSharedPreferences("cuelloNoviembre", Context.MODE_PRIVATE);
        // Each field reads a separate preferences file rather than one shared file, so thirteen
        // files are opened here.
        String cuelloNoviembre = cuelloJuego.getString("datocuelloNoviembre", "");
        cuello.setText(cuelloNoviembre);
        //endregion

        //region circunferenciadepecho NOVIEMBRE
        SharedPreferences circunferenciadepechoJuego = getActivity().getSharedPreferences("circunferenciadepechoNoviembre", Context.MODE_PRIVATE);
        String circunferenciadepechoNoviembre = circunferenciadepechoJuego.getString("datocircunferenciadepechoNoviembre", "");
        circunferenciadepecho.setText(circunferenciadepechoNoviembre);
        //endregion

        //region circunferenciadecintura NOVIEMBRE
        SharedPreferences circunferenciadecinturaJuego = getActivity().getSharedPreferences("circunferenciadecinturaNoviembre", Context.MODE_PRIVATE);
        // Read from file "circunferenciadecinturaNoviembre", key
        // "datocircunferenciadecinturaNoviembre".
        String circunferenciadecinturaNoviembre = circunferenciadecinturaJuego.getString("datocircunferenciadecinturaNoviembre", "");
        circunferenciadecintura.setText(circunferenciadecinturaNoviembre);
        //endregion

        //region circunferenciadecadera NOVIEMBRE
        SharedPreferences circunferenciadecaderaJuego = getActivity().getSharedPreferences("circunferenciadecaderaNoviembre", Context.MODE_PRIVATE);
        String circunferenciadecaderaNoviembre = circunferenciadecaderaJuego.getString("datocircunferenciadecaderaNoviembre", "");
        circunferenciadecadera.setText(circunferenciadecaderaNoviembre);
        //endregion

        //region anchuradeespalda NOVIEMBRE
        SharedPreferences anchuradeespaldaJuego = getActivity().getSharedPreferences("anchuradeespaldaNoviembre", Context.MODE_PRIVATE);
        // Read from file "anchuradeespaldaNoviembre", key "datoanchuradeespaldaNoviembre".
        String anchuradeespaldaNoviembre = anchuradeespaldaJuego.getString("datoanchuradeespaldaNoviembre", "");
        anchuradeespalda.setText(anchuradeespaldaNoviembre);
        //endregion

        //region circunferenciabiceps NOVIEMBRE
        SharedPreferences circunferenciabicepsJuego = getActivity().getSharedPreferences("circunferenciabicepsNoviembre", Context.MODE_PRIVATE);
        String circunferenciabicepsNoviembre = circunferenciabicepsJuego.getString("datocircunferenciabicepsNoviembre", "");
        circunferenciabiceps.setText(circunferenciabicepsNoviembre);
        //endregion

        //region circunferenciapierna NOVIEMBRE
        SharedPreferences circunferenciapiernaJuego = getActivity().getSharedPreferences("circunferenciapiernaNoviembre", Context.MODE_PRIVATE);
        // Read from file "circunferenciapiernaNoviembre", key "datocircunferenciapiernaNoviembre".
        String circunferenciapiernaNoviembre = circunferenciapiernaJuego.getString("datocircunferenciapiernaNoviembre", "");
        circunferenciapierna.setText(circunferenciapiernaNoviembre);
        //endregion

        //region circunferenciagemelo NOVIEMBRE
        SharedPreferences circunferenciagemeloJuego = getActivity().getSharedPreferences("circunferenciagemeloNoviembre", Context.MODE_PRIVATE);
        String circunferenciagemeloNoviembre = circunferenciagemeloJuego.getString("datocircunferenciagemeloNoviembre", "");
        circunferenciagemelo.setText(circunferenciagemeloNoviembre);
        //endregion

        //region anotaciones NOVIEMBRE
        SharedPreferences anotacionesJuego = getActivity().getSharedPreferences("anotacionesNoviembre", Context.MODE_PRIVATE);
        // The notes field uses the same string storage as the measurements, so free text
        // round-trips the same way.
        String anotacionesNoviembre = anotacionesJuego.getString("datoanotacionesNoviembre", "");
        anotaciones.setText(anotacionesNoviembre);
        //endregion


        guardar.setOnClickListener(new View.OnClickListener() {
            // Runs on the main thread on each tap; it saves all thirteen fields every time,
            // whether or not they changed.
            @Override
            public void onClick(View v) {
                // Shown unconditionally and before any write runs, so it does not reflect the
                // outcome of the commits below.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();

                //region PESO NOVIEMBRE
                String pesoNoviembre = peso.getText().toString();
                // Uses getContext() where the load block uses getActivity(); both name the same
                // app-private file, so what is written here is what onCreateView reads back.
                SharedPreferences.Editor pesoConfiguracion = getContext().getSharedPreferences("pesoNoviembre", Context.MODE_PRIVATE).edit();
                pesoConfiguracion.putString("datopesoNoviembre", pesoNoviembre);
                // commit writes synchronously and returns a boolean that is not used here; the
                // value is on disk when the call returns.
                pesoConfiguracion.commit();
                //endregion

                //region ESTATURA NOVIEMBRE
                String estaturaNoviembre = estatura.getText().toString();
                // Must match the load block's file "estaturaNoviembre" and key
                // "datoestaturaNoviembre".
                SharedPreferences.Editor estaturaConfiguracion = getContext().getSharedPreferences("estaturaNoviembre", Context.MODE_PRIVATE).edit();
                estaturaConfiguracion.putString("datoestaturaNoviembre", estaturaNoviembre);
                estaturaConfiguracion.commit();
                //endregion

                //region MASACORPORAL NOVIEMBRE
                String masacorporalNoviembre = masacorporal.getText().toString();
                // Written to file "masacorporalNoviembre", key "datomasacorporalNoviembre".
                SharedPreferences.Editor masacorporalConfiguracion = getContext().getSharedPreferences("masacorporalNoviembre", Context.MODE_PRIVATE).edit();
                masacorporalConfiguracion.putString("datomasacorporalNoviembre", masacorporalNoviembre);
                masacorporalConfiguracion.commit();
                //endregion

                //region GRASACORPORAL NOVIEMBRE
                String grasacorporalNoviembre = grasacorporal.getText().toString();
                // Written to file "grasacorporalNoviembre", key "datograsacorporalNoviembre".
                SharedPreferences.Editor grasacorporalConfiguracion = getContext().getSharedPreferences("grasacorporalNoviembre", Context.MODE_PRIVATE).edit();
                grasacorporalConfiguracion.putString("datograsacorporalNoviembre", grasacorporalNoviembre);
                grasacorporalConfiguracion.commit();
                //endregion

                //region CUELLO NOVIEMBRE
                String cuelloNoviembre = cuello.getText().toString();
                // An empty field is stored as "" rather than removed, so the next load shows it
                // empty just as the default would.
                SharedPreferences.Editor cuelloConfiguracion = getContext().getSharedPreferences("cuelloNoviembre", Context.MODE_PRIVATE).edit();
                cuelloConfiguracion.putString("datocuelloNoviembre", cuelloNoviembre);
                cuelloConfiguracion.commit();
                //endregion

                //region CIRCUNFERENCIADEPECHO NOVIEMBRE
                String circunferenciadepechoNoviembre = circunferenciadepecho.getText().toString();
                // Written to file "circunferenciadepechoNoviembre", key
                // "datocircunferenciadepechoNoviembre".
                SharedPreferences.Editor circunferenciadepechoConfiguracion = getContext().getSharedPreferences("circunferenciadepechoNoviembre", Context.MODE_PRIVATE).edit();
                circunferenciadepechoConfiguracion.putString("datocircunferenciadepechoNoviembre", circunferenciadepechoNoviembre);
                circunferenciadepechoConfiguracion.commit();
                //endregion

                //region CIRCUNFERENCIADECINTURA NOVIEMBRE
                String circunferenciadecinturaNoviembre = circunferenciadecintura.getText().toString();
                // Written to file "circunferenciadecinturaNoviembre", key
                // "datocircunferenciadecinturaNoviembre".
                SharedPreferences.Editor circunferenciadecinturaConfiguracion = getContext().getSharedPreferences("circunferenciadecinturaNoviembre", Context.MODE_PRIVATE).edit();
                circunferenciadecinturaConfiguracion.putString("datocircunferenciadecinturaNoviembre", circunferenciadecinturaNoviembre);
                circunferenciadecinturaConfiguracion.commit();
                //endregion

                //region CIRCUNFERENCIADECADERA NOVIEMBRE
                String circunferenciadecaderaNoviembre = circunferenciadecadera.getText().toString();
                // Written to file "circunferenciadecaderaNoviembre", key
                // "datocircunferenciadecaderaNoviembre".
                SharedPreferences.Editor circunferenciadecaderaConfiguracion = getContext().getSharedPreferences("circunferenciadecaderaNoviembre", Context.MODE_PRIVATE).edit();
                circunferenciadecaderaConfiguracion.putString("datocircunferenciadecaderaNoviembre", circunferenciadecaderaNoviembre);
                circunferenciadecaderaConfiguracion.commit();
                //endregion

                //region ANCHURADEESPALDA NOVIEMBRE
                String anchuradeespaldaNoviembre = anchuradeespalda.getText().toString();
                // Written to file "anchuradeespaldaNoviembre", key
                // "datoanchuradeespaldaNoviembre".
                SharedPreferences.Editor anchuradeespaldaConfiguracion = getContext().getSharedPreferences("anchuradeespaldaNoviembre", Context.MODE_PRIVATE).edit();
                anchuradeespaldaConfiguracion.putString("datoanchuradeespaldaNoviembre", anchuradeespaldaNoviembre);
                anchuradeespaldaConfiguracion.commit();
                //endregion

                //region CIRCUNFERENCIABICEPS NOVIEMBRE
                String circunferenciabicepsNoviembre = circunferenciabiceps.getText().toString();
                // Written to file "circunferenciabicepsNoviembre", key
                // "datocircunferenciabicepsNoviembre".
                SharedPreferences.Editor circunferenciabicepsConfiguracion = getContext().getSharedPreferences("circunferenciabicepsNoviembre", Context.MODE_PRIVATE).edit();
                circunferenciabicepsConfiguracion.putString("datocircunferenciabicepsNoviembre", circunferenciabicepsNoviembre);
                circunferenciabicepsConfiguracion.commit();
                //endregion

                //region CIRCUNFERENCIAPIERNA NOVIEMBRE
                String circunferenciapiernaNoviembre = circunferenciapierna.getText().toString();
                // Written to file "circunferenciapiernaNoviembre", key
                // "datocircunferenciapiernaNoviembre".
                SharedPreferences.Editor circunferenciapiernaConfiguracion = getContext().getSharedPreferences("circunferenciapiernaNoviembre", Context.MODE_PRIVATE).edit();
                circunferenciapiernaConfiguracion.putString("datocircunferenciapiernaNoviembre", circunferenciapiernaNoviembre);
                circunferenciapiernaConfiguracion.commit();
                //endregion

                //region CIRCUNFERENCIAGEMELO NOVIEMBRE
                String circunferenciagemeloNoviembre = circunferenciagemelo.getText().toString();
                // Written to file "circunferenciagemeloNoviembre", key
                // "datocircunferenciagemeloNoviembre".
                SharedPreferences.Editor circunferenciagemeloConfiguracion = getContext().getSharedPreferences("circunferenciagemeloNoviembre", Context.MODE_PRIVATE).edit();
                circunferenciagemeloConfiguracion.putString("datocircunferenciagemeloNoviembre", circunferenciagemeloNoviembre);
                circunferenciagemeloConfiguracion.commit();
                //endregion

                //region ANOTACIONES NOVIEMBRE
                String anotacionesNoviembre = anotaciones.getText().toString();
                // The notes are written last, after all twelve measurement fields.
                SharedPreferences.Editor anotacionesConfiguracion = getContext().getSharedPreferences("anotacionesNoviembre", Context.MODE_PRIVATE).edit();
                anotacionesConfiguracion.putString("datoanotacionesNoviembre", anotacionesNoviembre);
                anotacionesConfiguracion.commit();
                //endregion

                //region VALIDACIONES
                input_layout_peso = (TextInputLayout) v.findViewById(R.id.input_layout_peso);
                input_layout_estatura = (TextInputLayout) v.findViewById(R.id.input_layout_estatura);
                input_layout_masacorporal = (TextInputLayout) v.findViewById(R.id.input_layout_masacorporal);
                input_layout_grasacorporal = (TextInputLayout) v.findViewById(R.id.input_layout_grasacorporal);
                input_layout_cuello = (TextInputLayout) v.findViewById(R.id.input_layout_cuello);
                input_layout_circunferenciadepecho = (TextInputLayout) v.findViewById(R.id.input_layout_circunferenciadepecho);
                input_layout_circunferenciadecintura = (TextInputLayout) v.findViewById(R.id.input_layout_circunferenciadecintura);
                input_layout_circunferenciadecadera = (TextInputLayout) v.findViewById(R.id.input_layout_circunferenciadecadera);
                input_layout_anchuradeespalda = (TextInputLayout) v.findViewById(R.id.input_layout_anchuradeespalda);
                input_layout_circunferenciabiceps = (TextInputLayout) v.findViewById(R.id.input_layout_circunferenciabiceps);
                input_layout_circunferenciapierna = (TextInputLayout) v.findViewById(R.id.input_layout_circunferenciapierna);
                input_layout_circunferenciagemelo = (TextInputLayout) v.findViewById(R.id.input_layout_circunferenciagemelo);
                input_layout_anotaciones = (TextInputLayout) v.findViewById(R.id.input_layout_anotaciones);
                //endregion
            }

        });


        // Becomes the fragment's view; the fields and button bound above stay referenced by this
        // fragment's fields.
        return rootView;
    }


    //region VALIDAR DATOS
    //region PESO
    private boolean validatepeso() {
        // trim() makes whitespace-only input count as blank, so "  " returns false just like "";
        // focus then moves to the field and the method returns without touching the layout.
        if (peso.getText().toString().trim().isEmpty()) {
            requestFocus(peso);
            return false;
        } else {
            // This branch only clears the layout's error state; no check method here ever sets an
            // error, so a blank field is signalled by focus alone.
            input_layout_peso.setErrorEnabled(false);
        }
        return true;
    }

    //endregion

    //region ESTATURA
    private boolean validateestatura() {
        // Same rule for the height field: blank or whitespace-only returns false and takes focus,
        // otherwise clears the layout error and returns true.
        if (estatura.getText().toString().trim().isEmpty()) {
            requestFocus(estatura);
            return false;
        } else {
            input_layout_estatura.setErrorEnabled(false);
        }
        return true;
    }

    //endregion

    //region MASACORPORAL
    private boolean validatemasacorporal() {
        // Same rule for masacorporal and its layout.
        if (masacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(masacorporal);
            return false;
        } else {
            input_layout_masacorporal.setErrorEnabled(false);
        }
        return true;
    }

    //endregion

    //region GRASACORPORAL
    private boolean validategrasacorporal() {
        // Same rule for grasacorporal and its layout.
        if (grasacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(grasacorporal);
            return false;
        } else {
            input_layout_grasacorporal.setErrorEnabled(false);
        }
        return true;
    }

    //endregion

    //region CUELLO
    private boolean validatecuello() {
        // Same rule for cuello and its layout.
        if (cuello.getText().toString().trim().isEmpty()) {
            requestFocus(cuello);
            return false;
        } else {
            input_layout_cuello.setErrorEnabled(false);
        }
        return true;
    }

    //endregion

    //region CIRCUNFERENCIADEPECHO
    private boolean validatecircunferenciadepecho() {
        // Same rule for circunferenciadepecho and its layout.
        if (circunferenciadepecho.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadepecho);
            return false;
        } else {
            input_layout_circunferenciadepecho.setErrorEnabled(false);
        }
        return true;
    }

    //endregion

    //region CIRCUNFERENCIADECINTURA
    private boolean validatecircunferenciadecintura() {
        // Same rule for circunferenciadecintura and its layout.
        if (circunferenciadecintura.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadecintura);
            return false;
        } else {
            input_layout_circunferenciadecintura.setErrorEnabled(false);
        }
        return true;
    }

    //endregion

    //region CIRCUNFERENCIADECADERA
    private boolean validatecircunferenciadecadera() {
        if (peso.getText().toString().trim().isEmpty()) {
            requestFocus(peso);
            return false;
        } else {
            input_layout_peso.setErrorEnabled(false);
        }
        return true;
    }

    //endregion

    //region ANCHURADEESPALDA
    private boolean validateanchuradeespalda() {
        // Same rule for anchuradeespalda and its layout.
        if (anchuradeespalda.getText().toString().trim().isEmpty()) {
            requestFocus(anchuradeespalda);
            return false;
        } else {
            input_layout_anchuradeespalda.setErrorEnabled(false);
        }
        return true;
    }

    //endregion

    //region CIRCUNFERENCIABICEPS
    private boolean validatecircunferenciabiceps() {
        // Same rule for circunferenciabiceps and its layout.
        if (circunferenciabiceps.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciabiceps);
            return false;
        } else {
            input_layout_circunferenciabiceps.setErrorEnabled(false);
        }
        return true;
    }

    //endregion

    //region CIRCUNFERENCIAPIERNA
    private boolean validatecircunferenciapierna() {
        // Same rule for circunferenciapierna and its layout.
        if (circunferenciapierna.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciapierna);
            return false;
        } else {
            input_layout_circunferenciapierna.setErrorEnabled(false);
        }
        return true;
    }

    //endregion

    //region CIRCUNFERENCIAGEMELO
    private boolean validatecircunferenciagemelo() {
        // Same rule for circunferenciagemelo and its layout.
        if (circunferenciagemelo.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciagemelo);
            return false;
        } else {
            input_layout_circunferenciagemelo.setErrorEnabled(false);
        }
        return true;
    }

    //endregion

    //region ANOTACIONES
    private boolean validateanotaciones() {
        // Same rule for the notes, so whitespace-only notes also count as blank.
        if (anotaciones.getText().toString().trim().isEmpty()) {
            requestFocus(anotaciones);
            return false;
        } else {
            input_layout_anotaciones.setErrorEnabled(false);
        }
        return true;
    }
    //endregion

    //endregion

    private void requestFocus(View view) {
        // requestFocus returns true only when the view actually took focus; only then is the soft
        // keyboard mode set to always visible, which needs the fragment to be attached to an
        // activity.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Keeps the view it was built for so afterTextChanged can pick that field's check by id; one
     * instance per field is needed because the choice depends on the stored view.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Left empty; only the after-change callback does any work.
         */
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * The editable is not read; each check reads the field's text itself, and an id not listed
         * below falls through the switch with no effect.
         */
        public void afterTextChanged(Editable editable) {
            // Switching on R.id values needs them to be compile-time constants, which holds for
            // resource ids in an application module.
            switch (view.getId()) {
                case R.id.peso:
                    validatepeso();
                    break;
                case R.id.estatura:
                    validateestatura();
                    break;
                case R.id.masacorporal:
                    validatemasacorporal();
                    break;
                case R.id.grasacorporal:
                    validategrasacorporal();
                    break;
                case R.id.cuello:
                    validatecuello();
                    break;
                case R.id.circunferenciadepecho:
                    validatecircunferenciadepecho();
                    break;
                case R.id.circunferenciadecintura:
                    validatecircunferenciadecintura();
                    break;
                case R.id.circunferenciadecadera:
                    validatecircunferenciadecadera();
                    break;
                case R.id.anchuradeespalda:
                    validateanchuradeespalda();
                    break;
                case R.id.circunferenciabiceps:
                    validatecircunferenciabiceps();
                    break;
                case R.id.circunferenciapierna:
                    validatecircunferenciapierna();
                    break;
                case R.id.circunferenciagemelo:
                    validatecircunferenciagemelo();
                    break;
                case R.id.anotaciones:
                    validateanotaciones();
                    break;
            }
        }
    }

    //region BANNER PUBLICIDAD
    private void setUpBottomBanner() {
        // Built once per view creation; the test-device id is the only option set on the request.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // loadAd starts an asynchronous load and returns at once; the listener set afterwards has
        // empty callbacks, so the order has no visible effect.
        mBottomBanner.loadAd(adRequest);
        // Both overrides are empty, so load and close events are received but cause nothing.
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
        // Calls super first as the framework requires, then resumes the banner.
        super.onResume();
        // Copies the field into a local so the null check and the call see the same reference.
        final AdView mBottomBanner = this.mBottomBanner;
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        // Calls super first, then pauses the banner so it stops its work while the fragment is not
        // in front.
        super.onPause();
        final AdView mBottomBanner = this.mBottomBanner;
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the banner after super.onDestroy; the null check covers a fragment whose view
        // was never created.
        super.onDestroy();
        final AdView mBottomBanner = this.mBottomBanner;
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion

    public interface OnFragmentInteractionListener {
    }

}
