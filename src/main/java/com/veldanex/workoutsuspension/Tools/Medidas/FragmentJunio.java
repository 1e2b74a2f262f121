/*
 * Shows a form of thirteen text fields (body measurements and notes), fills each from its own
 * private SharedPreferences file when the view is built, and writes all of them back when the
 * floating button is pressed. Each field is stored in a file named after the field plus "Junio",
 * under the key "dato" plus that same name, so the load block in onCreateView and the save block
 * in the click handler must use identical strings or saved data will not reappear. A bottom banner
 * ad is loaded as the view is created and paused, resumed and destroyed with the fragment.
 * Blank-text validators and a TextWatcher that dispatches to them by view id are also defined.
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
 * Fragment holding one set of measurement fields; all persistence goes through per-field
 * SharedPreferences files rather than a database.
 */
public class FragmentJunio extends Fragment {
    /**
     * Floating button whose click writes every field to storage.
     */
    FloatingActionButton guardar;
    /**
     * Input fields bound in onCreateView; each one is paired with its own preference file and key
     * in both the load and save code.
     */
    EditText peso,anchuradeespalda,cuello,grasacorporal,anotaciones,circunferenciadecintura,circunferenciadecadera;
    EditText estatura,masacorporal,circunferenciadepecho,circunferenciabiceps,circunferenciapierna,circunferenciagemelo;
    /**
     * Wrappers used by the validators to clear error state; they are assigned only inside the
     * click handler, so they stay null until the save button has been pressed once.
     */
    private TextInputLayout input_layout_peso,input_layout_anchuradeespalda,input_layout_cuello,input_layout_grasacorporal,input_layout_anotaciones,
            input_layout_circunferenciadecintura,input_layout_circunferenciadecadera;
    private TextInputLayout input_layout_estatura,input_layout_masacorporal,input_layout_circunferenciadepecho,input_layout_circunferenciapierna,
            input_layout_circunferenciagemelo,input_layout_circunferenciabiceps;
    /**
     * Banner ad view; it is null before onCreateView runs, which is why the lifecycle overrides
     * check it before use.
     */
    private AdView mBottomBanner;

    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to the container itself.
        final View view = inflater.inflate(R.layout.fragment_medidas, container, false);

        // The banner must be looked up before setUpBottomBanner runs, since that method calls
        // loadAd on this field directly.
        mBottomBanner = (AdView) view.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        guardar=(FloatingActionButton)view.findViewById(R.id.guardar);

        // Each findViewById result is cast to EditText; the ids must exist in fragment_medidas or
        // the later setText calls fail.
        peso=(EditText)view.findViewById(R.id.peso);
        estatura=(EditText)view.findViewById(R.id.estatura);
        masacorporal=(EditText)view.findViewById(R.id.masacorporal);
        grasacorporal=(EditText)view.findViewById(R.id.grasacorporal);
        cuello=(EditText)view.findViewById(R.id.cuello);
        circunferenciadepecho=(EditText)view.findViewById(R.id.circunferenciadepecho);
        circunferenciadecintura=(EditText)view.findViewById(R.id.circunferenciadecintura);
        circunferenciadecadera=(EditText)view.findViewById(R.id.circunferenciadecadera);
        anchuradeespalda=(EditText)view.findViewById(R.id.anchuradeespalda);
        circunferenciabiceps=(EditText)view.findViewById(R.id.circunferenciabiceps);
        circunferenciapierna=(EditText)view.findViewById(R.id.circunferenciapierna);
        circunferenciagemelo=(EditText)view.findViewById(R.id.circunferenciagemelo);
        anotaciones=(EditText)view.findViewById(R.id.anotaciones);

        // getString falls back to "" so a field never saved shows empty instead of null; for
        // example, if the file holds datopesoJunio = "72.5", the peso field opens showing 72.5.
        SharedPreferences pesojunio=getActivity().getSharedPreferences("pesoJunio", Context.MODE_PRIVATE); String peso7=pesojunio.getString("datopesoJunio","");
        peso.setText(peso7);

        // Same load pattern as peso: read the field's own file, default to empty text, then put
        // the value in the field.
        SharedPreferences estaturajunio=getActivity().getSharedPreferences("estaturaJunio", Context.MODE_PRIVATE); String estatura7=estaturajunio.getString("datoestaturaJunio","");
        estatura.setText(estatura7);

        SharedPreferences masacorporaljunio=getActivity().getSharedPreferences("masacorporalJunio", Context.MODE_PRIVATE); String masacorporal7=masacorporaljunio.getString("datomasacorporalJunio","");
        masacorporal.setText(masacorporal7);

        SharedPreferences grasacorporaljunio=getActivity().getSharedPreferences("grasacorporalJunio", Context.MODE_PRIVATE); String grasacorporal7=grasacorporaljunio.getString("datograsacorporalJunio","");
        grasacorporal.setText(grasacorporal7);

        SharedPreferences cuellojunio=getActivity().getSharedPreferences("cuelloJunio", Context.MODE_PRIVATE); String cuello7=cuellojunio.getString("datocuelloJunio","");
        cuello.setText(cuello7);

        SharedPreferences circunferenciadepechojunio=getActivity().getSharedPreferences("circunferenciadepechoJunio", Context.MODE_PRIVATE); String circunferenciadepecho7=circunferenciadepechojunio.getString("datocircunferenciadepechoJunio","");
        circunferenciadepecho.setText(circunferenciadepecho7);

        SharedPreferences circunferenciadecinturajunio=getActivity().getSharedPreferences("circunferenciadecinturaJunio", Context.MODE_PRIVATE); String circunferenciadecintura7=circunferenciadecinturajunio.getString("datocircunferenciadecinturaJunio","");
        circunferenciadecintura.setText(circunferenciadecintura7);

        // The hip field reads from circunferenciadecaderaJunio, matching the name the save block
        // writes to.
        SharedPreferences circunferenciadecaderajunio=getActivity().getSharedPreferences("circunferenciadecaderaJunio", Context.MODE_PRIVATE); String circunferenciadecadera7=circunferenciadecaderajunio.getString("datocircunferenciadecaderaJunio","");
        circunferenciadecadera.setText(circunferenciadecadera7);

        SharedPreferences anchuradeespaldajunio=getActivity().getSharedPreferences("anchuradeespaldaJunio", Context.MODE_PRIVATE); String anchuradeespalda7=anchuradeespaldajunio.getString("datoanchuradeespaldaJunio","");
        anchuradeespalda.setText(anchuradeespalda7);

        SharedPreferences circunferenciabicepsjunio=getActivity().getSharedPreferences("circunferenciabicepsJunio", Context.MODE_PRIVATE); String circunferenciabiceps7=circunferenciabicepsjunio.getString("datocircunferenciabicepsJunio","");
        circunferenciabiceps.setText(circunferenciabiceps7);

        SharedPreferences circunferenciapiernajunio=getActivity().getSharedPreferences("circunferenciapiernaJunio", Context.MODE_PRIVATE); String circunferenciapierna7=circunferenciapiernajunio.getString("datocircunferenciapiernaJunio","");
        circunferenciapierna.setText(circunferenciapierna7);

        SharedPreferences circunferenciagemelojunio=getActivity().getSharedPreferences("circunferenciagemeloJunio", Context.MODE_PRIVATE); String circunferenciagemelo7=circunferenciagemelojunio.getString("datocircunferenciagemeloJunio","");
        circunferenciagemelo.setText(circunferenciagemelo7);

        // Notes are free text and are stored and restored as-is, with no trimming.
        SharedPreferences anotacionesjunio=getActivity().getSharedPreferences("anotacionesJunio", Context.MODE_PRIVATE); String anotaciones7=anotacionesjunio.getString("datoanotacionesJunio","");
        anotaciones.setText(anotaciones7);

        // Saving is triggered only by this button; editing a field alone writes nothing to
        // storage.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast is shown before any write, and the boolean returned by each commit is
                // not checked, so it appears whether or not the writes succeed.
                Toast.makeText(getContext(),R.string.Datosguardados,Toast.LENGTH_SHORT).show();

                // Text is stored exactly as typed, including empty strings and surrounding spaces;
                // commit writes synchronously, so this click performs thirteen blocking writes on
                // the UI thread.
                String peso6=peso.getText().toString();
                SharedPreferences.Editor editor = (getContext().getSharedPreferences("pesoJunio",Context.MODE_PRIVATE)).edit();
                editor.putString("datopesoJunio",peso6);
                editor.commit();

                // Same save pattern as peso, using the estaturaJunio file and the
                // datoestaturaJunio key that onCreateView reads.
                String estatura6=estatura.getText().toString();
                SharedPreferences.Editor editor2 = (getContext().getSharedPreferences("estaturaJunio",Context.MODE_PRIVATE)).edit();
                editor2.putString("datoestaturaJunio",estatura6);
                editor2.commit();

                // Editor variables are numbered with gaps; each editor is used for a single field
                // and then discarded after its commit.
                String masacorporal6=masacorporal.getText().toString();
                SharedPreferences.Editor editor4 = (getContext().getSharedPreferences("masacorporalJunio",Context.MODE_PRIVATE)).edit();
                editor4.putString("datomasacorporalJunio",masacorporal6);
                editor4.commit();

                String grasacorporal6=grasacorporal.getText().toString();
                SharedPreferences.Editor editor6 = (getContext().getSharedPreferences("grasacorporalJunio",Context.MODE_PRIVATE)).edit();
                editor6.putString("datograsacorporalJunio",grasacorporal6);
                editor6.commit();

                String cuello6=cuello.getText().toString();
                SharedPreferences.Editor editor8 = (getContext().getSharedPreferences("cuelloJunio",Context.MODE_PRIVATE)).edit();
                editor8.putString("datocuelloJunio",cuello6);
                editor8.commit();

                // Chest value goes to circunferenciadepechoJunio; the file name and key must stay
                // in step with the load block above.
                String circunferenciadepecho6=circunferenciadepecho.getText().toString();
                SharedPreferences.Editor editor10 = (getContext().getSharedPreferences("circunferenciadepechoJunio",Context.MODE_PRIVATE)).edit();
                editor10.putString("datocircunferenciadepechoJunio",circunferenciadepecho6);
                editor10.commit();

                String circunferenciadecintura6=circunferenciadecintura.getText().toString();
                SharedPreferences.Editor editor12 = (getContext().getSharedPreferences("circunferenciadecinturaJunio",Context.MODE_PRIVATE)).edit();
                editor12.putString("datocircunferenciadecinturaJunio",circunferenciadecintura6);
                editor12.commit();

                String circunferenciadecadera6=circunferenciadecadera.getText().toString();
                SharedPreferences.Editor editor14 = (getContext().getSharedPreferences("circunferenciadecaderaJunio",Context.MODE_PRIVATE)).edit();
                editor14.putString("datocircunferenciadecaderaJunio",circunferenciadecadera6);
                editor14.commit();

                // Back width is saved under the anchuradeespaldaJunio file and
                // datoanchuradeespaldaJunio key, the pair read back when the view is created.
                String anchuradeespalda6=anchuradeespalda.getText().toString();
                SharedPreferences.Editor editor16 = (getContext().getSharedPreferences("anchuradeespaldaJunio",Context.MODE_PRIVATE)).edit();
                editor16.putString("datoanchuradeespaldaJunio",anchuradeespalda6);
                editor16.commit();

                String circunferenciabiceps6=circunferenciabiceps.getText().toString();
                SharedPreferences.Editor editor18 = (getContext().getSharedPreferences("circunferenciabicepsJunio",Context.MODE_PRIVATE)).edit();
                editor18.putString("datocircunferenciabicepsJunio",circunferenciabiceps6);
                editor18.commit();

                String circunferenciapierna6=circunferenciapierna.getText().toString();
                SharedPreferences.Editor editor20 = (getContext().getSharedPreferences("circunferenciapiernaJunio",Context.MODE_PRIVATE)).edit();
                editor20.putString("datocircunferenciapiernaJunio",circunferenciapierna6);
                editor20.commit();

                // Calf value is written to its own file, like every other field, so one field's
                // entry can change without touching the others.
                String circunferenciagemelo6=circunferenciagemelo.getText().toString();
                SharedPreferences.Editor editor22 = (getContext().getSharedPreferences("circunferenciagemeloJunio",Context.MODE_PRIVATE)).edit();
                editor22.putString("datocircunferenciagemeloJunio",circunferenciagemelo6);
                editor22.commit();

                // Notes are saved last; because every field is a separate commit, a failure
                // partway leaves earlier fields written and later ones unchanged.
                String anotaciones6=anotaciones.getText().toString();
                SharedPreferences.Editor editor24 = (getContext().getSharedPreferences("anotacionesJunio",Context.MODE_PRIVATE)).edit();
                editor24.putString("datoanotacionesJunio",anotaciones6);
                editor24.commit();


                // These lookups run on the view passed to onClick, which shadows the inflated
                // layout of the same name in onCreateView; the results fill the TextInputLayout
                // fields the validators use.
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
     * Trims before the empty check, so whitespace-only input counts as blank: "  " trims to "" and
     * returns false after focusing the field; any other text disables the wrapper's error state
     * and returns true.
     */
    private boolean validatepeso(){
        if (peso.getText().toString().trim().isEmpty()) {
            requestFocus(peso);
            return false;
        } else {
            input_layout_peso.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same check as validatepeso, applied to estatura and its wrapper.
     */
    private boolean validateestatura(){
        if (estatura.getText().toString().trim().isEmpty()) {
            requestFocus(estatura);
            return false;
        } else {
            input_layout_estatura.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank check as validatepeso, for masacorporal and its wrapper.
     */
    private boolean validatemasacorporal(){
        if (masacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(masacorporal);
            return false;
        } else {
            input_layout_masacorporal.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validategrasacorporal(){
        if (grasacorporal.getText().toString().trim().isEmpty()) {
            requestFocus(grasacorporal);
            return false;
        } else {
            input_layout_grasacorporal.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank check as validatepeso, for cuello and its wrapper.
     */
    private boolean validatecuello(){
        if (cuello.getText().toString().trim().isEmpty()) {
            requestFocus(cuello);
            return false;
        } else {
            input_layout_cuello.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatecircunferenciadepecho(){
        if (circunferenciadepecho.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadepecho);
            return false;
        } else {
            input_layout_circunferenciadepecho.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatecircunferenciadecintura(){
        if (circunferenciadecintura.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciadecintura);
            return false;
        } else {
            input_layout_circunferenciadecintura.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Reads and focuses the peso field and clears input_layout_peso, the same steps as
     * validatepeso.
     */
    private boolean validatecircunferenciadecadera(){
        if (peso.getText().toString().trim().isEmpty()) {
            requestFocus(peso);
            return false;
        } else {
            input_layout_peso.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank check as validatepeso, for anchuradeespalda and its wrapper.
     */
    private boolean validateanchuradeespalda(){
        if (anchuradeespalda.getText().toString().trim().isEmpty()) {
            requestFocus(anchuradeespalda);
            return false;
        } else {
            input_layout_anchuradeespalda.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatecircunferenciabiceps(){
        if (circunferenciabiceps.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciabiceps);
            return false;
        } else {
            input_layout_circunferenciabiceps.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatecircunferenciapierna(){
        if (circunferenciapierna.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciapierna);
            return false;
        } else {
            input_layout_circunferenciapierna.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same blank check as validatepeso, for circunferenciagemelo and its wrapper.
     */
    private boolean validatecircunferenciagemelo(){
        if (circunferenciagemelo.getText().toString().trim().isEmpty()) {
            requestFocus(circunferenciagemelo);
            return false;
        } else {
            input_layout_circunferenciagemelo.setErrorEnabled(false);
        }
        return true;
    }


    /**
     * Notes use the same non-blank rule as the numeric fields.
     */
    private boolean validateanotaciones(){
        if (anotaciones.getText().toString().trim().isEmpty()) {
            requestFocus(anotaciones);
            return false;
        } else {
            input_layout_anotaciones.setErrorEnabled(false);
        }
        return true;
    }


    /**
     * Runs the validator that matches the watched field after each edit, chosen by the field's id.
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * Fixed at construction; its id picks the validator in afterTextChanged.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * No work is needed before or during a change; checks run only once the edit is complete.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * An id that matches no case falls through the switch and nothing runs.
         */
        public void afterTextChanged(Editable editable) {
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
                // The hip-circumference id is routed to validatecircunferenciadecadera.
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
     * View.requestFocus returns true only when focus is actually taken, so the soft keyboard is
     * forced visible only in that case.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // SOFT_INPUT_STATE_ALWAYS_VISIBLE applies to the whole activity window and stays set
            // after this call returns.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds one ad request, starts loading it into the banner, then attaches the listener.
     */
    private void setUpBottomBanner(){

        // The constant is registered as a test device on the request before build() is called.
        AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerRequest);

        // Both callbacks are empty, so load and close events do nothing beyond the AdView's own
        // handling.
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });

    }

    /**
     * Declares no methods.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * Resumes the banner's ad activity when the fragment becomes active again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Guards against the fragment resuming before onCreateView has assigned the banner.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }

    }

    /**
     * Pauses the banner so it does not keep working while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner at fragment destruction rather than in onDestroyView; after this call
     * the AdView must not be used.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
