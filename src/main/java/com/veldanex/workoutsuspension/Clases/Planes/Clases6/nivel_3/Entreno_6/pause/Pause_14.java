/*
 * Runs a 40-second rest countdown before the next exercise and then opens MainActivity14, with a
 * whistle and the spoken exercise name when the preferences allow them. onCreate loads the next
 * exercise's title, GIF and detail extras, starts a CountDownTimer that ticks every 100 ms, and
 * wires the buttons. The shared isPaused and isCanceled flags steer control. Buttons that
 * interrupt the rest or leave the screen set them, the running timer cancels itself on its next
 * tick, and continue builds a fresh timer from timeRemaining. The back button and close button
 * open an exit dialog that returns to Clase6Nivel3Entreno6 and shows an interstitial ad, while the
 * banner and timer follow lifecycle callbacks.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when the user steps back to MainActivity13. The other four fields
     * describe the exercise that follows this rest and are sent to DetailActivityClases.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. The tick code divides the remaining milliseconds by duration * 10,
     * which turns them into a value from 100 down to 0.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the countdown. While it is true, onTick cancels the
     * timer, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left for another exercise or through the exit dialog. Like isPaused,
     * it stops onFinish from navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;

    /**
     * Requested in onCreate and requested again each time one is closed. It is shown only from the
     * exit dialog's leave button.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private com.google.android.gms.ads.AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before the dialog opens stops the countdown at its next tick, so the
                // user has to tap continue after closing it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(Pause_14.this);
            }
        });


        // The names come from string resources, so they follow the device language.
        this.ejercicio0Name = getResources().getString(R.string.z28);

        this.ejercicioName = getResources().getString(R.string.z32);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z32);
        this.ejercicioGif = "z32.gif";
        this.ejercicioVideo = "PCZJbQdYpsI";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        // onStart also uses this view, and it runs after onCreate, so the field is already set by
        // then.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes = null;
        try {
            // The whole GIF asset is read into memory and handed to the view. If the asset cannot
            // be opened, the exception is dropped, the view stays empty and setup continues.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }


        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // ejer14 is drawn with the red color filter to mark this position in the exercise row.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);


        // Copies the exercise fields into final locals that the anonymous click listener below
        // captures.
        final String titulo = ejercicioName; final String desc = ejercicioDesc; final String gif = ejercicioGif; final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                // DetailActivityClases receives the title, description, GIF asset name and video
                // id under these extra keys.
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //Banner bot
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the rest lasts 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts so that onFinish and the buttons can
        // queue speech.
        ttsManager.init(this);


        // 40 * 1000 gives 40000 ms, well inside int range before it widens to long.
        long time = this.duration * 1000;

        countDownTimer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Example: with 30000 ms left, the text shows 30000 / 1000 = 30 and the bar gets
                // 30000 / 400 = 75. Both use integer division, so 999 ms shows 0.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // percentage of the pause still left
                    int progress = (int)(millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // Only unpaused ticks update this, so it keeps the value from just before the
                    // pause.
                    timeRemaining = millisUntilFinished;

                } else {
                    // The timer stops itself from inside the tick, so a pause takes effect within
                    // one tick interval.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit can happen after the last tick but before onFinish, so the flags
                // are checked again to keep a paused or abandoned screen from moving on.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" default to true, so the whistle and speech play unless
                // they are switched off.
                if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());

                if(sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation. finishAffinity then closes every
                // activity in this task below the new screen.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();



        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the dialog with its close or continue button leaves isPaused true, so
                // the countdown stays stopped until continue is tapped.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The share chooser opens over this screen. The rest stays paused when the user
                // returns.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    // The sn_weiter string is spoken to announce the resume, only if "voz" is
                    // enabled.
                    String mensaje1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje1);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long time = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, but progress still divides by the full
                // duration. Pausing at 25000 ms restarts the bar at 25000 / 400 = 62.
                countDownTimer = new CountDownTimer(time, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and hand-off as the first timer's onFinish, so a resumed rest
                        // ends exactly like an uninterrupted one.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // The sn_pause string is spoken so the pause is announced when "voz" is on.
                    String mensaje1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje1);
                }
            }
        });



        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and its onFinish returns
                // early. finish() then closes only this screen after MainActivity13 starts.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String mensaje0 = ejercicio0Name;
                    ttsManager.initQueue(mensaje0);
                }

                Intent intent11 = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent11);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags stop the running timer before this screen closes, so its onFinish
                // cannot also start MainActivity14.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    // Speaks the next exercise's name, as onFinish does when the rest runs out.
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




        //Interstitial Ads
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each close so the next exit from the dialog has one ready.
                requestNewInterstitial();
            }
        });

        // The first request, made once per screen creation.
        requestNewInterstitial();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // This also runs when the user returns from DetailActivityClases or the share chooser. The
        // GIF moves again, but isPaused keeps the countdown stopped until continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of closing the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void requestNewInterstitial() {
        // Every ad request registers DEVICE_ID as a test device.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so banner events have no effect on the screen.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed(){

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle, pausing in onPause and resuming here.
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
        // Cancelling here keeps a leftover timer from starting MainActivity14 after this screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * The constructor builds and shows the exit dialog. No reference to the object is kept after
     * that.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog also closes on back or an outside tap, which leaves the
            // countdown paused.
            dialog.setCancelable(true);

            // The transparent window background lets only the shape of the dialog layout show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog. The user still has to tap continue to resume.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // finishAffinity closes this task's activities, then the workout screen starts
                    // and the interstitial is shown. isCanceled keeps any later timer callback
                    // from opening MainActivity14.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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

}
