/*
 * Shows a form of thirteen body-measurement and note inputs, fills each one from its own saved
 * preference file when the view is created, and writes every input back when the save button is
 * tapped. Each input uses a private SharedPreferences file named after the input plus "Abril",
 * holding one key made of "dato" plus that same name, so loading and saving must agree on both
 * strings. A banner ad is loaded into the layout during view creation, and its resume, pause and
 * destroy calls follow the fragment's lifecycle. Per-input empty checks are also defined, along
 * with a text watcher that routes edits to them by view id; an empty input gets focus and the
 * keyboard is raised.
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

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.veldanex.workoutsuspension.R;

/**
 * Keeps view references in fields so the click listener and the checks can reach them after
 * onCreateView returns; no measurement value is held in memory apart from the text inside each
 * EditText.
 */
public class FragmentAbril extends Fragment {

    /**
     * Banner found in the inflated layout; it stays null until onCreateView runs, which is why
     * each lifecycle override checks it before use.
     */
    private AdView mBottomBanner;

    /**
     * Identifier handed to AdRequest.Builder.addTestDevice when the banner request is built;
     * nothing else in this class reads it.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    /**
     * One input per stored value, in the same order used for loading, saving and checking; each
     * name matches the stem of its preference file and key.
     */
    EditText peso, estatura, masacorporal, grasacorporal, cuello, circunferenciadepecho, circunferenciadecintura,
    circunferenciadecadera, anchuradeespalda, circunferenciabiceps, circunferenciapierna, circunferenciagemelo, anotaciones;

    /**
     * Tapping this button writes all thirteen inputs to storage.
     */
    FloatingActionButton guardar;

    /**
     * Wrappers whose error state the checks clear; they are assigned inside the save click
     * handler, not in onCreateView.
     */
    private TextInputLayout input_layout_peso, input_layout_estatura, input_layout_masacorporal, input_layout_grasacorporal,
            input_layout_cuello, input_layout_circunferenciadepecho, input_layout_circunferenciadecintura, input_layout_circunferenciadecadera,
            input_layout_anchuradeespalda, input_layout_circunferenciabiceps, input_layout_circunferenciapierna, input_layout_circunferenciagemelo, input_layout_anotaciones;

    
    /**
     * Inflates the measurements layout, starts the ad, binds all inputs and restores each one from
     * storage before returning the view. getActivity() is called directly, which relies on the
     * fragment being attached, and that holds while onCreateView runs. An input with nothing saved
     * gets the empty-string default, so a first visit shows a blank form.
     */
    @Override
    public View onCreateView(final LayoutInflater inflader, final ViewGroup container, Bundle saveInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give the view a parent twice.
        final View v = inflader.inflate(R.layout.fragment_medidas, container, false);

        mBottomBanner = v.findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner dereferences mBottomBanner, so this call has to stay after the lookup
        // above it.
        setUpBottomBanner();

        guardar = (FloatingActionButton) v.findViewById(R.id.guardar);
        peso = (EditText) v.findViewById(R.id.peso);
        estatura = (EditText) v.findViewById(R.id.estatura);
        masacorporal = (EditText) v.findViewById(R.id.masacorporal);
        grasacorporal = (EditText) v.findViewById(R.id.grasacorporal);
        cuello = (EditText) v.findViewById(R.id.cuello);
        circunferenciadepecho = (EditText) v.findViewById(R.id.circunferenciadepecho);
        circunferenciadecintura = (EditText) v.findViewById(R.id.circunferenciadecintura);
        circunferenciadecadera = (EditText) v.findViewById(R.id.circunferenciadecadera);
        anchuradeespalda = (EditText) v.findViewById(R.id.anchuradeespalda);
        circunferenciabiceps = (EditText) v.findViewById(R.id.circunferenciabiceps);
        circunferenciapierna = (EditText) v.findViewById(R.id.circunferenciapierna);
        circunferenciagemelo = (EditText) v.findViewById(R.id.circunferenciagemelo);
        anotaciones = (EditText) v.findViewById(R.id.anotaciones);
        
        //Lectura de los datos almacenados en los campos anteriores. Abril
        SharedPreferences pesoAbril = getActivity().getSharedPreferences("pesoAbril", Context.MODE_PRIVATE);
        // Example: after a save with "72.5" in peso, the file pesoAbril holds datopesoAbril =
        // "72.5" and this line puts that text back. The file name and key here must match the
        // click handler exactly, or saved data silently stops showing up.
        peso.setText(pesoAbril.getString("datopesoAbril", ""));
        
        SharedPreferences estaturaAbril = getActivity().getSharedPreferences("estaturaAbril", Context.MODE_PRIVATE);
        estatura.setText(estaturaAbril.getString("datoestaturaAbril", ""));
        
        SharedPreferences masacorporalAbril = getActivity().getSharedPreferences("masacorporalAbril", Context.MODE_PRIVATE);
        masacorporal.setText(masacorporalAbril.getString("datomasacorporalAbril", ""));
        
        SharedPreferences grasacorporalAbril = getActivity().getSharedPreferences("grasacorporalAbril", Context.MODE_PRIVATE);
        grasacorporal.setText(grasacorporalAbril.getString("datograsacorporalAbril", ""));
        
        SharedPreferences cuelloAbril = getActivity().getSharedPreferences("cuelloAbril", Context.MODE_PRIVATE);
        cuello.setText(cuelloAbril.getString("datocuelloAbril", ""));

        SharedPreferences circunferenciadepechoAbril = getActivity().getSharedPreferences("circunferenciadepechoAbril", Context.MODE_PRIVATE);
        circunferenciadepecho.setText(circunferenciadepechoAbril.getString("datocircunferenciadepechoAbril", ""));

        SharedPreferences circunferenciadecinturaAbril = getActivity().getSharedPreferences("circunferenciadecinturaAbril", Context.MODE_PRIVATE);
        circunferenciadecintura.setText(circunferenciadecinturaAbril.getString("datocircunferenciadecinturaAbril", ""));

        SharedPreferences circunferenciadecaderaAbril = getActivity().getSharedPreferences("circunferenciadecaderaAbril", Context.MODE_PRIVATE);
        circunferenciadecadera.setText(circunferenciadecaderaAbril.getString("datocircunferenciadecaderaAbril", ""));

        SharedPreferences anchuradeespaldaAbril = getActivity().getSharedPreferences("anchuradeespaldaAbril", Context.MODE_PRIVATE);
        anchuradeespalda.setText(anchuradeespaldaAbril.getString("datoanchuradeespaldaAbril", ""));

        SharedPreferences circunferenciabicepsAbril = getActivity().getSharedPreferences("circunferenciabicepsAbril", Context.MODE_PRIVATE);
        circunferenciabiceps.setText(circunferenciabicepsAbril.getString("datocircunferenciabicepsAbril", ""));

        SharedPreferences circunferenciapiernaAbril = getActivity().getSharedPreferences("circunferenciapiernaAbril", Context.MODE_PRIVATE);
        circunferenciapierna.setText(circunferenciapiernaAbril.getString("datocircunferenciapiernaAbril", ""));

        SharedPreferences circunferenciagemeloAbril = getActivity().getSharedPreferences("circunferenciagemeloAbril", Context.MODE_PRIVATE);
        circunferenciagemelo.setText(circunferenciagemeloAbril.getString("datocircunferenciagemeloAbril", ""));

        SharedPreferences anotacionesAbril = getActivity().getSharedPreferences("anotacionesAbril", Context.MODE_PRIVATE);
        // Notes come back the same way as the numbers; every value is kept as a raw string, so
        // nothing is parsed or range-checked on load or save.
        anotaciones.setText(anotacionesAbril.getString("datoanotacionesAbril", ""));
        
        // The listener captures the inputs rather than their values, so it stores whatever each
        // input holds at the moment of the tap.
        guardar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The confirmation toast is queued before any write runs; the thirteen commits
                // below then complete on the main thread within this same click.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();
                
                //Pesoo Mes Abril
                String Peso1 = peso.getText().toString();
                // getSharedPreferences looks files up by name for the whole app, so getContext()
                // here opens the same file that getActivity() opened on load.
                SharedPreferences pesoAbril = getContext().getSharedPreferences("pesoAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorPeso1 = pesoAbril.edit();
                // Text is stored exactly as typed, empty strings included; clearing an input and
                // saving replaces the earlier value with "" instead of keeping it.
                editorPeso1.putString("datopesoAbril", Peso1);
                // commit() writes to disk before it returns and reports success as a boolean,
                // which is ignored here. Because each input has its own file and its own commit,
                // one tap performs thirteen separate writes.
                editorPeso1.commit();
                
                //Estatura Mes Abril
                String Estatura1 = estatura.getText().toString();
                SharedPreferences estaturaAbril = getContext().getSharedPreferences("estaturaAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorEstatura1 = estaturaAbril.edit();
                editorEstatura1.putString("datoestaturaAbril", Estatura1);
                editorEstatura1.commit();
                
                //MasaCorporal Mes Abril
                String MasaCorporal1 = masacorporal.getText().toString();
                SharedPreferences masacorporalAbril = getContext().getSharedPreferences("masacorporalAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorMasaCorporal1 = masacorporalAbril.edit();
                editorMasaCorporal1.putString("datomasacorporalAbril", MasaCorporal1);
                // Same pattern as the two blocks above: read the text, open the matching file, put
                // one key, commit.
                editorMasaCorporal1.commit();
                
                //GrasaCorporal Mes Abril
                String GrasaCorporal1 = grasacorporal.getText().toString();
                SharedPreferences grasacorporalAbril = getContext().getSharedPreferences("grasacorporalAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorGrasaCorporal1 = grasacorporalAbril.edit();
                editorGrasaCorporal1.putString("datograsacorporalAbril", GrasaCorporal1);
                editorGrasaCorporal1.commit();

                //Cuello Mes Abril
                String Cuello1 = cuello.getText().toString();
                SharedPreferences cuelloAbril = getContext().getSharedPreferences("cuelloAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorCuello1 = cuelloAbril.edit();
                editorCuello1.putString("datocuelloAbril", Cuello1);
                editorCuello1.commit();

                //Circunferencia de pecho Mes Abril
                String CircunferenciaPecho1 = circunferenciadepecho.getText().toString();
                SharedPreferences circunferenciadepechoAbril = getContext().getSharedPreferences("circunferenciadepechoAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorCircunferenciadepecho1 = circunferenciadepechoAbril.edit();
                editorCircunferenciadepecho1.putString("datocircunferenciadepechoAbril", CircunferenciaPecho1);
                // Even when some inputs are blank, the sequence does not stop; every block runs on
                // each tap, whatever the others contain.
                editorCircunferenciadepecho1.commit();

                //Circunferencia de cintura Mes Abril
                String CircunferenciaCintura1 = circunferenciadecintura.getText().toString();
                SharedPreferences circunferenciadecinturaAbril = getContext().getSharedPreferences("circunferenciadecinturaAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorCircunferenciadecintura1 = circunferenciadecinturaAbril.edit();
                editorCircunferenciadecintura1.putString("datocircunferenciadecinturaAbril", CircunferenciaCintura1);
                editorCircunferenciadecintura1.commit();

                //Circunferencia de cadera Mes Abril
                String CircunferenciaCadera1 = circunferenciadecadera.getText().toString();
                SharedPreferences circunferenciadecaderaAbril = getContext().getSharedPreferences("circunferenciadecaderaAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorCircunferenciadecadera1 = circunferenciadecaderaAbril.edit();
                editorCircunferenciadecadera1.putString("datocircunferenciadecaderaAbril", CircunferenciaCadera1);
                editorCircunferenciadecadera1.commit();

                //Ancho de espalda Mes Abril
                String AnchuraEspalda1 = anchuradeespalda.getText().toString();
                SharedPreferences anchuradeespaldaAbril = getContext().getSharedPreferences("anchuradeespaldaAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorAnchuradeespalda1 = anchuradeespaldaAbril.edit();
                editorAnchuradeespalda1.putString("datoanchuradeespaldaAbril", AnchuraEspalda1);
                editorAnchuradeespalda1.commit();

                //Circunferencia de biceps Mes Abril
                String CircunferenciaBiceps1 = circunferenciabiceps.getText().toString();
                SharedPreferences circunferenciabicepsAbril = getContext().getSharedPreferences("circunferenciabicepsAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorCircunferenciabiceps1 = circunferenciabicepsAbril.edit();
                editorCircunferenciabiceps1.putString("datocircunferenciabicepsAbril", CircunferenciaBiceps1);
                editorCircunferenciabiceps1.commit();

                //Circunferencia de pierna Mes Abril
                String CircunferenciaPierna1 = circunferenciapierna.getText().toString();
                SharedPreferences circunferenciapiernaAbril = getContext().getSharedPreferences("circunferenciapiernaAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorCircunferenciapierna1 = circunferenciapiernaAbril.edit();
                editorCircunferenciapierna1.putString("datocircunferenciapiernaAbril", CircunferenciaPierna1);
                editorCircunferenciapierna1.commit();

                //Circunferencia de gemelo Mes Abril
                String CircunferenciaGemelo1 = circunferenciagemelo.getText().toString();
                SharedPreferences circunferenciagemeloAbril = getContext().getSharedPreferences("circunferenciagemeloAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorCircunferenciagemelo1 = circunferenciagemeloAbril.edit();
                editorCircunferenciagemelo1.putString("datocircunferenciagemeloAbril", CircunferenciaGemelo1);
                // The last measurement block; only its file stem differs from the ones before it.
                editorCircunferenciagemelo1.commit();

                //Anotaciones Mes Abril
                String Anotaciones1 = anotaciones.getText().toString();
                SharedPreferences anotacionesAbril = getContext().getSharedPreferences("anotacionesAbril", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorAnotaciones1 = anotacionesAbril.edit();
                editorAnotaciones1.putString("datoanotacionesAbril", Anotaciones1);
                // Notes use the same path as the measurements, and no length limit is applied here
                // before the string is stored.
                editorAnotaciones1.commit();


                // These lookups run on every tap and overwrite whatever the wrapper fields held
                // before, using the view passed to onClick as the search root.
                input_layout_peso = (TextInputLayout) view.findViewById(R.id.input_layout_peso);
                input_layout_estatura = (TextInputLayout) view.findViewById(R.id.input_layout_estatura);
                input_layout_masacorporal = (TextInputLayout) view.findViewById(R.id.input_layout_masacorporal);
                input_layout_grasacorporal = (TextInputLayout) view.findViewById(R.id.input_layout_grasacorporal);
                input_layout_cuello = (TextInputLayout) view.findViewById(R.id.input_layout_cuello);
                input_layout_circunferenciadepecho = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciadepecho);
                input_layout_circunferenciadecintura = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciadecintura);
                input_layout_circunferenciadecadera = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciadecadera);
                input_layout_anchuradeespalda = (TextInputLayout) view.findViewById(R.id.input_layout_anchuradeespalda);
                input_layout_circunferenciabiceps = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciabiceps);
                input_layout_circunferenciapierna = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciapierna);
                input_layout_circunferenciagemelo = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciagemelo);
                input_layout_anotaciones = (TextInputLayout) view.findViewById(R.id.input_layout_anotaciones);
            }
        });

        return v;

    }
    /**
     * Returns false and moves focus to the input when its text is empty or only whitespace, for
     * example "   "; otherwise it clears the wrapper's error state and returns true. No branch
     * sets an error, so a true result can only remove one. Only the non-empty branch touches
     * input_layout_peso, so that field must already be assigned when that branch runs.
     */
    private boolean validatepeso() {

        if (peso.getText().toString().trim().isEmpty()) {

            requestFocus(peso);
            return false;

        } else
            input_layout_peso.setErrorEnabled(false);

        return true;

    }
    /**
     * Same rule as validatepeso, applied to estatura and its own wrapper.
     */
    private boolean validateestatura() {

        if (estatura.getText().toString().trim().isEmpty()) {

            requestFocus(estatura);
            return false;

        } else
            input_layout_estatura.setErrorEnabled(false);

        return true;

    }
    private boolean validatemasacorporal() {

        if (masacorporal.getText().toString().trim().isEmpty()) {

            requestFocus(masacorporal);
            return false;

        } else
            input_layout_masacorporal.setErrorEnabled(false);

        return true;

    }
    /**
     * Same empty-or-whitespace rule; "0" counts as filled, since only blankness is checked and
     * never a number.
     */
    private boolean validategrasacorporal() {

        if (grasacorporal.getText().toString().trim().isEmpty()) {

            requestFocus(grasacorporal);
            return false;

        } else
            input_layout_grasacorporal.setErrorEnabled(false);

        return true;

    }
    private boolean validatecuello() {

        if (cuello.getText().toString().trim().isEmpty()) {

            requestFocus(cuello);
            return false;

        } else
            input_layout_cuello.setErrorEnabled(false);

        return true;

    }
    private boolean validatecircunferenciadepecho() {

        if (circunferenciadepecho.getText().toString().trim().isEmpty()) {

            requestFocus(circunferenciadepecho);
            return false;

        } else
            input_layout_circunferenciadepecho.setErrorEnabled(false);

        return true;

    }
    private boolean validatecircunferenciadecintura() {

        if (circunferenciadecintura.getText().toString().trim().isEmpty()) {

            requestFocus(circunferenciadecintura);
            return false;

        } else
            input_layout_circunferenciadecintura.setErrorEnabled(false);

        return true;

    }
    private boolean validatecircunferenciadecadera() {

        if (peso.getText().toString().trim().isEmpty()) {

            requestFocus(peso);
            return false;

        } else
            input_layout_peso.setErrorEnabled(false);

        return true;

    }
    private boolean validateanchuradeespalda() {

        if (anchuradeespalda.getText().toString().trim().isEmpty()) {

            requestFocus(anchuradeespalda);
            return false;

        } else
            input_layout_anchuradeespalda.setErrorEnabled(false);

        return true;

    }
    private boolean validatecircunferenciabiceps() {

        if (circunferenciabiceps.getText().toString().trim().isEmpty()) {

            requestFocus(circunferenciabiceps);
            return false;

        } else
            input_layout_circunferenciabiceps.setErrorEnabled(false);

        return true;

    }
    private boolean validatecircunferenciapierna() {

        if (circunferenciapierna.getText().toString().trim().isEmpty()) {

            requestFocus(circunferenciapierna);
            return false;

        } else
            input_layout_circunferenciapierna.setErrorEnabled(false);

        return true;

    }
    private boolean validatecircunferenciagemelo() {

        if (circunferenciagemelo.getText().toString().trim().isEmpty()) {

            requestFocus(circunferenciagemelo);
            return false;

        } else
            input_layout_circunferenciagemelo.setErrorEnabled(false);

        return true;

    }
    /**
     * Notes follow the same rule as the measurements, so a note made only of spaces counts as
     * empty.
     */
    private boolean validateanotaciones() {

        if (anotaciones.getText().toString().trim().isEmpty()) {

            requestFocus(anotaciones);
            return false;

        } else
            input_layout_anotaciones.setErrorEnabled(false);

        return true;

    }

    /**
     * The window's soft input mode is set to always visible only when the view actually takes
     * focus, so the keyboard opens for that input. If focus is refused, for example by a view that
     * cannot be focused, the window is left unchanged. The mode is set on the host activity's
     * window, not on the input itself.
     */
    private void requestFocus(View view) {

        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }

    /**
     * One class serves all thirteen inputs: each instance is tied to one input and, after every
     * edit, chooses the check by that input's id. It has no effect until an instance is added to
     * an EditText through addTextChangedListener.
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * The view whose id picks the check; it should be the same EditText this watcher is
         * attached to.
         */
        private View view;
        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Only the after-change hook does anything, since a check needs the final text; the two
         * earlier hooks are left empty.
         */
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        public void afterTextChanged(Editable editable) {

            // An id that is not listed falls through the switch and nothing happens.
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

    /**
     * Builds an ad request that registers DEVICE_ID as a test device, asks the banner to load it,
     * then sets a listener. Both callbacks are empty, so an ad loading or closing changes nothing
     * in this fragment.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is null if no view was ever created for this fragment, so each lifecycle
        // forward checks it first.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        // Pausing the ad view alongside the fragment stops its work while the fragment is not in
        // the foreground; onResume above starts it again.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // destroy releases the banner's resources; the field is not cleared afterwards, so the
        // reference stays set after the view is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Declares no methods, so a host that implements it takes on no obligations.
     */
    public interface OnFragmentInteractionListener {


    }

}
