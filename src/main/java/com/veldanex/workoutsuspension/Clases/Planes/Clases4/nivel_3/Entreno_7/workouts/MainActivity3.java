/*
 * Runs one timed exercise in a workout sequence. It shows the exercise name, a GIF from assets and
 * a 40-second countdown, then moves on to the next pause screen. A single countDownTimer field
 * holds the first countdown and each resumed one. Every timer checks isPaused and isCanceled on
 * each tick, cancels itself when either is set, and otherwise stores the remaining milliseconds in
 * timeRemaining. Pause-style controls only set flags, continue rebuilds a timer from
 * timeRemaining, and the left button, the right button and the natural end each start Pause_3 or
 * Pause_4 and finish this activity. The close dialog and the back button offer a way back to
 * Clase4Nivel3Entreno7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.Clase4Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.DialogInfoClases4Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Fields hold the state shared by the listeners and timers created in onCreate; the exercise
 * strings are filled in early in onCreate, before any listener can run.
 */
public class MainActivity3 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when setUpBottomBanner builds the banner request.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    String ejercicioName;
    /**
     * Name of the following exercise, spoken after the pausa string when moving forward, either
     * with the right button or when the countdown ends.
     */
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Set to true by the info, detail, pause, left, right, close, share and back actions, and
     * cleared only by the continue button; ticks cancel their timer while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set by the left and right buttons and by Salir in the close dialog, and reset by continue;
     * like isPaused it cancels ticks and makes onFinish return.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written by each tick that runs with both flags clear; it is what the
     * continue button restarts from.
     */
    private long timeRemaining = 0;
    /**
     * The current timer: first the one started at the end of onCreate, then each one built on
     * resume after the previous one is cancelled. onDestroy cancels whichever is held.
     */
    private CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only pauses; nothing here restarts the countdown after the info dialog closes.
                DialogInfoClases4Nivel3Entreno7 dialogInfoTitulo = new DialogInfoClases4Nivel3Entreno7(MainActivity3.this);
            }
        });

        /**************************************************************************/
        /**
         * Aqui nombramos los datos del ejercicio actual y el siguiente
         */
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        // Used only for the speech when moving forward, never shown on this screen.
        ejercicioNext = getResources().getString(R.string.z59);

        /**
         * Aqui ocultamos los ejercicios que no se usan en esta rutina
         */
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // ejer11 to ejer15 are hidden; the other entries of the icon row keep their layout state,
        // and ejer3 gets its icon further down.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        // Aqui la imagen de perfil parte arriba
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        /**
         * Aqui este es el encabezado de cada ejercicio
         */
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        /**
         * Ejercicio gif.
         */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // A missing or unreadable asset lands in the empty catch; the screen and the countdown
        // still work without the animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        /**
         * Esta es la actividad que se abre cuando le das clic sobre ejercicios en el timer de resumen
         * aqui se conectan las variables del principio ejercicioname etc.
         */
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        // Aqui la imagen del lateral de resumen del ejercicio
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        /**
         * aqui la Actividad q se abre cuando das clic sobre el ejercicio actual en descripcion de ejercicios abajo
         */
        LinearLayout layoutEj1 = findViewById(R.id.info);
        layoutEj1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /**
         * AQUI EL BOTON CONTINUAR
         */
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        // Needed by every voice and whistle check in the handlers and in onCountdownFinish.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String value = "40";
        // 40 seconds. Ticks compute progress as millisUntilFinished / (duration * 10), so 40000 ms
        // gives 100 and 10000 ms gives 25.
        duration = Integer.parseInt(value);


        // admob anuncio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is found, since setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks while the countdown is running are ignored, so it is not rebuilt from the
                // last stored tick.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field and is only the starting length; inside the timer
                // the field is written through MainActivity3.this, so later ticks update the
                // shared value, not this copy.
                long timeRemaining = MainActivity3.this.timeRemaining;
                // If continue comes right after pause, before the old timer has ticked and
                // cancelled itself, the old one is still scheduled; cancelling it keeps two timers
                // from updating the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved milliseconds; e.g. about 17400 left after pausing at 17
                // continues the display from 17.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The flags are checked before any update, so a tick that arrives after a
                        // pause leaves timeRemaining at its last value and just cancels.
                        if (!isPaused && !isCanceled) {
                            // Actualizar TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        // A timer that runs out while paused or cancelled must not move on to
                        // Pause_4.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = (""+ getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(texto);
                }
            }
        });


        /**
         * AQUI EL BOTON PAUSA
         */
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                // Speech only plays when the "voz" preference is on, which is the default.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = (""+ getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(texto);


                }
                isPaused = true; //Setea la variable para pausar la cuenta regresiva
            }
        });

        /**
         * Aqui boton izquierdo q nos lleva a la pausa anterior
         */
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The pausa string and the current exercise name are joined with no separator
                    // added here.
                    ttsManager.initQueue(texto + ejercicio);
                }

                // Pause_3 opens with no transition animation and this screen then finishes; the
                // flags set above make the old timer cancel instead of reaching onCountdownFinish.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();

            }
        });

        /**
         * Aqui boton derecho q nos lleva a la pausa siguiente
         */
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same steps as the left button, but it announces ejercicioNext and opens Pause_4,
                // the same place onCountdownFinish goes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(texto + ejercicio);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);


                overridePendingTransition(0, 0);
                // Finish so this screen isn't left behind under Pause_4.
                finish();
            }
        });

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina builds and shows the dialog; the reference is
                // not used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Share also pauses, so the countdown stays stopped after the chooser returns
                // until continue is pressed.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /**
         * COUNTDOWN DEL TIMER HASTA LLEGAR A 0
         */
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while progress falls from 100.
        progressBar.setRotation(180F);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts, because onCountdownFinish and the button handlers
        // call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms for the first countdown.
        int countdownTime = duration * 1000; // Tiempo inicial en milisegundos
        countDownTimer = new CountDownTimer(countdownTime, 100) {

            public void onTick(long millisUntilFinished) {
                // MainActivity3.this.isPaused is the same field as the unqualified isCanceled
                // check beside it; the qualifier changes nothing.
                if (!MainActivity3.this.isPaused && !isCanceled) {
                    // Actualizar TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    MainActivity3.this.timeRemaining = millisUntilFinished;
                } else {
                    // Pausar cuenta regresiva y retener el valor actual del temporizador
                    cancel();
                }

            }

            public void onFinish() {
                // A timer that runs out while paused or cancelled returns here, so only an
                // uninterrupted run reaches onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        };
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible; the timer flags are left as
        // they are.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the dialog, and dismissing the
        // dialog keeps the countdown stopped.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * aqui es la alerta personalizada de volver atras
     */
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor; its buttons act on the outer activity's
         * fields.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch can cancel it; like the close icon and Continuar, that only
            // dismisses it, leaving isPaused true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the timer from reaching onCountdownFinish, which would otherwise open
                    // Pause_4 after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity, before Clase4Nivel3Entreno7 is started.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel3Entreno7.class);
                    startActivity(intent);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();

        }
    }


    /**
     * Reached only when a timer ends with neither flag set. It plays the whistle and speaks the
     * next exercise according to the "pito" and "voz" preferences, then replaces this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(texto + ejercicio);
        }
        // The natural end goes to Pause_4, the same target as the right button.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        // finish() removes this screen, so back from Pause_4 does not return to a finished
        // countdown.
        finish();
    }


    // admob
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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
        // Cancels the current timer, so no tick or onFinish runs against this activity after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
