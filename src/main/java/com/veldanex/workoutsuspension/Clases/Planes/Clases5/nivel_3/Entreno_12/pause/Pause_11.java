/*
 * Runs a 40-second rest countdown before the next exercise: it shows that exercise's title and
 * looping GIF, counts down in text and a progress bar, then whistles, speaks the exercise name and
 * opens MainActivity11. Pausing works only through the isPaused and isCanceled flags: any action
 * that opens something else sets isPaused, and the running timer cancels itself on its next tick.
 * The continue button then builds a fresh timer from the last remaining time it recorded. Arrow
 * buttons jump to MainActivity10 or MainActivity11, and the close button or Back opens a
 * confirmation dialog whose exit choice returns to Clase5Nivel3Entreno12.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.Clase5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.DialogInfoClases5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Created in onCreate and used for every spoken cue (next exercise, pause, continue, previous
     * exercise), each gated by the "voz" preference, which defaults to on.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the rest in seconds, also used to scale the progress bar: the divisor duration *
     * 10 maps the full millisecond span onto 100 steps.
     */
    private int duration;
    /**
     * Pausing and leaving stop the running timer through these two flags. Each timer checks them on
     * every 100 ms tick and cancels itself once either flag is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (arrows or the dialog's exit button); unlike isPaused, the
     * continue button clears it again but never needs to, since those paths finish the activity.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, so a resumed timer is up to 100 ms longer than the
     * true remainder. It stays 0 until the first tick; pausing and continuing before then starts a
     * zero-length timer that finishes at once.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Title and details of the upcoming exercise, passed to the detail screen and spoken when the
     * countdown ends or the right arrow is used.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Title spoken when the left arrow goes back to MainActivity10.
     */
    String ejercicio0Name;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every action that leaves the countdown stops the GIF and sets isPaused first, so
                // the timer halts while the user is elsewhere and needs the continue button to
                // restart.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel3Entreno12 dialogInfo5;
                // The dialog is built through its constructor alone; the reference is not kept.
                dialogInfo5 = new DialogInfoClases5Nivel3Entreno12(Pause_11.this);


            }
        });

        ejercicio0Name = getResources().getString(R.string.z64);

        ejercicioName = getResources().getString(R.string.z33);

        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";


        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        //Gif Imageview Initializing
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The GIF is read whole from the assets folder; if the file cannot be opened the
            // exception is swallowed and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        // The icon is tinted with the colorRojo resource, with SRC_IN replacing its own colours.
        ejer11.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageInfo = findViewById(R.id.image);
        imageInfo.setImageResource(R.drawable.clases_05);

        // Final copies are taken so the anonymous click listener below can read them.
        final String title = Pause_11.this.ejercicioName;
        final String desc = Pause_11.this.ejercicioDesc;
        final String gif = Pause_11.this.ejercicioGif;
        final String video = Pause_11.this.ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise's title, description, GIF name and video
                // id as string extras under these keys.
                Intent detailIntent = new Intent(Pause_11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        Pause_11.this.setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Get shared preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Set duration to 40 seconds
        duration = Integer.parseInt("40");

        //For countdown animation
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so as its value falls from 100 to 0 it empties from the
        // opposite end.
        progressBar.setRotation(180);

        //For countdown timer
        textView = findViewById(R.id.timer);

        //Init TTS manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //The timer duration in milisecond
        long millisInFuture = duration * 1000;

        //Countdown interval. 100 milliseconds
        long countDowninterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDowninterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or exit stops this timer only here, on the next tick after the flag is
                // set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds: 39999 ms shows as 39, 999 ms as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Set progress bar value
                    int a = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(a);

                    timeRemaining = millisUntilFinished;

                }

            }

            @Override
            public void onFinish() {
                // The flags are checked again so a pause that lands after the last tick still
                // blocks moving on.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;

                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those below it with the same affinity, so
                // Back from MainActivity11 does not return to this countdown.
                finishAffinity();


            }
        }.start();


        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog only pauses; dismissing it without exiting leaves isPaused true, so
                // the countdown waits for the continue button.
                DialogCerrarRutina dialog;
                dialog = new DialogCerrarRutina(Pause_11.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser to share the store link as plain text.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                i.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so taps cannot start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                long countDowninterval = 100;
                if (countDownTimer != null) {
                    // The old timer is cancelled explicitly because, with the flags just cleared,
                    // one that had not yet reached a tick would keep running beside the new one.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it covers only timeRemaining
                // while the bar is still scaled by the full duration, so it resumes at the level
                // where it stopped. For example, 12000 ms left resumes at 30.
                countDownTimer = new CountDownTimer(millisInFuture, countDowninterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //Set progress bar value
                            int a = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(a);

                            timeRemaining = millisUntilFinished;

                        }

                    }

                    @Override
                    public void onFinish() {
                        // Blocks the move to the next screen if a pause or exit came after the
                        // last tick.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;

                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);

                        startActivity(intent);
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

                // Pausing speaks the sn_pause string when voice is enabled; nothing is spoken on
                // the other pause paths.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and makes any pending onFinish return early,
                // so only this button's navigation happens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the finishAffinity used when the countdown ends.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible again, even if the
        // countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses, like the close
        // button.
        DialogCerrarRutina dialog;
        dialog = new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog entirely in its constructor; the instance is
     * never used afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back also dismisses it and leaves the
            // countdown paused.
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
                public void onClick(View view) {
                    // isCanceled is set before finishing so the paused timer and any pending
                    // onFinish cannot also open MainActivity11.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno12.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Requests from the device id in DEVICE_ID are marked as test requests; the listener
        // callbacks below do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, so it is set by the time these lifecycle calls run;
        // the null check guards in case it is not.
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
        // Stops the countdown with the activity, so its callbacks do not touch views or start
        // screens after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
