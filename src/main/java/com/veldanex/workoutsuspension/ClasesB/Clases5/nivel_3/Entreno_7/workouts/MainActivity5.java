/*
 * Runs one timed exercise in a sequence of workout screens. It shows the exercise title, its
 * animated GIF loaded from the app assets, and a 45-second countdown with a progress bar and a
 * seconds label, then replaces itself with the next Pause screen. The isPaused, isCanceled and
 * timeRemaining fields are shared by every button handler and both countdown timers. Handlers only
 * set the flags, and the running timer cancels itself on its next tick; the continue button then
 * builds a fresh timer from the last stored remaining time. Voice prompts and the whistle follow
 * the "voz" and "pito" preferences, and Google Mobile Ads supplies a bottom banner and an
 * interstitial shown on exit.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.Clase5Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.DialogInfoClases5Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;


    /**
     * Assigned near the end of onCreate; the click handlers that use it can only run after
     * onCreate returns, so they always see it set.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets the first countdown (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    /**
     * Set by every handler that interrupts or leaves the exercise. The running timer sees it on
     * its next tick and cancels itself, and onFinish then skips navigation. Only the continue
     * button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good (left, right, exit); like isPaused, it stops the
     * timer and blocks onCountdownFinish. The continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds reported by an unpaused tick; the continue button
     * restarts from here. Stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * Reloaded each time an ad is closed, so another can be ready for the next exit.
     */
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo;
        buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stops the GIF and marks the screen paused, so the countdown halts at its next
                // tick while the info dialog is open; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;


                new DialogInfoClases5Nivel3Entreno7(MainActivity5.this);

            }
        });





        //Implements Name String
        ejercicioName = getResources().getString(R.string.trx_18);
        // The description is read from the same string resource as the name, so the detail
        // screen's desc extra carries the title text.
        ejercicioDesc = getResources().getString(R.string.trx_18);
        ejercicioGif = "trx_18.gif";
        ejercicioVideo = "wh105gSfmVI";
        // Spoken after the "pausa" prompt when the countdown ends or the right button is used.
        ejercicioNext = getResources().getString(R.string.trx_13); //Aquí se pone el nombre del siguiente ejercicio




        // Hides the ejer11 to ejer15 slots of the shared layout.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Implements GifImage

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        {
            try {
                // The GIF view takes raw bytes, so the whole asset is read into memory; if opening
                // or reading fails, the view is left without an image and setup continues.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio7;
        ejercicio7 = (ImageView) findViewById(R.id.ejer5);
        ejercicio7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info;
        info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the title, description, GIF asset name and video id as extras. When the
                // user comes back, the countdown stays stopped until continue is pressed.
                Intent myIntent = new Intent(MainActivity5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", title); //Optional parameters
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity5.this.startActivity(myIntent);
            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 45 seconds: millisInFuture becomes 45000 and the progress divisor 450.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, which loads an ad into it.
        setUpBottomBanner();


        ImageView buttonContinuar;
        buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignores taps while the countdown runs, so a second timer is never started beside
                // the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value; for example, a pause at 30200 ms gives a new
                // 30200 ms countdown. If no tick has stored a value yet, this is 0.
                long millisInFuture = timeRemaining;

                // The old timer may not have reached the tick that cancels it. Because isPaused is
                // false again, it would keep running beside the new one unless it is cancelled
                // here.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long timeRemaining) {
                        // The flags are checked here rather than in the handlers, so the timer
                        // stops itself at the first tick after a pause or cancel, up to 100 ms
                        // later.
                        if (isPaused | isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            // Scales remaining time to 0..100 for a 45 s run: 45000 / 450 = 100,
                            // 22500 / 450 = 50, 449 / 450 = 0.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            // Stored only from unpaused ticks, so it holds the resume point for
                            // the continue button.
                            MainActivity5.this.timeRemaining = timeRemaining;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips navigation if the countdown was paused or cancelled after its last
                        // tick.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(instruccion);
                }
            }
        });

        ImageView buttonPause;
        buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausing only stops the GIF and sets the flag below; the timer cancels itself on
                // its next tick, and timeRemaining keeps the value continue will use.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(instruccion);
                }
                isPaused = true;
            }
        });


        ImageView buttonLeft;
        buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set first, so the running countdown cancels and its onFinish
                // cannot also navigate.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // This local reuses the name ejercicioNext but holds the current exercise's
                    // name, so the prompt announces this exercise.
                    String ejercicioNext = MainActivity5.this.ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                // Left goes to Pause_5 and right goes to Pause_6, the same target a finished
                // countdown uses.
                Intent nextScreen = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(nextScreen);
                // Passing 0, 0 turns off the activity transition animation.
                overridePendingTransition(0, 0);

                // Finishing removes this screen from the back stack, so going back from the pause
                // screen does not return here.
                finish();

            }
        });

        ImageView buttonRight;
        buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Announces the following exercise, as onCountdownFinish does.
                    String ejercicioNext = MainActivity5.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent nextScreen = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);

                finish();

            }
        });




        ImageView buttonCerrarcuadro;
        buttonCerrarcuadro = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarcuadro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses. The dialog's continue button only
                // dismisses it, so the countdown stays stopped until the screen's own continue
                // button is pressed.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare;
        buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pauses before handing off to the system share chooser with a plain-text link.
                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });



        // progressBar and textView must be found before the countdown starts below, because every
        // tick writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the first countdown starts, so onCountdownFinish always has a speech
        // manager to queue on.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 45 * 1000 = 45000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long timeRemaining) {

                // Same tick logic as the resumed timer in the continue handler; changes to one
                // need the same change in the other.
                if (isPaused | isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity5.this.timeRemaining = timeRemaining;

                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Create ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests the next ad once the shown one is dismissed.
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready when the user exits through the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, but not the countdown, which still
        // waits on isPaused and the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour: instead of finishing, it shows the exit
        // confirmation and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown ends without being cancelled. It plays the whistle and voice prompt
     * according to the "pito" and "voz" preferences, which default to on, then replaces this
     * screen with Pause_6.
     */
    private void onCountdownFinish() {
        // Empties the bar, since the last tick shown may have left it above 0.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle defaults to on when "pito" has never been set.
            com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String instruccion = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity5.this.ejercicioNext;
            // Speaks the "pausa" string followed by the next exercise's name.
            ttsManager.initQueue(instruccion + ejercicioNext);
        }

        Intent nextScreen = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(nextScreen);
        overridePendingTransition(0, 0);

        // Removes this screen so it is not left under the pause screen.
        finish();

    }
    /**
     * Set up the bottom banner
     */
    private void setUpBottomBanner() {
        // Requests made from the listed test device receive test ads.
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

    /**
     * Resume bottom banner network estate.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner; onPause and onDestroy below do the same
        // for pause and destroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pause bottom banner network estate.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroy bottom banner network estate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or finish callback runs after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance creates and shows the exit confirmation dialog; callers discard the
     * object. As an inner class, its handlers act on this activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable: back or a tap outside dismisses it like the close icon, leaving the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit path: it opens the workout's class screen, shows the interstitial,
                    // stops the countdown and closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno7.class));
                    mInterstitialAd.show();
                    // Set as well as isPaused, so a late onFinish cannot send the user to Pause_6
                    // after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            dialog.show();
        }

    }

    /**
     * Builds a request with the test device and loads the interstitial; it is called once from
     * onCreate and again after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
