/*
 * Counts down a 55-second rest before the exercise whose title and looping asset GIF it shows,
 * alongside a description link, progress icons and a bottom ad banner. A CountDownTimer updates
 * the seconds label and a rotated progress bar every 100 ms and records the time left in
 * timeRemaining. The pause, info, detail, share, close and back controls set isPaused, which makes
 * the running timer cancel itself on its next tick and keeps onFinish from navigating. The
 * continuar button is the only control that clears isPaused; it replaces the timer with a new one
 * started from timeRemaining. An unpaused finish plays the whistle and speaks the exercise name
 * when the stored preferences allow, then opens MainActivity4 and closes the task's activities;
 * the arrow buttons jump straight to MainActivity3 or MainActivity4.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.Clase6Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.DialogInfoClases6Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose behaviour is built almost entirely in onCreate, with the lifecycle methods only
 * driving the GIF, the ad banner and timer cleanup.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Loaded in setUpBottomBanner and then paused, resumed and destroyed along with the activity
     * lifecycle; each use is null-checked.
     */
    private AdView mBottomBanner;
    /**
     * Registered with the ad request as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    // views
    private ProgressBar progressBar;
    private TextView textView;

    // service
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, set once in onCreate; both timers also use it as the divisor that
     * turns milliseconds into a 0–100 progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;

    // Pause test
    private boolean isPaused = false;
    /**
     * Holds whichever timer is current; continuar replaces it with a fresh instance, and onDestroy
     * cancels only the one stored here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the left, right and salir controls to mark that this screen is leaving; continuar
     * clears it again together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count reported by an unpaused tick, starting at 0; continuar starts the
     * replacement timer from this value.
     */
    private long timeRemaining = 0;

    // Values
    String ejercicio0Name;
    /**
     * Used as the screen title, sent to the detail screen, and spoken when a timer finishes or the
     * right button is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // not rotate the screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping gif
                gifImageView.stopAnimation();

                // generating pause for timer
                isPaused = true;

                // show dialog
                new DialogInfoClases6Nivel1Entreno2(Pause_4.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset file name that is read into the GifImageView below and also passed to the detail
        // screen as the "gif" extra.
        ejercicioGif = "z01.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "qcRAk5ydfu0";


        // Title
        TextView tituloEjercicio = (TextView) this.findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed, the GifImageView gets no
        // bytes, and the rest of onCreate still runs.
        try {
            // get input stream
            InputStream inputStream = getAssets().open(ejercicioGif);
            // convert inputStream to byte[]
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // setting bytes on gifImageView
            gifImageView.setBytes(bytes);
            // starting animation loop
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // icon
        ImageView ejercicoActual = (ImageView) findViewById(R.id.ejer4);
        ejercicoActual.setImageResource(R.drawable.ic_ejercicios);
        // The tint marks ejer4 as the current position in the sequence.
        ejercicoActual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Image
        ImageView imagenEjercicio = (ImageView) this.findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_06);

        // ir descripcion ejercicio
        LinearLayout ejercicio = (LinearLayout) findViewById(R.id.info);
        // The detail intent carries these four values under the keys titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping gif
                gifImageView.stopAnimation();

                // generating pause for timer
                isPaused = true;

                // Show details
                Intent detailEntrenoActivity = new Intent(Pause_4.this, DetailActivityClases.class);
                detailEntrenoActivity.putExtra("titulo", titulo);
                detailEntrenoActivity.putExtra("desc", desc);
                detailEntrenoActivity.putExtra("gif", gif);
                detailEntrenoActivity.putExtra("video", video);
                startActivity(detailEntrenoActivity);
            }
        });

        // The shared layout has more step icons than this workout uses, so the five icons ejer11
        // to ejer15 are removed from the layout with GONE.
        ImageView ocultar11 = (ImageView) findViewById(R.id.ejer11);
        ocultar11.setVisibility(View.GONE);
        ImageView ocultar12 = (ImageView) findViewById(R.id.ejer12);
        ocultar12.setVisibility(View.GONE);
        ImageView ocultar13 = (ImageView) findViewById(R.id.ejer13);
        ocultar13.setVisibility(View.GONE);
        ImageView ocultar14 = (ImageView) findViewById(R.id.ejer14);
        ocultar14.setVisibility(View.GONE);
        ImageView ocultar15 = (ImageView) findViewById(R.id.ejer15);
        ocultar15.setVisibility(View.GONE);

        // ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // textView
        TextView textPausa =(TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // timer init
        duration = Integer.parseInt("55");

        // progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // rotacion
        progressBar.setRotation(180);

        // textview
        textView = (TextView) findViewById(R.id.timer);

        // tts manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Countdown timer
        long miliseconds = (duration * 1000);
        countDownTimer = new CountDownTimer(miliseconds, 100) {

            public void onTick(long millisUntilFinished) {
                // You can change UI components here.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the value, so 54,999 ms shows as "54" and the
                    // last second of the countdown shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // update progressbar
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    // update time
                    timeRemaining = millisUntilFinished;
                } else {
                    // This runs on the first tick after a flag is set, so timeRemaining keeps the
                    // value from the tick before the pause.
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that reaches its end while paused or canceled does nothing, so only an
                // unpaused countdown advances to MainActivity4.
                if (isPaused || isCanceled) return;

                // Both the "pito" and "voz" flags default to true when they have never been
                // stored.
                if (sharedPref.getBoolean("pito", true)) {
                    // enabled sound
                    SoundPool.playWhistle(getApplicationContext());
                }


                if (sharedPref.getBoolean("voz", true)) {
                    // enabled voice
                    ttsManager.initQueue(ejercicioName);
                }

                // clear progressbar
                progressBar.setProgress(0);

                // enviar
                Intent miIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(miIntent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from MainActivity4 does not return to this pause screen or earlier steps.
                finishAffinity();
            }

        }.start();

        // close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog
                new DialogCerrarRutina(Pause_4.this);

                // pause the gif
                gifImageView.stopAnimation();

                // pause the timer
                isPaused = true;

            }
        });

        // share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping gif
                gifImageView.stopAnimation();

                // generating suspend for timer
                isPaused = true;

                // share
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // continuar ejercicio
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the timer is not paused, this returns early, so tapping continuar while the
                // countdown runs does not start a second timer.
                if (!isPaused) return;

                // action on continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    // enabled voice
                    ttsManager.initQueue(textToSpeak);
                }

                // restart the gif
                gifImageView.startAnimation();

                // restart the timer from the remaining time
                // reset pause status
                isPaused = false;
                isCanceled = false;

                // For example, pausing at 30,400 ms left starts the new timer at 30,400 ms, and
                // its first tick shows "30" with progress 55.
                long millisuntillfinished = timeRemaining;

                // The old timer is cancelled before the field is replaced, so it cannot keep
                // ticking while the new one writes to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but with a start value of
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(millisuntillfinished, 100) {

                    public void onTick(long millisUntilFinished) {
                        // You can change UI components here.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // update progressbar
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            // update time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Pausing again or navigating away sets the flags, and this guard then
                        // stops the replacement timer from advancing the flow.
                        if (isPaused || isCanceled) return;

                        // enabled voice
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        // clear progressbar
                        progressBar.setProgress(0);

                        // enviar
                        Intent miIntent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(miIntent);
                        overridePendingTransition( 0, 0);
                        // This uses the same hand-off as the first timer's finish. The whole stack
                        // is closed so that only MainActivity4 remains.
                        finishAffinity();
                    }

                }.start();

            }});

        // boton pausa ejercicio
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop the gif on pause button
                gifImageView.stopAnimation();

                // stop the timer on pause button
                isPaused = true;

                // action on pause
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    // enabled voice
                    ttsManager.initQueue(textToSpeak);


                }}});

        // left button
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pause the timer on left button
                isPaused = true;
                // isCanceled stops whichever timer is running on its next tick, so it cannot also
                // start MainActivity4 after this button has already navigated away.
                isCanceled = true;

                // action on left button
                if (sharedPref.getBoolean("voz", true)) {
                    // enabled voice
                    ttsManager.initQueue(ejercicio0Name);
                }

                // enviar
                Intent miIntent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(miIntent);
                overridePendingTransition( 0, 0);
                // Only this activity is finished here, unlike the finishAffinity call a timer
                // makes when it completes.
                finish();
            }});

        // right button
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pause the timer on right button
                isPaused = true;
                // This is set before navigating so the running timer cancels itself on its next
                // tick instead of launching a second MainActivity4.
                isCanceled = true;

                // action on continuar
                if (sharedPref.getBoolean("voz", true)) {
                    // enabled voice
                    ttsManager.initQueue(ejercicioName);
                }

                // enviar
                Intent miIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(miIntent);
                overridePendingTransition( 0, 0);
                // The right button skips the rest of the countdown and opens the same screen that
                // an unpaused finish would open.
                finish();
            }});
    }

    // gif onStart
    @Override
    protected void onStart() {
        // The animation restarts each time the activity becomes visible, whether or not the timer
        // is paused.
        super.onStart();

        // starting animation loop
        gifImageView.startAnimation();
    }

    // gif onStop
    @Override
    protected void onStop() {
        super.onStop();

        // stopping animation loop
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen. It opens the exit dialog and pauses the GIF and the timer,
     * just like the close button.
     */
    @Override
    public void onBackPressed() {
        // dialog
        new DialogCerrarRutina(Pause_4.this);

        // pause the gif
        gifImageView.stopAnimation();

        // pause the timer
        isPaused = true;
    }

    // ad
    private void setUpBottomBanner(){
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd is called, and both of its callbacks are empty.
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

    // ads
    @Override
    public void onResume() {
        super.onResume();
        // The banner is null-checked in case onCreate did not finish assigning it before this
        // callback runs.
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
        // This cancels only the timer currently stored in the field; a paused timer has usually
        // already cancelled itself on its last tick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog straight away, so creating an instance is
         * enough to display it. The dismiss-only controls leave isPaused set, so the countdown
         * stays stopped until continuar is pressed on the main screen.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, the back key also closes it, with the same effect
            // as the cerrar and continuar buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // button
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // stop the timer
                    isCanceled = true;

                    // Acaba el entrenamiento sin guardar
                    dialog.dismiss();
                    finish();
                    // The screen is restarted with a plain startActivity rather than
                    // finishAffinity, so any activities below this one stay in the task.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

    }

}
