/*
 * Runs a 50-second rest countdown between two exercises of a workout, showing the upcoming
 * exercise's name and gif while a timer text and a rotated progress bar count down. A
 * CountDownTimer ticking every 100 ms drives the display. The pause, info, share and close
 * controls set isPaused and the arrow buttons also set isCanceled; either flag makes the next tick
 * cancel the timer. timeRemaining keeps the last remaining time so the continue button can start a
 * fresh timer from there. An uninterrupted finish optionally whistles and speaks the exercise
 * name, then opens MainActivity9 and calls finishAffinity, while the arrows jump to MainActivity8
 * or MainActivity9 at once.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.Clase4Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.DialogInfoClases4Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * State lives in fields because the timer callbacks, every button listener and the lifecycle
 * methods all read or change it.
 */
public class Pause_9 extends AppCompatActivity {

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 50 in onCreate; it also scales the progress value in
     * every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * While true, a running timer cancels itself on its next tick; only the continue button sets
     * it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by the arrow buttons or the dialog's exit button; besides
     * stopping the timer it makes onFinish return without opening the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds at the last unpaused tick, read by the continue button to size the
     * replacement timer; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Given to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton info ejercicio
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pausing before the info dialog opens makes the countdown stop on its next tick; the user
        // restarts it with the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno2(Pause_9.this);
            }
        });

        // ejercicio0Name is the exercise the left arrow returns to and is spoken there;
        // ejercicioName is the one this rest leads into and is both shown and spoken.
        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        //CABECERA
        //Nombre Ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Imagen Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The gif asset is read fully into memory and handed to the view as bytes; if opening or
        // reading fails, the exception is ignored and no animation is set.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Espaciadores
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with colorRojo.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Cabecera
        ImageView header = (ImageView) findViewById(R.id.image);
        header.setImageResource(R.drawable.clases_b_04);

        //Info
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Because the timer has been paused, it will have cancelled itself by the time the
                // user returns; onStart restarts the gif, but the countdown stays stopped until
                // continue is pressed.
                Intent i = new Intent(Pause_9.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // These five views are set to GONE, so they take no space in the layout.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // get the user's preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // get the duration in seconds
        duration = Integer.parseInt("50");

        // get the progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the filled part of the bar from the opposite end.
        progressBar.setRotation(180);

        // get the timer text view
        textView = (TextView) findViewById(R.id.timer);

        //initiate TTS manager
        ttsManager = new TTSManager();
        // The manager gets this activity as its context here, before any initQueue call from the
        // listeners or the timer callbacks.
        ttsManager.init(this);

        // create a CountDownTimer
        long millisInFuture = (long) (duration * 1000);
        // Ticks every 100 ms, so timeRemaining lags the real remaining time by at most about one
        // tick. Pausing works by cancel() on the first tick after isPaused or isCanceled is set.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Only unpaused ticks update the display and timeRemaining; otherwise the timer
                // cancels itself, leaving timeRemaining at the last shown value.
                if (!isPaused && !isCanceled) {
                    // updating the timer
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // updating the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Seconds are shown by integer division, so 12999 ms displays 12. Progress is
                    // millis / (duration * 10), which is millis / 500 for 50 seconds: 50000 ms
                    // gives 100, 25000 gives 50 and 400 gives 0, the percentage of time left.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish after a pause or navigation is ignored, so only an uninterrupted
                // countdown opens the next exercise.
                if (isPaused || isCanceled) return;
                // if the sound is enabled
                if (sharedPref.getBoolean("pito", true)) {
                    // play a whistle when finished
                    SoundPool.playWhistle(getApplicationContext());
                }
                // announce the next exercise
                if (sharedPref.getBoolean("voz", true)) {
                    // Key voz, default true, gates the spoken name; the whistle above is gated by
                    // key pito with the same default.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // The bar is zeroed explicitly because the last tick may have left it above 0.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so Back from MainActivity9 does not come here.
                finishAffinity();
            }
        };

        // start the CountDownTimer
        countDownTimer.start();

        //Menu Rutina

        //boton close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the dialog does not block, and isPaused is set in the same click on the
                // UI thread, so the timer sees the pause on its next tick either way.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The chooser lets the user pick the receiving app; the countdown stays paused
                // until continue is pressed.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Botones menu
        //boton continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so pressing it during a running countdown cannot start a
                // second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;

                // The time left is copied before the old timer is cancelled. For example, a pause
                // at 31400 ms starts a 31400 ms timer whose ticks resume the text at 31 and the
                // progress at 62. If no tick ran before the pause, this is 0 and the new timer has
                // no time to count.
                long futureRemaining = timeRemaining;

                // Cancelling here covers an old timer that has not ticked since the pause and so
                // has not yet cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it runs from the saved
                // remaining time instead of the full 50 seconds.
                CountDownTimer countDownTimer1 = new CountDownTimer(futureRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // updating the timer
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // updating the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                // start the CountDownTimer
                countDownTimer1.start();
                // Stored in the field so onDestroy and a later continue cancel this timer rather
                // than the first one.
                countDownTimer = countDownTimer1;
            }
        });

        //boton pausar
        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Botones left / right
        //boton atras
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the pending timer cancel itself and keeps a late
                // onFinish from also opening MainActivity9.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The previous exercise's name is announced because this arrow returns to
                    // MainActivity8.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity call in onFinish.
                finish();
            }
        });

        //boton siguiente
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and opens the same next exercise that onFinish
                // would.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the activity becomes visible; the countdown is not resumed
        // here, so a paused timer stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The gif stops whenever the activity is no longer visible, including while the detail or
        // share screens are in front.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown the same way the
        // close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less, cancelable dialog in its constructor; both callers create it
     * with new and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer on its next tick and blocks its onFinish, so the
                    // rest cannot open MainActivity9 after the user has left for the workout
                    // screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno2.class));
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

    private void setUpBottomBanner() {
        // addTestDevice marks the device with DEVICE_ID as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing else on
        // this screen.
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
        // Forwarding resume and pause lets the banner follow the activity's lifecycle.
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
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the current timer keeps its ticks and onFinish from touching views or
        // starting MainActivity9 after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
