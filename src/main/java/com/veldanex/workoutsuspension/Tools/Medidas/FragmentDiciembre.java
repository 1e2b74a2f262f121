/*
 * Keeps thirteen body-measurement text fields for one month. Each field is loaded from its own
 * SharedPreferences file when the view is built, and all of them are written back when the save
 * button is pressed. Each field is tied to a pair of names, a preferences file "<field>Diciembre"
 * and a key "dato<field>Diciembre". The loading code and the click handler must use the same pair,
 * so renaming one side orphans the saved value. A bottom banner ad is loaded during view creation,
 * and its lifecycle follows the fragment's onResume, onPause and onDestroy. Per-field validators
 * check for blank text and move focus; a TextWatcher inner class picks the validator by view id.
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
 * Fragment showing the measurement form for one month and storing its entries in app-private
 * preferences, one file per field.
 */
public class FragmentDiciembre extends Fragment {
    /**
     * Ads final variable
     */

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Banner view from the inflated layout; it stays null until onCreateView runs, which is why
     * each lifecycle override below checks it first.
     */
    private AdView mBottomBanner;
    /**
     * End Ads final variable
     */

    private TextInputLayout input_layout_peso,
            input_layout_estatura,
            input_layout_masacorporal,
            input_layout_grasacorporal,
            input_layout_cuello,
            input_layout_circunferenciadepecho,
            input_layout_circunferenciadecintura,
            input_layout_circunferenciadecadera,
            input_layout_anchuradeespalda,
            input_layout_circunferenciabiceps,
            input_layout_circunferenciapierna,
            input_layout_circunferenciagemelo,
            input_layout_anotaciones;

    /**
     * Save button; its listener in onCreateView writes every field to preferences.
     */
    FloatingActionButton guardar;
    /**
     * Bound once in onCreateView. The loading code, the click handler and the validators all read
     * these same references, so they must be assigned before any of them run.
     */
    EditText peso, estatura, masacorporal, grasacorporal, cuello, circunferenciadepecho,
            circunferenciadecintura, circunferenciadecadera, anchuradeespalda, circunferenciabiceps,
            circunferenciapierna, circunferenciagemelo, anotaciones;

    /**
     * Fragments keep a public no-argument constructor because the framework re-creates them by
     * reflection when restoring state; arguments would have to go through a Bundle instead.
     */
    public FragmentDiciembre() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would attach it twice.
        final View view = inflater.inflate(R.layout.fragment_medidas, container, false);

        // The banner field must be set before setUpBottomBanner, which calls loadAd on it
        // directly.
        mBottomBanner = view.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Each lookup relies on the ids existing in fragment_medidas; a missing id leaves the
        // field null, and the setText calls below would then throw.
        guardar = view.findViewById(R.id.guardar);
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

        // Each measurement lives in its own private preferences file under a single key, and the
        // default "" leaves the field blank before anything is saved. For example, if weight was
        // saved as "72.5", the file pesoDiciembre holds datopesoDiciembre = "72.5" and the peso
        // field shows that text.
        SharedPreferences pesoDiciembre = getActivity().getSharedPreferences("pesoDiciembre", Context.MODE_PRIVATE);
        String datopesoDiciembre = pesoDiciembre.getString("datopesoDiciembre", "");
        peso.setText(datopesoDiciembre);
        // Same file and key pattern as the weight field; only the field name changes.
        SharedPreferences estaturaDiciembre = getActivity().getSharedPreferences("estaturaDiciembre", Context.MODE_PRIVATE);
        String datoestaturaDiciembre = estaturaDiciembre.getString("datoestaturaDiciembre", "");
        estatura.setText(datoestaturaDiciembre);
        SharedPreferences masacorporalDiciembre = getActivity().getSharedPreferences("masacorporalDiciembre", Context.MODE_PRIVATE);
        String datomasacorporalDiciembre = masacorporalDiciembre.getString("datomasacorporalDiciembre", "");
        masacorporal.setText(datomasacorporalDiciembre);
        SharedPreferences grasacorporalDiciembre = getActivity().getSharedPreferences("grasacorporalDiciembre", Context.MODE_PRIVATE);
        String datograsacorporalDiciembre = grasacorporalDiciembre.getString("datograsacorporalDiciembre", "");
        grasacorporal.setText(datograsacorporalDiciembre);
        SharedPreferences cuelloDiciembre = getActivity().getSharedPreferences("cuelloDiciembre", Context.MODE_PRIVATE);
        String datocuelloDiciembre = cuelloDiciembre.getString("datocuelloDiciembre", "");
        cuello.setText(datocuelloDiciembre);
        SharedPreferences circunferenciadepechoDiciembre = getActivity().getSharedPreferences("circunferenciadepechoDiciembre", Context.MODE_PRIVATE);
        String datocircunferenciadepechoDiciembre = circunferenciadepechoDiciembre.getString("datocircunferenciadepechoDiciembre", "");
        circunferenciadepecho.setText(datocircunferenciadepechoDiciembre);
        SharedPreferences circunferenciadecinturaDiciembre = getActivity().getSharedPreferences("circunferenciadecinturaDiciembre", Context.MODE_PRIVATE);
        String datocircunferenciadecinturaDiciembre = circunferenciadecinturaDiciembre.getString("datocircunferenciadecinturaDiciembre", "");
        circunferenciadecintura.setText(datocircunferenciadecinturaDiciembre);
        SharedPreferences circunferenciadecaderaDiciembre = getActivity().getSharedPreferences("circunferenciadecaderaDiciembre", Context.MODE_PRIVATE);
        String datocircunferenciadecaderaDiciembre = circunferenciadecaderaDiciembre.getString("datocircunferenciadecaderaDiciembre", "");
        circunferenciadecadera.setText(datocircunferenciadecaderaDiciembre);
        SharedPreferences anchuradeespaldaDiciembre = getActivity().getSharedPreferences("anchuradeespaldaDiciembre", Context.MODE_PRIVATE);
        String datoanchuradeespaldaDiciembre = anchuradeespaldaDiciembre.getString("datoanchuradeespaldaDiciembre", "");
        anchuradeespalda.setText(datoanchuradeespaldaDiciembre);
        SharedPreferences circunferenciabicepsDiciembre = getActivity().getSharedPreferences("circunferenciabicepsDiciembre", Context.MODE_PRIVATE);
        String datocircunferenciabicepsDiciembre = circunferenciabicepsDiciembre.getString("datocircunferenciabicepsDiciembre", "");
        circunferenciabiceps.setText(datocircunferenciabicepsDiciembre);
        SharedPreferences circunferenciapiernaDiciembre = getActivity().getSharedPreferences("circunferenciapiernaDiciembre", Context.MODE_PRIVATE);
        String datocircunferenciapiernaDiciembre = circunferenciapiernaDiciembre.getString("datocircunferenciapiernaDiciembre", "");
        circunferenciapierna.setText(datocircunferenciapiernaDiciembre);
        SharedPreferences circunferenciagemeloDiciembre = getActivity().getSharedPreferences("circunferenciagemeloDiciembre", Context.MODE_PRIVATE);
        String datocircunferenciagemeloDiciembre = circunferenciagemeloDiciembre.getString("datocircunferenciagemeloDiciembre", "");
        circunferenciagemelo.setText(datocircunferenciagemeloDiciembre);
        // Free-text notes use the same storage pattern as the numeric fields, so values here can
        // be any text.
        SharedPreferences anotacionesDiciembre = getActivity().getSharedPreferences("anotacionesDiciembre", Context.MODE_PRIVATE);
        String datoanotacionesDiciembre = anotacionesDiciembre.getString("datoanotacionesDiciembre", "");
        anotaciones.setText(datoanotacionesDiciembre);

        // The save handler copies all thirteen fields into preferences in the same order in which
        // onCreateView loaded them.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast is requested before any write and does not depend on the outcome of
                // the commits that follow.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();
                // Text is stored exactly as typed, with no trimming or number parsing. "72,5",
                // "abc" or an empty string are all saved as they are, and an empty field replaces
                // an earlier value with "".
                String pesoDiciembre = peso.getText().toString();
                // getContext() here and getActivity() during loading resolve to the same file,
                // because preferences files are shared across the whole app by name.
                SharedPreferences.Editor editorpesoDiciembre = getContext().getSharedPreferences("pesoDiciembre", Context.MODE_PRIVATE).edit();
                editorpesoDiciembre.putString("datopesoDiciembre", pesoDiciembre);
                // commit() writes to disk synchronously on the main thread and returns whether the
                // write succeeded; with one file per field, each press performs thirteen separate
                // writes.
                editorpesoDiciembre.commit();
                String estaturaDiciembre = estatura.getText().toString();
                SharedPreferences.Editor editorestaturaDiciembre = getContext().getSharedPreferences("estaturaDiciembre", Context.MODE_PRIVATE).edit();
                editorestaturaDiciembre.putString("datoestaturaDiciembre", estaturaDiciembre);
                editorestaturaDiciembre.commit();
                String masacorporalDiciembre = masacorporal.getText().toString();
                SharedPreferences.Editor editormasacorporalDiciembre = getContext().getSharedPreferences("masacorporalDiciembre", Context.MODE_PRIVATE).edit();
                editormasacorporalDiciembre.putString("datomasacorporalDiciembre", masacorporalDiciembre);
                editormasacorporalDiciembre.commit();
                String grasacorporalDiciembre = grasacorporal.getText().toString();
                SharedPreferences.Editor editorgrasacorporalDiciembre = getContext().getSharedPreferences("grasacorporalDiciembre", Context.MODE_PRIVATE).edit();
                editorgrasacorporalDiciembre.putString("datograsacorporalDiciembre", grasacorporalDiciembre);
                editorgrasacorporalDiciembre.commit();
                // Same read-put-commit sequence for the neck field; each field repeats it with its
                // own file and key.
                String cuelloDiciembre = cuello.getText().toString();
                SharedPreferences.Editor editorcuelloDiciembre = getContext().getSharedPreferences("cuelloDiciembre", Context.MODE_PRIVATE).edit();
                editorcuelloDiciembre.putString("datocuelloDiciembre", cuelloDiciembre);
                editorcuelloDiciembre.commit();
                String circunferenciadepechoDiciembre = circunferenciadepecho.getText().toString();
                SharedPreferences.Editor editorcircunferenciadepechoDiciembre = getContext().getSharedPreferences("circunferenciadepechoDiciembre", Context.MODE_PRIVATE).edit();
                editorcircunferenciadepechoDiciembre.putString("datocircunferenciadepechoDiciembre", circunferenciadepechoDiciembre);
                editorcircunferenciadepechoDiciembre.commit();
                String circunferenciadecinturaDiciembre = circunferenciadecintura.getText().toString();
                SharedPreferences.Editor editorcircunferenciadecinturaDiciembre = getContext().getSharedPreferences("circunferenciadecinturaDiciembre", Context.MODE_PRIVATE).edit();
                editorcircunferenciadecinturaDiciembre.putString("datocircunferenciadecinturaDiciembre", circunferenciadecinturaDiciembre);
                editorcircunferenciadecinturaDiciembre.commit();
                String circunferenciadecaderaDiciembre = circunferenciadecadera.getText().toString();
                SharedPreferences.Editor editorcircunferenciadecaderaDiciembre = getContext().getSharedPreferences("circunferenciadecaderaDiciembre", Context.MODE_PRIVATE).edit();
                editorcircunferenciadecaderaDiciembre.putString("datocircunferenciadecaderaDiciembre", circunferenciadecaderaDiciembre);
                editorcircunferenciadecaderaDiciembre.commit();
                String anchuradeespaldaDiciembre = anchuradeespalda.getText().toString();
                SharedPreferences.Editor editoranchuradeespaldaDiciembre = getContext().getSharedPreferences("anchuradeespaldaDiciembre", Context.MODE_PRIVATE).edit();
                editoranchuradeespaldaDiciembre.putString("datoanchuradeespaldaDiciembre", anchuradeespaldaDiciembre);
                editoranchuradeespaldaDiciembre.commit();
                String circunferenciabicepsDiciembre = circunferenciabiceps.getText().toString();
                SharedPreferences.Editor editorcircunferenciabicepsDiciembre = getContext().getSharedPreferences("circunferenciabicepsDiciembre", Context.MODE_PRIVATE).edit();
                editorcircunferenciabicepsDiciembre.putString("datocircunferenciabicepsDiciembre", circunferenciabicepsDiciembre);
                editorcircunferenciabicepsDiciembre.commit();
                String circunferenciapiernaDiciembre = circunferenciapierna.getText().toString();
                SharedPreferences.Editor editorcircunferenciapiernaDiciembre = getContext().getSharedPreferences("circunferenciapiernaDiciembre", Context.MODE_PRIVATE).edit();
                editorcircunferenciapiernaDiciembre.putString("datocircunferenciapiernaDiciembre", circunferenciapiernaDiciembre);
                editorcircunferenciapiernaDiciembre.commit();
                String circunferenciagemeloDiciembre = circunferenciagemelo.getText().toString();
                SharedPreferences.Editor editorcircunferenciagemeloDiciembre = getContext().getSharedPreferences("circunferenciagemeloDiciembre", Context.MODE_PRIVATE).edit();
                editorcircunferenciagemeloDiciembre.putString("datocircunferenciagemeloDiciembre", circunferenciagemeloDiciembre);
                editorcircunferenciagemeloDiciembre.commit();
                // The notes are saved last; as with the other fields, the key must match the one
                // read in onCreateView.
                String anotacionesDiciembre = anotaciones.getText().toString();
                SharedPreferences.Editor editoranotacionesDiciembre = getContext().getSharedPreferences("anotacionesDiciembre", Context.MODE_PRIVATE).edit();
                editoranotacionesDiciembre.putString("datoanotacionesDiciembre", anotacionesDiciembre);
                editoranotacionesDiciembre.commit();

                // Inside this listener, view names the onClick parameter, the clicked view, which
                // shadows the inflated layout of the outer method. Each lookup therefore searches
                // the clicked view and its descendants.
                input_layout_peso = view.findViewById(R.id.input_layout_peso);
                input_layout_estatura = view.findViewById(R.id.input_layout_estatura);
                input_layout_masacorporal = view.findViewById(R.id.input_layout_masacorporal);
                input_layout_grasacorporal = view.findViewById(R.id.input_layout_grasacorporal);
                input_layout_cuello = view.findViewById(R.id.input_layout_cuello);
                input_layout_circunferenciadepecho = view.findViewById(R.id.input_layout_circunferenciadepecho);
                input_layout_circunferenciadecintura = view.findViewById(R.id.input_layout_circunferenciadecintura);
                input_layout_circunferenciadecadera = view.findViewById(R.id.input_layout_circunferenciadecadera);
                input_layout_anchuradeespalda = view.findViewById(R.id.input_layout_anchuradeespalda);
                input_layout_circunferenciabiceps = view.findViewById(R.id.input_layout_circunferenciabiceps);
                input_layout_circunferenciapierna = view.findViewById(R.id.input_layout_circunferenciapierna);
                input_layout_circunferenciagemelo = view.findViewById(R.id.input_layout_circunferenciagemelo);
                input_layout_anotaciones = view.findViewById(R.id.input_layout_anotaciones);
            }// Fin onClikc
        });
        // Returns the inflated layout for the fragment manager to attach.
        return view;
    }// Fin Oncreate

    /**
     * Treats text that is blank after trim() as empty. For example, "   " trims to "", so focus
     * moves to the field and the method returns false. Any other text clears the error state of
     * input_layout_peso and returns true. No branch sets an error message; only the cleared state
     * is ever written.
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
     * Same blank check as validatepeso, applied to the height field and its layout.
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
     * Same blank check, applied to the body-mass field and its layout.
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
     * Same blank check, applied to the body-fat field and its layout.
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
     * Same blank check, applied to the neck field and its layout.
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
     * Same blank check, applied to the chest field and its layout.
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
     * Same blank check, applied to the waist field and its layout.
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
     * Same blank check, applied to the back-width field and its layout.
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
     * Same blank check, applied to the biceps field and its layout.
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
     * Same blank check, applied to the leg field and its layout.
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
     * Same blank check, applied to the calf field and its layout.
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
     * Same blank check on the notes. A note of only spaces counts as empty, even though the save
     * handler stores it untrimmed.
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
     * Re-runs the validator that matches the field it was built for after each edit. One instance
     * is needed per field, because the stored view decides which case runs.
     */
    private class MyTextWatcher implements TextWatcher {
        /**
         * The watched field; only its id is read, to select the validator.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * The TextWatcher interface requires this callback; it does nothing, so the work waits
         * until the edit is complete.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Also required by the interface and left empty; only afterTextChanged acts.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Runs after each change to the text. The validator's boolean is discarded, so only its
         * side effects remain: moving focus, or clearing the error state.
         */
        public void afterTextChanged(Editable editable) {
            // Switching on R.id values compiles only because they are constant ints in an app
            // module. A view whose id matches no case changes nothing.
            switch (view.getId()) {
                // Each case pairs a field id with the validator written for that field.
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
                // Notes are validated like the numeric fields, so editing them down to blank also
                // pulls focus back to them.
                case R.id.anotaciones:
                    validateanotaciones();
                    break;
            }
        }
    }

    /**
     * Moves focus to the given field and, only when requestFocus() succeeds, asks the window to
     * keep the soft keyboard visible.
     */
    private void requestFocus(View view) {
        // requestFocus() returns false for a view that cannot take focus, for example one that is
        // hidden or not focusable; the keyboard mode is then left unchanged.
        if (view.requestFocus()) {
            // This sets the mode on the hosting activity's window, so it stays in effect after
            // this fragment and can affect other screens in that activity.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device, starts loading the banner, and
     * then attaches a listener. It must run after mBottomBanner is assigned.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // loadAd returns at once; the ad loads in the background, and the result arrives through
        // the AdListener callbacks.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd; both callbacks are empty, so a load or a close
        // triggers no action here.
        mBottomBanner.setAdListener(new AdListener() {
            // Called when an ad has loaded into the banner; nothing is done with that event.
            @Override
            public void onAdLoaded() {

            }

            // Called when the user returns from an ad that was opened; nothing is done here
            // either.
            @Override
            public void onAdClosed() {

            }

        });
    }// Fin setUpBottomBanner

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
     * Destroys the banner when the fragment itself is destroyed. This is tied to onDestroy rather
     * than onDestroyView, so it runs only once the fragment is finished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }// Fin onDestroy banner
    }

    public interface OnFragmentInteractionListener {
    }
}
