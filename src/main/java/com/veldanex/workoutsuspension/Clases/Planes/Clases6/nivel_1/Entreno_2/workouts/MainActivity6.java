/*
 * Runs one timed exercise screen: it shows the exercise title and a looping animation, counts down
 * 35 seconds on a text label and a progress bar, then moves on to the next rest screen. Pausing is
 * cooperative. Buttons, dialogs and info screens set isPaused or isCanceled, and the running timer
 * cancels itself on its next tick. timeRemaining keeps the last ticked value, so the continue
 * button can build a fresh timer from it. The previous and next buttons and the end of the
 * countdown each open a rest activity and finish this one, with spoken cues and a whistle toggled
 * by default shared preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.workouts;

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

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.Clase6Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.DialogInfoClases6Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Set by every control that halts the exercise. Timer callbacks check it, and the continue
     * button only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen. Like isPaused, it stops tick updates and blocks onFinish from
     * opening the next rest screen, and the continue button clears it again.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;

    /**
     * Milliseconds left at the last accepted tick. This is the only state carried from a stopped
     * timer to the one the continue button creates.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        final ImageView buttonInfoEjercicio = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opening the info dialog halts the animation and pauses the countdown; only the
                // continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno2(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // Asset file name, read from the app assets below and also passed to the detail screen.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        ejercicioNext = getResources().getString(R.string.z102);


        final ImageView imgIcon = (ImageView) findViewById(R.id.image);
        imgIcon.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView= (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous click listener below can capture them.
        final String title=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity6.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        // Hides the ejer11 to ejer15 icons in the shared layout; only ejer6 gets an image here.
        ImageView veject11=findViewById(R.id.ejer11);
        veject11.setVisibility(View.GONE);

        ImageView veject12=findViewById(R.id.ejer12);
        veject12.setVisibility(View.GONE);

        ImageView veject13=findViewById(R.id.ejer13);
        veject13.setVisibility(View.GONE);

        ImageView veject14=findViewById(R.id.ejer14);
        veject14.setVisibility(View.GONE);

        ImageView veject15=findViewById(R.id.ejer15);
        veject15.setVisibility(View.GONE);


        sharedPref= PreferenceManager.getDefaultSharedPreferences(MainActivity6.this);

        // Duration in seconds. It sets the timer length and also scales the progress value in both
        // onTick methods.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //aviso de inicio

        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps while running never stack extra timers.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field and fixes the new timer's length at the last saved
                // tick, e.g. 12400 ms if paused at that point.
                long timeRemaining = MainActivity6.this.timeRemaining;

                // Cancels any old timer before replacing it, so only one timer writes to the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Milliseconds divided by duration*10 gives 100 at full time. With 35
                            // seconds that is 35000/350 = 100, and 17500 ms left gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity6.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // The "voz" preference defaults to true, so spoken cues play unless the user
                // turned them off.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //aviso de pausa e icono

        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The timer is not cancelled here. It notices the flag on its next tick, at most
                // about 100 ms later, and cancels itself, leaving timeRemaining at that tick.
                isPaused = true;
            }
        });

        //boton anterior

        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                // isCanceled is set too, so a timer finishing in the same moment cannot also open
                // a rest screen.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Goes to the rest screen before this exercise and finishes this one without an
                // animation.
                Intent i = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioNext;
                    ttsManager.initQueue(text);
                }

                // The same rest screen the countdown opens when it ends naturally.
                Intent i = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Cerrar boton

        final ImageView buttonCerrarSesion = findViewById(R.id.buttonClose);
        buttonCerrarSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses. Dismissing the dialog leaves the
                // countdown paused until continue is pressed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        } );

        //boton compartir

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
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

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored as its value falls from 100 to
        // 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after the listeners are attached but before any click can run, so every spoken
        // cue goes through this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //convertir segundos a milisegundos
        long durationMillis = duration*1000;

        // First run of the countdown. Later runs come from the continue button, which uses the
        // same tick and finish rules.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    MainActivity6.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer stopped by pause or exit must not move on to the rest screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        }.start();
    }


    @Override
    protected void onStart(){
        super.onStart();
        // The animation restarts whenever the screen becomes visible again. The countdown itself
        // stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    /** CUADRO DE DIALOGO CERRAR EJERCICIO*/
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation as soon as it is constructed. Callers need no
         * reference to it, so they just use new.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView botonCerrar=(ImageView)dialog.findViewById(R.id.buttonCerrar);

            Button botonSalir=(Button)dialog.findViewById(R.id.buttonSalir);

            Button botonContinuar=(Button)dialog.findViewById(R.id.buttonContinuar);

            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Marks the exercise cancelled before closing, so a late timer callback cannot
                    // open a rest screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and the ones below it in the task, then opens the
                    // workout's overview screen as a fresh start.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));
                }
            });

            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }

    @Override
    public void onBackPressed(){
        // Replaces the default back action with the exit confirmation, pausing exactly like the
        // close button.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It empties the bar, plays
     * optional cues and moves to the next rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The "pito" preference defaults to true, like "voz".
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text += ejercicioNext;
            ttsManager.initQueue(text);
        }

        // Finishing right after starting the rest screen keeps this exercise out of the back
        // stack.
        startActivity(new Intent(MainActivity6.this, Pause_7.class));
        overridePendingTransition(0,0);
        finish();
    }


    private void setUpBottomBanner() {
        String device_id = DEVICE_ID;
        // The ad request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(device_id).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events do not affect the exercise flow.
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
        // Null check because this can run without a banner being found in the layout.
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
        // Stops the timer so it cannot tick or open a rest screen after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
