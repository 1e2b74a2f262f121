/*
 * Runs one timed exercise in a sequence. It shows the exercise title and GIF, counts 45 seconds
 * down on a text readout and a progress bar, and at the end plays a whistle, speaks the next
 * exercise's name and opens Pause_7. The CountDownTimer ticks every 100 ms and reads the shared
 * flags isPaused and isCanceled, so a handler that pauses or leaves only sets a flag and the timer
 * cancels itself on its next tick. Continuing starts a new timer from timeRemaining. The back and
 * next buttons open Pause_6 or Pause_7, and the close dialog returns to Clase4Nivel3Entreno1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.DialogInfoClases4Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It sets the start time and is also the divisor that turns
     * milliseconds left into a progress value, so changing it rescales both.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Every handler that pauses or leaves sets this, as does the back key, and only the continue
     * button clears it. While it is true, each tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Only back, next and SALIR in the close dialog set this, and continue clears it. It stops a
     * timer that has not ticked yet from reaching onCountdownFinish once navigation has started.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. The continue button restarts from this
     * value, and it stays 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * ejercicioNext is the name spoken when moving forward, both from the next button and when the
     * countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so turning the device does not recreate the activity and
        // restart the countdown from 45 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button2 = findViewById(R.id.buttonInfoClases);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog opens over a paused exercise. The GIF stops, and the flag makes
                // the running timer cancel on its next tick.
                new DialogInfoClases4Nivel3Entreno1(MainActivity6.this);
            }
        });

        // These five values identify this exercise. The title, description, GIF asset name and
        // video id also go to the detail screen, and ejercicioNext is only spoken.
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);

        ImageView imageClases = findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_04);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and starts it. If the asset cannot be opened, the
        // view stays empty but the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin GIF si el asset no se puede leer
        }

        // Elementos para pasar al Intent_DetailActivityClases
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Only the ejer6 view gets the ic_tool_8 icon here.
        ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout icon_info = findViewById(R.id.info);
        icon_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF name and video id under the
                // keys titulo, desc, gif and video. The exercise is paused first and is still
                // paused when the user comes back.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo de la duración
        duration = Integer.parseInt("45");
        // Banner de AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded once, here. onResume, onPause and onDestroy only forward lifecycle
        // calls to it.
        setUpBottomBanner();

        //Botón CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignoring the press while the timer runs keeps a second timer from counting
                // alongside the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: if the pause came after a tick that left 30 200 ms, the new timer runs
                // 30.2 s more, so the readout resumes at 30 and the bar at 67.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    // A paused timer has usually cancelled itself already. Cancelling again covers
                    // a press that lands before its next tick, which would otherwise let two
                    // timers run.
                    countDownTimer.cancel();
                }
                // This starts a fresh timer from the last remaining time that was saved. Any old
                // timer is cancelled first.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The flags are how pausing and leaving stop a running timer. Any action
                        // that leaves or pauses the exercise must set one of them before the next
                        // 100 ms tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 44 999 ms shows 44 and the final
                            // second shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is 45 × 10 = 450, so 45 000 ms gives 100, 22 500 ms
                            // gives 50 and anything under 450 ms gives 0.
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

                // The voice cue plays only if voz is true. A key that was never stored counts as
                // true.
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }
            }
        });

        //Botón PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
                // Only the flag is set here. The timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before the press.
                isPaused = true;
            }
        });

        //Botón IR ATRÁS
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and its onFinish cannot also open a pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioName;
                    ttsManager.initQueue(texto + texto2);
                }

                // Going back opens Pause_6, and going forward or finishing opens Pause_7. The
                // voice prompt names the current exercise here and the next exercise when going
                // forward.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // With zero animations, the switch to the pause screen is immediate.
                MainActivity6.this.overridePendingTransition(0, 0);
                // Finishing takes this exercise off the back stack, and onDestroy then cancels the
                // timer.
                MainActivity6.this.finish();
            }
        });

        //Botón SIGUIENTE EJERCICIO
        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioNext;
                    ttsManager.initQueue(texto + texto2);
                }

                // Going forward announces ejercicioNext, the same cue onCountdownFinish speaks.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                MainActivity6.this.overridePendingTransition(0, 0);
                MainActivity6.this.finish();
            }
        });

        //Fin Rutina ----------------------------------------------------------
        //Botón de cerrar rutina (cerrar rutina Flecha de cerrar(X))
        ImageView buttonCerrarRutinaFlecha = findViewById(R.id.buttonClose);
        buttonCerrarRutinaFlecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // kept. The exercise is paused while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the exercise and sends a fixed plain-text link through the system
                // chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // These views and the speech helper are assigned before the first timer starts, because
        // every tick writes to textView and progressBar. The click handlers above only run after
        // onCreate returns, so they can use ttsManager.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 × 1000 = 45 000 ms. The int product is widened to long.
        long time = duration * 1000;

        // The first timer follows the same flag rules as the one the continue button creates.
        countDownTimer = new CountDownTimer(time, 100) {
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

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, for example after returning
        // from the detail or share screen. The timer is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops. The countdown's state is left as it is.
        gifImageView.stopAnimation();
    }

    //DialogCerrarRutina
    private class DialogCerrarRutina {
        /**
         * The dialog is built, wired and shown in one step, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  //ventana si título
            // Being cancelable lets the back key dismiss the dialog just as the X does, which
            // leaves the exercise paused.
            dialog.setCancelable(true);  //ventana cancelable
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  //color del fondo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);  //Botón de la cruz (cerrar)
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);  //Botón SALIR
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);  //Botón CONTINUAR

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SALIR marks the exercise cancelled, closes this activity and those below it
                    // in the task with finishAffinity, then opens Clase4Nivel3Entreno1.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both X and CONTINUAR only close the dialog. The exercise stays paused until
                    // the screen's continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same close dialog as the X button and pauses
        // the exercise.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs when the countdown reaches the end without being paused or cancelled. It plays the
     * whistle unless "pito" is false, then moves to Pause_7 just like the next-exercise button.
     */
    private void onCountdownFinish() {
        // Clears the bar so it ends empty, whatever value the last tick left.
        progressBar.setProgress(0);

        // A missing pito or voz key counts as true, so both cues play until a preference stores
        // false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text1 = ejercicioNext;
            ttsManager.initQueue(text + text1);
        }

        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Cargar el Banner inicial de AdMob.
    private void setUpBottomBanner() {
        // The request is built once per onCreate, and the listener's overrides are empty, so
        // nothing here retries a failed load.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // establecer un AdListener.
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
        // Cancelling here stops a timer that is still running when the activity is destroyed
        // without going through a button. No tick then touches the views, and onFinish cannot open
        // Pause_7 afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources once the activity is gone.
            mBottomBanner.destroy();
        }
    }
}
