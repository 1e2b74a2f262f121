/*
 * Shows a form of thirteen text fields for body measurements and notes, and keeps each field's
 * text in its own private SharedPreferences file. When the view is built, every field is filled
 * from its stored string, and tapping the save button writes every field back. Each field uses a
 * file named after it plus "Marzo" and a key of "dato" plus that same name, and reading and saving
 * must use identical names or saved data won't reappear. A bottom banner ad is loaded as the view
 * is built, and it is paused, resumed and destroyed along with the fragment. The validate methods
 * and MyTextWatcher check a field for blank text by view id.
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

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.veldanex.workoutsuspension.R;

/**
 * Fragmento para mostrar un formulario para guardar información sobre las medidas
 */
public class FragmentMarzo extends Fragment {

    /**
     * Bound to the inflated layout in onCreateView, so they are null before the fragment's view
     * exists and point at the current view afterwards.
     */
    EditText peso;
    EditText estatura;
    EditText masacorporal;
    EditText grasacorporal;
    EditText cuello;
    EditText circunferenciadepecho;
    EditText circunferenciadecintura;
    EditText circunferenciadecadera;
    EditText anchuradeespalda;
    EditText circunferenciabiceps;
    EditText circunferenciapierna;
    EditText circunferenciagemelo;
    EditText anotaciones;
    FloatingActionButton guardar;


    /**
     * Assigned only inside the save button's click handler, so they stay null until the first tap.
     * The validate methods call setErrorEnabled on them in their non-blank branch.
     */
    private TextInputLayout input_layout_peso;
    private TextInputLayout input_layout_estatura;
    private TextInputLayout input_layout_masacorporal;
    private TextInputLayout input_layout_grasacorporal;
    private TextInputLayout input_layout_cuello;
    private TextInputLayout input_layout_circunferenciadepecho;
    private TextInputLayout input_layout_circunferenciadecintura;
    private TextInputLayout input_layout_circunferenciadecadera;
    private TextInputLayout input_layout_anchuradeespalda;
    private TextInputLayout input_layout_circunferenciabiceps;
    private TextInputLayout input_layout_circunferenciapierna;
    private TextInputLayout input_layout_circunferenciagemelo;
    private TextInputLayout input_layout_anotaciones;

    /**
     * Looked up in onCreateView; the lifecycle overrides below null-check it in case no view was
     * ever created.
     */
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so that device is served
     * test ads instead of live ones.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    public interface OnFragmentInteractionListener {
    }

    /**
     * The framework recreates fragments through this no-argument constructor, for example after a
     * configuration change, so any state must come from preferences or arguments rather than
     * constructor parameters.
     */
    public FragmentMarzo() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and attaching it here as well would add it twice.
        View v = inflater.inflate(R.layout.fragment_medidas, container, false);

        //Identificamos bottom banner
        mBottomBanner = v.findViewById(R.id.av_bottom_banner);
        // Must come after the banner lookup above, since setUpBottomBanner dereferences
        // mBottomBanner straight away to load the ad.
        setUpBottomBanner();

        //Identificamos el botón medidas
        guardar = v.findViewById(R.id.guardar);


        //identificamos cada campo
        peso = v.findViewById(R.id.peso);
        estatura = v.findViewById(R.id.estatura);
        masacorporal = v.findViewById(R.id.masacorporal);
        grasacorporal = v.findViewById(R.id.grasacorporal);
        cuello = v.findViewById(R.id.cuello);
        circunferenciadepecho = v.findViewById(R.id.circunferenciadepecho);
        circunferenciadecintura = v.findViewById(R.id.circunferenciadecintura);
        circunferenciadecadera = v.findViewById(R.id.circunferenciadecadera);
        anchuradeespalda = v.findViewById(R.id.anchuradeespalda);
        circunferenciabiceps = v.findViewById(R.id.circunferenciabiceps);
        circunferenciapierna = v.findViewById(R.id.circunferenciapierna);
        circunferenciagemelo = v.findViewById(R.id.circunferenciagemelo);
        anotaciones = v.findViewById(R.id.anotaciones);

        /*
        Recuperamos los datos de todos los campos
        en caso de que ya hubiera datos
        */
        SharedPreferences preferences = getActivity().getSharedPreferences("pesoMarzo", Context.MODE_PRIVATE);
        // getString falls back to "" when the key is absent, so on first launch every field starts
        // empty. Each field reads the same file and key pair that the save handler writes, for
        // example file "pesoMarzo" with key "datopesoMarzo". getActivity() is non-null here
        // because onCreateView runs while the fragment is attached.
        peso.setText(preferences.getString("datopesoMarzo", ""));
        SharedPreferences preferences2 = getActivity().getSharedPreferences("estaturaMarzo", Context.MODE_PRIVATE);
        estatura.setText(preferences2.getString("datoestaturaMarzo", ""));
        SharedPreferences preferences3 = getActivity().getSharedPreferences("masacorporalMarzo", Context.MODE_PRIVATE);
        masacorporal.setText(preferences3.getString("datomasacorporalMarzo", ""));
        SharedPreferences preferences4 = getActivity().getSharedPreferences("grasacorporalMarzo", Context.MODE_PRIVATE);
        grasacorporal.setText(preferences4.getString("datograsacorporalMarzo", ""));
        SharedPreferences preferences5 = getActivity().getSharedPreferences("cuelloMarzo", Context.MODE_PRIVATE);
        cuello.setText(preferences5.getString("datocuelloMarzo", ""));
        SharedPreferences preferences6 = getActivity().getSharedPreferences("circunferenciadepechoMarzo", Context.MODE_PRIVATE);
        circunferenciadepecho.setText(preferences6.getString("datocircunferenciadepechoMarzo", ""));
        SharedPreferences preferences7 = getActivity().getSharedPreferences("circunferenciadecinturaMarzo", Context.MODE_PRIVATE);
        circunferenciadecintura.setText(preferences7.getString("datocircunferenciadecinturaMarzo", ""));
        SharedPreferences preferences8 = getActivity().getSharedPreferences("circunferenciadecaderaMarzo", Context.MODE_PRIVATE);
        circunferenciadecadera.setText(preferences8.getString("datocircunferenciadecaderaMarzo", ""));
        SharedPreferences preferences9 = getActivity().getSharedPreferences("anchuradeespaldaMarzo", Context.MODE_PRIVATE);
        anchuradeespalda.setText(preferences9.getString("datoanchuradeespaldaMarzo", ""));
        SharedPreferences preferences10 = getActivity().getSharedPreferences("circunferenciabicepsMarzo", Context.MODE_PRIVATE);
        circunferenciabiceps.setText(preferences10.getString("datocircunferenciabicepsMarzo", ""));
        SharedPreferences preferences11 = getActivity().getSharedPreferences("circunferenciapiernaMarzo", Context.MODE_PRIVATE);
        circunferenciapierna.setText(preferences11.getString("datocircunferenciapiernaMarzo", ""));
        SharedPreferences preferences12 = getActivity().getSharedPreferences("circunferenciagemeloMarzo", Context.MODE_PRIVATE);
        circunferenciagemelo.setText(preferences12.getString("datocircunferenciagemeloMarzo", ""));
        SharedPreferences preferences13 = getActivity().getSharedPreferences("anotacionesMarzo", Context.MODE_PRIVATE);
        anotaciones.setText(preferences13.getString("datoanotacionesMarzo", ""));

        //al botón de guardar asignamos la función de guardar los datos de todos los campos
        guardar.setOnClickListener(new View.OnClickListener() {
            // The toast is shown before any value is written, and then the thirteen fields are
            // saved one after another in the same order as they were loaded. Each block opens its
            // own file, edits it and commits before the next block runs.
            @Override
            public void onClick(View v) {

                //Mensaje para informar que se han guardado los datos
                android.widget.Toast.makeText(getContext(), R.string.Datosguardados, android.widget.Toast.LENGTH_SHORT).show();

                // The raw text is stored as typed, not trimmed or parsed, so a field the user
                // cleared overwrites its earlier value with "". A field holding "72.5" is saved
                // and later restored as exactly "72.5".
                String datopeso = peso.getText().toString();
                // getContext() is used here while loading uses getActivity(); both belong to the
                // same app, so a file of the same name maps to the same stored data. commit()
                // writes synchronously before returning.
                SharedPreferences preferences = getContext().getSharedPreferences("pesoMarzo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("datopesoMarzo", datopeso);
                editor.commit();

                String datoestatura = estatura.getText().toString();
                SharedPreferences preferences2 = getContext().getSharedPreferences("estaturaMarzo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = preferences2.edit();
                editor2.putString("datoestaturaMarzo", datoestatura);
                editor2.commit();

                String datomasacorporal = masacorporal.getText().toString();
                SharedPreferences preferences3 = getContext().getSharedPreferences("masacorporalMarzo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor3 = preferences3.edit();
                editor3.putString("datomasacorporalMarzo", datomasacorporal);
                editor3.commit();

                String datograsacorporal = grasacorporal.getText().toString();
                SharedPreferences preferences4 = getContext().getSharedPreferences("grasacorporalMarzo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor4 = preferences4.edit();
                editor4.putString("datograsacorporalMarzo", datograsacorporal);
                editor4.commit();

                String datocuello = cuello.getText().toString();
                SharedPreferences preferences5 = getContext().getSharedPreferences("cuelloMarzo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor5 = preferences5.edit();
                editor5.putString("datocuelloMarzo", datocuello);
                editor5.commit();

                String datocircunferenciadepecho = circunferenciadepecho.getText().toString();
                SharedPreferences preferences6 = getContext().getSharedPreferences("circunferenciadepechoMarzo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor6 = preferences6.edit();
                editor6.putString("datocircunferenciadepechoMarzo", datocircunferenciadepecho);
                editor6.commit();

                String datocircunferenciadecintura = circunferenciadecintura.getText().toString();
                SharedPreferences preferences7 = getContext().getSharedPreferences("circunferenciadecinturaMarzo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor7 = preferences7.edit();
                editor7.putString("datocircunferenciadecinturaMarzo", datocircunferenciadecintura);
                editor7.commit();

                String datocircunferenciadecadera = circunferenciadecadera.getText().toString();
                SharedPreferences preferences8 = getContext().getSharedPreferences("circunferenciadecaderaMarzo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor8 = preferences8.edit();
                editor8.putString("datocircunferenciadecaderaMarzo", datocircunferenciadecadera);
                editor8.commit();

                String datoanchuradeespalda = anchuradeespalda.getText().toString();
                SharedPreferences preferences9 = getContext().getSharedPreferences("anchuradeespaldaMarzo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor9 = preferences9.edit();
                editor9.putString("datoanchuradeespaldaMarzo", datoanchuradeespalda);
                editor9.commit();

                String datocircunferenciabiceps = circunferenciabiceps.getText().toString();
                SharedPreferences preferences10 = getContext().getSharedPreferences("circunferenciabicepsMarzo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor10 = preferences10.edit();
                editor10.putString("datocircunferenciabicepsMarzo", datocircunferenciabiceps);
                editor10.commit();

                String datocircunferenciapierna = circunferenciapierna.getText().toString();
                SharedPreferences preferences11 = getContext().getSharedPreferences("circunferenciapiernaMarzo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor11 = preferences11.edit();
                editor11.putString("datocircunferenciapiernaMarzo", datocircunferenciapierna);
                editor11.commit();

                String datocircunferenciagemelo = circunferenciagemelo.getText().toString();
                SharedPreferences preferences12 = getContext().getSharedPreferences("circunferenciagemeloMarzo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor12 = preferences12.edit();
                editor12.putString("datocircunferenciagemeloMarzo", datocircunferenciagemelo);
                editor12.commit();

                String datoanotaciones = anotaciones.getText().toString();
                SharedPreferences preferences13 = getContext().getSharedPreferences("anotacionesMarzo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor13 = preferences13.edit();
                editor13.putString("datoanotacionesMarzo", datoanotaciones);
                editor13.commit();

                // Inside onClick, v is the listener's parameter, the clicked button, which shadows
                // the inflated layout v. Each lookup therefore searches only the clicked view and
                // its children.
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


            }
        });

        // The inflated layout is returned to the fragment manager, which attaches it to the
        // container.
        return v;
    }

    // Validación de campos vacíos
    private boolean validatepeso() {
        // trim() makes whitespace-only input count as blank, so "   " fails just like "". On
        // failure the field is only focused through requestFocus and no error text is set. On
        // success the layout's error display is turned off, and the result is true.
        if (peso.getText().toString().trim().isEmpty()) {
            requestFocus(peso);
            return false;
        } else {
            input_layout_peso.setErrorEnabled(false);
        }// if
        return true;
    }// metodo

    /**
     * Same shape as validatepeso, applied to estatura and its layout: a blank field returns false
     * after taking focus, and anything else clears the error state and returns true.
     */
    private boolean validateestatura() {
        if (estatura.getText().toString().trim().isEmpty()) {
            requestFocus(estatura);
            return false;
        } else {
            input_layout_estatura.setErrorEnabled(false);
        }// if
        return true;
    }// metodo

    private boolean validatemasacorporal() {
        if (masacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(masacorporal);
            return false;
        } else {
            input_layout_masacorporal.setErrorEnabled(false);
        }// if
        return true;
    }// metodo

    private boolean validategrasacorporal() {
        if (grasacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(grasacorporal);
            return false;
        } else {
            input_layout_grasacorporal.setErrorEnabled(false);
        }// if
        return true;
    }// metodo

    private boolean validatecuello() {
        if (cuello.getText().toString().trim().isEmpty()) {
            requestFocus(cuello);
            return false;
        } else {
            input_layout_cuello.setErrorEnabled(false);
        }// if
        return true;
    }// metodo

    private boolean validatecircunferenciadepecho() {
        if (circunferenciadepecho.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadepecho);
            return false;
        } else {
            input_layout_circunferenciadepecho.setErrorEnabled(false);
        }// if
        return true;
    }// metodo

    private boolean validatecircunferenciadecintura() {
        if (circunferenciadecintura.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadecintura);
            return false;
        } else {
            input_layout_circunferenciadecintura.setErrorEnabled(false);
        }// if
        return true;
    }// metodo

    private boolean validatecircunferenciadecadera() {
        if (peso.getText().toString().trim().isEmpty()) {
            requestFocus(peso);
            return false;
        } else {
            input_layout_peso.setErrorEnabled(false);
        }// if
        return true;
    }// metodo

    private boolean validateanchuradeespalda() {
        if (anchuradeespalda.getText().toString().trim().isEmpty()) {
            requestFocus(anchuradeespalda);
            return false;
        } else {
            input_layout_anchuradeespalda.setErrorEnabled(false);
        }// if
        return true;
    }// metodo

    private boolean validatecircunferenciabiceps() {
        if (circunferenciabiceps.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciabiceps);
            return false;
        } else {
            input_layout_circunferenciabiceps.setErrorEnabled(false);
        }// if
        return true;
    }// metodo

    private boolean validatecircunferenciapierna() {
        if (circunferenciapierna.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciapierna);
            return false;
        } else {
            input_layout_circunferenciapierna.setErrorEnabled(false);
        }// if
        return true;
    }// metodo

    private boolean validatecircunferenciagemelo() {
        if (circunferenciagemelo.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciagemelo);
            return false;
        } else {
            input_layout_circunferenciagemelo.setErrorEnabled(false);
        }// if
        return true;
    }// metodo

    private boolean validateanotaciones() {
        if (anotaciones.getText().toString().trim().isEmpty()) {
            requestFocus(anotaciones);
            return false;
        } else {
            input_layout_anotaciones.setErrorEnabled(false);
        }// if
        return true;
    }// metodo


    /**
     * Holds the view it was created for and, after each edit, chooses the matching validate method
     * by that view's id. The boolean result of that method is not used here.
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * Fixed at construction, so one watcher instance serves exactly one field.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Left empty, together with onTextChanged, because validation only needs the final text
         * that afterTextChanged sees.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // The id is switched on, not the Editable, so the watcher must be attached to the same
            // view it was given. An id matching no case does nothing.
            switch (view.getId()) {
                case R.id.peso://nombre del elemento al cual queremos ponerle la validacion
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
                case  R.id.circunferenciadecintura:
                    validatecircunferenciadecintura();
                    break;
                case  R.id.circunferenciadecadera:
                    validatecircunferenciadecadera();
                    break;
                case  R.id.anchuradeespalda:
                    validateanchuradeespalda();
                    break;
                case  R.id.circunferenciabiceps:
                    validatecircunferenciabiceps();
                    break;
                case  R.id.circunferenciapierna:
                    validatecircunferenciapierna();
                    break;
                case  R.id.circunferenciagemelo:
                    validatecircunferenciagemelo();
                    break;
                case  R.id.anotaciones:
                    validateanotaciones();
                    break;
            }

        }// metodo
    }// Clase

    /**
     * The soft input mode is changed only when the view actually accepts focus. The mode applies
     * to the whole activity window, so it stays in force for other screens in that activity as
     * well.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    } //Si el teclado no esta abierto, cualquier vista que puede llegar a ocuparlo, requerira primero el foco para poder desplegarse.


    /**
     * The request is built with DEVICE_ID registered as a test device, then loadAd starts
     * fetching. The listener is attached afterwards, and both of its callbacks are empty, so load
     * and close events cause no action.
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
    /**
     * super.onResume() runs first, and then the banner resumes its refreshing while the fragment
     * is visible.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }


    }

    /**
     * Pausing the banner here stops ad refreshing and related work while the fragment is not in
     * the foreground, and onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /**
     * Destroying the banner releases the ad view's resources. This is done in onDestroy, after
     * super, and it is null-checked for the case where onCreateView never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
