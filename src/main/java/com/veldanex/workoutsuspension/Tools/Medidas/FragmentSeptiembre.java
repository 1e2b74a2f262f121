/*
 * Shows a body-measurement form for one month and keeps it on the device. onCreateView inflates
 * the layout, starts the bottom banner ad, binds thirteen EditText fields and fills each from its
 * own SharedPreferences file and key. The floating button writes the current text of every field
 * back to the same file and key pairs, so the load block and the save block must name identical
 * pairs or saved data will not reappear. The validate helpers check one field for blank text and
 * move focus to it, and MyTextWatcher picks the helper by the id of the field it was built for.
 * The banner's lifecycle follows the fragment through onResume, onPause and onDestroy.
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

/**
 * Each measurement lives in a separate preferences file named after the field plus "Septiembre",
 * under the key "dato" plus the same name; for example, the weight field uses file
 * "pesoSeptiembre" and key "datopesoSeptiembre".
 */
public class FragmentSeptiembre extends Fragment {
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so the device with this id
     * is served test ads instead of live ones.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Bound in onCreateView and then read by the save listener, the validate helpers and
     * MyTextWatcher, so none of those may run before onCreateView has finished.
     */
    EditText peso, estatura,
            masacorporal, grasacorporal, cuello, circunferenciadepecho, circunferenciadecintura,
    circunferenciadecadera, anchuradeespalda, circunferenciabiceps, circunferenciapierna, circunferenciagemelo,
    anotaciones;
    FloatingActionButton guardar;
    private AdView mBottomBanner;
    /**
     * Assigned only inside the save click handler, yet read by the validate helpers through
     * setErrorEnabled.
     */
    private TextInputLayout input_layout_peso, input_layout_estatura,
            input_layout_masacorporal, input_layout_grasacorporal, input_layout_cuello,
            input_layout_circunferenciadepecho, input_layout_circunferenciadecintura,
            input_layout_circunferenciadecadera, input_layout_anchuradeespalda,
            input_layout_circunferenciabiceps, input_layout_circunferenciapierna,
            input_layout_circunferenciagemelo, input_layout_anotaciones;

    /**
     * The framework recreates fragments through this no-argument constructor when restoring state,
     * so any setup data must come through arguments or the view code, not constructor parameters.
     */
    public FragmentSeptiembre() {
        // Required empty public constructor
    }

    /**
     * Builds the view, loads stored values into it and wires the save button; inflating with
     * attachToRoot false leaves attaching the view to the fragment manager.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view= inflater.inflate(R.layout.fragment_medidas, container, false);
        // Banner
        mBottomBanner = (AdView) view.findViewById(R.id.av_bottom_banner);
        // Must follow the findViewById for mBottomBanner, because setUpBottomBanner calls loadAd
        // and setAdListener on that field.
        setUpBottomBanner();

        guardar= (FloatingActionButton) view.findViewById(R.id.guardar);
        peso= (EditText) view.findViewById(R.id.peso);
        estatura= (EditText) view.findViewById(R.id.estatura);
        masacorporal= (EditText) view.findViewById(R.id.masacorporal);
        grasacorporal= (EditText) view.findViewById(R.id.grasacorporal);
        cuello= (EditText) view.findViewById(R.id.cuello);
        circunferenciadepecho= (EditText) view.findViewById(R.id.circunferenciadepecho);
        circunferenciadecintura= (EditText) view.findViewById(R.id.circunferenciadecintura);
        circunferenciadecadera= (EditText) view.findViewById(R.id.circunferenciadecadera);
        anchuradeespalda= (EditText) view.findViewById(R.id.anchuradeespalda);
        circunferenciabiceps= (EditText) view.findViewById(R.id.circunferenciabiceps);
        circunferenciapierna= (EditText) view.findViewById(R.id.circunferenciapierna);
        circunferenciagemelo= (EditText) view.findViewById(R.id.circunferenciagemelo);
        anotaciones= (EditText) view.findViewById(R.id.anotaciones);

        // Mode 0 is Context.MODE_PRIVATE; the default "" means a month with nothing saved yet
        // shows empty fields rather than failing. getActivity() is attached while onCreateView
        // runs, which these reads rely on.
        SharedPreferences sh1 = getActivity().getSharedPreferences("pesoSeptiembre", 0);
        peso.setText(sh1.getString("datopesoSeptiembre",""));
        SharedPreferences sh2 = getActivity().getSharedPreferences("estaturaSeptiembre", 0);
        estatura.setText(sh2.getString("datoestaturaSeptiembre",""));
        SharedPreferences sh3 = getActivity().getSharedPreferences("masacorporalSeptiembre", 0);
        masacorporal.setText(sh3.getString("datomasacorporalSeptiembre",""));
        SharedPreferences sh4 = getActivity().getSharedPreferences("grasacorporalSeptiembre", 0);
        grasacorporal.setText(sh4.getString("datograsacorporalSeptiembre",""));
        SharedPreferences sh5 = getActivity().getSharedPreferences("cuelloSeptiembre", 0);
        cuello.setText(sh5.getString("datocuelloSeptiembre",""));
        SharedPreferences sh6 = getActivity().getSharedPreferences("circunferenciadepechoSeptiembre", 0);
        circunferenciadepecho.setText(sh6.getString("datocircunferenciadepechoSeptiembre",""));
        SharedPreferences sh7 = getActivity().getSharedPreferences("circunferenciadecinturaSeptiembre", 0);
        circunferenciadecintura.setText(sh7.getString("datocircunferenciadecinturaSeptiembre",""));
        SharedPreferences sh8 = getActivity().getSharedPreferences("circunferenciadecaderaSeptiembre", 0);
        circunferenciadecadera.setText(sh8.getString("datocircunferenciadecaderaSeptiembre",""));
        SharedPreferences sh9 = getActivity().getSharedPreferences("anchuradeespaldaSeptiembre", 0);
        anchuradeespalda.setText(sh9.getString("datoanchuradeespaldaSeptiembre",""));
        SharedPreferences sh10 = getActivity().getSharedPreferences("circunferenciabicepsSeptiembre", 0);
        circunferenciabiceps.setText(sh10.getString("datocircunferenciabicepsSeptiembre",""));
        SharedPreferences sh11 = getActivity().getSharedPreferences("circunferenciapiernaSeptiembre", 0);
        circunferenciapierna.setText(sh11.getString("datocircunferenciapiernaSeptiembre",""));
        SharedPreferences sh12 = getActivity().getSharedPreferences("circunferenciagemeloSeptiembre", 0);
        circunferenciagemelo.setText(sh12.getString("datocircunferenciagemeloSeptiembre",""));
        SharedPreferences sh13 = getActivity().getSharedPreferences("anotacionesSeptiembre", 0);
        // Each setText here happens before any watcher could be added, so restoring stored text
        // does not by itself trigger field validation.
        anotaciones.setText(sh13.getString("datoanotacionesSeptiembre",""));


        // Saving happens only on this button; typing alone does not persist anything, so text
        // entered and left without pressing it is not written.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation appears before any of the writes below run, and no commit
                // result is checked, so the message does not depend on whether the data reached
                // storage.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();

                // The raw text is stored as typed, without trimming, parsing or validation; a
                // blank field stores "" and a value like " 72,5 " comes back on the next load
                // exactly as " 72,5 ".
                String dato_para_guargar= peso.getText().toString();
                SharedPreferences.Editor editor = getContext().getSharedPreferences("pesoSeptiembre", 0).edit();
                editor.putString("datopesoSeptiembre", dato_para_guargar);
                // commit writes synchronously on the UI thread and returns only after the file is
                // updated; with one file per field, one press performs thirteen separate disk
                // writes.
                editor.commit();

                // Same read, edit, put and commit sequence as for weight, repeated for each
                // remaining field with that field's own file and key.
                String dato_para_guargar1= estatura.getText().toString();
                SharedPreferences.Editor editor1 = getContext().getSharedPreferences("estaturaSeptiembre", 0).edit();
                editor1.putString("datoestaturaSeptiembre", dato_para_guargar1);
                editor1.commit();

                String dato_para_guargar2= masacorporal.getText().toString();
                SharedPreferences.Editor editor2 = getContext().getSharedPreferences("masacorporalSeptiembre", 0).edit();
                editor2.putString("datomasacorporalSeptiembre", dato_para_guargar2);
                editor2.commit();

                String dato_para_guargar3= grasacorporal.getText().toString();
                SharedPreferences.Editor editor3 = getContext().getSharedPreferences("grasacorporalSeptiembre", 0).edit();
                editor3.putString("datograsacorporalSeptiembre", dato_para_guargar3);
                editor3.commit();

                String dato_para_guargar4= cuello.getText().toString();
                SharedPreferences.Editor editor4 = getContext().getSharedPreferences("cuelloSeptiembre", 0).edit();
                editor4.putString("datocuelloSeptiembre", dato_para_guargar4);
                editor4.commit();

                String dato_para_guargar5= circunferenciadepecho.getText().toString();
                SharedPreferences.Editor editor5 = getContext().getSharedPreferences("circunferenciadepechoSeptiembre", 0).edit();
                editor5.putString("datocircunferenciadepechoSeptiembre", dato_para_guargar5);
                editor5.commit();

                String dato_para_guargar6= circunferenciadecintura.getText().toString();
                SharedPreferences.Editor editor6 = getContext().getSharedPreferences("circunferenciadecinturaSeptiembre", 0).edit();
                editor6.putString("datocircunferenciadecinturaSeptiembre", dato_para_guargar6);
                editor6.commit();

                String dato_para_guargar7= circunferenciadecadera.getText().toString();
                SharedPreferences.Editor editor7 = getContext().getSharedPreferences("circunferenciadecaderaSeptiembre", 0).edit();
                editor7.putString("datocircunferenciadecaderaSeptiembre", dato_para_guargar7);
                editor7.commit();

                String dato_para_guargar8= anchuradeespalda.getText().toString();
                SharedPreferences.Editor editor8 = getContext().getSharedPreferences("anchuradeespaldaSeptiembre", 0).edit();
                editor8.putString("datoanchuradeespaldaSeptiembre", dato_para_guargar8);
                editor8.commit();

                String dato_para_guargar9= circunferenciabiceps.getText().toString();
                SharedPreferences.Editor editor9 = getContext().getSharedPreferences("circunferenciabicepsSeptiembre", 0).edit();
                editor9.putString("datocircunferenciabicepsSeptiembre", dato_para_guargar9);
                editor9.commit();

                String dato_para_guargar10= circunferenciapierna.getText().toString();
                SharedPreferences.Editor editor10 = getContext().getSharedPreferences("circunferenciapiernaSeptiembre", 0).edit();
                editor10.putString("datocircunferenciapiernaSeptiembre", dato_para_guargar10);
                editor10.commit();

                String dato_para_guargar11= circunferenciagemelo.getText().toString();
                SharedPreferences.Editor editor11 = getContext().getSharedPreferences("circunferenciagemeloSeptiembre", 0).edit();
                editor11.putString("datocircunferenciagemeloSeptiembre", dato_para_guargar11);
                editor11.commit();

                String dato_para_guargar12= anotaciones.getText().toString();
                SharedPreferences.Editor editor12 = getContext().getSharedPreferences("anotacionesSeptiembre", 0).edit();
                editor12.putString("datoanotacionesSeptiembre", dato_para_guargar12);
                // The notes field is the last one written; adding a new measurement means adding a
                // matching block here and a matching load line in onCreateView with the same file
                // and key strings.
                editor12.commit();

                // Inside this listener, view is the clicked view passed to onClick, which hides
                // the inflated layout of the same name from the enclosing method.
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

        return view;
    }

    /**
     * Trims before testing, so text of only spaces, like "   ", counts as empty and returns false
     * after moving focus; any other text clears the error state on the wrapping layout and returns
     * true. The empty path never sets an error message, it only refocuses.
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
     * Same blank check, focus move and error clearing as validatepeso, applied to the height field
     * and its layout.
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
     * Same pattern for the body-mass field; each helper touches only its own EditText and
     * TextInputLayout pair.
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
     * Same pattern for the body-fat field.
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
     * Same pattern for the neck field.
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
     * Same pattern for the chest field.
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
     * Same pattern for the waist field.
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
     * Same pattern for the back-width field.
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
     * Same pattern for the biceps field.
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
     * Same pattern for the leg field.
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
     * Same pattern for the calf field.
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
     * Same pattern applied to the free-text notes, so blank notes also report false through this
     * helper.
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
     * Forces the soft keyboard to show only when the view actually accepted focus; if requestFocus
     * returns false, for example for a view that is not focusable, the window's input mode is left
     * as it was. Needs an attached activity for getWindow().
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * A TextWatcher callback receives only the Editable, not the view it belongs to, so each
     * watcher keeps the field it was created for and uses that field's id to choose the matching
     * validate helper.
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

        /**
         * Runs after every edit to the watched field; the helper's boolean result is dropped, so
         * the only effects are the focus move or the error clearing done inside the helper.
         */
        public void afterTextChanged(Editable editable) {
            // Ids not listed here fall through the switch and do nothing, so a new field needs
            // both a case here and its own validate helper.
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
     * Builds one ad request with the test device registered, starts loading it into the bottom
     * banner and attaches a listener whose callbacks are empty, so load and close events change
     * nothing in this fragment.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
     * Resumes the banner after the fragment resumes; the null check covers the case where the
     * banner was never bound by onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the fragment is not in the foreground, matching the resume call
     * above.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the fragment is destroyed; after this the AdView must not be
     * resumed or reloaded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    public interface OnFragmentInteractionListener {
    }
}
