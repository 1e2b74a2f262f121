/*
 * Runs a 55-second rest countdown between two exercises of a workout session. It shows the next
 * exercise's title and animated gif, then moves on to that exercise's screen. onCreate wires the
 * views and starts a CountDownTimer whose ticks update a text counter and a rotated progress bar.
 * The isPaused and isCanceled flags are shared by every click handler, the timer callbacks and the
 * exit dialog; they decide whether a tick shows anything and whether the finish step navigates.
 * Pausing keeps the remaining time in timeRemaining, and the continue button replaces the timer
 * with a new one started from that value.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"ALL", "unused"})
public class Pause_5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    // Countdown length in seconds, set to 55 in onCreate; it also scales the progress value
    // computed on every tick.
    private int duration;


    private GifImageView gifImageView;

    // Of these fields, only ejer11 to ejer15 are looked up, and onCreate hides them.
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    // Publicidad
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    // Assigned in onCreate before setUpBottomBanner; the lifecycle methods below still check it
    // for null before forwarding calls.
    private AdView mBottomBanner;

    // Ejercicio nuevo
    String ejercicio0Name;
    // Title of the exercise that follows this pause: shown as the screen title, spoken when the
    // pause ends or on skipping forward, and passed to the detail screen. ejercicio0Name is spoken
    // instead when skipping back.
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    // Default shared preferences, read at each cue: the "pito" key gates the whistle and "voz"
    // gates speech, both treated as on when unset.
    private SharedPreferences sharedPref;

    // Settings
    private TTSManager ttsManager = null;

    // Set by the pause, info, share, close and back actions. While true, ticks stop updating the
    // views and the finish step does nothing; only the continue button clears it.
    private boolean isPaused = false;
    private CountDownTimer timer;

    // Set when leaving by an arrow button or the exit dialog, so a timer that is still running can
    // neither update the views nor navigate a second time.
    private boolean isCanceled = false;

    // Milliseconds left at the last tick that updated the views; the continue button restarts the
    // countdown from this value.
    private long timeRemaining = 0;


    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so the activity is not recreated by rotation while the
        // countdown runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        // Stops the gif and pauses the countdown before the info dialog opens; the dialog is built
        // with this activity as its context.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno14 infoDialog = new DialogInfoClases6Nivel1Entreno14(Pause_5.this);
            }
        });

        // set ejercicioName
        ejercicio0Name = getResources().getString(R.string.trx_01);

        // set ejercicioName
        ejercicioName = getResources().getString(R.string.trx_03);

        // set ejercicioDescritpiotn
        ejercicioDesc = getResources().getString(R.string.trx_03);

        // set ejercicioGif
        ejercicioGif = "trx_03.gif";

        // set ejercicioVideo
        ejercicioVideo = "71elshiqis0";

        // The shared exercise layout holds more ejer views than this workout needs, so ejer11 to
        // ejer15 are removed from the layout with GONE.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Set ejercicioName a titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Set gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole gif asset into a byte array for GifImageView. On IOException the view
        // stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex) {
            // The gif is optional; without it the screen stays as it is
        }

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Set image
        int imagen = R.drawable.clases_b_06;
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(imagen);

        // Set info
        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown, then opens the detail screen with the title, description, gif
        // asset name and video id as extras under the keys that screen reads.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Go to detail layout
                Intent info = new Intent(Pause_5.this, DetailActivityClases.class);
                info.putExtra("titulo", ejercicioName);
                info.putExtra("desc", ejercicioDesc);
                info.putExtra("gif", ejercicioGif);
                info.putExtra("video", ejercicioVideo);
                startActivity(info);
            }
        });

        // Set bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since it loads the ad into that view.
        setUpBottomBanner();

        // Set text pausa
        TextView titulo_pausa = (TextView) findViewById(R.id.textPausa);
        titulo_pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the widgets reference from XML layout
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // 180 degrees will make it counter clock wise
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, so the finish step and the buttons can queue
        // speech.
        ttsManager.init(this);


        // Define total duration and the counter interval.
        // Here we have 55 seconds converting into millisecond
        // and counter is set to trigger every 100 milliseconds
        long totalDuration = duration * 1000;


        // Initialize a new CountDownTimer instance
        timer = new CountDownTimer(totalDuration, 100) {
            // Ticks arrive every 100 ms. Once a flag is set, a tick shows nothing and calls the
            // timer's cancel(), while timeRemaining keeps the last shown value.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Here we are updating the TextView text with seconds remaining
                    // The millisecond remaining is divided by 1000 to get the second remaining
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Here the progress bar is being animated
                    // To animate progress bar, we just need to change its current progress at each tick
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // duration * 10 is 550, so 55000 ms left gives 100, 27500 gives 50, and
                    // anything under 550 gives 0. The bar therefore runs from full to empty over
                    // the pause.
                    progressBar.setProgress(progress);

                    // We keep track of the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // A pause or cancel that arrives after the last tick still blocks the whistle,
                // speech and navigation here.
                if (isPaused || isCanceled) return;
                // Pause finished: announce the next exercise and go to it
                if (sharedPref.getBoolean("pito", true)){
                    // Plays the whistle unless the user turned "pito" off.
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Speaks the next exercise's title as the pause ends.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so the
                // next exercise screen starts with no earlier workout screens behind it.
                finishAffinity();
            }
        }.start();

        // Set close dialog to buttonClose
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick (View v) {
                // Shows the exit dialog and pauses. Dismissing the dialog leaves isPaused set, so
                // the countdown resumes only through the continue button.
                DialogCerrarRutina dialog = new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses first, then sends the store link as plain text through the system share
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the countdown runs is ignored, so the running timer is never
                // replaced with a fresh one.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is read before the old timer is cancelled and replaced, so
                // that only one countdown updates the views.
                long initialDuration = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // Same callbacks as the first timer, but progress still divides by the full
                // duration. A resume at 20000 ms shows 36 straight away and continues down from
                // there.
                timer = new CountDownTimer(initialDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Here we are updating the TextView text with seconds remaining
                            // The millisecond remaining is divided by 1000 to get the second remaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Here the progress bar is being animated
                            // To animate progress bar, we just need to change its current progress at each tick
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // We keep track of the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Same guard as the first timer's finish step: a pause after the last tick
                        // keeps the screen in place.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Pause finished: announce the next exercise and go to it
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Clears the task below, as the first timer does, before the next exercise
                        // screen takes over.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the running timer sees it on its next tick and stops
                // itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick or finish still pending from the
                // timer stays silent. This handler announces the previous exercise and opens
                // MainActivity4.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish step, finish() closes only this activity.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause: the flags silence the timer, then the next exercise
                // is announced and its screen opened.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif runs whenever the screen is visible and is halted in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back shows the exit dialog and pauses instead of leaving the
        // screen.
        DialogCerrarRutina dialog = new Pause_5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Builds and shows the exit dialog from within its constructor, so creating an
            // instance is all a caller does.
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside closes it just like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView salir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            salir.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick (View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {
                    // Marks the countdown canceled before leaving, so any callback still delivered
                    // cannot open the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the workout's overview screen in place of this one.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the ads library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad has no effect on the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the banner so its ad work follows the activity's visibility.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in front.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so none of its callbacks reach views or start activities after
        // this activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
