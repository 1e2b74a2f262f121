/*
 * Runs one timed exercise screen: it shows the exercise title, image and looping GIF, counts down
 * 20 seconds on a text view and a progress bar, then plays a whistle, announces the next exercise
 * by voice and opens Pause_3. The buttons all share two flags, isPaused and isCanceled: the
 * running timer checks them on every tick and stops itself when either is set, and it skips the
 * finish step if either is set when it ends. The continue button builds a fresh timer from
 * timeRemaining, the last value a tick recorded. The previous and next buttons open Pause_2 or
 * Pause_3 and close this screen, while the close button and Back show a dialog that can end the
 * whole task. Sound and voice cues are read from the default shared preferences under "voz" and
 * "pito", and both default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.Clase6Nivel3Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.DialogInfoClases6Nivel3Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The screen reads all of its exercise data from fixed resources and assets set in onCreate. No
 * extras are read from the starting Intent.
 */
public class MainActivity2 extends AppCompatActivity {

    /**************
     * Ads
     *************/

    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device id. It is used only in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /*****************
     * gif.Animation
     *****************/

    private GifImageView gifImageView;

    /**************
     * Timer
     **************/

    private int duration;

    /**
     * Both views are found near the end of onCreate, and only timer callbacks and
     * onCountdownFinish use them.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, share, close, Back and navigation. Only the continue button clears it. A
     * tick that sees it true cancels the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through previous, next or the dialog's exit button.
     * Continue clears it along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a live tick. It is the starting length of the timer that
     * continue creates, so a resume picks up where the last tick left off.
     */
    private long timeRemaining = 0;

    /****************
     * Text to speech
     ***************/

    private TTSManager ttsManager = null;

    /**
     * Ejercicio para moverlos de manera global
     */

    String ejercicioName;
    /**
     * Holds the same string resource as the name, and it is passed to the detail screen as "desc".
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the "pausa" prefix by the next button and by onCountdownFinish. The previous
     * button speaks ejercicioName instead.
     */
    String ejercicioNext;

    /***************************************************************/

    private SharedPreferences sharedPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        /*************
         * INFORMATION
         *************/

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        // Opening the info dialog stops the GIF and sets isPaused, so the next tick cancels the
        // timer. Closing the dialog does not resume it; only the continue button does.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                /**
                 * Creamos el cuadro de dialogo
                 */

                new DialogInfoClases6Nivel3Entreno13(MainActivity2.this);

            }
        });

        /***********************
         * EJERCICIOS - BUCLE 1
         **********************/

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        // Asset file name read into gifImageView below. It is also sent to the detail screen as
        // "gif".
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_15);

        /**
         * Título del ejercicio
         */

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /**
         * gif.Animation
         */

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into a byte array before handing it to the view. Any
        // IOException is swallowed, so the screen works without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // gifImageView must be assigned before any click handler or onStart runs, because they
            // all call stopAnimation or startAnimation on it.
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // without the gif the exercise goes on
        }

        /**
         * Parameters sent to the class "DetailActivityClases"
         */

        final String titu = ejercicioName;
        // Final local copies taken now are what the info listener puts into its Intent. Later
        // changes to the fields would not reach the detail screen.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        /*************
         * <Tools>
         ************/

        final ImageView tool = findViewById(R.id.ejer2);
        tool.setImageResource(R.drawable.ic_tool_8);

        /********
         * INFO
         ********/

        LinearLayout LL = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown the same way the pause button does. The
        // user has to press continue on return.
        LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends title, description, GIF asset name and video id as the extras "titulo",
                // "desc", "gif" and "video".
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /**********************
         * Preferencias de los sonidos
         *********************/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /*****************
         * TIMER
         *****************/

        duration = Integer.parseInt("20");

        /****************
         * Ads
         ***************/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called after mBottomBanner is assigned; setUpBottomBanner dereferences it without a null
        // check.
        setUpBottomBanner();

        /********************************
         * the button: To continue
         * i.e. To resume the program
         *******************************/

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the routine is paused. Without this check a second timer would
                // start alongside the one still running.
                if (!isPaused) return;

                /**
                 * Reanudamos la rutina
                 */

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming starts a new timer from the last remaining time recorded by a tick. The
                // old timer is cancelled by continue, so at most one timer
                // is updating the views at a time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Same tick logic as the first timer in onCreate. For example, with 13500 ms
                    // left it shows 13 and sets progress to 13500 / 200 = 67.
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or exit after the last tick must not move on to the rest screen.
                        if (isPaused || isCanceled) return;
                        MainActivity2.this.onCountdownFinish();
                    }
                }.start();

                /**
                 * voice of the button
                 */

                if (sharedPref.getBoolean("voz", true)) {

                    // With "voz" on, speaks the resume cue. ttsManager is set near the end of
                    // onCreate, so any click after onCreate finds it assigned.
                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }
            }
        });

        /*******************************
         * the button: To pause the program
         * i.e. To pause the program
         ******************************/

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only stops the GIF and sets the flag. The timer stops itself on its next tick,
                // and timeRemaining keeps the last tick's value for resuming.
                gifImageView.stopAnimation();

                /**
                 * voice of the button
                 */

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }

                /**
                 * Ya puede entonces detener el programas
                 * así también se detiene el temporazador
                 */

                isPaused = true;
            }
        });

        /********************************
         * the button: To exercise before
         ******************************/

        ImageView left = findViewById(R.id.left);
        // Leaves the exercise for the previous pause screen. Both flags are set so that a pending
        // tick cancels the timer and onFinish does nothing.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * Pausamos y detenemos así también al Timer
                 */

                isPaused = true;
                isCanceled = true;

                /**
                 * voice of the button
                 */

                if (sharedPref.getBoolean("voz", true)) {

                    // The spoken text is the "pausa" string with the current exercise name
                    // appended directly, with no separator.
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioName;

                    ttsManager.initQueue(text);
                }

                /**
                 * Abrimos la pausa activity
                 */

                Intent Pause = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(Pause);

                /**
                 * Cancelamos la animación:
                 *      Cancel slide animation when going back to another screen
                 */

                overridePendingTransition(0 , 0);

                /**
                 * Luego eliminamos esta activity de la pila
                 */

                finish();
            }
        });

        /*******************************
         * the button: To exercise next
         ******************************/

        ImageView right = findViewById(R.id.right);
        // Same steps as the previous button, but it announces ejercicioNext and opens Pause_3, the
        // same screen the countdown opens when it ends.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * Pausamos y detenemos así también al Timer
                 */

                isPaused = true;
                isCanceled = true;

                /**
                 * voice of the button
                 */

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa);

                    text += ejercicioNext;

                    ttsManager.initQueue(text);
                }

                /**
                 * Abrimos la pausa activity
                 */

                Intent Pause = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(Pause);

                /**
                 * Cancelamos la animación:
                 *      Cancel slide animation when going back to another screen
                 */

                overridePendingTransition(0 , 0);

                /**
                 * Luego eliminamos esta activity de la pila
                 */

                finish();
            }
        });

        /*********************************
         * the button: to close the program
         ********************************/

        ImageView close = findViewById(R.id.buttonClose);
        // The dialog is created and shown before the routine is paused. The dialog's own buttons
        // never resume it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * Muestro el cuadro de diálogo para cerrar la rutina
                 */

                new MainActivity2.DialogCerrarRutina(MainActivity2.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        /*******************************
         * Share: button
         ******************************/

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the pause button, with no voice cue.
                isPaused = true;

                // Sends a plain-text share Intent with the store link through the system chooser
                // titled "Share with".
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(intent,"Share with"));

            }
        });

        /*****************
         * Timer
         ****************/

        progressBar = findViewById(R.id.progressBar);
        // Rotates the bar by 180 degrees, so it is drawn flipped as its value falls from 100
        // toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        /**
         * Text to speech
         */

        ttsManager = new TTSManager();
        // The TTS manager is built only here, after all listeners exist but before any of them can
        // run.
        ttsManager.init(MainActivity2.this);

        /**
         * Iniciamos el Timer
         */

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                /**
                 * Update timer and progress bar
                 */

                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    // Integer division shows whole seconds left, rounded down: 19999 ms shows 19.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress runs from 100 down to 0: with duration 20 the divisor is 200, so
                    // 20000 ms gives 100 and 10000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration*10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Finishing while paused or leaving does nothing. Otherwise it moves on to the
                // rest screen.
                if (isPaused || isCanceled) return;

                MainActivity2.this.onCountdownFinish();
            }
        }.start();
    }

    /*****************
     * gif.Animation
     *****************/

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /*****************
     * Dialog window
     ****************/

    @Override
    public void onBackPressed() {

        /**
         * Muestro el cuadro de diálogo para cerrar la rutina
         */

        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Non-static inner class, so its listeners can set isCanceled and call finishAffinity and
     * startActivity on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            /***************************************************
             * Creamos nuestro diseño - this class displays a custom dialog*
             ***************************************************/

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or an outside touch dismisses it like the close and continue
            // buttons. All three leave the routine paused.
            dialog.setCancelable(true);

            /**
             * Fondo transparente para el cuadro de dialogo
             */

            Window window = dialog.getWindow();
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            /**
             * Inicio Cuadro de dialogo
             */

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // - crear las views del cuadro de dialogo

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // - los escuchadores al hacer click

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Set before finishing, so any tick that still arrives cancels the timer and
                    // onFinish cannot open the pause screen.
                    isCanceled = true;

                    /**
                     * Finish all activities in this task
                     */

                    dialog.dismiss();
                    // Finishes this activity and every activity below it in the same task. The
                    // training overview is then started fresh as the only screen.
                    finishAffinity();

                    /**
                     * Volvemos a la pantalla del entrenamiento
                     */

                    Intent volver = new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class);
                    startActivity(volver);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // - finalmente mostramos
            dialog.show();

            /*******
             * Fin
             ******/
        }
    }

    /**
     * When the timer finished the program starts the next activity
     */

    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // With "pito" on (default true), plays the whistle through the application context.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        /**
         *  voice of the button
         */

        if (sharedPref.getBoolean("voz", true)) {

            String text = getResources().getString(R.string.pausa);

            text += ejercicioNext;

            ttsManager.initQueue(text);
        }

        /***************************************************************/

        // start activity

        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);

        /**
         * Cancelamos la animación:
         *      Cancel slide animation when going back to another screen
         */

        overridePendingTransition(0 , 0);

        /**
         * Luego eliminamos esta activity de la pila
         */

        finish();
    }

    /* ******************************************************************************** */
    /* ********************************* Set up Banner ********************************** */
    /* ******************************************************************************** */

    private void setUpBottomBanner() {

        /**
         * Create ad request.
         */

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        /**
         * Start loading the ad in the background.
         */

        mBottomBanner.loadAd(adRequest);

        /*******************
         * SET AD.LISTENER
         ******************/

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
        // Forwards the activity's resume and pause to the banner. The null checks cover calls made
        // before mBottomBanner is assigned.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any timer still running, so no tick or finish callback reaches the views or starts
        // a new screen after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
