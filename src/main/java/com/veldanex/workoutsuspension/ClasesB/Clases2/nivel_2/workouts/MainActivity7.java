/*
 * Runs one timed exercise screen in a workout sequence, showing the exercise title, a GIF loaded
 * from assets and a countdown that drives a text label and a progress bar. A 40-second timer ticks
 * every 100 ms and stores the time left in timeRemaining. The pause, info, detail, share, back and
 * exit actions only set isPaused, so the next tick cancels the timer, and the continue button
 * rebuilds a timer from timeRemaining. An unpaused finish or the right arrow leads to Pause_8, and
 * the left arrow leads to Pause_7. Spoken cues and a whistle depend on the "voz" and "pito"
 * preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.DialogInfoClases2Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The fields isPaused, isCanceled and timeRemaining are the shared state through which the click
 * handlers and both countdown timers coordinate.
 */
public class MainActivity7 extends AppCompatActivity {

    //videos
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    //admob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // insert your test device id here
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate, after the listeners are attached; the handlers that speak
     * only run on a click, by which point it has been created.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every action that halts the workout; the running timer reads it on its next tick and
     * cancels itself, and the continue button requires it before resuming.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, either by an arrow or by the exit dialog; onTick cancels
     * and onFinish returns early while it is true, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, so a pause at 23450 ms makes continue start a
     * new timer for 23450 ms.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, also used to scale the progress value.
     */
    private int duration;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Button Info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        //Listener Dialog Info Desc
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Built with this activity as context, and the reference is not kept; the GIF is
                // stopped and isPaused set so the countdown halts.
                DialogInfoClases2Nivel2 dialogInfoClases2Nivel2 = new DialogInfoClases2Nivel2(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);



        //MainImage
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        //title
        final TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into a byte array for the view; if the asset cannot be
            // opened, the catch does nothing and the screen loads without an animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView imageView = (ImageView) findViewById(R.id.ejer7);
        imageView.setImageResource(R.drawable.ic_tool_8);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;     //titulo
        final String des = ejercicioDesc;      //desc
        final String g = ejercicioGif;                 //gif
        final String v = ejercicioVideo;


        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the title, description, GIF asset name and video id under the keys titulo,
                // desc, gif and video.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        //Progression Progress
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the ejer11 to ejer15 images in this layout, while ejer7 above gets its own icon.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 40, so this exercise lasts 40 seconds.
        duration = Integer.parseInt("40");
        //Get the bottom banner ad view
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Boton Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only resumes from a paused state, which stops a second tap from starting another
                // timer while one is ticking.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisec = timeRemaining;
                // Cancels the previous timer before replacing the reference so it cannot keep
                // writing to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisec, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds, so 39950 ms displays as 39.
                            textView.setText("" + millisUntilFinished / 1000);
                            // Dividing by duration*10 scales the value from 100 at the full
                            // duration toward 0: with 40 s, 40000 ms gives 100 and 20000 ms gives
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick after pause or cancel stops this timer and leaves
                            // timeRemaining at the last unpaused value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                       // Returns without navigating if the workout was paused or left as the
                       // countdown ran out.
                       if (isPaused || isCanceled) return;
                       onCountdownFinish();
                    }
                }.start();

                // The voz preference defaults to true, so the resume cue is spoken unless it was
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });


        //Boton Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Halts the GIF and speaks the pause cue; the countdown stops on its next tick
                // once isPaused is set.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });


        //left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer cancels on its next tick
                // and its onFinish does not open a second screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioName);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // A zero transition makes the switch immediate, and finish removes this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });



        //Right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same as the left arrow, but it announces and opens the next exercise's pause
                // screen, Pause_8.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        //Button exit
        ImageView buttonExit = findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quit dialog shows itself from its constructor, and the countdown halts while
                // it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Button Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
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
            }});

        //Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech helper is set up before the first timer starts, so later cues can use it.
        ttsManager.init(this);
        // 40 * 1000 gives 40000 ms, counted down in 100 ms ticks.
        final long millisec = duration * 1000;
        countDownTimer = new CountDownTimer(millisec, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        //timer end

        //admob interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Loads a new ad each time one is closed, so another is ready for the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts the first load during onCreate so an ad may be ready by the time the exit button
        // is used.
        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, whatever the value of
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Opens the quit dialog instead of calling super, so back does not close the screen
        // directly; the countdown pauses while the dialog is up.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
        return;
    }


    // Quit Dialog
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // A borderless dialog with a transparent window so only the layout's own shape shows;
            // it is cancelable, so dismissing it leaves the workout paused.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Close Button
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            //Exit Button
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);

            //Button Continuar
            Button next = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Close and continue both only dismiss the dialog; the timer stays stopped until the
            // on-screen continue button is pressed.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task. The
                    // level screen is then started fresh with the interstitial shown over it, and
                    // isCanceled keeps a pending timer finish from opening a pause screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));
                    mInterstitialAd.show();
                    isCanceled = true;

                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from an onFinish with both flags false. It zeroes the bar, whistles if pito
     * allows, announces the next exercise if voz allows, then replaces this screen with Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }

        startActivity(new Intent(this, Pause_8.class));
        overridePendingTransition(0, 0);

        finish();
    }

    //Admob

    /**
     * Setup for the bottom banner ads
     */
    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device, the same as the interstitial request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);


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
        // Forwards the activity's resume and pause to the banner, as the ads library expects; the
        // null check covers a missing banner view.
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
        // Stops the current timer so no tick or finish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Releases the banner's resources along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Uses the same test-device request as the banner and is called once at startup and again
        // after each close.
        mInterstitialAd.loadAd(adRequest);
    }
}
