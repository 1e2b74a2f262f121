/*
 * Runs one 40-second exercise screen of a routine. It loads the exercise's title and text from
 * resources and its GIF from assets, then counts down with a seconds label, a 0–100 progress bar
 * and optional voice and whistle cues taken from default shared preferences. Buttons pause or
 * leave only by setting isPaused or isCanceled, and whichever CountDownTimer is current cancels
 * itself on its next tick, leaving timeRemaining at the last ticked value for the continue button
 * to restart from. When the count reaches zero the screen shows the end text and stays put,
 * because the right arrow is hidden. The back arrow opens Pause_15, the close dialog's exit
 * returns to the routine's overview, and a bottom banner and an interstitial ad follow the
 * activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.Clase5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.DialogInfoClases5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Receives a 0–100 value derived from the remaining milliseconds on every unpaused tick, and
     * is set to 0 by onCountdownFinish.
     */
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by the info, tips, pause, close, share and back-arrow actions and by the system back
     * key, and cleared only by the continue button; a running timer checks it on each tick and
     * cancels itself once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (back arrow or the dialog's exit) so a timer still running
     * neither updates views nor runs onCountdownFinish; the continue button clears it again.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it is 0 before the first tick and
     * after onCountdownFinish, and the continue button treats 0 as nothing to resume.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, used both for the timer length and as the progress divisor base,
     * so that millis / (duration * 10) maps the full length to 100.
     */
    private int duration;

    //Publicidad Banner inferior
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private InterstitialAd mInterstitialAd;
    /**
     * Icon slots of the exercise layout; onCreate hides ejer11 to ejer15 and gives ejer10 its tool
     * icon.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // DIALOGO INFO EJERCICIOS CLASES ------------------------------------------------------------------------------------------------------------------------------
        ImageView dialogInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused, so the countdown halts on its
        // next tick and restarts only through the continue button.
        dialogInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno13(MainActivity15.this);
            }
        });
        // FIN DIALOGO INFO EJERCICIOS CLASES ---------------------------------------------------------------------------------------------------------------------------

        // Incluir el archivo XML TITULO e Image del ejercicio
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset name read into the GifImageView below and also passed on as the "gif" extra to the
        // tips screen.
        ejercicioGif = "z55.gif";
        // Passed unchanged as the "video" extra to DetailActivityClases.
        ejercicioVideo = "yadSyxuu0DA";

        // iconos pantalla
        ejer11 = findViewById(R.id.ejer11);
        // This exercise uses none of the slots ejer11 to ejer15, so they are set to GONE and take
        // no space in the layout instead of showing as blanks.
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // imagen Frame
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // GIF Animado
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array and handed to the view; if opening or reading
        // throws, the exception is caught and ignored, and the screen carries on without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Enviar datos a los activity para Mejor ejecución
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Ejercicios TIPS ------------------------------------------------------------------------------------------------------------------------------
        LinearLayout llBtnTips = findViewById(R.id.info);
        // The tips screen gets the exercise's title, text, GIF name and video value as extras.
        // isPaused is set before it starts, so the countdown stops on its next tick and is not
        // resumed on return; only the continue button does that.
        llBtnTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

                isPaused = true;

                // Enviar datos a los activity para Mejor ejecución
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });
        // Fin Ejercicios TIPS ------------------------------------------------------------------------------------------------------------------------------

        // Herramientas Ejercicio
        ImageView tool_ejer10 = findViewById(R.id.ejer10);
        tool_ejer10.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds, so the first timer below runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        //Publicidad Banner inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner once here; onResume, onPause and onDestroy then forward the lifecycle
        // to it.
        setUpBottomBanner();

        // Botón contnuar
        ImageView btnContinuar = findViewById(R.id.continuar);
        // Builds a fresh timer from timeRemaining, because a paused timer has already cancelled
        // itself. The guard ignores presses while the count is running, so it is never doubled,
        // and when timeRemaining is 0, the state before any tick and after onCountdownFinish.
        btnContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancelling the previous timer first leaves only one timer updating
                    // timeRemaining and the views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 40 the divisor is 400, so 30000 ms left gives
                            // progress 75, 400 ms gives 1, and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The spoken resume cue plays unless "voz" is stored as false; ttsManager exists
                // by now, since it is created at the end of onCreate, before any click can be
                // handled.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // botón pause
        ImageView btnPause = findViewById(R.id.pausa);
        // Pause only stops the GIF, optionally speaks, and sets isPaused. The timer notices on its
        // next tick and cancels itself, keeping the remaining time from its previous tick.
        btnPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Botón Atraś
        ImageView btnAtras = findViewById(R.id.left);
        // Both flags are set so the still-running timer stops and cannot reach onCountdownFinish.
        // The spoken text joins the pausa string with this exercise's name, then Pause_15 opens
        // without a transition animation and this activity finishes.
        btnAtras.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String TpausaNombre = ejercicioName;
                    ttsManager.initQueue(pausa + TpausaNombre);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón Siguiente
        ImageView btnSiguiente = findViewById(R.id.right);
        // The right arrow is hidden and gets no listener here, so the only ways on are the back
        // arrow or the close dialog.
        btnSiguiente.setVisibility(View.GONE);

        //boton para cerrar actividad Dialogo -----------------------------------------------------------------------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses; dismissing the dialog through its close or continue
        // buttons leaves the countdown paused until the continue button is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //------------------------------------------------------------------------------------------------------------------------------------------

        ImageView btnCompartir = findViewById(R.id.buttonShare);
        // Sharing pauses the exercise and sends the app's store page address as plain text through
        // the system chooser.
        btnCompartir.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String textosh = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, textosh);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });//Final del boton Compartir

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored and shrinks toward the opposite end as
        // progress falls from 100.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners that call initQueue are registered; none of them can run
        // before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The 1000L literal keeps the product in long arithmetic; with duration 40 it is 40000 ms.
        long millisInFuture = duration * 1000L;

        // Initial countdown over the full duration with 100 ms ticks. Pausing and cancelling are
        // done through the flags.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
                // Skips the end actions if the timer runs out after a pause or exit was flagged
                // but before a tick could cancel it.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        //Publicidad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is built on the application context. It is reloaded each time it is
        // closed and shown only from the close dialog's exit button.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed()  {
                // Requesting a new ad as soon as one closes keeps an ad loading for a later exit.
                requestNewInterstitial();
            }
        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();

    }
    /**
     * Restarts the GIF whenever the activity becomes visible again, even while isPaused is set;
     * the countdown itself is not restarted here.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Do something here and don't write super.onBackPressed()
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialogo Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Constructing the object builds and shows the dialog, and the instance is not kept.
         * Because the dialog is cancelable, the back key or a touch outside also dismisses it,
         * which like its close and continue buttons leaves the countdown paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Cerrar
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leave for the routine's overview screen and show the interstitial.
                    // isCanceled keeps the timer from resuming. The dialog is then dismissed and
                    // this activity finishes.
                    Intent a = new Intent(getApplicationContext(), Clase5Nivel1Entreno13.class);
                    startActivity(a);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            botonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //---------------------------------------------------------------------------------------------------------------------------------

    // on Countdown Finish -----------------------------------------------------------------------------------------------------------------------
    private void onCountdownFinish() {
        // Ends the count in place. timeRemaining becomes 0 so later continue presses are ignored,
        // the label shows the end text and the GIF stops. The whistle and the spoken end text each
        // depend on their own preference ("pito", "voz"), both on by default.
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String tEjer = getResources().getString(R.string.end);
            ttsManager.initQueue(tEjer);
        }
    }
    // ---------------------------------------------------------------------------------------------------------------------------------

    //Publicidad
    private void requestNewInterstitial() {
        // Each interstitial request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //---------------------------------------------------------------------------------------------------------------------------------

    private void setUpBottomBanner() {
        // AdView
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Both listener callbacks are empty, so banner events do not affect the screen.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks only guard the banner; it is assigned in onCreate before either
        // lifecycle method can run.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, since leaving through the lifecycle sets neither
        // flag that would make it stop itself.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
