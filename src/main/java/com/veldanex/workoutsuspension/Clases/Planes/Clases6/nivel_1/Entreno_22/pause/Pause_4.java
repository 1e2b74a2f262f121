/*
 * Runs a rest period before the next exercise of this routine. It shows that exercise's title, a
 * looping gif from the assets and a 40-second countdown, then whistles, speaks the name and opens
 * MainActivity4. The click handlers and the countdown share isPaused, isCanceled and
 * timeRemaining: a handler sets a flag, the running timer sees it on its next tick and cancels
 * itself, and Continue later builds a fresh timer from timeRemaining. Left and right leave early
 * for MainActivity3 or MainActivity4. Close and back open a confirm dialog whose exit opens
 * Clase6Nivel1Entreno22.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.Clase6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {


    /**
     * Default preferences, read only when a sound is due. "pito" gates the whistle and "voz" gates
     * spoken text, and both count as true when the key is unset.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Built and initialised once in onCreate; every spoken phrase on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It sets the timer length and is also the divisor that turns
     * remaining milliseconds into a 0-100 progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set by pause, info, share, close, back and the arrow buttons, and cleared only by Continue.
     * While it is true, a running timer cancels itself on its next tick and its onFinish does
     * nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by left, right or the dialog's exit, so a timer still pending cannot open
     * MainActivity4 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Remaining time in milliseconds at the last unpaused tick. Continue starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    /**
     * Name spoken when going back with the left button; ejercicioName is spoken on finish and on
     * the right button.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog pauses the countdown, and only the Continue button
                // clears isPaused again.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel1Entreno22 dialogInfoClases6Nivel1Entreno22 = new DialogInfoClases6Nivel1Entreno22(Pause_4.this);
            }
        });



        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView titulo_ejercicio = findViewById(R.id.titulo);
        titulo_ejercicio.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The whole gif asset is read into memory and handed to the view as bytes. If it cannot be
        // opened, the exception is ignored, the view stays empty and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // SRC_IN tints the ejer4 icon red while keeping its shape.
        ImageView image_fin_ejercicio = (ImageView) findViewById(R.id.ejer4);
        image_fin_ejercicio.setImageResource(R.drawable.ic_ejercicios);
        image_fin_ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView= (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen opens over this one. The countdown was paused just above, so
                // it cannot finish and jump to MainActivity4 meanwhile.
                Intent back = new Intent(Pause_4.this, DetailActivityClases.class);
                back.putExtra("titulo", titulo);
                back.putExtra("desc", desc);
                back.putExtra("gif", gif);
                back.putExtra("video", video);
                startActivity(back);
            }
        });




        // ad
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner loads the ad into
        // that field.
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored as its progress falls from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // 40 s gives 40000 ms as the first run's length.
        long durationInMillis = duration * 1000;
        // Timer for the first run, created with a 100 ms interval argument. The Continue handler
        // repeats this same body for each later run.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // stop the timer if paused or canceled
                } else {
                    // Worked example: at 39950 ms left, the label shows 39 (seconds round down)
                    // and the bar gets 39950 / (40 * 10) = 99. At 400 ms left, it shows 0 and
                    // progress 1.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A timer that ends after a pause or an exit must not whistle, speak or navigate.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // Opens with no transition animation. finishAffinity then also closes the
                // activities below this one in the task, so back from MainActivity4 does not
                // return here.
                Intent back = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(back);
                Pause_4.this.overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        // Opens the exit confirmation and pauses the countdown. Staying via the dialog leaves the
        // countdown paused until Continue.
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mostrar el cuadro de diálogo
                new Pause_4.DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown so it cannot finish while the chooser is in front.
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the countdown is running, so pressing Continue twice cannot
                // start two timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Example: paused at 23400 ms, the new timer runs 23400 ms and the bar resumes at
                // 23400 / 400 = 58.
                long durationInMillis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may still be alive if it has not ticked since the pause. With
                    // isPaused now false it would keep counting, so cancelling it here leaves only
                    // the new timer.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // stop the timer if paused or canceled
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent back = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(back);
                        Pause_4.this.overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Pausing only sets the flag. The running timer stops itself on its next tick, leaving
        // timeRemaining at the last value shown.
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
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



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // isCanceled stops the countdown before leaving so it cannot fire onFinish and
                // open MainActivity4 on top of the previous exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Unlike the timer's finish, this uses finish(), so only this activity closes.
                Intent back = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(back);
                Pause_4.this.overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Skipping ahead sets both flags, so the timer cannot fire onFinish and open
                // MainActivity4 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent back = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(back);
                Pause_4.this.overridePendingTransition(0,0);
                finish();
            }
        });



    }


    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the gif whenever the screen becomes visible again, such as after the detail
        // screen or the share chooser. The countdown itself stays paused until Continue.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the gif while the screen is hidden.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed(){

        // Back does not leave directly; it shows the exit confirmation and pauses, like the close
        // button.
        new Pause_4.DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit confirmation in its constructor. Callers keep no reference, and
     * each button handler closes over the local dialog.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key just dismisses it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Set before finishing, so a pending timer's onFinish returns early instead of
                    // opening MainActivity4.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));


                }
            });
            // Only dismisses; the countdown stays paused until Continue is pressed on the main
            // screen.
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
     * Builds a request with DEVICE_ID registered as a test device, loads it into the bottom banner
     * and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner(){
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
        // Forwards the activity's resume to the banner when it exists; onPause and onDestroy do
        // the same for pause and destroy.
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
        // Cancels the current timer so it does not outlive the activity and call back into its
        // views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
