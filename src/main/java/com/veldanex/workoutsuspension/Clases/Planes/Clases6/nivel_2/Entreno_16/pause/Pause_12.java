/*
 * Runs a timed rest screen that counts down 40 seconds before the next exercise, showing that
 * exercise's animated GIF, name and a draining progress bar. One helper timer drives the
 * countdown, and the isPaused and isCanceled flags act as the shared switch that every button
 * flips. Each tick either updates the UI and stores timeRemaining, or cancels the timer once a
 * flag is set. Continue rebuilds the timer from timeRemaining. When the countdown ends
 * uninterrupted, it signals by whistle and speech, opens MainActivity12 and closes the task's
 * activities, while the arrows, close and back controls leave early.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.Clase6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.DialogInfoClases6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Pause length in seconds; both the initial timer length and the progress scale are derived
     * from it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and the arrows; a running timer cancels itself on its
     * next tick once this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a pending onFinish returns without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds left, written on every unpaused tick and read by Continue to start the
     * replacement timer.
     */
    private long timeRemaining = 0;
    String ejercicio0Name;
    String ejercicioName;

    // Id de test de tu dispositivo.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait so a rotation does not recreate the activity and restart the 40-second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the GIF and pauses the countdown; only the
                // Continue control resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno16 dialog = new DialogInfoClases6Nivel2Entreno16(Pause_12.this);
            }
        });

        // ejercicio0Name is the exercise spoken when going back, and ejercicioName is the one
        // spoken and shown for the upcoming exercise.
        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // The GIF is read from assets into memory; on an IOException the view is left empty and
        // the screen still works.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Tints the next-exercise icon with the red colour resource using SRC_IN, which keeps only
        // the icon's shape.
        ImageView ejercicioSiguiente = findViewById(R.id.ejer12);
        ejercicioSiguiente.setImageResource(R.drawable.ic_ejercicios);
        ejercicioSiguiente.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (findViewById(R.id.image));
        img.setImageResource(R.drawable.clases_06);

        // Final copies are captured by the info listener and sent as the "titulo", "desc", "gif"
        // and "video" extras to DetailActivityClases.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        // Banner anuncio.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Reads the "pito" (whistle) and "voz" (voice) switches, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración fija de la pausa en segundos
        duration = Integer.parseInt("40");

        //Creamos el cuadro de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visibly empties as progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time1;
        // The int product 40 * 1000 = 40000 ms is widened to long for the timer.
        time1 = duration * 1000;

        // On a fresh instance the field is still null here, so this cancel only matters if a timer
        // already exists.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Temporizcador Pausa
        countDownTimer = new CountDownTimer(time1, 100) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // While running, the label shows whole seconds by integer division, e.g. 39950 ms
                // shows 39.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 400, so 40000 ms gives 100, 20000 gives 50 and
                    // 300 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state stops this timer, leaving timeRemaining at the
                    // last unpaused tick for Continue.
                    cancel();
                }
            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {
                // Guards against navigating after pause, back, close or an arrow has already taken
                // over.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }

                // Speaks the upcoming exercise's name as the rest ends.
                if (sharedPref.getBoolean("voz", true)) {
                    // Si la voz esta activada
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);

                Intent pauseIntent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(pauseIntent);

                // No transition animation; finishAffinity then closes this activity and those
                // below it in its task, so MainActivity12 starts a fresh stack.
                overridePendingTransition(0, 0);

                // Cerra todos los activities
                finishAffinity();

            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor; the countdown stays paused even if
                // the user dismisses it.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a fixed plain-text store link through the system share
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause; otherwise the existing timer keeps counting.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    // Si la voz está activada
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks and onFinish proceed; the old
                // timer is cancelled first.
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeRemaining1 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved value, e.g. pausing at 23400 ms resumes a 23400 ms timer
                // whose progress starts at 58. If no tick has run yet, timeRemaining is still 0.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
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
                        // Same completion path as the first timer: whistle, name, progress to 0,
                        // then MainActivity12 with the stack cleared.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }

                        progressBar.setProgress(0);


                        Intent pauseIntent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(pauseIntent);

                        overridePendingTransition(0, 0);

                        finishAffinity();

                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer notices on its next tick, within 100 ms,
                // and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Si la voz esta activada
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }


            }
        });


        ImageView ejercicioAnterior = findViewById(R.id.left);
        ejercicioAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel itself and skip its onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Si la voz esta activada
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                // Goes back to the previous exercise screen after speaking its name. finish()
                // closes only this activity.
                Intent pause21Intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(pause21Intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ejercicioSiguienteNavigation = findViewById(R.id.right);
        ejercicioSiguienteNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead stops the countdown the same way as going back, then opens the
                // same screen the countdown would have opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Si la voz esta activada
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }


                Intent pause23Intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(pause23Intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Anuncio Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Reloads after each close so another interstitial is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Carga de nuevo el interstitial
                requestNewInterstitial();
            }
        });
        // First load happens at creation so an ad may be ready when the user exits through the
        // dialog.
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF whenever the screen becomes visible again, regardless of isPaused; the
     * countdown is not resumed here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour: instead of finishing, it pauses and asks whether to
     * leave the routine.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The request marks DEVICE_ID as a test device; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Optimizar proyecto para testeo de anuncios.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Banner lifecycle calls mirror the activity's; the null checks cover a banner view that was
     * not found.
     */
    public void onResume() {
        super.onResume();
        // Resume mBottomBanner ads.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        // Pause mBottomBanner ads.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancelling the timer keeps its callbacks from touching views or starting activities after
     * destruction.
     */
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy mBottomBanner ads.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds the same test-device request as the banner and loads it into the single interstitial
     * instance.
     */
    private void requestNewInterstitial() {
        // Optimizar proyecto para testeo de anuncios.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Dialog
    private class DialogCerrarRutina {

        /**
         * A titleless, cancelable dialog on a transparent background with three controls: the
         * close icon and continue button only dismiss it, while exit leaves the routine.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView button = dialog.findViewById(R.id.buttonCerrar);
            Button button1 = dialog.findViewById(R.id.buttonSalir);
            Button button2 = dialog.findViewById(R.id.buttonContinuar);

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cierra todos los activities
                    dialog.dismiss();
                    // Clears this task's stack, then opens the plan overview Clase6Nivel2Entreno16
                    // and shows the interstitial. isCanceled keeps any remaining timer callback
                    // from navigating.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
                    mInterstitialAd.show();
                    isCanceled = true;

                }
            });


            // Dismissing does not clear isPaused, so the countdown resumes only through the
            // Continue control.
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
