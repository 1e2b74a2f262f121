/*
 * Shows the rest screen between two exercises: a 45-second countdown with a timer label and
 * progress bar, the coming exercise's GIF and title, and buttons for pause, continue, previous,
 * next, info, share and exit. The countdown and the buttons share three fields: isPaused,
 * isCanceled and timeRemaining. Every pausing or screen-leaving button sets isPaused. The running
 * timer then cancels itself on its next tick, and timeRemaining keeps its last remaining
 * milliseconds. Continue builds a new timer from that value. When a timer ends unpaused, it plays
 * the whistle and queues the exercise name if the 'pito' and 'voz' preferences allow, then opens
 * MainActivity10.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Pause length in seconds. It also sets the progress divisor, since l / (duration * 10) maps
     * the full span to 100.
     */
    private int duration;
    /**
     * Set by every button that pauses or leaves the screen and cleared only by Continue. Both
     * timers check it in onTick and onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for another screen (previous, next, or exit in the dialog) so that a timer
     * still scheduled cannot act afterwards. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last unpaused tick. It stays 0 until the first tick, and
     * Continue uses it as the new timer's length.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    // Banner inferior
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner; no other member reads it.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forzar que la pantalla sea vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Contenido del layout de la pausa
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses the countdown and GIF before opening the exercise list dialog. Closing that
        // dialog does not resume, so the user must press Continue.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(Pause_10.this);
            }
        });

        // Only the previous-exercise button reads this name.
        ejercicio0Name = getResources().getString(R.string.trx_08);

        ejercicioName = getResources().getString(R.string.trx_23);
        // The description comes from the same string resource as the name, so the detail screen
        // receives identical titulo and desc extras.
        ejercicioDesc = getResources().getString(R.string.trx_23);
        ejercicioGif = "trx_23.gif";
        ejercicioVideo = "jgL64QfouPQ";

        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        // Cargar gif de cada ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is ignored and the view shows no animation.
        // onStart still calls startAnimation on it.
        byte[] bytes = null;

        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Imagen icono ejercicios de cada rutina
        ImageView imgEjercicio = (ImageView) findViewById(R.id.ejer10);
        imgEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        imgEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Icono de la rutina
        ImageView imgIcon = (ImageView) findViewById(R.id.image);
        imgIcon.setImageResource(R.drawable.clases_b_05);

        // Abrir detalles ejercicio
        final String title = ejercicioName;
        // These final copies let the anonymous listener below capture the values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout btn_info = (LinearLayout) findViewById(R.id.info);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActivityClases receives the name, description, GIF asset name and video id
                // under the keys titulo, desc, gif and video. The countdown stays paused while
                // that screen is shown.
                Intent i = new Intent(Pause_10.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        // Banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into it directly.
        setUpBottomBanner();

        // Texto de la pausa
        TextView txtPausa = (TextView) findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        // The default preferences hold the 'pito' and 'voz' switches. Both are read with true as
        // the fallback, so sound and voice are on until set otherwise.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_10.this);

        // Duración en segundos entre cada ejercicio
        duration = Integer.parseInt("45");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so that it drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts, because onFinish and the buttons may queue
        // speech at any point after this.
        ttsManager.init(Pause_10.this);

        // Cuenta regresiva
        long millisInFuture = (long) duration * 1000;
        // The first timer runs duration * 1000 = 45000 ms with a 100 ms interval between ticks.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long l) {

                // Each tick checks the flags and cancels itself, so a pause takes effect on the
                // next tick, within 100 ms.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, so 44900 ms displays 44.
                    String t = String.valueOf(l / 1000);
                    textView.setText(t);

                    // duration * 10 is 450, so 45000 ms gives 100, 22500 ms gives 50 and anything
                    // under 450 ms gives 0. The bar therefore falls from 100 to 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled timer that still reaches its finish does nothing, so a
                // paused screen never moves on by itself.
                if (isPaused || isCanceled) return;

                // Sonido del pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Voz del entrenador
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    // The voice announces ejercicioName, the exercise MainActivity10 is about to
                    // show.
                    ttsManager.initQueue(s);
                }

                progressBar.setProgress(0);

                Intent startNewActivity = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(startNewActivity);
                // Passing 0, 0 removes the transition animation, so the next exercise appears in
                // place.
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity. The next and previous buttons call only finish.
                finishAffinity();
            }
        }.start();

        // Cancelar entrenamiento
        final ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog also stops the GIF and sets isPaused, so the countdown
                // halts while the dialog is up.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir en redes sociales
        final ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser. The countdown stays
                // paused on return until Continue is pressed.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Contunuar Ejercicio
        final ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                // Frase
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }

                // The GIF restarts here because pausing stopped it.
                gifImageView.startAnimation();

                isPaused = false;
                // Both flags must be clear before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled before the new one replaces it in countDownTimer,
                    // so onDestroy cancels whichever timer is current.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {
                            String t = String.valueOf(l / 1000);
                            textView.setText(t);

                            // The same 450 divisor keeps the bar continuous. Resuming at 23400 ms
                            // sets progress 52, matching where it stopped.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Voz del entrenador
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // This finish path matches the first timer's: whistle, then the exercise
                        // name, then MainActivity10 with finishAffinity.
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }

                        progressBar.setProgress(0);

                        Intent startNewActivity = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(startNewActivity);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausar Ejercicio
        final ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag. The running timer stops itself on its next tick, and
                // timeRemaining keeps its last value for Continue.
                isPaused = true;

                // Frase
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }


            }
        });

        // Ejercicio Anterior
        final ImageView btnAnterior = (ImageView) findViewById(R.id.left);
        btnAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled is set as well as isPaused so that the running timer cancels itself
                // on its next tick and does not open MainActivity10 after this screen has closed.
                isCanceled = true;

                // Voz del entrenador
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the name held in ejercicio0Name, the exercise shown by
                    // MainActivity9.
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }

                // Only this activity is finished, so the activities below it in the task remain.
                Intent startNewActivity = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(startNewActivity);
                overridePendingTransition(0, 0);

                finish();
            }
        });


        // Siguiente Ejercicio
        final ImageView btnSiguiente = (ImageView) findViewById(R.id.right);
        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // The timer is stopped before leaving, because otherwise its onFinish would later
                // start MainActivity10 a second time.
                isCanceled = true;

                // Voz del entrenador
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                // Skipping ahead opens MainActivity10 at once, the same screen the countdown would
                // open when it ends.
                Intent startNewActivity = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(startNewActivity);
                overridePendingTransition(0, 0);

                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even while isPaused is set. The
        // countdown stays stopped until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops whenever the screen is no longer visible; the timer flags are left
        // unchanged.
        gifImageView.stopAnimation();
    }

    // Para usar el botón "Volver" del celular.
    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves the screen directly. It opens the exit
        // dialog and pauses, just like the close icon.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuadro de diálogo-Cerrar rutina.
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside this constructor. As an inner class, it can set the
         * activity's isCanceled and call its finish.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it. Any dismissal other than exit
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContin = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing, so any timer still scheduled ignores its
                    // finish.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // The workout screen Clase5Nivel1Entreno11 opens after this activity has been
                    // told to finish.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class));
                }
            });

            buttonContin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Banner inferior
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device and is then loaded into the banner.
        // Both listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancelling here keeps the timer from ticking or finishing against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
