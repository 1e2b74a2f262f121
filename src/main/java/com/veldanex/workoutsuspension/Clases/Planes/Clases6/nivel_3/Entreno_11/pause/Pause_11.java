/*
 * Runs a 40-second get-ready countdown before exercise eleven of this level. It shows the
 * exercise's title, animated GIF and a banner ad. When the countdown ends it whistles, speaks the
 * exercise name and opens MainActivity11 with the task cleared. The countdown is a helper
 * CountDownTimer whose callbacks read two shared flags: when either isPaused or isCanceled is set,
 * the next tick cancels the timer and onFinish does nothing. Pause, info, share, close and the
 * back key set isPaused, and the continue button then builds a fresh timer from timeRemaining. The
 * left and right arrows stop the countdown and jump straight to the previous or next workout
 * screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Countdown length in seconds. It is also the base of the progress divisor (duration * 10), so
     * it must stay above zero or the tick arithmetic divides by zero.
     */
    private int duration;

    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken when the left arrow returns to the previous exercise; ejercicioName is spoken at
     * finish and on the right arrow.
     */
    String ejercicio0Name;

    /**
     * Set by any button that halts the countdown. Ticks react by cancelling, so the timer stops
     * within one tick rather than at the moment of the tap.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen, so a timer still delivering callbacks cannot also launch the
     * next workout.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button restarts
     * from this value, so it is only as fresh as that tick.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Botón información plan
        ImageView buttonPlanInfo = findViewById(R.id.buttonInfoClases);
        // Opening the plan info pauses the countdown; only the continue button restarts it
        // afterwards.
        buttonPlanInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(Pause_11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z65);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        // The GIF name is an asset file path, and the video value is passed through unchanged as
        // the detail screen's "video" extra.
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

            //Titulo
            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory and hands the bytes to the GIF view.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin GIF se continúa sin animación
        }

            //Imagen ejercicios
            ImageView ejer = findViewById(R.id.ejer11);
            ejer.setImageResource(R.drawable.ic_ejercicios);
            ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            //Imagen clase
            ImageView image2 = findViewById(R.id.image);
            image2.setImageResource(R.drawable.clases_06);

        //Información Ejercicio
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout mSetInfoButton = findViewById(R.id.info);
        // Opening the exercise detail pauses the countdown like the pause button, without the
        // spoken cue.
        mSetInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes the fill shrink in the opposite direction as time
        // runs out.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int milliseconds = duration * 1000;
        // The first countdown starts as soon as the screen is created; the continue button later
        // replaces it with a new instance.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            if(isPaused||isCanceled){
                cancel();
            } else {
                // Integer division floors the seconds, so 39999 ms shows 39.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms gives
                // 50: the bar shows the share of time left.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                timeRemaining = millisUntilFinished;
            }
            }

            @Override
            public void onFinish() {
                // Guards against a finish arriving after pause or cancel, which would otherwise
                // still navigate away.
                if (isPaused || isCanceled) return;

                // Both the whistle ("pito") and voice ("voz") preferences count as on when never
                // set.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this ,MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the next workout cannot return here.
                finishAffinity();
            }
        }.start();

        //Botón cerrar rutina
        ImageView buttom_cerrar_rutina = findViewById(R.id.buttonClose);
        // Closing asks for confirmation first and pauses the countdown while the dialog is up.
        buttom_cerrar_rutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Pause_11.DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir
        ImageView mShareButton=findViewById(R.id.buttonShare);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView imageView = findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts when paused, so a tap during a running countdown neither
                // speaks nor starts a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    long cont1 = timeRemaining;
                    // Cancels the stopped instance before the field is overwritten by the new
                    // timer.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Restarts from the saved remainder, but progress still divides by the full
                    // duration. For example, 15000 ms left gives 37, so the bar resumes where it
                    // stopped instead of refilling.
                    countDownTimer = new CountDownTimer(cont1, 100) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                            if(isPaused||isCanceled){
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);

                                timeRemaining = millisUntilFinished;
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (isPaused || isCanceled) return;

                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String tts = ejercicioName;
                                ttsManager.initQueue(tts);
                            }

                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_11.this ,MainActivity11.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }

                    }.start();
            }


        });

        ImageView imageView2 = findViewById(R.id.pausa);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the GIF and sets the flag; the running timer cancels itself on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView imageView3 = findViewById(R.id.left);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

        // Setting both flags keeps the old timer's tick and finish callbacks from doing anything
        // once this screen is left.
        isPaused = true;
        isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity leaves earlier activities in the task in
                // place.
                finish();
            }
        });


        ImageView imageView4 = findViewById(R.id.right);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward opens the same screen the countdown would open, but uses plain
                // finish() and skips the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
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
        // The animation restarts whenever the activity becomes visible, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close confirmation and pauses instead of leaving directly.
        new Pause_11.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built only for its side effect: the constructor assembles, wires and shows the dialog, and
     * the instance is never kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by back or an outside tap, which
            // behaves like the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //cerrar cuadro dialogo
            ImageView imageDialogClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            imageDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button mButtonSalir=(Button) dialog.findViewById(R.id.buttonSalir);
            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen canceled stops any timer callbacks before the plan screen
                    // opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                }
            });

            Button mButtonContinuar=(Button) dialog.findViewById(R.id.buttonContinuar);
            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing alone does not resume; isPaused stays true until the on-screen
                    // continue button is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // The constant is registered as a test device on the ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so the banner's load or close state never affects the
        // countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner resume, pause and destroy follow the activity lifecycle; each is null-checked
        // because the banner is assigned inside onCreate.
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
        // Stops the countdown so it cannot open the next workout after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
