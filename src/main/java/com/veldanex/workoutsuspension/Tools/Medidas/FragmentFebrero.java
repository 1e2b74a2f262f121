/*
 * Shows a form of thirteen text fields for one set of body measurements and notes, fills each
 * field from its own SharedPreferences file when the view is created, and writes every field back
 * when the floating save button is pressed. Loading and saving pair each field with the same file
 * name and key, so a value saved from the form is the one shown the next time the view is built. A
 * banner ad is loaded as the view is created and is paused, resumed and destroyed with the
 * fragment's lifecycle. Empty-field checks are routed through a TextWatcher that dispatches on the
 * watched view's id, and they rely on TextInputLayout fields that the save handler assigns.
 */
package com.veldanex.workoutsuspension.Tools.Medidas;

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

public class FragmentFebrero extends Fragment {
    /**
     * Each EditText is paired with its own SharedPreferences file and key, both built from the
     * field name plus the suffix Febrero; for example peso uses file pesoFebrero and key
     * datopesoFebrero.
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

    /**
     * These layouts are assigned only inside the save click handler, and the validate methods read
     * them to turn error display off, so they are unassigned until the first save click.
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
     * Floating button whose click listener writes all thirteen fields to storage.
     */
    FloatingActionButton guardar;
    /**
     * Passed to addTestDevice when building the banner request, so requests from the device with
     * this id are marked as test requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Set in onCreateView; the lifecycle overrides check it for null because they can run on an
     * instance whose view was never created.
     */
    private AdView mBottomBanner;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_medidas, container, false);



        // The banner is looked up and its first request is sent before any form field is bound, so
        // ad loading starts even if later lookups fail.
        mBottomBanner = (AdView) view.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        guardar = (FloatingActionButton) view.findViewById(R.id.guardar);

        peso = (EditText) view.findViewById(R.id.peso);
        estatura = (EditText) view.findViewById(R.id.estatura);
        masacorporal = (EditText) view.findViewById(R.id.masacorporal);
        grasacorporal = (EditText) view.findViewById(R.id.grasacorporal);
        cuello = (EditText) view.findViewById(R.id.cuello);
        circunferenciadepecho = (EditText) view.findViewById(R.id.circunferenciadepecho);
        circunferenciadecintura = (EditText) view.findViewById(R.id.circunferenciadecintura);
        circunferenciadecadera = (EditText) view.findViewById(R.id.circunferenciadecadera);
        anchuradeespalda = (EditText) view.findViewById(R.id.anchuradeespalda);
        circunferenciabiceps = (EditText) view.findViewById(R.id.circunferenciabiceps);
        circunferenciapierna = (EditText) view.findViewById(R.id.circunferenciapierna);
        circunferenciagemelo = (EditText) view.findViewById(R.id.circunferenciagemelo);
        anotaciones = (EditText) view.findViewById(R.id.anotaciones);

        //Getting values
        SharedPreferences valor1 = getActivity().getSharedPreferences(
                "pesoFebrero", 0);
        // Mode 0 is Context.MODE_PRIVATE; the "" default means a field that was never saved comes
        // up empty rather than showing placeholder text.
        peso.setText(valor1.getString("datopesoFebrero", ""));
        SharedPreferences valor2 = getActivity().getSharedPreferences(
                "estaturaFebrero", 0);
        // Same pattern as peso: the file name and key differ only by the field name, and the save
        // handler must use the identical pair or the value will not round-trip.
        estatura.setText(valor2.getString("datoestaturaFebrero", ""));
        SharedPreferences valor3 = getActivity().getSharedPreferences(
                "masacorporalFebrero", 0);
        masacorporal.setText(valor3.getString("datomasacorporalFebrero", ""));
        SharedPreferences valor4 = getActivity().getSharedPreferences(
                "grasacorporalFebrero", 0);
        grasacorporal.setText(valor4.getString("datograsacorporalFebrero", ""));
        SharedPreferences valor5 = getActivity().getSharedPreferences(
                "cuelloFebrero", 0);
        cuello.setText(valor5.getString("datocuelloFebrero", ""));
        SharedPreferences valor6 = getActivity().getSharedPreferences(
                "circunferenciadepechoFebrero", 0);
        circunferenciadepecho.setText(valor6.getString("datocircunferenciadepechoFebrero", ""));
        SharedPreferences valor7 = getActivity().getSharedPreferences(
                "circunferenciadecinturaFebrero", 0);
        circunferenciadecintura.setText(valor7.getString("datocircunferenciadecinturaFebrero", ""));
        SharedPreferences valor8 = getActivity().getSharedPreferences(
                "circunferenciadecaderaFebrero", 0);
        circunferenciadecadera.setText(valor8.getString("datocircunferenciadecaderaFebrero", ""));
        SharedPreferences valor9 = getActivity().getSharedPreferences(
                "anchuradeespaldaFebrero", 0);
        anchuradeespalda.setText(valor9.getString("datoanchuradeespaldaFebrero", ""));
        SharedPreferences valor10 = getActivity().getSharedPreferences(
                "circunferenciabicepsFebrero", 0);
        circunferenciabiceps.setText(valor10.getString("datocircunferenciabicepsFebrero", ""));
        SharedPreferences valor11 = getActivity().getSharedPreferences(
                "circunferenciapiernaFebrero", 0);
        circunferenciapierna.setText(valor11.getString("datocircunferenciapiernaFebrero", ""));
        SharedPreferences valor12 = getActivity().getSharedPreferences(
                "circunferenciagemeloFebrero", 0);
        circunferenciagemelo.setText(valor12.getString("datocircunferenciagemeloFebrero", ""));
        SharedPreferences valor13 = getActivity().getSharedPreferences(
                "anotacionesFebrero", 0);
        // The notes field is free text but is loaded exactly like the numeric fields, as a plain
        // string with no parsing.
        anotaciones.setText(valor13.getString("datoanotacionesFebrero", ""));

        // The handler reads the fields in a fixed order and writes each to its file; the values
        // are stored as raw strings, so no number format is checked or enforced here.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toast is shown before any of the writes below run.
                Toast.makeText(getContext(), R.string.Datosguardados,
                        Toast.LENGTH_SHORT).show();

                // Example: if peso holds "72.5", file pesoFebrero gets key datopesoFebrero =
                // "72.5"; an empty field stores "", which the loader then shows exactly like a
                // value that was never saved.
                String dato = peso.getText().toString();
                // getContext() here and getActivity() in the loader both reach this app's
                // preferences, and a file name maps to one shared store, so both sides read and
                // write the same data.
                SharedPreferences prefs = getContext().getSharedPreferences(
                        "pesoFebrero", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("datopesoFebrero", dato);
                // commit() writes synchronously before returning, so each of the thirteen separate
                // files is on disk before the next field is read; every field uses its own editor
                // because every field has its own file.
                editor.commit();

                String dato2 = estatura.getText().toString();
                SharedPreferences prefs2 = getContext().getSharedPreferences(
                        "estaturaFebrero", 0);
                SharedPreferences.Editor editor2 = prefs2.edit();
                editor2.putString("datoestaturaFebrero", dato2);
                editor2.commit();

                String dato3 = masacorporal.getText().toString();
                SharedPreferences prefs3 = getContext().getSharedPreferences(
                        "masacorporalFebrero", 0);
                SharedPreferences.Editor editor3 = prefs3.edit();
                editor3.putString("datomasacorporalFebrero", dato3);
                editor3.commit();

                String dato4 = grasacorporal.getText().toString();
                SharedPreferences prefs4 = getContext().getSharedPreferences(
                        "grasacorporalFebrero", 0);
                SharedPreferences.Editor editor4 = prefs4.edit();
                editor4.putString("datograsacorporalFebrero", dato4);
                editor4.commit();

                String dato5 = cuello.getText().toString();
                SharedPreferences prefs5 = getContext().getSharedPreferences(
                        "cuelloFebrero", 0);
                SharedPreferences.Editor editor5 = prefs5.edit();
                editor5.putString("datocuelloFebrero", dato5);
                editor5.commit();

                String dato6 = circunferenciadepecho.getText().toString();
                SharedPreferences prefs6 = getContext().getSharedPreferences(
                        "circunferenciadepechoFebrero", 0);
                SharedPreferences.Editor editor6 = prefs6.edit();
                editor6.putString("datocircunferenciadepechoFebrero", dato6);
                editor6.commit();

                String dato7 = circunferenciadecintura.getText().toString();
                SharedPreferences prefs7 = getContext().getSharedPreferences(
                        "circunferenciadecinturaFebrero", 0);
                SharedPreferences.Editor editor7 = prefs7.edit();
                editor7.putString("datocircunferenciadecinturaFebrero", dato7);
                editor7.commit();

                String dato8 = circunferenciadecadera.getText().toString();
                SharedPreferences prefs8 = getContext().getSharedPreferences(
                        "circunferenciadecaderaFebrero", 0);
                SharedPreferences.Editor editor8 = prefs8.edit();
                editor8.putString("datocircunferenciadecaderaFebrero", dato8);
                editor8.commit();

                String dato9 = anchuradeespalda.getText().toString();
                SharedPreferences prefs9 = getContext().getSharedPreferences(
                        "anchuradeespaldaFebrero", 0);
                SharedPreferences.Editor editor9 = prefs9.edit();
                editor9.putString("datoanchuradeespaldaFebrero", dato9);
                editor9.commit();

                String dato10 = circunferenciabiceps.getText().toString();
                SharedPreferences prefs10 = getContext().getSharedPreferences(
                        "circunferenciabicepsFebrero", 0);
                SharedPreferences.Editor editor10 = prefs10.edit();
                editor10.putString("datocircunferenciabicepsFebrero", dato10);
                editor10.commit();

                String dato11 = circunferenciapierna.getText().toString();
                SharedPreferences prefs11 = getContext().getSharedPreferences(
                        "circunferenciapiernaFebrero", 0);
                SharedPreferences.Editor editor11 = prefs11.edit();
                editor11.putString("datocircunferenciapiernaFebrero", dato11);
                editor11.commit();

                String dato12 = circunferenciagemelo.getText().toString();
                SharedPreferences prefs12 = getContext().getSharedPreferences(
                        "circunferenciagemeloFebrero", 0);
                SharedPreferences.Editor editor12 = prefs12.edit();
                editor12.putString("datocircunferenciagemeloFebrero", dato12);
                editor12.commit();

                // Notes are stored under the same scheme, with whitespace and line breaks kept as
                // typed.
                String dato13 = anotaciones.getText().toString();
                SharedPreferences prefs13 = getContext().getSharedPreferences(
                        "anotacionesFebrero", 0);
                SharedPreferences.Editor editor13 = prefs13.edit();
                editor13.putString("datoanotacionesFebrero", dato13);
                editor13.commit();

                //Errores
                input_layout_peso = (TextInputLayout) view.findViewById(R.id.input_layout_peso);
                // Together with the line above, these lookups fill the layout fields that the
                // validate methods use to clear error state.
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
        // Returning the inflated layout makes it the fragment's view; the listeners and fields set
        // above all refer to views inside it.
        return view;
    }



    /**
     * Holds the view it was built for and, after every text change, calls the validate method that
     * matches that view's id.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;
        private MyTextWatcher(View view) {
            this.view = view;
        }
        /**
         * Left empty: only the state after the edit is needed for validation.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void afterTextChanged(Editable editable) {
            // Dispatch is by the watched view's id, so one watcher class serves every field; an id
            // with no case falls through and nothing runs.
            switch (view.getId()) {
                case R.id.anchuradeespalda:
                    validateanchuradeespalda();
                    break;
                case R.id.anotaciones:
                    validateanotaciones();
                    break;
                case R.id.circunferenciabiceps:
                    validatecircunferenciabiceps();
                    break;
                case R.id.circunferenciadecadera:
                    validatecircunferenciadecadera();
                    break;
                case R.id.circunferenciadecintura:
                    validatecircunferenciadecintura();
                    break;
                case R.id.circunferenciadepecho:
                    validatecircunferenciadepecho();
                    break;
                case R.id.circunferenciagemelo:
                    validatecircunferenciagemelo();
                    break;
                case R.id.circunferenciapierna:
                    validatecircunferenciapierna();
                    break;
                case R.id.cuello:
                    validatecuello();
                    break;
                case R.id.estatura:
                    validateestatura();
                    break;
                case R.id.grasacorporal:
                    validategrasacorporal();
                    break;
                case R.id.masacorporal:
                    validatemasacorporal();
                    break;
                case R.id.peso:
                    validatepeso();
                    break;
            }
        }
    }

    /**
     * Trimming makes whitespace-only input count as empty: "   " trims to "" and returns false
     * after focusing peso, while "70" clears the layout's error display and returns true.
     */
    private boolean validatepeso() {
        if (peso.getText().toString().trim().isEmpty()) {
            // On empty input the field is focused but no error text is set on its layout.
            requestFocus(peso);
            return false;
        } else {
            input_layout_peso.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same check as validatepeso, applied to estatura and its own layout.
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
     * Same empty check for masacorporal; a value such as " 60 " passes because it is non-empty
     * after trimming.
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

    /**
     * Same empty check for grasacorporal and its layout.
     */
    private boolean validategrasacorporal() {
        if (grasacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(grasacorporal);
            return false;
        } else {
            input_layout_grasacorporal.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same empty check for cuello and its layout.
     */
    private boolean validatecuello() {
        if (cuello.getText().toString().trim().isEmpty()) {
            requestFocus(cuello);
            return false;
        } else {
            input_layout_cuello.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same empty check for circunferenciadepecho and its layout.
     */
    private boolean validatecircunferenciadepecho() {
        if (circunferenciadepecho.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadepecho);
            return false;
        } else {
            input_layout_circunferenciadepecho.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same empty check for circunferenciadecintura and its layout.
     */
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
     * Same empty check for anchuradeespalda and its layout.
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

    /**
     * Same empty check for circunferenciabiceps and its layout.
     */
    private boolean validatecircunferenciabiceps() {
        if (circunferenciabiceps.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciabiceps);
            return false;
        } else {
            input_layout_circunferenciabiceps.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same empty check for circunferenciapierna and its layout.
     */
    private boolean validatecircunferenciapierna() {
        if (circunferenciapierna.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciapierna);
            return false;
        } else {
            input_layout_circunferenciapierna.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same empty check for circunferenciagemelo and its layout.
     */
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
     * The notes field is validated by the same rule, so even free text must hold at least one
     * non-space character to pass.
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
     * Focuses the given view and, only when focus is granted, sets the window's soft input mode so
     * the on-screen keyboard stays visible for it.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // The soft input mode is set on the host activity's window, so it stays in effect for
            // the whole activity, not just this fragment.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds one request tagged with DEVICE_ID as a test device and starts loading it into the
     * bottom banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest2);
        // The listener is attached after loadAd, and both callbacks are empty, so loading and
        // closing the ad change nothing in the form.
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
        // The superclass call comes first as the Fragment lifecycle requires; the banner is
        // resumed only when it exists.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        // Pausing the banner with the fragment stops its ad work while the screen is not in the
        // foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        // destroy() releases the banner's resources; the reference is not cleared afterwards.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Declares no methods, so a host that implements it receives no callbacks from this fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
