/*
 * Runs a 50-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF, a countdown number and a progress bar. A CountDownTimer ticking every 100 ms
 * drives the display. The shared flags isPaused and isCanceled stop it on its next tick and block
 * its finish action, and the continue button replaces it with a new timer built from
 * timeRemaining. A timer that finishes unpaused may whistle and speak the exercise name, then
 * opens MainActivity5 and clears the task. Side buttons jump to MainActivity4 or MainActivity5,
 * and back or close opens a dialog that can exit to Clase4Nivel2Entreno2.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.Clase4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.DialogInfoClases4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then reused by every spoken cue: the resume and pause
     * words, the exercise names and the finish announcement.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the divisor scale for the progress bar, so resumed
     * timers keep the same 0 to 100 mapping.
     */
    private int duration;
    /**
     * Set by every control that interrupts the rest and cleared only by the continue button. While
     * true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left (left, right, or the dialog's exit), so a timer still
     * running cannot fire its own navigation afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick, in ms. The continue button restarts from
     * this value, so up to about 100 ms of elapsed time can be counted again.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * Holds the title of the exercise before this one. It is spoken only when the left button goes
     * back to MainActivity4.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno2 dialogInfo = new DialogInfoClases4Nivel2Entreno2(Pause_5.this);
            }
        });

        // Looked up once here so the left button can announce it without touching resources again.
        ejercicio0Name = getResources().getString(R.string.z01);

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name, used both for loading the GIF below and as the "gif" extra for the
        // detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //GIF

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // If the asset cannot be opened or read, the exception is swallowed and the view stays
        // without an image, while the countdown still runs.
        try {
            // Cargamos la imagen desde el objeto assets
            InputStream inputStream = getAssets().open(ejercicioGif);

            // Reads the whole asset stream into memory, because setBytes takes a complete byte
            // array rather than a stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();



        } catch (IOException ex) {

        }


        //GIF END

        // ICONOS

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        // Only this indicator gets the icon and the red tint; the later indicator icons are hidden
        // with GONE.
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),PorterDuff.Mode.SRC_IN);

        ImageView ejer = (ImageView) findViewById(R.id.image);
        ejer.setImageResource(R.drawable.clases_04);

        // Tapping the info strip pauses the countdown and opens the detail screen with this
        // exercise's title, description, GIF name and video id as extras. Nothing resumes
        // automatically on return; the user must press continue.
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15= (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the literal, so duration is always 50 seconds here.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it is drawn flipped while its progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts down duration seconds, ticking every 100 ms; with duration 50 that is 50000 ms.
        // The pause flags are checked inside onTick and at the start of onFinish, so a running
        // timer stops itself on its next tick, at most about 100 ms after a pause or cancel is
        // requested.
        timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 49 999 ms shows 49 and the display reaches 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 50 the divisor is 500. For example, 50 000 ms gives 100, 25
                    // 000 ms gives 50 and 499 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // Skips the whistle, speech and navigation when the rest was paused or the screen
                // is being left, so only an uninterrupted countdown advances.
                if (isPaused || isCanceled) return;
                // Both preference flags default to true, so the whistle and voice play unless the
                // user has switched them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;

                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity together with those below it in the task, so back from
                // MainActivity5 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonBack = (ImageView) findViewById(R.id.buttonClose);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the reference is not needed.
                // The countdown stays paused even if the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the rest like the other interruptions, and only continue restarts
                // it.
                isPaused = true;


                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        shareBody);
                startActivity(Intent.createChooser(sharingIntent,
                        "Share with"));


            }
        });

        ImageView buttonCon = findViewById(R.id.continuar);
        buttonCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something has paused the rest, so a stray tap cannot start a
                // second timer alongside the running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }
                // The GIF restarts with the countdown, matching the stopAnimation calls made by
                // each pausing control.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (timer != null) {
                    timer.cancel();
                }
                // Each resume builds a new timer from timeRemaining, and the earlier timer is
                // cancelled first. Both flags are cleared first so the new timer's ticks are not
                // cancelled straight away.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The original duration is used rather than the shorter remaining
                            // time, so the bar keeps the scale of a full 50-second rest instead of
                            // jumping back to full.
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
                        // This mirrors the first timer's finish, so finishing after a resume has
                        // the same whistle, speech and navigation.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;

                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();



            }
        });

        // Pausing only sets the flag. The running timer notices it on its next tick and cancels
        // itself, keeping timeRemaining at its last value.
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the old timer cancels on its next tick
                // and its onFinish cannot also open MainActivity5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicio0Name;

                    ttsManager.initQueue(text1);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the timer's finishAffinity.
                finish();

            }
        });
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead goes to the same MainActivity5 the countdown would reach, without
                // waiting for it to end.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicioName;

                    ttsManager.initQueue(text1);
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
        // Runs on every return to the foreground, so the GIF animates again even while the
        // countdown is still paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible. The countdown itself is unaffected
        // here.
        gifImageView.stopAnimation();
    }

    //Cuadro de diálogo para cerrar la rutina

    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the confirm-exit dialog at once. Close and continue only dismiss
         * it, leaving the countdown paused.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the rest as cancelled before leaving, so a timer that is still running
                    // cannot trigger navigation after this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Started after finish(), since finishing only schedules destruction and the
                    // activity can still launch the next screen.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno2.class));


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

    /**
     * Does not call the superclass, so back never leaves directly. It pauses the rest and asks for
     * confirmation through the dialog instead.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina2 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. The ad is loaded before the listener is
        // attached, and both callbacks are left empty.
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
        // The null checks guard the banner lifecycle forwarding in case the view lookup in
        // onCreate returned nothing.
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
        // Cancels whichever timer is current, either the first one or the latest resumed one, so
        // no tick or finish callback runs after destruction.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
