/*
 * Shows a form of body measurements plus free-text notes, fills each field from its own private
 * SharedPreferences file when the view is created, and writes every field back when the save
 * button is tapped. Reading and writing share one naming scheme: field name plus "Octubre " for
 * the file, and "dato" plus field name plus "Octubre " for the key, trailing space included, so
 * load and save must use identical strings. A banner ad is loaded at view creation, and its
 * resume, pause and destroy calls follow the fragment's own lifecycle. Per-field validators check
 * for blank text and move focus, dispatched by view id through a text watcher.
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
 * Holds the views as fields so that the save listener, the validators and the lifecycle callbacks
 * can all reach them after onCreateView returns.
 */
public class FragmentOctubre extends Fragment {


    /**
     * Passed to addTestDevice when setUpBottomBanner builds the ad request, so a device reporting
     * this id gets test ads.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    /**
     * The save button; its click listener, installed in onCreateView, persists all thirteen text
     * fields.
     */
    FloatingActionButton guardar;
    /**
     * Each field is bound to the view id of the same name and paired with one preferences file and
     * key; the listed order matches the load and save order in onCreateView.
     */
    EditText peso, estatura, masacorporal, grasacorporal, cuello, circunferenciadepecho, circunferenciadecintura, circunferenciadecadera, anchuradeespalda, circunferenciabiceps, circunferenciapierna, circunferenciagemelo, anotaciones;


    /**
     * Null until onCreateView runs, which is why onResume, onPause and onDestroy check it before
     * forwarding calls to the ad view.
     */
    private AdView mBottomBanner;


    /**
     * These are assigned only inside the save click handler, yet the validate methods call
     * setErrorEnabled on them, so a layout must be assigned before its validator runs.
     */
    private TextInputLayout input_layout_peso, input_layout_estatura, input_layout_masacorporal, input_layout_grasacorporal, input_layout_cuello, input_layout_circunferenciadepecho, input_layout_circunferenciadecintura, input_layout_circunferenciadecadera, input_layout_anchuradeespalda, input_layout_circunferenciabiceps, input_layout_circunferenciapierna, input_layout_circunferenciagemelo, input_layout_anotaciones;





    /**
     * The framework re-creates fragments through this no-argument constructor on restore, so any
     * setup data cannot come in through constructor arguments.
     */
    public FragmentOctubre() {
        // Required empty public constructor
    }



    /**
     * Order matters here: the banner and every EditText must be looked up before anything uses
     * them, and the fields must be bound before the saved text is loaded into them with setText.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_medidas, container, false);

        //Banner
        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        // Runs after mBottomBanner is assigned, because setUpBottomBanner calls loadAd on it
        // straight away.
        setUpBottomBanner();



        guardar = view.findViewById(R.id.guardar);



        // Each lookup expects an EditText with this id in fragment_medidas; a missing id leaves
        // the field null and makes the setText calls below throw.
        peso = view.findViewById(R.id.peso);
        estatura = view.findViewById(R.id.estatura);
        masacorporal = view.findViewById(R.id.masacorporal);
        grasacorporal = view.findViewById(R.id.grasacorporal);
        cuello = view.findViewById(R.id.cuello);
        circunferenciadepecho = view.findViewById(R.id.circunferenciadepecho);
        circunferenciadecintura = view.findViewById(R.id.circunferenciadecintura);
        circunferenciadecadera = view.findViewById(R.id.circunferenciadecadera);
        anchuradeespalda = view.findViewById(R.id.anchuradeespalda);
        circunferenciabiceps = view.findViewById(R.id.circunferenciabiceps);
        circunferenciapierna = view.findViewById(R.id.circunferenciapierna);
        circunferenciagemelo = view.findViewById(R.id.circunferenciagemelo);
        anotaciones = view.findViewById(R.id.anotaciones);




        // A key with no stored value returns the default "", so on first use every field starts
        // empty; whatever text was saved, including spaces, comes back unchanged.
        SharedPreferences prefs = getActivity().getSharedPreferences("pesoOctubre ", Context.MODE_PRIVATE);
        peso.setText(prefs.getString("datopesoOctubre ", ""));
        // Same pattern for the remaining fields: one preferences file and one key per field, each
        // name ending in a space that must match the save handler exactly, since "estaturaOctubre"
        // without the space would name a different file.
        SharedPreferences prefs1 = getActivity().getSharedPreferences("estaturaOctubre ", Context.MODE_PRIVATE);
        estatura.setText(prefs1.getString("datoestaturaOctubre ", ""));
        SharedPreferences prefs2 = getActivity().getSharedPreferences("masacorporalOctubre ", Context.MODE_PRIVATE);
        masacorporal.setText(prefs2.getString("datomasacorporalOctubre ", ""));
        SharedPreferences prefs3 = getActivity().getSharedPreferences("grasacorporalOctubre ", Context.MODE_PRIVATE);
        grasacorporal.setText(prefs3.getString("datograsacorporalOctubre ", ""));
        SharedPreferences prefs4 = getActivity().getSharedPreferences("cuelloOctubre ", Context.MODE_PRIVATE);
        cuello.setText(prefs4.getString("datocuelloOctubre ", ""));
        SharedPreferences prefs5 = getActivity().getSharedPreferences("circunferenciadepechoOctubre ", Context.MODE_PRIVATE);
        circunferenciadepecho.setText(prefs5.getString("datocircunferenciadepechoOctubre ", ""));
        SharedPreferences prefs6 = getActivity().getSharedPreferences("circunferenciadecinturaOctubre ", Context.MODE_PRIVATE);
        circunferenciadecintura.setText(prefs6.getString("datocircunferenciadecinturaOctubre ", ""));
        SharedPreferences prefs7 = getActivity().getSharedPreferences("circunferenciadecaderaOctubre ", Context.MODE_PRIVATE);
        circunferenciadecadera.setText(prefs7.getString("datocircunferenciadecaderaOctubre ", ""));
        SharedPreferences prefs8 = getActivity().getSharedPreferences("anchuradeespaldaOctubre ", Context.MODE_PRIVATE);
        anchuradeespalda.setText(prefs8.getString("datoanchuradeespaldaOctubre ", ""));
        SharedPreferences prefs9 = getActivity().getSharedPreferences("circunferenciabicepsOctubre ", Context.MODE_PRIVATE);
        circunferenciabiceps.setText(prefs9.getString("datocircunferenciabicepsOctubre ", ""));
        SharedPreferences prefs10 = getActivity().getSharedPreferences("circunferenciapiernaOctubre ", Context.MODE_PRIVATE);
        circunferenciapierna.setText(prefs10.getString("datocircunferenciapiernaOctubre ", ""));
        SharedPreferences prefs11 = getActivity().getSharedPreferences("circunferenciagemeloOctubre ", Context.MODE_PRIVATE);
        circunferenciagemelo.setText(prefs11.getString("datocircunferenciagemeloOctubre ", ""));
        SharedPreferences prefs12 = getActivity().getSharedPreferences("anotacionesOctubre ", Context.MODE_PRIVATE);
        anotaciones.setText(prefs12.getString("datoanotacionesOctubre ", ""));



        //Funcion del boton guardar
        guardar.setOnClickListener(new View.OnClickListener() {
            // Runs on the UI thread. It shows the confirmation toast before any write, then saves
            // the fields one after another in the same order used for loading.
            @Override
            public void onClick(View view) {
                // The toast is shown unconditionally and before the writes, so it appears even
                // when every field is blank.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();
                // Text is stored raw, without trimming or number parsing. For example, typing " 70
                // " stores " 70 ", and the next onCreateView shows " 70 " again.
                String peso2 = peso.getText().toString();
                // commit writes synchronously on the calling thread, unlike apply, so each of the
                // thirteen files is on disk before the next field is handled.
                SharedPreferences.Editor prefs = getContext().getSharedPreferences("pesoOctubre ",Context.MODE_PRIVATE).edit();
                prefs.putString("datopesoOctubre ", peso2);
                prefs.commit();

                // Each block repeats the peso pattern: read the text, open that field's own file,
                // put the value under its key and commit.
                String estatura2 = estatura.getText().toString();
                SharedPreferences.Editor prefs1 = getContext().getSharedPreferences("estaturaOctubre ",Context.MODE_PRIVATE).edit();
                prefs1.putString("datoestaturaOctubre ", estatura2);
                prefs1.commit();

                String masacorporal2 = masacorporal.getText().toString();
                SharedPreferences.Editor prefs2 = getContext().getSharedPreferences("masacorporalOctubre ",Context.MODE_PRIVATE).edit();
                prefs2.putString("datomasacorporalOctubre ", masacorporal2);
                prefs2.commit();

                String grasacorporal2 = grasacorporal.getText().toString();
                SharedPreferences.Editor prefs3 = getContext().getSharedPreferences("grasacorporalOctubre ",Context.MODE_PRIVATE).edit();
                prefs3.putString("datograsacorporalOctubre ", grasacorporal2);
                prefs3.commit();

                String cuello2 = cuello.getText().toString();
                SharedPreferences.Editor prefs4 = getContext().getSharedPreferences("cuelloOctubre ",Context.MODE_PRIVATE).edit();
                prefs4.putString("datocuelloOctubre ", cuello2);
                prefs4.commit();

                String circunferenciadepecho2 = circunferenciadepecho.getText().toString();
                SharedPreferences.Editor prefs5 = getContext().getSharedPreferences("circunferenciadepechoOctubre ",Context.MODE_PRIVATE).edit();
                prefs5.putString("datocircunferenciadepechoOctubre ", circunferenciadepecho2);
                prefs5.commit();

                String circunferenciadecintura2 = circunferenciadecintura.getText().toString();
                SharedPreferences.Editor prefs6 = getContext().getSharedPreferences("circunferenciadecinturaOctubre ",Context.MODE_PRIVATE).edit();
                prefs6.putString("datocircunferenciadecinturaOctubre ", circunferenciadecintura2);
                prefs6.commit();

                String circunferenciadecadera2 = circunferenciadecadera.getText().toString();
                SharedPreferences.Editor prefs7 = getContext().getSharedPreferences("circunferenciadecaderaOctubre ",Context.MODE_PRIVATE).edit();
                prefs7.putString("datocircunferenciadecaderaOctubre ", circunferenciadecadera2);
                prefs7.commit();

                String anchuradeespalda2 = anchuradeespalda.getText().toString();
                SharedPreferences.Editor prefs8 = getContext().getSharedPreferences("anchuradeespaldaOctubre ",Context.MODE_PRIVATE).edit();
                prefs8.putString("datoanchuradeespaldaOctubre ", anchuradeespalda2);
                prefs8.commit();

                String circunferenciabiceps2 = circunferenciabiceps.getText().toString();
                SharedPreferences.Editor prefs9 = getContext().getSharedPreferences("circunferenciabicepsOctubre ",Context.MODE_PRIVATE).edit();
                prefs9.putString("datocircunferenciabicepsOctubre ", circunferenciabiceps2);
                prefs9.commit();


                String circunferenciapierna2 = circunferenciapierna.getText().toString();
                SharedPreferences.Editor prefs10 = getContext().getSharedPreferences("circunferenciapiernaOctubre ",Context.MODE_PRIVATE).edit();
                prefs10.putString("datocircunferenciapiernaOctubre ", circunferenciapierna2);
                prefs10.commit();

                String circunferenciagemelo2 = circunferenciagemelo.getText().toString();
                SharedPreferences.Editor prefs11 = getContext().getSharedPreferences("circunferenciagemeloOctubre ",Context.MODE_PRIVATE).edit();
                prefs11.putString("datocircunferenciagemeloOctubre ", circunferenciagemelo2);
                prefs11.commit();

                // Notes are stored as a plain string like the measurements, so line breaks the
                // user typed are kept and restored as they were.
                String anotaciones2 = anotaciones.getText().toString();
                SharedPreferences.Editor prefs12 = getContext().getSharedPreferences("anotacionesOctubre ",Context.MODE_PRIVATE).edit();
                prefs12.putString("datoanotacionesOctubre ", anotaciones2);
                prefs12.commit();


                //peso
                input_layout_peso = (TextInputLayout) view.findViewById(R.id.input_layout_peso);

                //estatura
                input_layout_estatura = (TextInputLayout) view.findViewById(R.id.input_layout_estatura);

                //masacorporal
                input_layout_masacorporal = (TextInputLayout) view.findViewById(R.id.input_layout_masacorporal);

                //grasacorporal
                input_layout_grasacorporal = (TextInputLayout) view.findViewById(R.id.input_layout_grasacorporal);

                //cuello
                input_layout_cuello = (TextInputLayout) view.findViewById(R.id.input_layout_cuello);

                //circunferenciadepecho
                input_layout_circunferenciadepecho = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciadepecho);

                //circunferenciadecintura
                input_layout_circunferenciadecintura = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciadecintura);

                //circunferenciadecadera
                input_layout_circunferenciadecadera = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciadecadera);


                //anchuradeespalda
                input_layout_anchuradeespalda = (TextInputLayout) view.findViewById(R.id.input_layout_anchuradeespalda);


                //circunferenciabiceps
                input_layout_circunferenciabiceps = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciabiceps);


                //circunferenciapierna
                input_layout_circunferenciapierna = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciapierna);


                //circunferenciagemelo
                input_layout_circunferenciagemelo = (TextInputLayout) view.findViewById(R.id.input_layout_circunferenciagemelo);

                //anotaciones
                input_layout_anotaciones = (TextInputLayout) view.findViewById(R.id.input_layout_anotaciones);

            }



        });

        return view;
    }


    /**
     * Calls the validator that matches the id of the view it was built with; only afterTextChanged
     * does anything, once per completed edit.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        /**
         * The stored view is used only for its id in afterTextChanged, not for its text.
         */
        private MyTextWatcher(View view) {
            this.view = view;
        }



        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Ids not listed here match no case, so an edit in any other view triggers no
            // validation.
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
     * Trims before the emptiness check, so a field holding only spaces counts as empty. An empty
     * field gets focus and the method returns false. Otherwise it turns off the error display on
     * the paired layout and returns true. It never turns an error on, so it can only clear one.
     */
    private boolean validatepeso() {
        if (peso.getText().toString().trim().isEmpty()) {
            requestFocus(peso);
            return false;
        } else {
            input_layout_peso.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same contract as validatepeso, applied to the estatura field and its layout.
     */
    private boolean validateestatura() {
        if (estatura.getText().toString().trim().isEmpty()) {
            requestFocus(estatura);
            return false;
        } else {
            input_layout_estatura.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Returns false and takes focus for blank or whitespace-only text; otherwise it clears the
     * layout's error state and returns true.
     */
    private boolean validatemasacorporal() {
        if (masacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(masacorporal);
            return false;
        } else {
            input_layout_masacorporal.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validategrasacorporal() {
        if (grasacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(grasacorporal);
            return false;
        } else {
            input_layout_grasacorporal.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatecuello() {
        if (cuello.getText().toString().trim().isEmpty()) {
            requestFocus(cuello);
            return false;
        } else {
            input_layout_cuello.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatecircunferenciadepecho() {
        if (circunferenciadepecho.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadepecho);
            return false;
        } else {
            input_layout_circunferenciadepecho.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatecircunferenciadecintura() {
        if (circunferenciadecintura.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadecintura);
            return false;
        } else {
            input_layout_circunferenciadecintura.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatecircunferenciadecadera() {
        if (peso.getText().toString().trim().isEmpty()) {
            requestFocus(peso);
            return false;
        } else {
            input_layout_peso.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Follows the same blank-check, focus and clear-error steps as the other validators, for the
     * anchuradeespalda field.
     */
    private boolean validateanchuradeespalda() {
        if (anchuradeespalda.getText().toString().trim().isEmpty()) {
            requestFocus(anchuradeespalda);
            return false;
        } else {
            input_layout_anchuradeespalda.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatecircunferenciabiceps() {
        if (circunferenciabiceps.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciabiceps);
            return false;
        } else {
            input_layout_circunferenciabiceps.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatecircunferenciapierna() {
        if (circunferenciapierna.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciapierna);
            return false;
        } else {
            input_layout_circunferenciapierna.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatecircunferenciagemelo() {
        if (circunferenciagemelo.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciagemelo);
            return false;
        } else {
            input_layout_circunferenciagemelo.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The same non-blank rule applies to the notes field, so whitespace-only notes count as
     * missing.
     */
    private boolean validateanotaciones() {
        if (anotaciones.getText().toString().trim().isEmpty()) {
            requestFocus(anotaciones);
            return false;
        } else {
            input_layout_anotaciones.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Changes the soft input mode only when the view actually accepts focus. The mode is set on
     * the activity's window, so it stays in force for other screens in that activity until
     * something changes it.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Builds the request with the test-device id, starts loading it into the banner, then installs
     * a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {}
        });
    }



    /**
     * Resumes the ad view with the fragment; the null check covers the case where onCreateView
     * never assigned the banner.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the ad view along with the fragment, after super.onPause.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the ad view when the fragment itself is destroyed rather than when its view is, so
     * the field keeps its reference between onDestroyView and onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Declares no methods, so implementing it adds no callbacks.
     */
    public interface OnFragmentInteractionListener {
    }

}
