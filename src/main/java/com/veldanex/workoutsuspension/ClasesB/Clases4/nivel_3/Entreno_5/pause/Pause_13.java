/*
 * Runs a 50-second rest countdown before the next suspension exercise, showing that exercise's
 * name, its animated GIF from assets and a mirrored progress bar. A CountDownTimer updates the
 * seconds text and bar every 100 ms. When it ends, it plays a whistle and speaks the exercise name
 * if the "pito" and "voz" preferences allow, then opens MainActivity13 and closes the task's
 * activities. The fields isPaused and isCanceled are shared by every handler. Info, details,
 * share, close, pause and back-press set isPaused, so the running timer cancels itself on its next
 * tick, and the continuar image builds a new timer from the saved timeRemaining. The back and next
 * arrows set both flags and jump straight to MainActivity12 or MainActivity13.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Every handler that pauses the countdown stops this animation, and continuar restarts it, so
     * the GIF follows the pause state as well as the activity's visibility.
     */
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    //Ejercicio 0
    String ejercicio0Name;

    //Ejercicio
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds of rest; it sets the timer length (times 1000) and the progress divisor (times 10).
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set by any interruption; each tick then cancels the timer and onFinish returns early, so a
     * pause takes effect within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through back, next or the exit dialog, so a timer that still finishes
     * cannot also launch MainActivity13.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by an unpaused tick; the resumed timer starts from it. It
     * stays 0 until the first tick, so resuming that early gives a zero-length timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info Ejercicios
        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer notices it on its next tick.
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno5(Pause_13.this);
            }
        });

        //Ejercicio 0
        ejercicio0Name = getResources().getString(R.string.trx_10);

        //Ejercicio actual
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";

        //Titulo
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory; if the asset can't be opened, the view stays
            // without animation and the countdown runs on regardless.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Imagen Ejercicio
        ImageView ejercicio = findViewById(R.id.ejer13);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Imagen Workout
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        //Abrir Detalles
        LinearLayout info2 = findViewById(R.id.info);
        // Final copies let the anonymous click listener capture the current exercise data for the
        // detail screen.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_13.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                // DetailActivityClases opens on top with the timer paused; coming back does not
                // resume it until continuar is tapped.
                startActivity(i);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Preparate
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Progress Bar + Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_13.this);
        // The rest length is fixed at 50 seconds; sharedPref is read only for the "pito" and "voz"
        // switches.
        String dur = "50";
        duration = Integer.parseInt(dur);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws the draining progress mirrored.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        //Text To Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Cuenta Atras
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 49950 ms shows "49".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 500, so 50000 ms gives 100, 25000 ms gives 50
                    // and 400 ms gives 0: progress runs on a 0–100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled timer stops itself here; timeRemaining keeps the value
                    // from the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Without this guard a timer ending while paused or after leaving would still
                // whistle and open the next screen.
                if (isPaused || isCanceled) return;

                // Missing preferences default to true, so the whistle and voice are on unless
                // turned off.
                Boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());    // To play a whistle
                }
                //Text To Speech
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and those below it in the task, so the rest
                // screen is not left on the back stack.
                finishAffinity();
            }
        }.start();

        //Cerrar Entrenamiento
        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before pausing; dismissing it with cerrar or continuar does not
                // resume the countdown, only the continuar image does.
                new DialogCerrarRutina(Pause_13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused meanwhile.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Seguir Entrenando
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while not paused are ignored, so a second timer never runs beside a live
                // one.
                if (!isPaused) return;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before being replaced, so only one timer drives the
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanudar la cuenta regresiva desde donde se interrumpió
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same finish steps as the first timer, so skipping or pausing ends in the
                        // same hand-off to MainActivity13.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Text To Speech
                        Boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            String text1 = ejercicioName;
                            ttsManager.initQueue(text1);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);

                        // Like the first timer, this clears the task before MainActivity13 takes
                        // over.
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Announces the pause aloud if voice is enabled; the timer stops at its next
                    // tick.
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
            }
        });

        //Back
        final ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the pending timer neither ticks nor finishes into
                // MainActivity13 while the previous screen opens.
                isPaused = true;
                isCanceled = true;

                //Text To Speech
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Going back speaks the previous exercise's name, taken from ejercicio0Name.
                    String text1 = ejercicio0Name;
                    ttsManager.initQueue(text1);
                }

                Intent i = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the timer's finishAffinity, so earlier
                // screens stay in the task.
                finish();
            }
        });

        //Next
        final ImageView next1 = findViewById(R.id.right);
        next1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead sets both flags so the timer stops silently and only this handler
                // opens MainActivity13.
                isPaused = true;
                isCanceled = true;

                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }

                Intent i = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //Start/stop GIF with activity visibility
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the activity becomes visible again, for example on
        // return from the detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog at once; callers keep no reference to the
         * instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog mBottomSheetDialog;
            mBottomSheetDialog = new Dialog(context);
            mBottomSheetDialog.requestWindowFeature(1);
            mBottomSheetDialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mBottomSheetDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) mBottomSheetDialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) mBottomSheetDialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) mBottomSheetDialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the paused timer from ever finishing into MainActivity13
                    // after the workout screen opens.
                    isCanceled = true;

                    mBottomSheetDialog.dismiss();
                    finish();
                    // The workout overview Clase4Nivel3Entreno5 is started after this activity is
                    // finished, replacing the rest screen.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                }
            });

            mBottomSheetDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back press opens the exit confirmation instead of closing the screen, and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Banner
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {
        // The request carries the DEVICE_ID test device before being loaded into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing an ad changes nothing on
        // screen.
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
        // The banner is resumed and paused with the activity; the null checks cover lifecycle
        // calls made when the view was not found.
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
        // The countdown is cancelled together with the activity, so it is not left running after
        // the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
