/*
 * Shows a form of thirteen text fields for body measurements and notes, fills each one from its
 * own SharedPreferences file when the view is created, and writes every field back when the save
 * button is tapped. Each field uses a preferences file named after the field plus the suffix
 * "Agosto", with a key that adds the prefix "dato", and the load and save code must use the same
 * pair for a value to come back. A bottom banner ad is requested while the view is built, and its
 * pause, resume and destroy follow the fragment lifecycle. Helper methods check that a field is
 * not blank, and an inner TextWatcher picks which helper to run from the edited view's id.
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
 * Holds the form fields, the ad banner and the input layouts as instance state shared between
 * onCreateView, the save click handler and the validate methods.
 */
public class FragmentAgosto extends Fragment {

    /**
     * Passed to addTestDevice in setUpBottomBanner as the device to treat as a test device for ad
     * requests.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    /**
     * Assigned in onCreateView and read by the save handler and the validate methods, so none of
     * them can run before the view has been created.
     */
    EditText peso, estatura, masacorporal, grasacorporal, cuello, circunferenciadepecho, circunferenciadecintura, circunferenciadecadera, anchuradeespalda, circunferenciabiceps, circunferenciapierna, circunferenciagemelo, anotaciones;
    FloatingActionButton guardar;
    /**
     * These are assigned only inside the save button's click handler and are read by the validate
     * methods when a field is non-blank.
     */
    private TextInputLayout input_layout_peso, input_layout_estatura, input_layout_masacorporal, input_layout_grasacorporal, input_layout_cuello, input_layout_circunferenciadepecho, input_layout_circunferenciadecintura, input_layout_circunferenciadecadera, input_layout_anchuradeespalda, input_layout_circunferenciabiceps, input_layout_circunferenciapierna, input_layout_circunferenciagemelo, input_layout_anotaciones;

    /**
     * Stays null until onCreateView runs, which is why each lifecycle override checks it before
     * use.
     */
    private AdView mBottomBanner;

    /**
     * Fragments are recreated by the framework through a no-argument constructor, so state comes
     * from preferences rather than constructor arguments.
     */
    public FragmentAgosto() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_medidas, container, false);

        // The banner must be found before setUpBottomBanner runs, since that method calls loadAd
        // on this field.
        mBottomBanner = (AdView) view.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        guardar = (FloatingActionButton) view.findViewById(R.id.guardar);

        // Each lookup relies on the id existing in fragment_medidas; a missing id gives null and
        // the setText calls below would fail.
        peso=(EditText) view.findViewById(R.id.peso);
        estatura=(EditText) view.findViewById(R.id.estatura);
        masacorporal=(EditText) view.findViewById(R.id.masacorporal);
        grasacorporal=(EditText) view.findViewById(R.id.grasacorporal);
        cuello=(EditText) view.findViewById(R.id.cuello);
        circunferenciadepecho=(EditText) view.findViewById(R.id.circunferenciadepecho);
        circunferenciadecintura=(EditText) view.findViewById(R.id.circunferenciadecintura);
        circunferenciadecadera=(EditText) view.findViewById(R.id.circunferenciadecadera);
        anchuradeespalda=(EditText) view.findViewById(R.id.anchuradeespalda);
        circunferenciabiceps=(EditText) view.findViewById(R.id.circunferenciabiceps);
        circunferenciapierna=(EditText) view.findViewById(R.id.circunferenciapierna);
        circunferenciagemelo=(EditText) view.findViewById(R.id.circunferenciagemelo);
        anotaciones=(EditText) view.findViewById(R.id.anotaciones);

        // Loading uses an empty string as the default, so a field that was never saved shows blank
        // instead of a placeholder value. getActivity() is used here while the fragment is
        // attached during view creation.
        SharedPreferences settings = getActivity().getSharedPreferences("pesoAgosto", Context.MODE_PRIVATE);
        // The stored text is put back exactly as it was typed, with no parsing or formatting.
        peso.setText (settings.getString("datopesoAgosto", ""));

        SharedPreferences settings2 = getActivity().getSharedPreferences("estaturaAgosto", Context.MODE_PRIVATE);
        estatura.setText (settings2.getString("datoestaturaAgosto", ""));

        SharedPreferences settings3 = getActivity().getSharedPreferences("masacorporalAgosto", Context.MODE_PRIVATE);
        masacorporal.setText (settings3.getString("datomasacorporalAgosto", ""));

        SharedPreferences settings4 = getActivity().getSharedPreferences("grasacorporalAgosto", Context.MODE_PRIVATE);
        grasacorporal.setText (settings4.getString("datograsacorporalAgosto", ""));

        SharedPreferences settings5 = getActivity().getSharedPreferences("cuelloAgosto", Context.MODE_PRIVATE);
        cuello.setText (settings5.getString("datocuelloAgosto", ""));

        SharedPreferences settings6 = getActivity().getSharedPreferences("circunferenciadepechoAgosto", Context.MODE_PRIVATE);
        circunferenciadepecho.setText (settings6.getString("datocircunferenciadepechoAgosto", ""));

        SharedPreferences settings7 = getActivity().getSharedPreferences("circunferenciadecinturaAgosto", Context.MODE_PRIVATE);
        circunferenciadecintura.setText (settings7.getString("datocircunferenciadecinturaAgosto", ""));

        SharedPreferences settings8 = getActivity().getSharedPreferences("circunferenciadecaderaAgosto", Context.MODE_PRIVATE);
        circunferenciadecadera.setText (settings8.getString("datocircunferenciadecaderaAgosto", ""));

        SharedPreferences settings9 = getActivity().getSharedPreferences("anchuradeespaldaAgosto", Context.MODE_PRIVATE);
        anchuradeespalda.setText (settings9.getString("datoanchuradeespaldaAgosto", ""));

        SharedPreferences settings10 = getActivity().getSharedPreferences("circunferenciabicepsAgosto", Context.MODE_PRIVATE);
        circunferenciabiceps.setText (settings10.getString("datocircunferenciabicepsAgosto", ""));

        SharedPreferences settings11 = getActivity().getSharedPreferences("circunferenciapiernaAgosto", Context.MODE_PRIVATE);
        circunferenciapierna.setText (settings11.getString("datocircunferenciapiernaAgosto", ""));

        SharedPreferences settings12 = getActivity().getSharedPreferences("circunferenciagemeloAgosto", Context.MODE_PRIVATE);
        circunferenciagemelo.setText (settings12.getString("datocircunferenciagemeloAgosto", ""));

        SharedPreferences settings13 = getActivity().getSharedPreferences("anotacionesAgosto", Context.MODE_PRIVATE);
        anotaciones.setText (settings13.getString("datoanotacionesAgosto", ""));

        // All thirteen writes happen in one click, in the same field order as the loads above.
        guardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The toast is shown before any value is written, so it appears regardless of how
                // the commits below turn out.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();
                // The raw text is stored as a string with no parsing, so "72.5", "72,5" or a blank
                // field are all saved exactly as typed, a blank field as an empty string.
                String datopeso =peso.getText().toString();
                // This file and key pair must match the pair read in onCreateView, otherwise the
                // saved value would not be shown the next time the view is created.
                SharedPreferences settings = getContext().getSharedPreferences("pesoAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("datopesoAgosto",datopeso);
                // commit writes synchronously and returns a success flag that is not checked here;
                // each field gets its own editor and its own write.
                editor.commit();

                String datoestatura =estatura.getText().toString();
                SharedPreferences settings2 = getContext().getSharedPreferences("estaturaAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = settings2.edit();
                editor2.putString("datoestaturaAgosto",datoestatura);
                // Same pattern as the weight field: a fresh editor on the file named for this
                // field, one putString, one synchronous commit.
                editor2.commit();

                String datomasacorporal =masacorporal.getText().toString();
                SharedPreferences settings3 = getContext().getSharedPreferences("masacorporalAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor3 = settings3.edit();
                editor3.putString("datomasacorporalAgosto",datomasacorporal);
                editor3.commit();

                String datograsacorporal =grasacorporal.getText().toString();
                SharedPreferences settings4 = getContext().getSharedPreferences("grasacorporalAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor4 = settings4.edit();
                editor4.putString("datograsacorporalAgosto",datograsacorporal);
                editor4.commit();

                String datocuello =cuello.getText().toString();
                SharedPreferences settings5 = getContext().getSharedPreferences("cuelloAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor5 = settings5.edit();
                editor5.putString("datocuelloAgosto",datocuello);
                editor5.commit();

                String datocircunferenciadepecho =circunferenciadepecho.getText().toString();
                SharedPreferences settings6 = getContext().getSharedPreferences("circunferenciadepechoAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor6 = settings6.edit();
                editor6.putString("datocircunferenciadepechoAgosto",datocircunferenciadepecho);
                editor6.commit();

                String datocircunferenciadecintura =circunferenciadecintura.getText().toString();
                SharedPreferences settings7 = getContext().getSharedPreferences("circunferenciadecinturaAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor7 = settings7.edit();
                editor7.putString("datocircunferenciadecinturaAgosto",datocircunferenciadecintura);
                editor7.commit();

                String datocircunferenciadecadera =circunferenciadecadera.getText().toString();
                SharedPreferences settings8 = getContext().getSharedPreferences("circunferenciadecaderaAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor8 = settings8.edit();
                editor8.putString("datocircunferenciadecaderaAgosto",datocircunferenciadecadera);
                editor8.commit();

                String datoanchuradeespalda =anchuradeespalda.getText().toString();
                SharedPreferences settings9 = getContext().getSharedPreferences("anchuradeespaldaAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor9 = settings9.edit();
                editor9.putString("datoanchuradeespaldaAgosto",datoanchuradeespalda);
                editor9.commit();

                String datocircunferenciabiceps =circunferenciabiceps.getText().toString();
                SharedPreferences settings10 = getContext().getSharedPreferences("circunferenciabicepsAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor10 = settings10.edit();
                editor10.putString("datocircunferenciabicepsAgosto",datocircunferenciabiceps);
                editor10.commit();

                String datocircunferenciapierna =circunferenciapierna.getText().toString();
                SharedPreferences settings11 = getContext().getSharedPreferences("circunferenciapiernaAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor11 = settings11.edit();
                editor11.putString("datocircunferenciapiernaAgosto",datocircunferenciapierna);
                editor11.commit();

                String datocircunferenciagemelo =circunferenciagemelo.getText().toString();
                SharedPreferences settings12 = getContext().getSharedPreferences("circunferenciagemeloAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor12 = settings12.edit();
                editor12.putString("datocircunferenciagemeloAgosto",datocircunferenciagemelo);
                editor12.commit();

                String datoanotaciones =anotaciones.getText().toString();
                SharedPreferences settings13 = getContext().getSharedPreferences("anotacionesAgosto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor13 = settings13.edit();
                editor13.putString("datoanotacionesAgosto",datoanotaciones);
                // After this commit every field has been stored, and later edits are kept only if
                // the button is tapped again.
                editor13.commit();

                // Each TextInputLayout is looked up starting from v, the clicked view, and stored
                // in the fields that the validate methods read.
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
        // The inflated view is returned so the framework can attach it, with the text already
        // filled from preferences.
        return view;
    }

    /**
     * trim makes a field holding only spaces count as empty, so "  " returns false and moves focus
     * to the field. Non-blank text clears the layout's error state; this method never sets an
     * error itself.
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
     * Same rule as validatepeso: blank after trimming gives false plus a focus request, otherwise
     * the layout's error is cleared and true is returned.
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
    /**
     * Same blank check applied to the chest field; a value such as "95" passes and clears any
     * error shown on its layout.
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
        if (circunferenciadecadera.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadecadera);
            return false;
        } else {
            input_layout_circunferenciadecadera.setErrorEnabled(false);
        }

        return true;
    }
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
     * The notes field gets the same non-blank rule as the numeric fields, so even a free-text note
     * made only of spaces fails.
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
     * The soft keyboard mode is changed only when requestFocus returns true, so the window is left
     * alone if the view cannot take focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the window to show the keyboard, so the user
            // can type straight into the field that failed the check.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                    SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Keeps the view it was created for, so one watcher class can serve every field and choose its
     * check from that view's id.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        /**
         * The view passed in decides which validate method afterTextChanged runs.
         */
        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * TextWatcher requires all three callbacks; only afterTextChanged does any work here.
         */
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Runs after the edit has been applied, so the validate method sees the text as it now is.
         */
        public void afterTextChanged(Editable editable) {
            // Each case maps an EditText id to its own check; an id not listed falls through the
            // switch and nothing runs.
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
     * Declares no methods, so an implementing class takes on no obligations.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * The request is built once per view creation and loaded straight into the banner found in
     * onCreateView.
     */
    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;

        // addTestDevice marks the configured device as a test device when the request is built.
        AdRequest adBottomRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        mBottomBanner.loadAd(adBottomRequest);
        // The listener is set after loadAd; both callbacks have empty bodies, so load and close
        // events cause no action here.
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
        // The superclass call comes first, as the Fragment lifecycle requires, before the banner
        // is resumed.
        super.onResume();
        // The null check covers the case where the view was never created and no banner was found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner alongside the fragment stops its ad activity while the fragment is
        // not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        // destroy releases the banner's resources; the null check again covers a fragment whose
        // view was never created.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
