/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from the app's
 * assets, and a 35-second countdown on a text view and a progress bar, with an optional spoken cue
 * and a whistle at the end. The countdown timer and the button handlers share the isPaused,
 * isCanceled and timeRemaining fields. Pause and dialog actions only set flags, and the running
 * timer cancels itself on its next tick. The continue button then builds a new timer from the last
 * recorded remaining time. Finishing, or pressing the right arrow, opens Pause_6. The left arrow
 * opens Pause_5, and the close dialog can exit to Clase6Nivel1Entreno7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.DialogInfoClases6Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and the arrow buttons, and read by each timer tick so
     * a running countdown stops itself. The continue button acts only while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer that still ticks or finishes afterwards
     * neither updates the views nor starts the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Length of the exercise in seconds. It sets the timer's total milliseconds and is also the
     * divisor for the progress value.
     */
    private int duration;
    /**
     * Updated on every tick and used as the starting length of a resumed timer. It stays 0 until
     * the first tick has run.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /* AdMob */
    private com.google.android.gms.ads.AdView mBottomBanner;
    // Test device for ad requests
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait before the layout is set, so the screen is not rotated into
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //region Botón Info
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        // Opens the info dialog and marks the exercise paused. Nothing here resumes it, so the
        // user must press continue afterwards.
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno7(MainActivity5.this);
            }
        });
        //endregion

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        // Asset file name read into the GIF view below, and also passed to the detail screen.
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        //region Lista Ejercicios Realizados
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // These five views of the shared layout stay hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);
        //endregion

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //region Nombre Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //region Imagen GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into a byte array before handing it to the view. If the read
            // fails, later startAnimation and stopAnimation calls still run on the unchanged view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si no se puede leer el GIF, la vista queda sin cambios
        }
        //endregion

        //region InfoButton
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoButton1 = findViewById(R.id.info);
        // Pauses the exercise and opens the detail screen with the same title, description, GIF
        // name and video id shown here.
        infoButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //endregion
        //endregion

        //region Campana-Bar-Extras
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so the first timer runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");
        //endregion

        // region Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner field must be assigned first, because setUpBottomBanner loads the ad into it.
        setUpBottomBanner();
        // endregion

        //region Botón Continuar
        ImageView boton2 = findViewById(R.id.continuar);
        boton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored unless paused, so pressing continue during a running countdown never
                // starts a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer object before it is replaced, so only one timer instance
                // is held in the field.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last tick's value, for example 12300 ms if the last tick before
                // the pause reported 12300, with ticks every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and cancels itself. As a result, a pause takes
                        // effect within about 100 ms, and onFinish never runs for a cancelled
                        // timer.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        // Integer division truncates, so 34999 ms shows "34" and any value under
                        // 1000 ms shows "0".
                        long seconds = millisUntilFinished / 1000L;
                        textView.setText(String.valueOf(seconds));
                        // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms gives
                        // 50, and 349 ms gives 0.
                        int progressValue = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progressValue);
                        // Saved after the view updates, so a later resume starts from this value.
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue plays unless the "voz" preference has been set to false; a
                // missing key counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                   String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        //endregion

        //region Botón Pausa
        ImageView boton3 = findViewById(R.id.pausa);
        boton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The running timer is not cancelled directly. Its next tick sees this flag and
                // cancels itself, and timeRemaining keeps the value from the last tick.
                isPaused = true;
            }
        });
        //endregion

        //region Botón Izquierdo
        ImageView button4 = findViewById(R.id.left);
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set so the current timer stops on its next tick and cannot start
                // Pause_6 from onFinish after Pause_5 has been opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }

                // The transition animation is suppressed, and this activity is finished so it does
                // not stay in the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion

        //region Botón Derecho
        ImageView button5 = findViewById(R.id.right);
        // Skips ahead to the same screen that a finished countdown opens, announcing the next
        // exercise name instead of the current one.
        button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion

        //region Botón Cerrar
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Shows the exit dialog and pauses. Only the dialog's exit button sets isCanceled.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //endregion

        //region Botón Compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then sends the store link as plain text through a system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //endregion

        //region ProgressBar Setup
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it fills from the opposite side.
        progressBar.setRotation(180f);

        //region TextView Setup
        textView = findViewById(R.id.timer);

        //region TTS Manager Setup
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicializar CountDownTimer
        long durationMillis = duration * 1000L;
        // Built only after textView and progressBar are assigned, because onTick writes to both.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                long seconds = millisUntilFinished / 1000L;
                textView.setText(String.valueOf(seconds));
                int progressValue = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progressValue);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Also checked here, because the timer can reach zero between a flag change and
                // the next tick's self-cancel.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Iniciar CountDownTimer
        countDownTimer.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF whenever the activity becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation(); // Reanudar la animación del gif
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // Detener la animación del gif
    }
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: without a super call, back never closes the screen
        // directly. It opens the exit dialog and pauses instead.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero without a pause. It plays the whistle and spoken cue
     * according to the "pito" and "voz" preferences, both on by default, then moves forward to
     * Pause_6.
     */
    private void onCountdownFinish() {
        // Resets the bar, because the last tick can leave a small value such as 1 for up to 100 ms
        // remaining.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless "pito" is set to false.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        // Opens the same next screen as the right arrow, with the transition animation suppressed,
        // and finishes this activity.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //region Muestra el Banner Inferior
    private void setUpBottomBanner() {
        // Each banner setup sends one request built with the DEVICE_ID test device. The listener's
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }
    //endregion

    // region Reanudar, Pausar y Destruir los Anuncios
    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume and pause, guarded in case it was never
        // found.
        if (mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null ) {
            mBottomBanner.pause();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last timer held in the field so that it does not keep ticking against a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null ) {
            mBottomBanner.destroy();
        }
    }
    //endregion

    //region Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog as soon as it is constructed. The caller keeps no
         * reference to it, and tapping outside also dismisses it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only dismisses. isPaused stays true, so the countdown stays stopped until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled is set first so that the timer does nothing more. finishAffinity
                    // then closes this task's activities before the plan screen is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Like the close icon, this only dismisses the dialog and leaves the exercise
                    // paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //endregion
}
