/*
 * Runs a 40-second get-ready countdown before one exercise of a routine. It shows the exercise's
 * name, its animated gif from assets and a progress bar, then opens MainActivity6 when time runs
 * out. The pause, info, share, close and back controls set the shared isPaused flag, which makes
 * the running timer cancel itself on its next tick. After the first timer, only the resume button
 * builds a new one, starting from timeRemaining. The left and right arrows set isCanceled and jump
 * straight to MainActivity5 or MainActivity6, and spoken cues and the whistle follow the "voz" and
 * "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.DialogInfoClasesM3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * the progress value.
     */
    private int duration;
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;

    /**
     * ejercicioName is the exercise this countdown leads into, shown as the title and spoken on
     * finish; ejercicio0Name is only spoken by the left arrow, which goes back to MainActivity5.
     */
    String ejercicioName, ejercicioVideo, ejercicioDesc, ejercicio0Name, ejercicioGif;

    /**
     * Set by every control that interrupts the countdown; the timers read it on each tick and stop
     * themselves, and only the resume button clears it.
     */
    private  boolean isPaused = false;

    /**
     * Set by the arrows and the exit button so that no timer can still reach onFinish and open
     * another screen while this one is being left.
     */
    private  boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; resume restarts the countdown from this
     * value, so time already counted is not repeated.
     */
    private long timeRemaining = 0;

    /**
     * Replaced on each resume; onDestroy cancels whichever instance is current at that point.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Ejercicios

        ejercicio0Name = getResources().getString(R.string.z09);
        ejercicioName = getResources().getString(R.string.z10);
        ejercicioDesc = getResources().getString(R.string.Desc_z10);
        // The asset file name is both loaded below and passed to the detail screen as the "gif"
        // extra.
        ejercicioGif = "z10.gif";
        ejercicioVideo = "dCf5YExPDwE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

         // =========================================================

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array because GifImageView takes its frames from
            // bytes. If the read fails, the view stays empty and the rest of the screen still
            // loads.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer6);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with R.color.colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // =========================================================

        ImageView imageView2 = (ImageView) findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_01);

        // =========================================================

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the countdown; on return it stays paused until
                // the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActivityClases receives the title, description, gif asset name and video
                // value under these four keys.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // =========================================================
        // BANNER

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be looked up first, since setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        // =========================================================

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Obtenemos referencia a Shared Preferences.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown lasts 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // =====================================================
        // METODO TEXT TO SPEECH (TTS)

        ttsManager = new TTSManager();
        // TTS is set up before the timer and buttons, since they call initQueue on this manager.
        ttsManager.init(this);

        // =========================================================



        final long timer = duration * 1000;


        //boton de información del ejercicio

        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);

        info2.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog is built with this activity as its context, and the instance is
                // not kept; the countdown is paused while it is open.
                new DialogInfoClasesM3NoEquip(Pause_6.this);

            }
        });






        // Ticks every 100 ms, so the text and the bar update ten times a second.
        countDownTimer = new CountDownTimer(timer, 100){

            public void onTick(long millisUntilFinished) {

                // isPaused and isCanceled are read on each tick and at the start of onFinish, so a
                // timer notices a pause up to 100 ms after the button press.
                if (!isPaused && !isCanceled)
                {

                // Integer division truncates, so 39,950 ms left shows "39".
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // With a duration of 40 the divisor is 400, so 40,000 ms gives 100, 20,000 ms
                // gives 50 and the last 400 ms give 0.
                int i2 = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(i2);

                    timeRemaining = millisUntilFinished;

            }
            else {
                    // A tick that sees either flag set cancels this timer, leaving timeRemaining
                    // at the last unpaused value.
                    cancel();
                }
            }

            public void onFinish() {
                // A pause or exit that lands between the last tick and the finish still stops the
                // move to the next exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }
                progressBar.setProgress(0);

                // Moves on to the exercise screen with no transition animation. finishAffinity
                // also closes the activities below this one in the task, not just this one.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();





        // Boton CERRAR para cerrar rutina

        ImageView salir = (ImageView) findViewById(R.id.buttonClose);

        salir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The close dialog pauses the countdown. Dismissing the dialog does not resume it;
                // only the resume button does.
                DialogCerrarRutina cuadroDialogo1 = new Pause_6.DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share_button = (ImageView) findViewById(R.id.buttonShare);

        share_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text link to the app through the system app chooser, pausing the
                // countdown first.
                Intent sharingIntent = new Intent("android.intent.action.SEND");
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id="+ "com.veldanex.workoutsuspension";
                //Añade el texto el cual recomiende la app
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                //Inicia el intent mostrando un selector de apps
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }

        });

        // =========================================================

        ImageView reanudar = (ImageView) findViewById(R.id.continuar);
        // Restarts the gif and the countdown from timeRemaining and clears both flags before the
        // new timer is built, so its first tick is not cancelled.
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /** ACTIVAR VOZ ---------------------------------------- */

                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken resume cue is queued only when the "voz" preference is on, which
                    // defaults to true.
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }

                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                /** ---------------------------------------------------- */

                long timer = timeRemaining;

                // Pressing resume while a timer is still running also lands here: that timer is
                // cancelled and a new one continues from the last recorded tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // This replaces the timer cancelled on pause. Any timer still running is stopped
                // first, so only one timer ticks and reaches onFinish.
                countDownTimer = new CountDownTimer(timer, 100){

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same progress formula as the first timer; the divisor still comes
                            // from duration, not from the shorter restart value, so the bar
                            // continues where it was.
                            int i2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i2);

                            timeRemaining = millisUntilFinished;
                        }
                        else {

                            cancel();

                        }

                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text1 = ejercicioName;
                            ttsManager.initQueue(text1);
                        }

                        progressBar.setProgress(0);

                        // Leaves for the exercise screen exactly as the first timer does.
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing stops the gif and sets the flag; the running timer stops itself on its
                // next tick, up to 100 ms later.
                gifImageView.stopAnimation();

                isPaused = true;

                /** ACTIVAR VOZ ---------------------------------------- */

                if (sharedPref.getBoolean("voz", true)) {
                    // A spoken pause cue is queued only when "voz" is on.
                    String text2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2);
                }

                /** ---------------------------------------------------- */
            }
        });

        // Boton izquiero (ir al ejercicio anterior)

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;

                // Both flags are set so the running timer neither updates the screen nor reaches
                // onFinish after the jump.
                isCanceled = true;

                /** ACTIVAR VOZ ---------------------------------------- */

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, since that is where this button leads.
                    String text9 = ejercicio0Name;
                    ttsManager.initQueue(text9);
                }

                // Unlike a finished countdown, the arrows close only this activity with finish(),
                // not the activities below it.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        }); // / Ir al ejercicio anterior


        // =================================================================

        // Boton derecho (ir al ejercicio siguiente)

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;

                /** ACTIVAR VOZ ---------------------------------------- */

                if (sharedPref.getBoolean("voz", true)) {
                    // The right arrow skips the rest of the countdown and goes to the same screen
                    // onFinish would open, announcing the same name.
                    String text9 = ejercicioName;
                    ttsManager.initQueue(text9);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        }); // / Ir al ejercicio siguiente

        // =================================================================

        // =============================================================
        // INTERSTICIAL


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();


        // Each time the interstitial is closed a new one is requested, so a later exit has an ad
        // ready to show.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // Cargamos de nuevo el anuncio para la próxima vez
                requestNewInterstitial();

            }
        });

        // The first interstitial is requested here, well before the exit button can call show().
        requestNewInterstitial();

        // =============================================================

    }

    // Métodos para el manejo de ciclo de vida del gif

    @Override
    protected void onStart() {
        super.onStart();

        // The gif restarts whenever the activity becomes visible again, for example after the
        // detail screen or share chooser, even if the countdown itself is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The animation stops while the activity is not visible.
        gifImageView.stopAnimation();
    }

    // =================================================================

    // Clase para cuadro de dialogo que se accede desde "Cerrar Rutina"

    private class DialogCerrarRutina {

        /**
         * The constructor builds the dialog and shows it straight away, so callers only need to
         * create an instance and keep no reference.
         */
        private DialogCerrarRutina( Context context){

            //declaramos el diálogo y su contexto
            final Dialog dialog = new Dialog(context);
            // No title bar, and a transparent window background so only the custom layout's own
            // shapes show. Touching outside or pressing back dismisses it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //asignamos el layout al diálogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //declaramos los componentes del dialog (igual que en el Activity)
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //metodo para cerrar el diálogo usando el aspa
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing with the cross only dismisses the dialog; the countdown stays
                    // paused.
                    dialog.dismiss();
                }
            });

            //metodo para salir de la rutina
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The routine is left for the class list.
                    Intent myIntent2 = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(myIntent2);
                    // The class list is started before the interstitial is shown over it, and
                    // show() is called whether or not an ad has finished loading.
                    mInterstitialAd.show();

                    // Stops the countdown so it cannot move on to the next exercise while the user
                    // is leaving. The dialog is then dismissed and this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //metodo para continuar con la rutina
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Continue" only dismisses the dialog; the user still has to press the resume
                    // button to restart the countdown.
                    dialog.dismiss();
                }
            });

            //hacemos visible el diálogo
            dialog.show();
        }

    }

    // =================================================================

    // =================================================================

    @Override
    public void onBackPressed() {

        // The superclass method is never called, so back never leaves the screen directly: it
        // opens the exit dialog and pauses the countdown instead.
        DialogCerrarRutina cuadroDialogo2 = new Pause_6.DialogCerrarRutina(Pause_6.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Requests for both the banner and the interstitial mark this device ID as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner(){
        // The banner gets a fresh request with the test device added, built the same way as the
        // interstitial's request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the banner has no effect on the
        // countdown.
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
        // The banner is resumed and paused along with the activity; the null checks cover
        // lifecycle calls that come before it is assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Eliminar el anuncio
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer from ticking after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //INTERSTICIAL

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the next interstitial into the single shared instance, which replaces any ad it
        // held before.
        mInterstitialAd.loadAd(adRequest);

    }

}
