/*
 * Shows a form of thirteen text inputs inside a layout that also holds a banner ad. On view
 * creation it fills each input from its own SharedPreferences file, and when the floating button
 * is tapped it writes every input back. Each input uses one file named after the input plus the
 * suffix Julio and one key named dato plus that same name, so loading and saving must use matching
 * pairs or saved text will not come back. The banner is loaded during view creation and then
 * follows the fragment's resume, pause and destroy callbacks. Blank-text check methods are reached
 * through an inner TextWatcher that picks one by the id of the view it holds.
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

public class FragmentJulio extends Fragment {

    /**
     * Banner view taken from the inflated layout in onCreateView. It stays null until then, which
     * is why the lifecycle overrides test it before use.
     */
    private AdView mBottomBanner;

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner and read nowhere else in this
     * class.
     */
    public static final String DEVICE_ID= "946BFE33D8DB70B5DC913567BC2473F3";





    /**
     * The thirteen inputs, bound in onCreateView. Each one pairs with exactly one preferences file
     * and one key, used both when restoring and when saving; anotaciones holds free text like the
     * others, since every value is stored as a plain string.
     */
    EditText peso,estatura,masacorporal,grasacorporal,cuello,circunferenciadepecho,circunferenciadecintura,circunferenciadecadera,anchuradeespalda,circunferenciabiceps,circunferenciapierna,circunferenciagemelo,anotaciones ;
    /**
     * Floating button whose click listener saves all inputs at once.
     */
    FloatingActionButton guardar;
    /**
     * Wrappers around the inputs. They are assigned only inside the guardar click handler, and the
     * validate methods read them to clear the error display.
     */
    private TextInputLayout input_layout_peso,input_layout_estatura,input_layout_masacorporal,input_layout_grasacorporal,input_layout_cuello,input_layout_circunferenciadepecho,input_layout_circunferenciadecintura
            ,input_layout_circunferenciadecadera,input_layout_anchuradeespalda,input_layout_circunferenciabiceps,input_layout_circunferenciapierna,input_layout_circunferenciagemelo,input_layout_anotaciones;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       // attachToRoot is false because the fragment manager adds the returned view to the
       // container itself; attaching here as well would add the view twice.
       final View view = inflater.inflate(R.layout.fragment_medidas, container, false);

        // The banner must be found before setUpBottomBanner runs, because that method calls loadAd
        // on mBottomBanner directly.
        mBottomBanner = (AdView) view.findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        // Every findViewById below looks in the freshly inflated layout, so each id has to exist
        // in fragment_medidas or the cast field stays null.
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


        // getActivity() is usable here because onCreateView runs while the fragment is attached.
        // The default "" means an input that was never saved shows as blank, so on a first launch
        // all thirteen inputs start empty.
        SharedPreferences prefspeso = getActivity().getSharedPreferences("pesoJulio", Context.MODE_PRIVATE);
        String restoredatopeso = prefspeso.getString("datopesoJulio", "");
        peso.setText(restoredatopeso);

        // Same restore pattern as peso. The file name estaturaJulio and key datoestaturaJulio must
        // match the pair written in the click handler exactly, or this input will always come back
        // blank.
        SharedPreferences prefsestatura = getActivity().getSharedPreferences("estaturaJulio", Context.MODE_PRIVATE);
        String restoredatoestatura = prefsestatura.getString("datoestaturaJulio", "");
        estatura.setText(restoredatoestatura);

        SharedPreferences prefsmasacorporal = getActivity().getSharedPreferences("masacorporalJulio", Context.MODE_PRIVATE);
        String restoredatomasacorporal = prefsmasacorporal.getString("datomasacorporalJulio", "");
        masacorporal.setText(restoredatomasacorporal);

        SharedPreferences prefsgrasacorporal= getActivity().getSharedPreferences("grasacorporalJulio", Context.MODE_PRIVATE);
        String restoredatograsacorporal= prefsgrasacorporal.getString("datograsacorporalJulio", "");
        grasacorporal.setText(restoredatograsacorporal);

        SharedPreferences prefscuello = getActivity().getSharedPreferences("cuelloJulio", Context.MODE_PRIVATE);
        String restoredatocuello = prefscuello.getString("datocuelloJulio", "");
        cuello.setText(restoredatocuello);

        SharedPreferences prefscircunferenciadepecho = getActivity().getSharedPreferences("circunferenciadepechoJulio", Context.MODE_PRIVATE);
        String restoredatocircunferenciadepecho= prefscircunferenciadepecho.getString("datocircunferenciadepechoJulio", "");
        circunferenciadepecho.setText(restoredatocircunferenciadepecho);

        SharedPreferences prefscircunferenciadecintura = getActivity().getSharedPreferences("circunferenciadecinturaJulio", Context.MODE_PRIVATE);
        String restoredatocircunferenciadecintura = prefscircunferenciadecintura.getString("datocircunferenciadecinturaJulio", "");
        circunferenciadecintura.setText(restoredatocircunferenciadecintura);

        SharedPreferences prefscircunferenciadecadera= getActivity().getSharedPreferences("circunferenciadecaderaJulio", Context.MODE_PRIVATE);
        String restoredatocircunferenciadecadera= prefscircunferenciadecadera.getString("datocircunferenciadecaderaJulio", "");
        circunferenciadecadera.setText(restoredatocircunferenciadecadera);

        SharedPreferences prefsanchuradeespalda= getActivity().getSharedPreferences("anchuradeespaldaJulio", Context.MODE_PRIVATE);
        String restoredatoanchuradeespalda= prefsanchuradeespalda.getString("datoanchuradeespaldaJulio", "");
        anchuradeespalda.setText(restoredatoanchuradeespalda);

        SharedPreferences prefscircunferenciabiceps = getActivity().getSharedPreferences("circunferenciabicepsJulio", Context.MODE_PRIVATE);
        String restoredatocircunferenciabiceps= prefscircunferenciabiceps.getString("datocircunferenciabicepsJulio", "");
        circunferenciabiceps.setText(restoredatocircunferenciabiceps);

        SharedPreferences prefscircunferenciapierna = getActivity().getSharedPreferences("circunferenciapiernaJulio", Context.MODE_PRIVATE);
        String restoredatocircunferenciapierna = prefscircunferenciapierna.getString("datocircunferenciapiernaJulio", "");
        circunferenciapierna.setText(restoredatocircunferenciapierna);

        SharedPreferences prefscircunferenciagemelo = getActivity().getSharedPreferences("circunferenciagemeloJulio", Context.MODE_PRIVATE);
        String restoredatocircunferenciagemelo = prefscircunferenciagemelo.getString("datocircunferenciagemeloJulio", "");
        circunferenciagemelo.setText(restoredatocircunferenciagemelo);

        // Last restore. anotaciones goes through the same string round trip, so multi-line text
        // comes back exactly as it was saved.
        SharedPreferences prefsanotaciones= getActivity().getSharedPreferences("anotacionesJulio", Context.MODE_PRIVATE);
        String restoredatoanotaciones= prefsanotaciones.getString("datoanotacionesJulio", "");
        anotaciones.setText(restoredatoanotaciones);


        // On each tap the handler shows a toast, saves all thirteen inputs in a fixed order, and
        // then looks up the thirteen input layouts.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast is shown before any write happens, and no commit result is checked, so
                // it appears whether or not the saves succeed.
                Toast.makeText(getContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();



                // toString() captures the current text without trimming. An empty input stores "",
                // which restores as a blank input, the same as one never saved; an input of " 70 "
                // is stored with its spaces.
                String datopeso= peso.getText().toString();
                SharedPreferences pref = getContext().getSharedPreferences("pesoJulio", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("datopesoJulio", datopeso);
                // commit() writes synchronously on the UI thread and returns a success flag that
                // is ignored here. Because every input has its own file, one tap causes thirteen
                // separate disk writes.
                editor.commit();

                String datoestatura= estatura.getText().toString();
                SharedPreferences pref1 = getContext().getSharedPreferences("estaturaJulio", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = pref1.edit();
                editor1.putString("datoestaturaJulio", datoestatura);
                // Same save pattern for estatura. The file and key names mirror the restore step
                // in onCreateView.
                editor1.commit();

                String datomasacorporal= masacorporal.getText().toString();
                SharedPreferences pref2 = getContext().getSharedPreferences("masacorporalJulio", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = pref2.edit();
                editor2.putString("datomasacorporalJulio", datomasacorporal);
                editor2.commit();

                String datograsacorporal= grasacorporal.getText().toString();
                SharedPreferences pref3 = getContext().getSharedPreferences("grasacorporalJulio", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor3 = pref3.edit();
                editor3.putString("datograsacorporalJulio", datograsacorporal);
                editor3.commit();

                String datocuello= cuello.getText().toString();
                SharedPreferences pref4 = getContext().getSharedPreferences("cuelloJulio", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor4 = pref4.edit();
                editor4.putString("datocuelloJulio", datocuello);
                editor4.commit();

                String datocircunferenciadepecho= circunferenciadepecho.getText().toString();
                SharedPreferences pref5 = getContext().getSharedPreferences("circunferenciadepechoJulio", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor5 = pref5.edit();
                editor5.putString("datocircunferenciadepechoJulio", datocircunferenciadepecho);
                editor5.commit();

                String datocircunferenciadecintura= circunferenciadecintura.getText().toString();
                SharedPreferences pref6 = getContext().getSharedPreferences("circunferenciadecinturaJulio", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor6 = pref6.edit();
                editor6.putString("datocircunferenciadecinturaJulio", datocircunferenciadecintura);
                editor6.commit();

                String datocircunferenciadecadera= circunferenciadecadera.getText().toString();
                SharedPreferences pref7 = getContext().getSharedPreferences("circunferenciadecaderaJulio", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor7 = pref7.edit();
                editor7.putString("datocircunferenciadecaderaJulio", datocircunferenciadecadera);
                editor7.commit();

                String datoanchuradeespalda= anchuradeespalda.getText().toString();
                SharedPreferences pref8 = getContext().getSharedPreferences("anchuradeespaldaJulio", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor8 = pref8.edit();
                editor8.putString("datoanchuradeespaldaJulio", datoanchuradeespalda);
                editor8.commit();

                String datocircunferenciabiceps= circunferenciabiceps.getText().toString();
                SharedPreferences pref9 = getContext().getSharedPreferences("circunferenciabicepsJulio", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor9 = pref9.edit();
                editor9.putString("datocircunferenciabicepsJulio", datocircunferenciabiceps);
                editor9.commit();

                String datocircunferenciapierna= circunferenciapierna.getText().toString();
                SharedPreferences pref10 = getContext().getSharedPreferences("circunferenciapiernaJulio", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor10 = pref10.edit();
                editor10.putString("datocircunferenciapiernaJulio", datocircunferenciapierna);
                editor10.commit();

                String datocircunferenciagemelo= circunferenciagemelo.getText().toString();
                SharedPreferences pref11 = getContext().getSharedPreferences("circunferenciagemeloJulio", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor11 = pref11.edit();
                editor11.putString("datocircunferenciagemeloJulio", datocircunferenciagemelo);
                editor11.commit();

                String datoanotaciones= anotaciones.getText().toString();
                SharedPreferences pref12 = getContext().getSharedPreferences("anotacionesJulio", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor12 = pref12.edit();
                editor12.putString("datoanotacionesJulio", datoanotaciones);
                // The final write is for anotaciones. After this point every input's file holds
                // whatever text was showing at the time of the tap.
                editor12.commit();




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


            }

        });



        return view;
    }

    /**
     * Trims before the check, so whitespace-only text such as "   " counts as empty. On empty text
     * it moves focus to peso and returns false without changing the error display. Otherwise it
     * turns the error display of input_layout_peso off and returns true.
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
     * Same blank check as validatepeso, applied to estatura and input_layout_estatura.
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
     * Same blank check, applied to masacorporal and its layout.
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
     * Same blank check, applied to grasacorporal and its layout.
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
     * Same blank check, applied to cuello and its layout.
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
     * Same blank check, applied to circunferenciadepecho and its layout.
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
     * Same blank check, applied to circunferenciadecintura and its layout.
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
     * Same blank check, applied to anchuradeespalda and its layout.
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
     * Same blank check, applied to circunferenciabiceps and its layout.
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
     * Same blank check, applied to circunferenciapierna and its layout.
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
     * Same blank check, applied to circunferenciagemelo and its layout.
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
     * Same blank check, applied to anotaciones. Notes that are whitespace-only therefore count as
     * empty.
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
     * Declares no methods, so implementing it adds no obligations.
     */
    public interface OnFragmentInteractionListener {
    }


    /**
     * Only when the view actually accepts focus does it switch the activity window's soft input
     * mode to always visible, which shows the keyboard. The mode is set on the whole window, so it
     * stays in force until something changes it again.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }





    /**
     * Holds the one view it watches and, after each edit, runs the validate method that matches
     * that view's id. The boolean results are dropped, so only the side effects matter: focus
     * moves and the error display is cleared.
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * Fixed at construction; the id of this view is what afterTextChanged switches on.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Left empty; only afterTextChanged reacts to edits.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Left empty for the same reason.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable editable) {
            // Resource ids work as case labels only because they are compile-time constants in an
            // app module. In a library module, R fields are not final and this switch would not
            // compile.
            switch (view.getId()) {
                // Each case runs one validate method and then breaks. An id not listed here falls
                // through the switch and does nothing.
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
     * Builds a request that registers DEVICE_ID as a test device, starts loading it into the
     * banner, and then attaches a listener.
     */
    private void setUpBottomBanner() {
        AdRequest bottomBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // loadAd returns at once and the ad arrives later. The listener set below therefore still
        // receives the load events.
        mBottomBanner.loadAd(bottomBannerAdRequest);

        // Both overridden callbacks are empty, so loaded and closed events change nothing in this
        // fragment.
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
     * Resumes the banner after the fragment itself resumes. The null check covers a fragment whose
     * view was never created, where mBottomBanner stays unset.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    /**
     * Pauses the banner whenever the fragment pauses, so its activity stops while the form is not
     * in front. The null check works the same way as in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources once the fragment itself is destroyed, not merely its view.
     * The banner is not used again after this call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
