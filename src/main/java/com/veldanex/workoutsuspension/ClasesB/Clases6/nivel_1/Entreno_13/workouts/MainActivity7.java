/*
 * Runs one timed exercise screen. It shows a looping GIF from the assets, counts down twenty
 * seconds with a seconds label and a progress bar, then moves on to Pause_15. Controls only set
 * the shared isPaused and isCanceled flags. The timer reads those flags on each 100 ms tick and
 * cancels itself when either is true. After a pause, timeRemaining holds the last ticked time, and
 * continue starts a new timer from it. Previous, next and the finished countdown each open a pause
 * activity without animation and finish this one, optionally speaking a prompt.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.workouts;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.DialogInfoClases6Nivel1Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Exercise length in seconds; it fixes the first timer's length and scales the progress bar
     * value.
     */
    private int duration;
    /**
     * Raised by every control that interrupts the exercise; the timer notices it on its next tick
     * and stops, and only continue lowers it again.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Raised when leaving through previous, next or the exit dialog, so a timer still alive can
     * neither touch the views nor finish into a pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last unpaused tick; continue resumes from here, so it can
     * lag the true time by up to one 100 ms interval.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Exercise data set in onCreate; previous speaks ejercicioName, while next and the end of the
     * countdown speak ejercicioNext.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Sets up the screen and its listeners, then starts the first countdown last, after the
     * progress bar, label and text-to-speech helper are assigned, since the timer callbacks rely
     * on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the GIF and the countdown, and nothing resumes them here;
                // the user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno13(MainActivity7.this);
            }
        });

        /**=========================================================================================
        Introducir los valores en el pause. Continuar y pause buttons. Intent a detailActivityClases **/
        ejercicioName = getResources().getString(R.string.trx_15);
        // Description and next-exercise text reuse the name's string resource, so the detail
        // screen and the voice prompts all say the same text.
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_15);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView tituloDesc = findViewById(R.id.titulo);
        tituloDesc.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // A failed asset read is swallowed and leaves the GIF view empty; the rest of the screen,
        // including the countdown, still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignored){}

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView implementos = findViewById(R.id.ejer7);
        implementos.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicio = findViewById(R.id.info);
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise as four string extras; this activity remains underneath,
                // paused, rather than finishing.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Para mostrar la publicidad
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a constant string, so duration is always 20 here and the first countdown is
        // 20000 ms.
        String durationStr = "20";
        duration = Integer.parseInt(durationStr);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;
                // Cancelling the previous timer covers a pause and continue inside one 100 ms
                // interval. The old timer then never ticked while paused and would otherwise keep
                // running alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A 100 ms interval means a pause is honoured within a tenth of a second and the
                // views refresh ten times per second.
                countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Truncated whole seconds: 7400 ms shows 7, and the final second shows
                            // 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, giving a value from 100 down to
                            // 0: 20000 ms gives 100, 13100 ms gives 65, and under 200 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // A timer that ends while paused or cancelled is ignored, so only an
                        // uninterrupted run advances to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //VOZ CONTINUAR
                boolean voz = sharedPref.getBoolean("voz", true);
                // Spoken prompts play unless the voz preference is stored as false; they go
                // through the TTSManager created near the end of onCreate.
                if (voz) {
                    String nombreWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombreWeiter);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF halts immediately, but the countdown only stops on its next tick, when
                // it reads isPaused; timeRemaining keeps that tick's value for continue.
                gifImageView.stopAnimation();
                //VOZ PAUSA
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String nombrePausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombrePausa);
                }
                isPaused = true;
            }
        });

        ImageView Anterior = findViewById(R.id.left);
        Anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself instead of finishing and
                // opening Pause_15 after this screen has already moved to Pause_7.
                isPaused = true;
                isCanceled = true;

                //VOZ NEXT EJERCICIO
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // The pausa string and the exercise name are concatenated without a separator
                    // and queued as one utterance.
                    String nombrePausa = getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombrePausa + nombreEjercicio);
                }

                // Previous leads to Pause_7, while next and a completed countdown both lead to
                // Pause_15.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Zero animations make the swap instant, and finish drops this exercise from the
                // back stack so back cannot return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Next = findViewById(R.id.right);
        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cannot reach onFinish and start Pause_15
                // a second time.
                isPaused = true;
                isCanceled = true;

                //VOZ NEXT EJERCICIO
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String nombrePausa = getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioNext;
                    ttsManager.initQueue(nombrePausa + nombreEjercicio);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog displays itself from its constructor; the instance is not stored.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                // Whatever the dialog choice, the countdown stays paused; only the exit button
                // additionally sets isCanceled.
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                // Shares a fixed store link as plain text via the system chooser; the countdown is
                // paused beforehand and stays paused afterwards.
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // A 180 degree rotation makes the bar empty from the other end as its value decreases.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Assigned after the listeners exist, which is enough because clicks are dispatched on the
        // main thread only after onCreate completes.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is an int widened to long; for 20 seconds it is 20000 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(millisInFuture, 100) {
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
        // Coming back to the screen restarts only the GIF; the countdown stays in whatever paused
        // state it had.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog without calling super, so back alone never leaves the screen,
        // and it pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero without a pause or cancel. It plays the whistle and the
     * voice prompt depending on the "pito" and "voz" preferences (both default to on), then moves
     * to Pause_15 the same way the next button does.
     */
    private void onCountdownFinish() {
        // Reset explicitly because the final tick can leave the bar slightly above zero before
        // onFinish runs.
        progressBar.setProgress(0);

        //PITO AL FINAL DEL EJERCICIO
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //*******ESCUCHAR LA VOZ DE FIN DE EJERCICIO
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String nombrePausa = getResources().getString(R.string.pausa);
            String nombreEjercicio = ejercicioNext;
            ttsManager.initQueue(nombrePausa + nombreEjercicio);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //BANNER
    private void setUpBottomBanner() {
        // The ad is requested once from onCreate; the empty listener callbacks mean ad events
        // never affect the exercise.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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
        // Passes the activity lifecycle on to the ad view so the banner pauses and resumes along
        // with the screen.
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
        // Cancels a countdown that may still be pending when the activity is destroyed, such as
        // after exiting through the dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit-confirmation dialog, made an inner class so its exit button can set this activity's
     * isCanceled.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it the same way as the close and continue buttons,
            // leaving the exercise paused.
            dialogo.setCancelable(true);
            Window window = dialogo.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogo.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogo.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Raised before leaving so a surviving timer neither updates the views nor
                    // starts a pause screen.
                    isCanceled = true;
                    dialogo.dismiss();
                    // finishAffinity closes this activity and those beneath it in the task, and
                    // Clase6Nivel1Entreno13 is then started by itself.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialogo.dismiss();
                }
            });
            dialogo.show();
        }
    }
}
