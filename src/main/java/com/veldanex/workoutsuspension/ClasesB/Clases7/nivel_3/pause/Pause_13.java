/*
 * Counts down a 50-second rest before the next exercise, showing the exercise title, a GIF loaded
 * from assets, a seconds counter and a progress bar, then opens MainActivity13 when the time runs
 * out. The click listeners and both timer instances coordinate through the isPaused and isCanceled
 * fields. Pause-type actions set isPaused so the current timer stops updating, and continuar
 * starts a fresh timer from timeRemaining. The arrows set both flags and jump to MainActivity12
 * (back) or MainActivity13 (forward). The voz and pito preferences control speech and the whistle,
 * and the ad banner is driven by the lifecycle callbacks.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Asset file name of the GIF, loaded in onCreate and also sent to the detail screen.
     */
    String ejercicioGif;
    /**
     * Sent unchanged to DetailActivityClases as the video extra.
     */
    String ejercicioVideo;
    /**
     * Spoken when the left arrow returns to MainActivity12.
     */
    String ejercicio0Name;
    /**
     * Used as the title, as the detail screen's title extra, and as the speech when the rest ends
     * or the right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds: it sizes the first timer and forms the progress divisor duration *
     * 10 in both timers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * While true, any tick cancels instead of updating the views and onFinish does nothing; only
     * continuar resets it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Marks that this screen is being left, so a tick or finish arriving after navigation has no
     * effect.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds remaining at the last tick that updated the views; continuar resumes from here.
     */
    private long timeRemaining = 0;

    /**
     * Test device id included in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    private AdView mBottomBanner;

    /**
     * Listeners can reference gifImageView before it is assigned because they run only on clicks.
     * The preferences, bar, timer text and TTS manager must exist before the countdown starts,
     * because its callbacks read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown until continuar
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel3(Pause_13.this);
            }
        });


        // All three texts come from one string resource, so the title, the description and the
        // left-arrow speech are the same text.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView nameTextView = (TextView) findViewById(R.id.titulo);
        nameTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into a byte array and given to the view; on an IOException the
            // catch leaves the view empty and onCreate carries on.
            byte[] bytes= IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Highlights ejer13 with the ic_ejercicios icon tinted colorRojo; SRC_IN keeps the icon's
        // outline and replaces its colors.
        ImageView imageView10 = (ImageView) findViewById(R.id.ejer13);
        imageView10.setImageResource(R.drawable.ic_ejercicios);
        imageView10.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image =(ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // Final copies captured by the info click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, so it does not resume on return
                // until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // The banner view is looked up before setUpBottomBanner loads an ad into it and before the
        // lifecycle callbacks use it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();

        TextView pausaTextView = (TextView) findViewById(R.id.textPausa);
        pausaTextView.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed rest of 50 seconds, so the first timer runs 50000 ms.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be initialised before the timer starts, because onFinish and the buttons queue
        // speech on it.
        ttsManager.init(this);

        // Initial timer of 50 * 1000 = 50000 ms with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(this.duration*1000,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once paused or canceled, the next tick cancels the timer, keeping timeRemaining
                // at the last displayed value.
                if (isPaused || isCanceled) {
                    // Pausar la cuenta atrás
                    cancel();
                } else {
                    // Mostrar el tiempo restante
                    String text = String.valueOf(millisUntilFinished/1000);
                    // Integer division to whole seconds: 12800 ms shows 12, and the final second
                    // shows 0.
                    textView.setText(text);

                    // Mostrar el progreso como barra

                    long x = millisUntilFinished / ( duration * 10);
                    // Divides by duration * 10 = 500: 50000 ms gives 100, 10000 gives 20, and
                    // under 500 gives 0.
                    int y = (int) x;
                    progressBar.setProgress(y);

                    // Guardar el tiempo restante en la variable de la clase
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Stops navigation if a pause or cancel arrived just before the end.
                if (isPaused || isCanceled) return;

                // Both cues default to on when their preference has never been set.
                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if(sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and those below it in the task with the
                // same affinity, so MainActivity13 opens without this pause screen beneath it.
                finishAffinity();

            }
        }.start();

        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the dialog by itself, so the reference is not needed; the
                // countdown stays paused after the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown before the chooser appears.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();


                sendIntent.setAction(Intent.ACTION_SEND);
                // A plain-text message offered through the system chooser, titled Share with.
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));


            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, which keeps repeated taps from stacking timers.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // If continuar comes within 100 ms of pause, the old timer has not ticked since
                // isPaused was set and would run on alongside the new one; canceling it avoids two
                // timers.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo temporizador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Pausar la cuenta atrás
                            cancel();
                        } else {
                            // Mostrar el tiempo restante
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);

                            // Mostrar el progreso como barra
                            long x = millisUntilFinished / (duration * 10);
                            int y = (int) x;
                            progressBar.setProgress(y);

                            // Guardar el tiempo restante en la variable de la clase
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same end-of-rest steps as the first timer: the cues, an empty bar,
                        // MainActivity13 and finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the animation and the flag change here; the timer cancels itself on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set first so any tick delivered before destruction neither
                // updates the views nor navigates.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Returns to MainActivity12 and closes only this activity, whereas the end of the
                // countdown uses finishAffinity.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Skips the remaining rest and opens MainActivity13 immediately, speaking the
                // exercise name as the end of the countdown does.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Restarts the GIF each time the activity becomes visible without touching the countdown, so a
     * paused timer stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Only the animation stops; isPaused and the timer are unchanged.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call super: it shows the close dialog and pauses rather than leaving.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Used only through its constructor, which builds, wires and shows the close confirmation. The
     * X and continue buttons dismiss it with the countdown still paused; exit sets isCanceled,
     * finishes this activity and starts Clase7ActivityNivel_3.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog too, with the same result as the X button.
            dialog.setCancelable(true);
            // A transparent window background so only the layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Setting isCanceled first keeps a later finish of the countdown from opening
                    // MainActivity13 after this exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /* Initialise Bottom Banner */
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events
        // for the banner ad.
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so ad events have no effect on this screen.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Passes resume and pause through to the banner so it tracks the activity's state.
     */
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

    /**
     * Cancels the countdown so its callbacks cannot run after destruction, then destroys the
     * banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
