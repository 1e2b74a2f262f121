/*
 * Runs one timed exercise screen. It shows the exercise title and its animated gif, counts down 50
 * seconds with a text readout and a progress bar, then plays a whistle, speaks the next exercise's
 * name and opens Pause_8. The flags isPaused and isCanceled, plus timeRemaining, link the click
 * handlers to the timer callbacks: pausing makes the next tick cancel the timer, continuar starts
 * a new timer from the saved remainder, and leaving sets isCanceled so a late onFinish does
 * nothing. The left and right buttons jump straight to Pause_7 or Pause_8. Closing or pressing
 * back opens a confirm dialog that can exit to Clase4Nivel3Entreno2, while a banner and an
 * interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Created near the end of onCreate, after the listeners that use it are attached; clicks only
     * arrive once onCreate has returned, so they always see it set.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; also the base of the progress scale, since progress divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;

    /**
     * Set to true by every control that stops the exercise and cleared only by continuar; while
     * true, the next onTick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through left, right or the exit dialog, so a pending onFinish
     * cannot open Pause_8 on top; continuar resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds recorded at the last running tick; a paused tick does not update it,
     * so continuar restarts from the value seen just before the pause.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    /**
     * Attached to both the banner and the interstitial requests as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Exercise data filled in onCreate; ejercicioNext is the name spoken when moving forward,
     * ejercicioName when moving back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Vertical
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog also pauses the countdown and gif, so after closing it the user
        // resumes with continuar.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno2 infoExercise = new DialogInfoClases4Nivel3Entreno2(MainActivity7.this);

            }

        });

        //Datos ejercicios
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name, read below into the gif view and passed to the detail screen.
        ejercicioGif =  "z102.gif";
        // Video identifier handed to the detail screen under the video extra.
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView nombreEjercicio = findViewById(R.id.titulo);

        nombreEjercicio.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        try {

            // Reads the whole asset into memory because the gif view takes raw bytes; if the asset
            // cannot be opened the exception is swallowed, the view shows no animation and the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException e) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final   String titulo;
        final   String desc;
        final   String gif;
        final   String video;

        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;


        // Gives the ejer7 slot of the shared layout its own drawable; the ejer11 to ejer15 slots
        // are hidden below.
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen reads title, description, gif and video under these keys; on
                // return the countdown stays paused until continuar.
                Intent i = new Intent(MainActivity7.this, DetailActivityClases.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 50, giving a 50000 ms countdown below.
        duration = Integer.parseInt("50");

        // Init Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Sends the banner request right away; onResume, onPause and onDestroy forward the
        // activity lifecycle to the banner.
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long resumedTime = timeRemaining;
                // The old timer is canceled before it is replaced; otherwise, if continuar comes
                // within 100 ms of a pause, the old timer's next tick sees isPaused false again
                // and two timers count down together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate, but it starts from
                // the saved remainder instead of the full duration.
                countDownTimer = new CountDownTimer(resumedTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 50 the divisor is 500, so 50000 ms gives 100, 25000 ms
                            // gives 50 and 499 ms gives 0; the bar drops one step every half
                            // second.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);


                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel CountDownTimer when paused
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();
                // Voice cues are on unless the voz preference is false; a missing key counts as
                // on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);


                    ttsManager.initQueue(weiter);
                }
            }

        });



        ImageView pausa = (ImageView) findViewById(R.id.pausa);


        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer cancels itself on its next tick, within
                // about 100 ms, and keeps timeRemaining at the previous tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);


                    ttsManager.initQueue(pause);

                }

                isPaused = true;

            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);


        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so any pending tick cancels and onFinish
                // returns even if the timer fires before the activity is destroyed.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);

                    String name = ejercicioName;


                    ttsManager.initQueue(textoPausa + name);

                }




                // Opens Pause_7 with no transition animation and finishes this screen, so it does
                // not stay on the back stack.
                Intent myIntent = new Intent(MainActivity7.this, Pause_7.class);

                MainActivity7.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);


        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);

                    String next = ejercicioNext;


                    ttsManager.initQueue(textoPausa + next);

                }



                // Goes to the same Pause_8 that a finished countdown opens, but without the
                // whistle.
                Intent myIntent = new Intent(MainActivity7.this, Pause_8.class);

                MainActivity7.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog builds and shows itself inside its constructor; the countdown is
                // paused while it is open.
                MainActivity7.DialogCerrarRutina cdd = new MainActivity7.DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare =  (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                // Shares a fixed store link as plain text through the system chooser; the
                // countdown stays paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 seconds becomes 50000 ms, with a tick every 100 ms.
        int setTimerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(setTimerDuration, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds: 49950 ms shows 49, and the last second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);


                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel CountDownTimer when paused
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        };
        countDownTimer.start();

        // Init AdMob Interstitial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each closed interstitial starts a new load, so another one can be ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load happens here, so an ad can be ready by the time the exit dialog's leave
        // button calls show.
        requestNewInterstitial();


    }

    // Start and stop the gif along with the activity's visibility
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves directly; it opens the same exit dialog as
        // buttonClose and pauses.
        MainActivity7.DialogCerrarRutina cdd = new MainActivity7.DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * This is reached only when a countdown runs out without being canceled. It always moves on to
     * Pause_8 and then ends this activity.
     */
    private void onCountdownFinish() {
        // Reset progress bar and play whistle sound
        progressBar.setProgress(0);
        // The whistle plays unless the pito preference is false; a missing key counts as on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());}

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);

            String next = ejercicioNext;


            ttsManager.initQueue(pausa + next);


        }

        // Destroy current activity and open next workout
        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }






    /**
     * Builds a request flagged with DEVICE_ID as a test device and loads it into the banner; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // Canceling here stops further tick callbacks once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request new interstitial ad.
    private void requestNewInterstitial() {
        // Uses the same test device flag as the banner request.
        AdRequest interRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(interRequest);
    }






    /**
     * Exit confirmation; all of its work happens in the constructor, which builds the dialog,
     * wires its buttons and shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside it or pressing back dismisses it just as the close
            // and continue buttons do; each of these leaves isPaused true, so the countdown stays
            // stopped until continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Finishes this activity and the ones below it with the same affinity, then
                    // opens Clase4Nivel3Entreno2.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno2.class));
                    // Shows the interstitial loaded earlier; isCanceled then keeps a late timer
                    // finish from opening Pause_8.
                    mInterstitialAd.show();
                    isCanceled = true;}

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
