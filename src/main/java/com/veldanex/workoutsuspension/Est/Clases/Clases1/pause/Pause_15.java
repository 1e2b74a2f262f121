/*
 * Runs a 30-second countdown before one exercise, then opens MainActivity15, clearing the task so
 * it takes over. While counting, it shows that exercise's name, animated GIF and info link, and
 * speaks cues through TTSManager. The isPaused and isCanceled flags, together with timeRemaining,
 * are shared by the timer callbacks, the buttons and the exit dialog. The pause button sets
 * isPaused, and the running timer then cancels itself on its next tick. The continue button
 * rebuilds a timer from timeRemaining. The arrow buttons set both flags and jump straight to the
 * previous or next exercise screen.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases1.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases1.Clase1Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in setUpBottomBanner when the banner ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. Continue restarts from this
     * value, so it stays behind by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * ejercicio0Name is spoken when going back to MainActivity6. The other four describe the
     * upcoming exercise and feed the title, the GIF, the info screen and the end-of-countdown
     * speech.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_32);
        ejercicioName = getResources().getString(R.string.est_26);
        ejercicioDesc = getResources().getString(R.string.Desc_est_26);
        ejercicioGif = "est_26.gif";
        ejercicioVideo = "imkco9_ui6o";

        // Indicators ejer8 to ejer15 are hidden, while ejer7 gets an icon and a red tint further
        // down.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView tvTitu;
        tvTitu = findViewById(R.id.titulo);
        tvTitu.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {

            // The GIF is read whole from the app's assets into memory. If the asset cannot be
            // opened, the exception is swallowed, the view stays empty, and the rest of the screen
            // still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView ejer7;
        ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenEjercicio;
        imagenEjercicio = findViewById(R.id.image);

        imagenEjercicio.setImageResource(R.drawable.est_clases_01);


        // These finals copy the fields so the info click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses the countdown and stops the GIF. Coming back restarts
        // the GIF in onStart, but isPaused stays true until continue is tapped.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, and both
        // are treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);
        // duration is in seconds. It also sets the progress scale: the divisor duration * 10 turns
        // milliseconds left into a 0–100 figure.
        duration = Integer.parseInt("30");
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it fills and empties from the opposite side of its
        // default direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);



        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Calculate the total duration
        final long totalDuration = duration * 1000;

        // Crear un nuevo CountDownTimer
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly. The next tick sees a flag and cancels
                // this timer, so at most one more tick is skipped.
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del timer con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcular y establecer el progreso en la barra
                    int progress;
                    // Worked example with duration 30: the divisor is 300, so 30000 ms left gives
                    // 100, 15000 gives 50 and 299 gives 0. The integer division also drops
                    // fractions from the seconds shown.
                    progress = (int) (millisUntilFinished / (duration * 10));


                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                // This guard matters if a pause lands after the last tick but before the finish,
                // so a paused or cancelled countdown never advances to the exercise.
                if (isPaused || isCanceled) return;
                // Reproducir sonido
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicioName;
                    // The upcoming exercise name is queued for speech just before switching
                    // screens.
                    ttsManager.initQueue(str);
                }

                progressBar.setProgress(0);

                // Ir a la actividad del ejercicio
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity, instead of finish, also closes the earlier activities of this
                // task that share its affinity, so going back cannot return to this pause or
                // earlier screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonCloseLayout;
        buttonCloseLayout = findViewById(R.id.buttonClose);
        buttonCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogCerrarRutina constructor builds and shows the dialog itself, so the
                // instance is not kept. The countdown pauses while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina;
                dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShareLayout;
        buttonShareLayout = findViewById(R.id.buttonShare);
        buttonShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown in the same way; the user must tap continue to
                // resume it.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });



        ImageView continueRestant = findViewById(R.id.continuar);
        continueRestant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue is ignored unless a pause has been requested. Otherwise a second timer
                // could be started next to the running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

                gifImageView.startAnimation();



                isPaused = false;

                // Reestablecer el flag de cancelación
                isCanceled = false;

                // Continuar el temporizador con el tiempo restante
                long remainingDuration = timeRemaining;


                // The old timer has usually cancelled itself on a paused tick already. Cancelling
                // here also covers a pause set less than one tick before continue was tapped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress;
                            progress = (int) (millisUntilFinished / (duration * 10));


                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // This body repeats the first timer's finish steps, so both timers end on the
                    // same exercise screen with the same whistle and speech settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa;
        pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The GIF is stopped at once, while the countdown stops on its next tick. Speaking
                // the pause cue is controlled by the "voz" setting.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }


            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the timer on its next tick and makes a late onFinish
                // return early, so leaving by arrow never also triggers the automatic jump.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }

                // Back goes to MainActivity6 and announces ejercicio0Name. It uses plain finish,
                // so earlier screens in the task stay.
                Intent intent = new Intent(Pause_15.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // Skipping forward announces the same exercise name that the countdown would have
                // spoken at its end.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * The GIF runs only while the activity is visible. The countdown is not tied to onStart or
     * onStop and keeps running in the background unless it is paused.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina;
        dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    private void setUpBottomBanner() {

        // One banner request is built here. The listener's callbacks are empty, so load and close
        // events cause no action.
        final AdRequest mBottomBannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(mBottomBannerAdRequest);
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
        // The null checks guard the banner calls in onResume, onPause and onDestroy.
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
        // Cancelling here stops a timer that is still running from calling onTick or onFinish on a
        // destroyed activity, which would otherwise launch the next screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so its buttons can set the activity's isCanceled flag and call finish and
     * startActivity directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or an outside tap. Like the close
            // and continue buttons, this only dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting marks the countdown cancelled so a pending tick or finish cannot
                    // start the exercise, then returns to Clase1Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Continuing only closes the dialog. isPaused stays true, so the countdown
                    // resumes only when the continue icon on the screen is tapped.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }
}
