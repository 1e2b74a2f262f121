/*
 * Runs a 40-second rest countdown before one exercise, then opens MainActivity11 and closes the
 * screens below it. onCreate loads the exercise texts and the asset GIF, starts a CountDownTimer
 * and wires every button. Each unpaused tick updates the seconds text, the progress bar and
 * timeRemaining. Pause, info, share, close and back stop the GIF and set isPaused, and the running
 * timer cancels itself on its next tick. Continue builds a new timer from timeRemaining, while the
 * arrows and the exit dialog set isCanceled so no timer can still move on. A bottom banner and an
 * interstitial ad are also loaded.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.Clase4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.DialogInfoClases4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

//#############################################//
//					PAUSE 12					//
//#############################################//

public class Pause_11 extends AppCompatActivity {
    /**
     * ejercicio0Name is only spoken when the left arrow is tapped; the other four describe this
     * screen's exercise and are sent to DetailActivityClases.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * The timers read isPaused and isCanceled on every tick and in onFinish, so most handlers stop
     * a countdown by setting a flag instead of calling cancel; only Continue clears them again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; Continue restarts from this value, and it stays
     * 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not recreate the activity, which would run
        // onCreate again and start a fresh 40-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused before the info dialog appears; only the Continue button
                // clears isPaused, so it stays stopped afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno6(Pause_11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        // The asset name is used twice: it is read into the GIF view below and sent to
        // DetailActivityClases under the "gif" key.
        ejercicioGif = "z33.gif"; //ejercicio gif
        ejercicioVideo = "R4repvKqAmw"; //ejercicio youtube

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =  (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed, the GIF view stays
        // empty and the countdown still starts.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView imageView = (ImageView) findViewById(R.id.ejer11);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo, marking the ejer11 slot.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagePause = (ImageView)findViewById(R.id.image);
        imagePause.setImageResource(R.drawable.clases_04);

        //   *****   INFO   *****
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        final LinearLayout buttonInfo2 = (LinearLayout) findViewById(R.id.info);
        // Opens DetailActivityClases with the final copies as the titulo, desc, gif and video
        // extras; the countdown is paused first and is still paused on return.
        buttonInfo2.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                //put multiple extras into one intent
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView txtPause = (TextView)findViewById(R.id.textPausa);
        txtPause.setText(R.string.preparate);

        //******************************
        //  SharedPreferences
        //******************************
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //******************************
        //  Duration Timer
        //******************************
        final String ejercicioDuracion = "40"; //tiempo
        // Parsed from a fixed string, so the countdown always lasts 40 000 ms here.
        duration = Integer.parseInt(ejercicioDuracion);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so the filled part shrinks from the opposite side
        // as progress falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialise TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened; 40 gives 40 000.
        final long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                //stop ticking once paused or canceled
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 39 950 ms is shown as 39.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Maps the remaining time onto 0 to 100 by dividing by duration * 10: 40 000 /
                    // 400 = 100 at the start, 20 000 / 400 = 50 halfway.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it holds the time of the last
                    // tick that ran.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled tick stops this instance and leaves timeRemaining as it
                    // was for Continue.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Covers a flag set after the last tick, so a paused or abandoned screen does not
                // whistle, speak or move on.
                if (isPaused || isCanceled) return;
                // Both preferences default to true: "pito" controls the whistle and "voz" the
                // spoken exercise name.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity11.class);
                startActivity(intent);
                // Disable animations between 2 intents
                overridePendingTransition(0, 0);
                // finishAffinity runs after startActivity, closing this screen and the activities
                // below it with the same affinity, while MainActivity11 stays on top.
                finishAffinity();
            }
        }.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Close opens the exit dialog and pauses; Cerrar and Continuar in that dialog only dismiss
        // it, so the countdown stays paused until the Continue button.
        cerrar.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown as well, and it remains paused when the chooser
                // returns.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                // Continue acts only after a pause, so a tap while the countdown runs cannot start
                // a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old instance is cancelled here because it may not have ticked since the
                // pause, and so may not have cancelled itself yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continuar
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        //stop ticking once paused or canceled
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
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
                            String ejercicioN = ejercicioName;
                            ttsManager.initQueue(ejercicioN);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity11.class);
                        startActivity(intent);
                        // Disable animations between 2 intents
                        overridePendingTransition(0 ,0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, keeping
                // timeRemaining for Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //******************************
        //  Flechas
        //******************************
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself and makes onFinish
                // return early, so it cannot open MainActivity11 after this screen has moved to
                // MainActivity10.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejerc0Nam = ejercicio0Name;
                    ttsManager.initQueue(ejerc0Nam);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                // Disable animations between 2 intents
                overridePendingTransition(0 ,0);
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the countdown and opens the same MainActivity11 that onFinish
                // would, speaking the exercise name as onFinish does; the flags stop the timer
                // from repeating it.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioN = ejercicioName;
                    ttsManager.initQueue(ejercicioN);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                // Disable animations between 2 intents
                overridePendingTransition(0 ,0);
                finish();

            }
        });

        //******************************
        //  InterstitialAd
        //******************************
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Another interstitial is requested after each one is closed, so one is loading again
        // before the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load; the interstitial is only shown from the exit dialog's Salir button.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, for example after
        // DetailActivityClases, but isPaused is untouched, so the countdown still waits for
        // Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // *****   AdMob Banner   *****
    private void setUpBottomBanner() {

        // The banner request registers DEVICE_ID as a test device, as requestNewInterstitial does.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running timer from reaching onFinish and starting MainActivity11
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // *****   AdMob Interstitial   *****
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    // *****   DIALOG BACK CLOSE   *****
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog as soon as it is constructed, so callers use new only for
         * this side effect; the window has no title and a transparent background.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back just dismisses it like Cerrar and Continuar, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // Salir clears this screen and those below it with finishAffinity, opens
                    // Clase4Nivel2Entreno6 and shows the interstitial; isCanceled keeps any
                    // remaining timer from moving on.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
