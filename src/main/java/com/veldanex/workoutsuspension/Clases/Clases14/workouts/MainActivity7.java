/*
 * Shows one exercise with its GIF and title, plus a 20-second countdown that ticks every 100 ms
 * and updates the seconds label, the progress bar and timeRemaining. The pause, info, share, close
 * and back controls stop the GIF and set isPaused, after which the running countDownTimer cancels
 * itself on its next tick. Continue rebuilds the timer from timeRemaining. isCanceled marks that
 * the screen is leaving through an arrow or the exit dialog, so onFinish cannot navigate
 * afterwards. Only a finish reached while neither flag is set runs onCountdownFinish, which
 * whistles and speaks according to the pito and voz preferences.
 */
package com.veldanex.workoutsuspension.Clases.Clases14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases14.Clase14Activity;
import com.veldanex.workoutsuspension.Clases.Clases14.DialogInfoClases14NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases14.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases14.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Timed screen for a single 20-second exercise. The left arrow leads to Pause_7. The right arrow
 * and the end of the countdown both lead to Pause_15.
 */
public class MainActivity7 extends AppCompatActivity {
    /**
     * Bottom banner ad. setUpBottomBanner loads it, and the resume, pause and destroy callbacks
     * forward to it.
     */
    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Null until the end of onCreate. The buttons that speak only run after onCreate returns, by
     * which time init has been called.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is 20 after onCreate and is also the divisor base for the
     * progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * True after any control interrupts the exercise. Only continue sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * The timer currently driving the screen. Continue cancels and replaces it, and onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through an arrow or the exit button. It is checked with isPaused
     * in each tick and in onFinish.
     */
    private boolean isCanceled = false;

    /**
     * Exercise data filled once in onCreate. ejercicioNext is spoken when moving forward, and
     * ejercicioName when moving back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Milliseconds left at the last unpaused tick. It is 0 until the first tick and becomes the
     * length of the timer that continue creates.
     */
    private long timeRemaining = 0;

    ImageView ejer8,  ejer9,  ejer10,  ejer11,  ejer12,  ejer13,  ejer14,  ejer15;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arrows pass this zero to overridePendingTransition, which turns off the transition
        // animations.
        final int layout = 0;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = this.getResources().getString(R.string.z78);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = this.getResources().getString(R.string.z78);

        // All seven slots from ejer9 to ejer15 of the shared layout are hidden for this exercise.
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_14);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        // The GIF asset is read fully into a byte array. An IOException is ignored and leaves the
        // view without an animation.
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies of the exercise data, read by the info listener when it fills the
        // DetailActivityClases intent.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer7);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. It stays paused after returning until
        // continue is tapped.
        info2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration comes from a fixed "20" parsed to an int rather than from sharedPref, which is
        // only read for the voz and pito switches.
        String durationValue = "20";
        duration = Integer.parseInt(durationValue);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Shows the class info dialog and pauses like the pause button, but says nothing.
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases14NoEquip(MainActivity7.this);
            }
        });

        this.mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        this.setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps cannot start a second timer while one is
                // running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Takes the milliseconds saved by the last tick. For example, a pause after a tick
                // that stored 12750 ms leads to a new 12750 ms timer.
                final long remainingTime = timeRemaining;

                // The previous timer is cancelled explicitly in case no tick has run since the
                // pause to cancel it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 this is millisUntilFinished / 200: 15000 ms gives
                            // 75 and 5000 ms gives 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Checked again because a pause made after the last tick leaves nothing to
                    // cancel the timer before onFinish.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume prompt is spoken only when voz is on, which is the default.
                if (sharedPref.getBoolean("voz", true)) {
                    String completado = getResources().getString(R.string.sn_weiter);
                    MainActivity7.this.ttsManager.initQueue(completado);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Speaks the pause prompt if voz is on, then sets the flag. The timer stops on its next
        // tick and keeps timeRemaining for continue.
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    MainActivity7.this.ttsManager.initQueue(pause);

                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // isCanceled is set before leaving, so the running timer cancels itself on its
                // next tick and does not also fire onCountdownFinish into Pause_15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String anterior = ejercicioName;
                    ttsManager.initQueue(pause + anterior);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(layout, layout);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The spoken text uses ejercicioNext, matching what onCountdownFinish announces
                // when the countdown ends on its own.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pause + siguiente);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(layout,layout);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses. Only the dialog's Salir button leaves the
                // screen; its other buttons leave the countdown stopped.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sharing pauses the exercise and sends the store link as plain text through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar so it drains toward the opposite side from its
        // default direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created after all listeners are attached but before any of them can
        // run, since clicks are handled only after onCreate.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);
        // 20 * 1000 gives 20000 ms for the first countdown, which starts immediately below.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // Every pause, exit or skip only sets a flag, and the next tick (within 100 ms)
                // cancels this timer, so onFinish is not reached.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is still
        // paused.
        this.gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens the exit dialog and pauses instead of
        // closing the screen.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs once when an uninterrupted countdown reaches zero. It whistles and announces the
     * next exercise when those are enabled, then replaces this screen with Pause_15.
     */
    private void onCountdownFinish() {
        // The bar is cleared here because no tick updates it once the countdown has reached its
        // end.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pause + siguiente);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Shows itself from its constructor, so callers keep no reference to the instance.
     */
    private class DialogCerrarRutina{

        /**
         * Prepara y muestra un Dialogo para cerrar la rutina:
         * - Contiene un boton para salir de la rutina y volver a la clase.
         * - Contiene un boton para continuar la rutina.
         * - Contiene un boton para cerrar este Dialogo.
         *
         * @param c Un contexto de la Clase que haga llamado (activity.this)
         */
        private DialogCerrarRutina(final Context c){
            // Creamos un nuevo dialogo
            final Dialog d = new Dialog(c);

            // Quitamos el titulo del Dialog
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Permitimos cancelar el Dialog
            d.setCancelable(true);

            // Dejamos el fondo de la ventana transparente
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Cargamos el layout del Dialogo
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // --------------------------------------
            // BOTONES DE ESTE DIALOGO
            // --------------------------------------

            final ImageView bCancel = d.findViewById(R.id.buttonCerrar);
            // bcerrar is the "Salir" button and bContinuar is the "Continuar" button.
            final Button bcerrar = d.findViewById(R.id.buttonSalir);
            final Button bContinuar = d.findViewById(R.id.buttonContinuar);

            // Cerrar Dialogo
            bCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    d.dismiss(); // Cerramos el dialogo
                }
            });
            // Salir Rutina
            bcerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // Flagging the routine as canceled stops the countdown on its next tick, so it
                    // does not go on to open Pause_15 after the class screen is shown.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase14Activity.class));
                    d.dismiss();
                    finish();
                }
            });
            // Continuar Rutina
            bContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // Continuar only dismisses the dialog. isPaused stays true, so the countdown
                    // resumes only from the screen's continue button.
                    d.dismiss(); // Cerramos el dialogo
                }
            });

            // Finalmente mostramos el dialogo construido anteriormente
            d.show();
        }

    }

    /**
     * Builds a request that marks DEVICE_ID as a test device, starts loading the banner, then
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        this.mBottomBanner.loadAd(adRequest);
        this.mBottomBanner.setAdListener(new AdListener() {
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
        // Forwards the activity's resume and pause to the banner so it follows the screen's
        // lifecycle.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that is still ticking, so it cannot call onCountdownFinish
        // after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

}
