/*
 * Runs one timed exercise of a workout sequence. It shows the exercise title, a GIF read from
 * assets, and a 35-second countdown drawn as seconds text plus a reversed progress bar. Every
 * handler and both timer callbacks share the isPaused and isCanceled flags. Handlers only set the
 * flags, and the timer cancels itself on its next 100 ms tick, leaving timeRemaining at the last
 * shown value. Play builds a fresh timer from that value. A natural finish and the right arrow
 * both open Pause_8, and the left arrow opens Pause_7. Voice prompts follow the voz preference and
 * the end whistle follows the pito preference.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.Clase6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.DialogInfoClases6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Added to the banner ad request as a test device ID.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Exercise data assigned once in onCreate. ejercicioNext is spoken when the exercise ends or
     * is skipped forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Seconds of work for this exercise. duration * 10 is also the number of milliseconds per
     * percent of the progress bar.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Stays null until the end of onCreate, where it is created and initialised. Click handlers
     * run only after that.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by info, detail, pause, close, share, back and both arrows, and cleared only by play.
     * While it is true, every tick cancels the running timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by exit in the close dialog, so that a late finish cannot open
     * Pause_8. Play resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. It starts at 0 and is the only state carried
     * from a paused timer to the next one.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the workout, and play is needed to resume after it
                // closes.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(MainActivity7.this);
            }
        });

        // datos de los ejercicios
        ejercicioName = getResources().getString(R.string.z15);
        // The gif value must name a file in assets. The video value is only forwarded to the
        // detail screen.
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        // cambiamos las imagenes superiores para cada ejercicio
        ImageView imgStatus = (ImageView) findViewById(R.id.image);
        imgStatus.setImageResource(R.drawable.clases_06);
        TextView txtEjercicio = (TextView) findViewById(R.id.titulo);
        txtEjercicio.setText(ejercicioName);
        // cambiamos los gifs por los ejercicios
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole into a byte array. An IOException is swallowed, so a missing
            // asset leaves the view without animation while the rest of setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final snapshots captured by the listener and sent as extras under the keys titulo, desc,
        // gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        // Only slot ejer7 is changed here; the other step icons keep what the layout defines.
        ejer7.setImageResource(R.drawable.ic_tool_8);

        // a la presion del boton muestra una actividad con la informacion sobre los ejercicios
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing a fixed string gives 35 seconds. Any non-numeric text would throw
        // NumberFormatException during onCreate.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // boton continuar(play)
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play is ignored while the timer is running, which keeps at most one live
                // countdown.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Saved before the old timer is cancelled. The new timer's ticks then overwrite
                // the field.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: after a pause at 12300 ms, the new 12300 ms timer's first tick shows 12
                // and progress 12300 / 350 = 35 (integer division).
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50. Progress is always measured against the full exercise,
                            // not the resumed part.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The flags are checked here too, because a handler can set them after the
                        // last tick and before the finish arrives.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The prompt is spoken after the timer starts, so the countdown does not wait for
                // speech.
                if (sharedPref.getBoolean("voz", true)) {
                    String textInicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textInicio);
                }
            }
        });

        // Pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause leaves isCanceled false, which is what allows play to continue this
                // exercise rather than leave it.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPausa);
                }
                isPaused = true;
            }
        });

        // flechas
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself on its next tick instead
                // of finishing later and opening Pause_8 over the new screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textPausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The prompt is the pausa string with the exercise name appended directly,
                    // with no separator added here.
                    ttsManager.initQueue(textPausa + name);
                }
                // Left goes to Pause_7 and right goes to Pause_8, the same screen the normal
                // finish opens, so skipping forward matches completing the exercise.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Zero transition animations, then finish, so this exercise screen is replaced
                // rather than kept under the pause screen.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textPausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // The forward skip announces the next exercise, the same prompt used in
                    // onCountdownFinish.
                    ttsManager.initQueue(textPausa + next);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // boton cerrar
        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and the back key share this path: show the exit dialog and
                // pause the workout.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // boton para compartir nuestra app
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the workout, and it stays paused after returning from the
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // iniciamos en contador las barra de progreso y los segundos de trabajo
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty toward the opposite end as progress drops
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Voice is ready before the first timer starts and before any handler that speaks can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // With duration 35, this gives 35000 ms of countdown ticked every 100 ms.
        long countDown = duration * 1000;
        countDownTimer = new CountDownTimer(countDown, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    // This self-cancel is the only way pause and the arrows stop a timer, since
                    // they never call cancel themselves. The seconds label and timeRemaining keep
                    // the last unpaused values.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish arriving after any handler set a flag is dropped, so a paused or left
                // exercise does not whistle or advance.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts each time the screen becomes visible, such as on return from the
        // detail or share screens, even while the timer is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen on its own. It opens the exit
        // dialog and pauses the workout.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when the countdown reaches zero with neither flag set. It zeroes the bar,
     * optionally whistles and speaks the next exercise, then replaces this screen with Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle depends on the pito preference, which defaults to on when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textPausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(textPausa + next);
        }
        // Same destination as the right arrow, so completing the exercise and skipping it lead to
        // the same pause screen.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Used only by constructing it: the constructor builds the exit dialog, wires its three
     * buttons and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside dismisses it like the close and continue buttons.
            // None of these clear isPaused, so the workout stays paused until play.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before leaving so the timer, checking it on its next tick, cannot finish
                    // and open Pause_8 after the task is cleared.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this screen and those below it in the task, and then
                    // Clase6Nivel1Entreno18 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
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
    // carga el banner de anuncios inferior
    private void setUpBottomBanner() {
        // The request is built once per screen. The listener callbacks are empty, so ad events
        // leave the workout state untouched.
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
        // The banner is resumed and paused with the activity. The null checks cover a banner
        // lookup that never ran.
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
        // The timer is cancelled so no tick or finish runs against a destroyed activity. This also
        // covers exits not made through the arrows or the dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
